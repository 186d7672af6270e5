/*
 * Helpers the activity tests share: run the main looper, lay out a RecyclerView so a given
 * position has a bound row, read dialog and view text, tap a free-rubies item by its text, and
 * fetch a stored exercise by sid.
 */
package com.pribetix.sevenworkout.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribetix.sevenworkout.model.Exercise;

import io.realm.Realm;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Small steps the activity tests share. */
class Ui {
	static void idle() {
		// Runs the tasks already queued on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays out the list around a position, as scrolling to it would, and gives its row. */
	static View row(RecyclerView list, int position) {
		// scrollToPosition only takes effect on the next layout, so the list is measured and laid
		// out at a fixed 1080×1920 right after it. The assert names the position if no holder was
		// bound.
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		assertNotNull("row " + position, holder);
		return holder.itemView;
	}

	static MaterialDialog freeRubies() {
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the option of the latest free-rubies list that reads text. */
	static List<CharSequence> choose(CharSequence text) {
		// If text is not an item, indexOf gives -1 and the row lookup fails its assert. The items
		// are returned as read before the tap.
		MaterialDialog dialog = freeRubies();
		List<CharSequence> items = dialog.getItems();
		row(dialog.getRecyclerView(), items.indexOf(text)).performClick();
		idle();
		return items;
	}

	static CharSequence message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Exercise exercise(String sid) {
		// Returns the first stored exercise with this sid, if any.
		return Realm.getDefaultInstance().where(Exercise.class).equalTo("sid", sid).findFirst();
	}
}
