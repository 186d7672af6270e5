/*
 * Lists the stored reminders sorted by time and lets the user add one from the menu, change its
 * time by tapping it, switch it on or off, edit its weekdays and delete it by swiping. Each edit
 * runs in its own Realm transaction and then passes the reminder to ReminderManager. All edits but
 * the on/off switch also log an analytics event carrying the days value. The list reads a live
 * RealmResults query held for the life of the view. A Realm change listener, registered between
 * onResume and onPause, redraws the list after commits.
 */
package com.pribetix.sevenworkout.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.ReminderManager;
import com.pribetix.sevenworkout.helper.StyleManager;
import com.pribetix.sevenworkout.model.Reminder;
import com.pribetix.sevenworkout.widget.WeekHolder;
import com.pribetix.sevenworkout.widget.WeekLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Calendar;
import java.util.Date;

public class RemindersFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private RemindersAdapter remindersAdapter;
    private Realm realm;
    private RealmResults<Reminder> reminders;
    private RealmChangeListener realmChangeListener;
    private boolean addReminderCancel;
    private boolean modifyReminderCancel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the add-reminder item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reminders, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is set before reminders is queried below, so getItemCount must cope with a
        // null result.
        remindersAdapter = new RemindersAdapter();
        recyclerView.setAdapter(remindersAdapter);

        // Swiping a reminder left or right deletes it
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                // Replaces the flags built by the constructor with swipe-only flags. No drag
                // direction is allowed, so there is no reordering, and onMove simply declines.
                return makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                ReminderHolder reminderHolder = (ReminderHolder) viewHolder;
                Reminder reminder = reminderHolder.getReminder();
                // The swiped row is not restored here; it leaves the list when the change listener
                // redraws after the delete commits.
                deleteReminder(reminder);
            }
        };

        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        // Kept open until onDestroyView, as the list reads the results. The RealmResults object is
        // live and follows later commits. The change listener only redraws the list.
        realm = Realm.getDefaultInstance();
        // Sorted on the full stored time. Reminders created here all get the same calendar date,
        // so for them this is the order by time of day.
        reminders = realm.where(Reminder.class).findAllSorted("time", Sort.ASCENDING);
        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                // A full redraw: the listener carries no per-item change information, so every row
                // rebinds.
                remindersAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.add_reminder_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean answer = false;
        switch (item.getItemId()) {
            case R.id.add_item:
                // Starts at the current moment so the picker opens on the current hour and minute.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());

                TimePickerDialog dialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        Realm realm = Realm.getDefaultInstance();
                        // Ids are the maximum plus one, or 1 on an empty table; with ids 1, 2 and
                        // 4 stored, the new reminder gets 5.
                        Number max = realm.where(Reminder.class).max("id");
                        int id = max != null ? max.intValue() + 1 : 1;
                        realm.beginTransaction();
                        Reminder reminder = realm.createObject(Reminder.class, id);
                        reminder.setEnabled(true);
                        // Reset to the moment of picking, so the default weekday is that of the
                        // tap on OK rather than that of opening the dialog.
                        calendar.setTime(new Date());
                        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
                        // gives a zero-based index; on a Tuesday, 3 selects entry 2.
                        int days = WeekHolder.DAY_FLAGS[currentDay - 1];
                        reminder.setDays(days);
                        // Pins the date part to one fixed day so reminders differ only in hour and
                        // minute; modifyTimeOfReminder keeps that day when it edits the time.
                        calendar.set(Calendar.YEAR, 2016);
                        calendar.set(Calendar.MONTH, Calendar.JANUARY);
                        calendar.set(Calendar.DATE, 1);
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        reminder.setTime(calendar.getTime());
                        realm.commitTransaction();
                        // Handed over only after the commit, once the reminder is stored with its
                        // id, days and time.
                        ReminderManager.getManager().updateReminder(reminder);

                        // Runs before close because it reads days from the managed object.
                        addReminder(reminder);
                        realm.close();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                dialog.setAccentColor(StyleManager.getManager().getPrimaryColor());
                dialog.setTitle(getString(R.string.set_time));
                dialog.setOkText(getString(R.string.add_reminder));
                dialog.setCancelText(getString(R.string.cancel));
                dialog.show(getActivity().getFragmentManager(), "add_time_picker_dialog");

                answer = true;
                break;
            default:
                answer = super.onOptionsItemSelected(item);
                break;
        }

        return answer;
    }

    @Override
    public void onResume() {
        super.onResume();

        Realm realm = Realm.getDefaultInstance();
        // Registered only while the screen is resumed; the notifyDataSetChanged that follows picks
        // up commits made while it was away.
        realm.addChangeListener(realmChangeListener);
        remindersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        Realm realm = Realm.getDefaultInstance();
        // The close balances the getDefaultInstance just above.
        realm.removeChangeListener(realmChangeListener);
        realm.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The change listener was removed in onPause.
        realm.close();
    }

    protected void addReminder(Reminder reminder) {
        // Only records the new reminder with Facebook and Firebase analytics; the caller has
        // already stored and scheduled it.
        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        Bundle bundle = new Bundle();
        bundle.putInt("days", reminder.getDays());
        logger.logEvent("add_reminder", bundle);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.logEvent("add_reminder", bundle);
    }

    protected void updateReminder(Reminder reminder) {
        // Analytics only, for a reminder whose time or days changed; the caller has already saved
        // and rescheduled it.
        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        Bundle bundle = new Bundle();
        bundle.putInt("days", reminder.getDays());
        logger.logEvent("update_reminder", bundle);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.logEvent("update_reminder", bundle);
    }

    protected void deleteReminder(Reminder reminder) {
        // The alarms are cancelled and the days read for the events while the object is still
        // valid. After deleteFromRealm any read of this reminder throws, so these steps must stay
        // before the transaction.
        ReminderManager.getManager().removeReminder(reminder);

        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        Bundle bundle = new Bundle();
        bundle.putInt("days", reminder.getDays());
        logger.logEvent("delete_reminder", bundle);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.logEvent("delete_reminder", bundle);

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        reminder.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    protected void modifyTimeOfReminder(final Reminder reminder) {
        final Calendar calendar = Calendar.getInstance();
        // Starts from the stored time, so the picker opens on it and the date part is kept when
        // only hour and minute are replaced.
        calendar.setTime(reminder.getTime());

        TimePickerDialog dialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                Realm realm = Realm.getDefaultInstance();
                // Setters on a managed reminder must run inside a transaction on its Realm.
                realm.beginTransaction();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                reminder.setTime(calendar.getTime());
                realm.commitTransaction();
                // Unlike onWeekHolderUpdateDays, there is no removeReminder first here, because
                // the days are unchanged.
                ReminderManager.getManager().updateReminder(reminder);

                updateReminder(reminder);
                realm.close();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        dialog.setAccentColor(StyleManager.getManager().getPrimaryColor());
        dialog.setTitle(getString(R.string.update_time));
        dialog.setOkText(getString(R.string.update_reminder));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.show(getActivity().getFragmentManager(), "update_time_picker_dialog");
    }

    /**
     * Reads rows straight from the live reminders results and keeps no copy of its own.
     */
    private class RemindersAdapter extends RecyclerView.Adapter<ReminderHolder> {
        @Override
        public ReminderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.reminder_item, parent, false);
            return new ReminderHolder(view);
        }

        @Override
        public void onBindViewHolder(ReminderHolder holder, int position) {
            // reminders is live, so a position follows the current sort even after other rows were
            // added or deleted.
            holder.setReminder(reminders.get(position));
        }

        @Override
        public int getItemCount() {
            // Returns 0 until onViewCreated has run the query.
            return reminders != null ? reminders.size() : 0;
        }
    }

    /**
     * Binds one reminder row and handles its three edits, a row tap, the switch and weekday
     * changes, each written straight to Realm.
     */
    private class ReminderHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener, WeekHolder.OnWeekHolderListener {
        private TextView timeTextView;
        private SwitchCompat enabledSwitch;
        private WeekHolder weekHolder;
        private Reminder reminder;

        public ReminderHolder(View itemView) {
            super(itemView);

            // A tap anywhere on the row edits its time.
            itemView.setOnClickListener(this);
            timeTextView = (TextView) itemView.findViewById(R.id.time_text_view);
            enabledSwitch = (SwitchCompat) itemView.findViewById(R.id.enabled_switch);
            enabledSwitch.setShowText(false);
            enabledSwitch.setOnCheckedChangeListener(this);

            WeekLayout weekLayout = (WeekLayout) itemView.findViewById(R.id.week_layout);
            weekHolder = new WeekHolder(getActivity(), weekLayout, false);
            weekHolder.setOnWeekHolderListener(this);
        }

        @Override
        public void onClick(View v) {
            modifyTimeOfReminder(reminder);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // setChecked in setReminder fires this listener while binding; the check then finds
            // the switch equal to the stored flag and writes nothing, so only real user toggles
            // reach the transaction.
            if (isChecked != reminder.isEnabled()) {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                reminder.setEnabled(isChecked);
                realm.commitTransaction();
                realm.close();
                // Rescheduled after the commit like the other edits; this is the one edit that
                // logs no analytics event.
                ReminderManager.getManager().updateReminder(reminder);
            }
        }

        @Override
        public void onWeekHolderUpdateDays(int days) {
            // Cancels the alarms of the days ticked until now; updateReminder schedules the new ones.
            ReminderManager.getManager().removeReminder(reminder);
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            reminder.setDays(days);
            realm.commitTransaction();
            realm.close();
            ReminderManager.getManager().updateReminder(reminder);

            updateReminder(reminder);
        }

        @Override
        public void onWeekHolderSelectDayIndex(int index) {

        }

        public void setReminder(Reminder reminder) {
            // Assigned before setChecked, so the onCheckedChanged it fires compares against this
            // reminder and not the one the recycled row showed before.
            this.reminder = reminder;
            timeTextView.setText(reminder.getTimeString());
            enabledSwitch.setChecked(reminder.isEnabled());
            weekHolder.setDays(reminder.getDays());
        }

        public Reminder getReminder() {
            return reminder;
        }
    }
}
