/*
 * Checks that the main menu's About item opens AboutActivity and that each of its rows opens its
 * own link through an ACTION_VIEW intent.
 */
package com.pribetix.sevenworkout.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pribetix.sevenworkout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void menuOpensAboutWhoseRowsOpenTheirLinks() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.about_item);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		// rows and links are parallel arrays: the row at index i must open the link at index i,
		// and the feedback row opens a mailto address built from the feedback email string.
		int[] rows = {R.id.developer_layout, R.id.website_layout, R.id.facebook_layout, R.id.feedback_layout,
				R.id.privacy_layout};
		String[] links = {"market://search?q=pub:Sample Developer", about.getString(R.string.website_link),
				about.getString(R.string.facebook_link), "mailto:" + about.getString(R.string.feedback_email),
				about.getString(R.string.privacy_link)};
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes the oldest unread intent, so reading it after each
			// click pairs every intent with the row just clicked.
			Intent intent = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(links[i], intent.getDataString());
		}
	}
}
