/*
 * Writes Work records to the default Realm, then opens the statistic tab (pager page 2) and checks
 * the weekly chart and the list for the chosen day. Days use 0 = Sunday throughout, and work()
 * places each record on a weekday of the current week. The chart's private values array is read by
 * reflection, and the rows are read from the laid-out children of the RecyclerView. The last part
 * switches away from the tab, adds a record and returns, expecting the chart and list to refresh.
 */
package com.pribetix.sevenworkout.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.activity.MainActivity;
import com.pribetix.sevenworkout.helper.FormatterUtils;
import com.pribetix.sevenworkout.model.Exercise;
import com.pribetix.sevenworkout.model.Work;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

// A tall screen, so every row of the day's list is laid out.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class StatisticFragmentTest {
	/**
	 * The records are written before MainActivity is built, so the fragment finds them on its
	 * first load.
	 */
	private final Realm realm = Realm.getDefaultInstance();
	private View view;

	@Test
	public void chartCountsThisWeeksWorkoutsAndListShowsTheChosenDay() {
		// Converts Calendar's 1 to 7 into 0 to 6, e.g. Wednesday (4) becomes 3.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// other is a different day of this week: Saturday when today is Sunday, and Sunday
		// otherwise.
		int other = today == 0 ? 6 : 0;
		realm.beginTransaction();
		// 100 is the primary key of the new exercise.
		Exercise custom = realm.createObject(Exercise.class, 100);
		custom.setTitle("My Mix");
		realm.commitTransaction();
		// Exercise 1 is expected to exist already; the rows below show it as "Full Body".
		Exercise fullBody = realm.where(Exercise.class).equalTo("id", 1).findFirst();
		work(1, today, 0, 9, custom);
		work(2, today, 0, 7, fullBody);
		work(3, other, 0, 18, fullBody);
		// This record falls exactly one week earlier, so it must appear neither in the chart nor
		// in today's list.
		work(4, today, -7, 8, fullBody);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		pager.setCurrentItem(2);
		idle();
		for (Object fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof StatisticFragment)
				view = ((StatisticFragment) fragment).getView();
		// The chart counts workouts per weekday of this week: with today = 3 and other = 0, the
		// expected array is {1, 0, 0, 2, 0, 0, 0}.
		int[] values = new int[7];
		values[today] = 2;
		values[other] = 1;
		assertArrayEquals(values, chart());
		// Rows are ordered by start time, so the 07:00 workout comes before the 09:00 one even
		// though it was written second; each end is 7 minutes after its start.
		assertEquals(Arrays.asList("Full Body 07:00 AM - 07:07 AM", "My Mix 09:00 AM - 09:07 AM"), rows());
		assertEquals(FormatterUtils.formatDay(new Date()), heading());

		int[] buttons = {R.id.sunday_button, R.id.monday_button, R.id.tuesday_button, R.id.wednesday_button,
				R.id.thursday_button, R.id.friday_button, R.id.saturday_button};
		view.findViewById(buttons[other]).performClick();
		idle();
		assertEquals(Arrays.asList("Full Body 06:00 PM - 06:07 PM"), rows());
		Calendar otherDay = Calendar.getInstance();
		// Moves the date by other - today days, e.g. 0 - 3 = -3 days from Wednesday to Sunday.
		otherDay.add(Calendar.DATE, other - today);
		assertEquals(FormatterUtils.formatDay(otherDay.getTime()), heading());

		// A workout finished meanwhile shows when the tab is shown again.
		pager.setCurrentItem(0);
		idle();
		// The record is written while page 0 is showing, so the statistic fragment only sees it
		// when its tab is shown again.
		work(5, other, 0, 20, fullBody);
		pager.setCurrentItem(2);
		idle();
		values[other] = 2;
		assertArrayEquals(values, chart());
		assertEquals(2, rows().size());
	}

	// A seven-minute workout begun at hour on the given day (0 = Sunday) of this week, moved by days.
	private void work(int id, int day, int days, int hour, Exercise exercise) {
		Calendar calendar = Calendar.getInstance();
		// Goes back to this week's Sunday by subtracting DAY_OF_WEEK - 1, then forward by day plus
		// days. For example, Thursday (5) with day = 0 and days = 0 gives -4.
		calendar.add(Calendar.DATE, day - (calendar.get(Calendar.DAY_OF_WEEK) - 1) + days);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		// Seconds and milliseconds are left as they are now; only the hour and minute are fixed.
		calendar.set(Calendar.MINUTE, 0);
		realm.beginTransaction();
		Work work = realm.createObject(Work.class, id);
		work.setBegin(calendar.getTime());
		calendar.add(Calendar.MINUTE, 7);
		work.setEnd(calendar.getTime());
		work.setExercise(exercise);
		realm.commitTransaction();
	}

	private int[] chart() {
		// values is the chart view's private per-weekday count array.
		return ReflectionHelpers.getField(view.findViewById(R.id.statistic_view), "values");
	}

	private String heading() {
		return ((TextView) view.findViewById(R.id.day_text_view)).getText().toString();
	}

	private List<String> rows() {
		RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view);
		List<String> rows = new ArrayList<>();
		// Only laid-out children are read, which is why the class asks for a tall screen; each row
		// joins the title (text1) and the time range (text2).
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(android.R.id.text2)).getText());
		return rows;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
