/*
 * Charts how many workouts began on each day of the current Sunday-to-Saturday week and lists the
 * workouts of one chosen day beneath. updateWorks does all the loading: it reads every Work from
 * the default Realm in order of begin time, counts those inside the week per day index, and
 * refills the works list that WorksAdapter reads. It runs on resume, when the page becomes
 * visible, and when the week row reports a new day; dayIndex is the state these share, with 0
 * meaning Sunday.
 */
package com.pribetix.sevenworkout.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.DateUtils;
import com.pribetix.sevenworkout.helper.FormatterUtils;
import com.pribetix.sevenworkout.model.Exercise;
import com.pribetix.sevenworkout.model.Work;
import com.pribetix.sevenworkout.widget.StatisticView;
import com.pribetix.sevenworkout.widget.WeekHolder;
import com.pribetix.sevenworkout.widget.WeekLayout;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This week's workouts per day, Sunday to Saturday, on the chart, and the workouts of the day
 * chosen in the week row (today at first) in the list below.
 */
public class StatisticFragment extends BaseFragment implements WeekHolder.OnWeekHolderListener {
    private StatisticView statisticView;
    private TextView dayTextView;
    private WorksAdapter worksAdapter;
    /**
     * Day being listed, 0 for Sunday to 6 for Saturday; also the offset from the week's start used
     * for the heading.
     */
    private int dayIndex;
    /**
     * Shared with WorksAdapter; updateWorks clears and refills it in place, then notifies the
     * adapter.
     */
    private List<Work> works = new ArrayList<Work>();

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statisticView = (StatisticView) view.findViewById(R.id.statistic_view);
        dayTextView = (TextView) view.findViewById(R.id.day_text_view);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), giving index 0–6.
        dayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        WeekLayout weekLayout = (WeekLayout) view.findViewById(R.id.week_layout);
        WeekHolder weekHolder = new WeekHolder(getActivity(), weekLayout, true);
        // The week row starts on today, matching dayIndex.
        weekHolder.updateDayIndex(dayIndex);
        weekHolder.setOnWeekHolderListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        worksAdapter = new WorksAdapter();
        // The adapter shows nothing until updateWorks first runs on resume.
        recyclerView.setAdapter(worksAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A workout finished on another screen shows on return.
        updateWorks();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called before onViewCreated.
        if (isVisibleToUser && statisticView != null) {
            updateWorks();
        }
    }

    @Override
    public void onWeekHolderUpdateDays(int days) {

    }

    @Override
    public void onWeekHolderSelectDayIndex(int dayIndex) {
        // Stored before reloading, since updateWorks reads the field for both the heading and the
        // filter.
        this.dayIndex = dayIndex;
        updateWorks();
    }

    /**
     * Counts the works that began on each day of the current week, and keeps those of the chosen
     * day for the list.
     */
    protected void updateWorks() {
        // Truncation drops the time of day so the week starts at midnight; moving back DAY_OF_WEEK
        // - 1 days then lands on Sunday, so a Wednesday (4) moves by 1 - 4 = -3 days.
        Calendar weekStart = DateUtils.truncate(Calendar.getInstance(), Calendar.DATE);
        weekStart.add(Calendar.DATE, 1 - weekStart.get(Calendar.DAY_OF_WEEK));
        Calendar weekEnd = (Calendar) weekStart.clone();
        // weekEnd is the next Sunday's midnight and is exclusive: the check below keeps begin >=
        // weekStart and begin < weekEnd.
        weekEnd.add(Calendar.DATE, 7);
        // The heading above the list names the chosen day.
        Calendar day = (Calendar) weekStart.clone();
        day.add(Calendar.DATE, dayIndex);
        dayTextView.setText(FormatterUtils.formatDay(day.getTime()));

        // One counter per day index; days without workouts stay at zero.
        int[] values = new int[7];
        works.clear();
        Calendar calendar = Calendar.getInstance();
        // Every stored work is read and filtered here; the ascending sort keeps the listed works
        // in begin order.
        for (Work work : Realm.getDefaultInstance().where(Work.class).findAllSorted("begin", Sort.ASCENDING)) {
            Date begin = work.getBegin();
            if (!begin.before(weekStart.getTime()) && begin.before(weekEnd.getTime())) {
                calendar.setTime(begin);
                // Same 1..7 to 0..6 mapping as dayIndex, so works on the chosen day match it.
                int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                values[index]++;
                if (index == dayIndex) {
                    works.add(work);
                }
            }
        }

        statisticView.setValues(values);
        // Needed because works was changed in place rather than replaced.
        worksAdapter.notifyDataSetChanged();
    }

    private class WorksAdapter extends RecyclerView.Adapter<WorkHolder> {
        @Override
        public WorkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The platform two-line item layout: text1 holds the title, text2 the duration.
            View view = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            return new WorkHolder(view);
        }

        @Override
        public void onBindViewHolder(WorkHolder holder, int position) {
            holder.setWork(works.get(position));
        }

        @Override
        public int getItemCount() {
            return works.size();
        }
    }

    private class WorkHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private TextView durationTextView;

        public WorkHolder(View itemView) {
            super(itemView);

            titleTextView = (TextView) itemView.findViewById(android.R.id.text1);
            durationTextView = (TextView) itemView.findViewById(android.R.id.text2);
        }

        public void setWork(Work work) {
            // A deleted custom exercise leaves the work without one.
            Exercise exercise = work.getExercise();
            if (exercise == null) {
                titleTextView.setText(null);
            } else if (exercise.isBuiltin()) {
                // A built-in exercise stores a string resource name as its title, looked up among
                // this package's strings; a custom one stores the text itself.
                titleTextView.setText(getResources().getIdentifier(exercise.getTitle(), "string",
                        getContext().getPackageName()));
            } else {
                titleTextView.setText(exercise.getTitle());
            }
            durationTextView.setText(work.getDuration());
        }
    }
}
