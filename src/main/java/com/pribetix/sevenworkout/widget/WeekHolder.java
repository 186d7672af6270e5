/*
 * Manages a row of seven weekday buttons inside a WeekLayout and keeps the selected days as a bit
 * mask with one flag per day. The constructor finds the buttons and dividers, labels the buttons
 * with the locale's short weekday names, and registers itself as their click listener. In
 * single-selection mode, a click replaces the mask with that day and reports the day's index.
 * Otherwise, a click toggles that day's bit and reports the new mask. setDays and updateDayIndex
 * change the mask from outside and repaint the whole row through updateColor.
 */
package com.pribetix.sevenworkout.widget;

import android.content.Context;
import android.widget.Button;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.StyleManager;

import java.text.DateFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class WeekHolder implements android.view.View.OnClickListener {

    /**
     * The flags are powers of two, so any set of days is an OR of flags, with Sunday as bit 0 and
     * Saturday as bit 6.
     */
    public static final int SUNDAY_FLAG = 1;
    public static final int MONDAY_FLAG = 2;
    public static final int TUESDAY_FLAG = 4;
    public static final int WEDNESDAY_FLAG = 8;
    public static final int THURSDAY_FLAG = 16;
    public static final int FRIDAY_FLAG = 32;
    public static final int SATURDAY_FLAG = 64;

    /**
     * Indexed by day index with Sunday at 0, matching the indexes that onClick reports and
     * updateDayIndex accepts.
     */
    public static final int[] DAY_FLAGS = new int[]{
            SUNDAY_FLAG,
            MONDAY_FLAG,
            TUESDAY_FLAG,
            WEDNESDAY_FLAG,
            THURSDAY_FLAG,
            FRIDAY_FLAG,
            SATURDAY_FLAG
    };

    /**
     * Monday through Friday: 2 + 4 + 8 + 16 + 32 = 62.
     */
    public static final int DEFAULT_WORKOUT_DAYS = MONDAY_FLAG + TUESDAY_FLAG + WEDNESDAY_FLAG + THURSDAY_FLAG + FRIDAY_FLAG;

    private Context context;
    private WeekLayout weekLayout;
    private Button sundayButton, mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton;
    /**
     * Saturday has no divider, so seven buttons share six dividers.
     */
    private android.view.View sundayDivider, mondayDivider, tuesdayDivider, wednesdayDivider, thursdayDivider, fridayDivider;
    private boolean singleSelection;
    /**
     * Starts at 0, meaning no days selected. Calling setDays(0) before any other change therefore
     * does nothing, and the buttons keep their layout state.
     */
    private int days;
    private OnWeekHolderListener onWeekHolderListener;

    public WeekHolder(Context context, WeekLayout weekLayout, boolean singleSelection) {
        this.context = context;
        this.weekLayout = weekLayout;
        this.singleSelection = singleSelection;

        // Stores this holder as the layout's tag, so code that holds only the view can get back to
        // it.
        weekLayout.setTag(this);

        days = 0;

        // getShortWeekdays follows Calendar numbering, with Sunday at index 1 and Saturday at
        // index 7, so each button reads the index one above its day index. A button is labeled
        // only when the array length reaches that index; otherwise it keeps its layout text.
        String[] shortWeekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        final int numberOfDays = (shortWeekdays == null ? 0 : shortWeekdays.length);

        sundayButton = (Button) weekLayout.findViewById(R.id.sunday_button);
        sundayButton.setOnClickListener(this);
        if (numberOfDays >= 1) {
            sundayButton.setText(StringUtils.capitalize(shortWeekdays[1]));
        }
        sundayDivider = weekLayout.findViewById(R.id.sunday_divider);
        mondayButton = (Button) weekLayout.findViewById(R.id.monday_button);
        mondayButton.setOnClickListener(this);
        if (numberOfDays >= 2) {
            mondayButton.setText(StringUtils.capitalize(shortWeekdays[2]));
        }
        mondayDivider = weekLayout.findViewById(R.id.monday_divider);
        tuesdayButton = (Button) weekLayout.findViewById(R.id.tuesday_button);
        tuesdayButton.setOnClickListener(this);
        if (numberOfDays >= 3) {
            tuesdayButton.setText(StringUtils.capitalize(shortWeekdays[3]));
        }
        tuesdayDivider = weekLayout.findViewById(R.id.tuesday_divider);
        wednesdayButton = (Button) weekLayout.findViewById(R.id.wednesday_button);
        wednesdayButton.setOnClickListener(this);
        if (numberOfDays >= 4) {
            wednesdayButton.setText(StringUtils.capitalize(shortWeekdays[4]));
        }
        wednesdayDivider = weekLayout.findViewById(R.id.wednesday_divider);
        thursdayButton = (Button) weekLayout.findViewById(R.id.thursday_button);
        thursdayButton.setOnClickListener(this);
        if (numberOfDays >= 5) {
            thursdayButton.setText(StringUtils.capitalize(shortWeekdays[5]));
        }
        thursdayDivider = weekLayout.findViewById(R.id.thursday_divider);
        fridayButton = (Button) weekLayout.findViewById(R.id.friday_button);
        fridayButton.setOnClickListener(this);
        if (numberOfDays >= 6) {
            fridayButton.setText(StringUtils.capitalize(shortWeekdays[6]));
        }
        fridayDivider = weekLayout.findViewById(R.id.friday_divider);
        saturdayButton = (Button) weekLayout.findViewById(R.id.saturday_button);
        saturdayButton.setOnClickListener(this);
        if (numberOfDays >= 7) {
            saturdayButton.setText(StringUtils.capitalize(shortWeekdays[7]));
        }
    }

    @Override
    public void onClick(android.view.View button) {
        // A view that matches no button leaves flag at 0, and the click is then ignored.
        int flag = 0;
        android.view.View divider = null;
        int dayIndex = -1;
        if (button == sundayButton) {
            flag = SUNDAY_FLAG;
            divider = sundayDivider;
            dayIndex = 0;
        } else if (button == mondayButton) {
            flag = MONDAY_FLAG;
            divider = mondayDivider;
            dayIndex = 1;
        } else if (button == tuesdayButton) {
            flag = TUESDAY_FLAG;
            divider = tuesdayDivider;
            dayIndex = 2;
        } else if (button == wednesdayButton) {
            flag = WEDNESDAY_FLAG;
            divider = wednesdayDivider;
            dayIndex = 3;
        } else if (button == thursdayButton) {
            flag = THURSDAY_FLAG;
            divider = thursdayDivider;
            dayIndex = 4;
        } else if (button == fridayButton) {
            flag = FRIDAY_FLAG;
            divider = fridayDivider;
            dayIndex = 5;
        } else if (button == saturdayButton) {
            flag = SATURDAY_FLAG;
            dayIndex = 6;
        }

        if (flag != 0) {
            // Clicking the day that already makes up the whole mask changes nothing and sends no
            // callback. Any other day replaces the mask entirely, and setDays repaints the row.
            if (singleSelection) {
                if (days != flag) {
                    setDays(flag);
                    if (onWeekHolderListener != null) {
                        onWeekHolderListener.onWeekHolderSelectDayIndex(dayIndex);
                    }
                }
            } else {
                // This cast requires every day button in the layout to be a DayButton. Multi mode
                // updates only the clicked button and its divider instead of repainting the whole
                // row.
                DayButton dayButton = (DayButton) button;
                if ((days & flag) > 0) {
                    // The bit is known to be set here, so XOR clears it: with days 62, clicking
                    // Monday gives 62 ^ 2 = 60. All flags are positive, so the > 0 test is a plain
                    // bit check.
                    days = days ^ flag;
                    dayButton.setSelected(false);
                    if (divider != null) {
                        divider.setBackgroundColor(context.getResources().getColor(R.color.day_divider_color));
                    }
                } else {
                    days = days | flag;
                    dayButton.setSelected(true);
                    if (divider != null) {
                        divider.setBackgroundColor(StyleManager.getManager().getPressedPrimaryColor());
                    }
                }
                if (onWeekHolderListener != null) {
                    onWeekHolderListener.onWeekHolderUpdateDays(days);
                }
            }
        }
    }

    /**
     * Repaints only when the mask actually changes, and never calls the listener.
     */
    public void setDays(int newDays) {
        if (days != newDays) {
            days = newDays;
            updateColor();
        }
    }

    public void setOnWeekHolderListener(OnWeekHolderListener onWeekHolderListener) {
        this.onWeekHolderListener = onWeekHolderListener;
    }

    /**
     * Out-of-range indexes are ignored. Index 3, for example, makes WEDNESDAY_FLAG (8) the only
     * selected day.
     */
    public void updateDayIndex(int dayIndex) {
        if (dayIndex >= 0 && dayIndex < DAY_FLAGS.length) {
            setDays(DAY_FLAGS[dayIndex]);
        }
    }

    /**
     * Derives every button's selected state and divider color from the mask, bringing the row back
     * in line with days after any outside change. Saturday gets only its button state.
     */
    public void updateColor() {
        StyleManager styleManager = StyleManager.getManager();

        int borderColor = context.getResources().getColor(R.color.day_divider_color);
        int selectedColor = styleManager.getPressedPrimaryColor();
        boolean selected = (days & SUNDAY_FLAG) > 0;
        sundayButton.setSelected(selected);
        sundayDivider.setBackgroundColor(selected ? selectedColor : borderColor);
        selected = (days & MONDAY_FLAG) > 0;
        mondayButton.setSelected(selected);
        mondayDivider.setBackgroundColor(selected ? selectedColor : borderColor);
        selected = (days & TUESDAY_FLAG) > 0;
        tuesdayButton.setSelected(selected);
        tuesdayDivider.setBackgroundColor(selected ? selectedColor : borderColor);
        selected = (days & WEDNESDAY_FLAG) > 0;
        wednesdayButton.setSelected(selected);
        wednesdayDivider.setBackgroundColor(selected ? selectedColor : borderColor);
        selected = (days & THURSDAY_FLAG) > 0;
        thursdayButton.setSelected(selected);
        thursdayDivider.setBackgroundColor(selected ? selectedColor : borderColor);
        selected = (days & FRIDAY_FLAG) > 0;
        fridayButton.setSelected(selected);
        fridayDivider.setBackgroundColor(selected ? selectedColor : borderColor);
        selected = (days & SATURDAY_FLAG) > 0;
        saturdayButton.setSelected(selected);
    }

    /**
     * onWeekHolderUpdateDays receives the full mask after each toggle in multi mode, and
     * onWeekHolderSelectDayIndex receives the clicked day's index after a change in single mode.
     */
    public interface OnWeekHolderListener {
        public void onWeekHolderUpdateDays(int days);

        public void onWeekHolderSelectDayIndex(int dayIndex);
    }
}
