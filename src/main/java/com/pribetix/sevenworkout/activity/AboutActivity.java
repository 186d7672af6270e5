/*
 * Shows the about screen with two cards and opens external pages, a store search, mail and a
 * privacy page when their rows are clicked. configure looks up the root layout and both cards
 * before handing off to the base class. updateConfiguration rearranges the cards by orientation
 * and edits their layout params in place. onClick matches the clicked view's id and passes a URI
 * string to openUri, which starts a view intent.
 */
package com.pribetix.sevenworkout.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import com.pribetix.sevenworkout.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout rootLayout;
    private CardView aboutCardView;
    private CardView contactCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);

        this.configure();
    }

    @Override
    protected void configure() {
        // The flag and the view fields are assigned before super.configure() runs, so they are
        // already set when the base configuration runs.
        this.displayBackButton = true;

        this.rootLayout = (LinearLayout)this.findViewById(R.id.root_layout);
        this.aboutCardView = (CardView)this.findViewById(R.id.about_card_view);
        this.contactCardView = (CardView)this.findViewById(R.id.contact_card_view);

        super.configure();
    }

    @Override
    protected void updateConfiguration() {
        Configuration configuration = this.getResources().getConfiguration();
        // In landscape the cards sit side by side with zero widths and weights 3 to 2: with 1000
        // px to share, the about card gets 600 and the contact card 400. The spacing moves from
        // the top margin to the left margin.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams aboutCardViewLayoutParams = (LinearLayout.LayoutParams)this.aboutCardView.getLayoutParams();
            aboutCardViewLayoutParams.width = 0;
            aboutCardViewLayoutParams.weight = 3;

            LinearLayout.LayoutParams contactCardViewLayoutParams = (LinearLayout.LayoutParams)this.contactCardView.getLayoutParams();
            contactCardViewLayoutParams.topMargin = 0;
            contactCardViewLayoutParams.leftMargin = this.getResources().getDimensionPixelSize(R.dimen.about_activity_layout_spacing);
            contactCardViewLayoutParams.width = 0;
            contactCardViewLayoutParams.weight = 2;
        } else {
            // In portrait both cards fill the width, stacked, with weights cleared and the spacing
            // as the contact card's top margin.
            this.rootLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams aboutCardViewLayoutParams = (LinearLayout.LayoutParams)this.aboutCardView.getLayoutParams();
            aboutCardViewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            aboutCardViewLayoutParams.weight = 0;

            LinearLayout.LayoutParams contactCardViewLayoutParams = (LinearLayout.LayoutParams)this.contactCardView.getLayoutParams();
            contactCardViewLayoutParams.topMargin = this.getResources().getDimensionPixelSize(R.dimen.about_activity_layout_spacing);
            contactCardViewLayoutParams.leftMargin = 0;
            contactCardViewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            contactCardViewLayoutParams.weight = 0;
        }

        // The params objects were changed in place and not set again, so a layout pass is
        // requested for the changes to take effect.
        this.rootLayout.requestLayout();
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        // Ids not listed here do nothing.
        if (viewID == R.id.developer_layout) {
            this.openUri("market://search?q=pub:Sample Developer");
        } else if (viewID == R.id.website_layout) {
            this.openUri(this.getString(R.string.website_link));
        } else if (viewID == R.id.facebook_layout) {
            this.openUri(this.getString(R.string.facebook_link));
        } else if (viewID == R.id.feedback_layout) {
            // The feedback address comes from a string resource and is wrapped as a mailto: URI so
            // a mail app handles it.
            String uri = String.format("mailto:%s", this.getString(R.string.feedback_email));
            this.openUri(uri);
        } else if (viewID == R.id.privacy_layout) {
            this.openUri(this.getString(R.string.privacy_link));
        }
    }

    public void openUri(String uri) {
        // Any exception is swallowed, for example when no installed app handles the URI's scheme,
        // so the click has no visible effect.
        try {
            Uri accessUri = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, accessUri);
            this.startActivity(intent);
        } catch (Exception e) {

        }
    }
}
