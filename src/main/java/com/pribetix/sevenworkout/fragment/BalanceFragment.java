/*
 * Keeps the fragment registered with the shared AccountManager observable from onCreate to
 * onDestroy. Its notifications become calls to updateBalance, an empty hook that subclasses
 * override to redraw the balance.
 */
package com.pribetix.sevenworkout.fragment;

import android.os.Bundle;

import com.pribetix.sevenworkout.helper.AccountManager;

import java.util.Observable;
import java.util.Observer;

public class BalanceFragment extends BaseFragment implements Observer {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountManager.getManager().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AccountManager.getManager().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == AccountManager.getManager()) {
            updateBalance();
        }
    }

    protected void updateBalance() {

    }
}
