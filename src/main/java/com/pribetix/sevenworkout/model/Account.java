/*
 * Persisted Realm record holding a single integer coin balance.
 */
package com.pribetix.sevenworkout.model;

import io.realm.RealmObject;

public class Account extends RealmObject {
    private int balance;

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
