/*
 * Drives the reminders tab of MainActivity from end to end and checks the shadow AlarmManager
 * after each change. The test selects pager page 1, finds the RemindersFragment's RecyclerView and
 * stores it in list, which the row, times and swipe helpers read. It then adds a reminder through
 * the menu and a time picker dialog, edits its time, switches it off and on, ticks and unticks a
 * day, and finally swipes it away. idle() drains the main looper after each UI action so that
 * dialogs, list updates and alarm scheduling have happened before the next assertion.
 */
package com.pribetix.sevenworkout.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.activity.MainActivity;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class RemindersFragmentTest {
	private MainActivity activity;
	private RecyclerView list;

	@Test
	public void addChangeSwitchDaysAndSwipeScheduleAlarms() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
		idle();
		// The fragment is located by type because the pager creates it; list must be set here
		// before times(), row() or swipe() is called.
		for (Object fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof RemindersFragment)
				list = (RecyclerView) ((RemindersFragment) fragment).getView().findViewById(R.id.recycler_view);
		// The tab opens with two listed reminders and no alarm scheduled for either.
		assertEquals(Arrays.asList("10:00 AM", "04:00 PM"), times());
		assertEquals(0, alarms().size());

		shadowOf(activity).clickMenuItem(R.id.add_item);
		pick("add_time_picker_dialog", 7, 30);
		assertEquals(Arrays.asList("07:30 AM", "10:00 AM", "04:00 PM"), times());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching the numbering assertAlarms
		// reads back; a new reminder is expected to get a single alarm on today's weekday.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		assertAlarms(7, 30, today);

		// Clicking a row opens the update dialog, which has a different tag from the add dialog.
		row(0).performClick();
		pick("update_time_picker_dialog", 8, 15);
		assertEquals("08:15 AM", times().get(0));
		assertAlarms(8, 15, today);

		// Turning the switch off cancels every alarm of the reminder, and turning it back on
		// schedules them again.
		row(0).findViewById(R.id.enabled_switch).performClick();
		idle();
		assertEquals(0, alarms().size());
		row(0).findViewById(R.id.enabled_switch).performClick();
		idle();
		assertAlarms(8, 15, today);

		// The buttons are ordered Sunday first, so a Calendar weekday d maps to buttons[d - 1].
		int[] buttons = {R.id.sunday_button, R.id.monday_button, R.id.tuesday_button, R.id.wednesday_button,
				R.id.thursday_button, R.id.friday_button, R.id.saturday_button};
		// The modulo wraps Saturday to Sunday: with today = 7, tomorrow = 0 + 1 = 1; with today =
		// 3 (Tuesday), tomorrow = 4.
		int tomorrow = today % 7 + 1;
		row(0).findViewById(buttons[tomorrow - 1]).performClick();
		idle();
		assertAlarms(8, 15, today, tomorrow);
		// Unticking a day cancels that day's alarm.
		row(0).findViewById(buttons[tomorrow - 1]).performClick();
		idle();
		assertAlarms(8, 15, today);

		// Removing the reminder by swipe also cancels its alarm, leaving the two original rows.
		swipe(row(0));
		assertEquals(Arrays.asList("10:00 AM", "04:00 PM"), times());
		assertEquals(0, alarms().size());
	}

	private void pick(String tag, int hour, int minute) {
		// This idle commits the dialog fragment shown by the preceding click, so that it can be
		// found by tag.
		idle();
		// The picker is a platform fragment, so it is looked up through getFragmentManager, not
		// the support manager.
		TimePickerDialog dialog = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
		View view = dialog.getView();
		((RadialPickerLayout) view.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
				.setTime(new Timepoint(hour, minute));
		// The time is set on the radial layout directly and then confirmed with OK; the trailing
		// idle lets the result reach the list and the alarms.
		view.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
		idle();
	}

	private void swipe(View row) {
		// Coordinates are in the list's space: the swipe runs along the row's vertical centre.
		float y = row.getTop() + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
		// With a 320 px wide list, MOVE events land at x = 30, 60, …, 300, each 30 ms later in
		// event time, before the UP at the full width after 1000 ms.
		for (int x = 30; x < list.getWidth(); x += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
		// Two seconds of looper time let the swipe-out animation finish and the row be removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	// Each alarm for the reminder: on one of the days, at hour:minute, within the coming week.
	private void assertAlarms(int hour, int minute, int... days) {
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(days.length, alarms.size());
		long now = System.currentTimeMillis();
		List<Integer> alarmDays = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms) {
			// The trigger time must lie after now and no more than 7 × 86,400,000 ms, that is one
			// week, ahead.
			assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 7 * 86400000L);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(alarm.triggerAtTime);
			assertEquals(hour, calendar.get(Calendar.HOUR_OF_DAY));
			assertEquals(minute, calendar.get(Calendar.MINUTE));
			alarmDays.add(calendar.get(Calendar.DAY_OF_WEEK));
		}
		// Combined with the size check, every requested weekday must have exactly one matching
		// alarm when the days are distinct.
		for (int day : days)
			assertTrue(alarmDays.contains(day));
	}

	private List<ScheduledAlarm> alarms() {
		Context context = RuntimeEnvironment.getApplication();
		// All alarms the app has scheduled are returned, so assertAlarms counts the alarms of
		// every reminder together.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private View row(int position) {
		// findViewByPosition returns null for a row that is not laid out, so callers assume every
		// row is on screen.
		return list.getLayoutManager().findViewByPosition(position);
	}

	private List<String> times() {
		List<String> times = new ArrayList<>();
		// Texts are collected in adapter order, which is the order the assertions compare against.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++)
			times.add(((TextView) row(i).findViewById(R.id.time_text_view)).getText().toString());
		return times;
	}

	private void idle() {
		// Runs the tasks already queued on the main looper without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
