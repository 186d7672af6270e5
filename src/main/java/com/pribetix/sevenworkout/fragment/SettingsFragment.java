/*
 * Builds the settings screen from the stored Preferences values and writes each change straight
 * back. Two seek bars map a step index to seconds for the burning and resting times, two switches
 * hold sound and voice, and a grid of colour swatches picks the theme. onViewCreated must run
 * before any listener fires, as it fills every view field the listeners compare against and read.
 * A colour choice goes through StyleManager, after which updateColorViews redraws the swatch
 * borders from the stored style index.
 */
package com.pribetix.sevenworkout.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.Preferences;
import com.pribetix.sevenworkout.helper.StyleManager;
import com.pribetix.sevenworkout.widget.SeekBar;

/**
 * Burning and resting time, sound, voice and the colour theme. Each control shows the stored
 * value and stores every change. Times are chosen in seconds and stored in milliseconds.
 */
public class SettingsFragment extends BaseFragment implements android.widget.SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Swatches per row; the palette is split into rows of this many, with a shorter last row when
     * its length is not a multiple of 6.
     */
    private static final int COLORS_PER_ROW = 6;

    private SeekBar burningTimeSeekBar;
    private TextView burningTimeTextView;
    private SeekBar restingTimeSeekBar;
    private TextView restingTimeTextView;
    private SwitchCompat soundSwitch;
    private SwitchCompat voiceSwitch;
    /**
     * One swatch per palette colour, indexed like StyleManager's colors array; updateColorViews
     * relies on the two having the same length.
     */
    private View[] colorViews;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Preferences preferences = Preferences.getPreferences();

        // Burning time
        burningTimeTextView = (TextView) view.findViewById(R.id.burning_time_text_view);
        burningTimeSeekBar = (SeekBar) view.findViewById(R.id.burning_time_seek_bar);
        // The bar counts steps rather than seconds: its range 0..max covers the minimum to the
        // maximum time in steps of BURNING_TIME_SEEK_STEP. setMax runs before setProgress so the
        // stored position is not clamped to the bar's earlier maximum.
        burningTimeSeekBar.setMax((Preferences.MAXIMUM_BURNING_TIME - Preferences.MINIMUM_BURNING_TIME)
                / Preferences.BURNING_TIME_SEEK_STEP);
        // Stored milliseconds become a step index: divide by 1000, subtract the minimum, divide by
        // the step, with integer division rounding a value between steps down. If the minimum were
        // 10 s and the step 5 s, a stored 25000 ms would give (25 - 10) / 5 = 3.
        burningTimeSeekBar.setProgress((int) (preferences.getBurningTime() / 1000
                - Preferences.MINIMUM_BURNING_TIME) / Preferences.BURNING_TIME_SEEK_STEP);
        burningTimeTextView.setText(getString(R.string.seconds_format, preferences.getBurningTime() / 1000));
        // The listener is attached only after the initial setProgress, so restoring the stored
        // value does not write it back.
        burningTimeSeekBar.setOnSeekBarChangeListener(this);

        // Resting time
        restingTimeTextView = (TextView) view.findViewById(R.id.resting_time_text_view);
        restingTimeSeekBar = (SeekBar) view.findViewById(R.id.resting_time_seek_bar);
        restingTimeSeekBar.setMax((Preferences.MAXIMUM_RESTING_TIME - Preferences.MINIMUM_RESTING_TIME)
                / Preferences.RESTING_TIME_SEEK_STEP);
        // Same mapping as the burning time, with the resting constants.
        restingTimeSeekBar.setProgress((int) (preferences.getRestingTime() / 1000
                - Preferences.MINIMUM_RESTING_TIME) / Preferences.RESTING_TIME_SEEK_STEP);
        restingTimeTextView.setText(getString(R.string.seconds_format, preferences.getRestingTime() / 1000));
        restingTimeSeekBar.setOnSeekBarChangeListener(this);

        // Sound and voice
        soundSwitch = (SwitchCompat) view.findViewById(R.id.sound_switch);
        soundSwitch.setChecked(preferences.isSoundEnabled());
        // Attached after setChecked for the same reason: showing the stored state does not store
        // it again.
        soundSwitch.setOnCheckedChangeListener(this);
        voiceSwitch = (SwitchCompat) view.findViewById(R.id.voice_switch);
        voiceSwitch.setChecked(preferences.isVoiceEnabled());
        voiceSwitch.setOnCheckedChangeListener(this);

        // Colours: one swatch per palette colour, in rows
        LinearLayout colorsLayout = (LinearLayout) view.findViewById(R.id.colors_layout);
        int[] colors = StyleManager.getManager().getColors();
        int size = getResources().getDimensionPixelSize(R.dimen.color_view_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.color_view_margin);
        colorViews = new View[colors.length];
        LinearLayout rowLayout = null;
        for (int i = 0; i < colors.length; i++) {
            // A new row starts at indices 0, 6, 12 and so on; index 0 always starts one, so
            // rowLayout is never null when a swatch is added.
            if (i % COLORS_PER_ROW == 0) {
                rowLayout = new LinearLayout(getActivity());
                colorsLayout.addView(rowLayout);
            }
            View colorView = new View(getActivity());
            // Zero width with weight 1 shares a row's width equally among the swatches it holds;
            // the height is the fixed swatch size.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
            params.setMargins(margin, margin, margin, margin);
            // The tag carries the palette index that onClick passes to StyleManager.
            colorView.setTag(i);
            colorView.setOnClickListener(this);
            rowLayout.addView(colorView, params);
            colorViews[i] = colorView;
        }
        // Paints every swatch and marks the stored selection.
        updateColorViews();
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is turned back into seconds as minimum plus progress times step, the inverse of
        // the mapping in onViewCreated, and stored as milliseconds; the 1000L makes the
        // multiplication long. It stores on every change, whether or not the user made it.
        if (seekBar == burningTimeSeekBar) {
            int seconds = Preferences.MINIMUM_BURNING_TIME + progress * Preferences.BURNING_TIME_SEEK_STEP;
            Preferences.getPreferences().setBurningTime(seconds * 1000L);
            burningTimeTextView.setText(getString(R.string.seconds_format, seconds));
        } else if (seekBar == restingTimeSeekBar) {
            int seconds = Preferences.MINIMUM_RESTING_TIME + progress * Preferences.RESTING_TIME_SEEK_STEP;
            Preferences.getPreferences().setRestingTime(seconds * 1000L);
            restingTimeTextView.setText(getString(R.string.seconds_format, seconds));
        }
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switches are told apart by identity with the fields set in onViewCreated.
        if (buttonView == soundSwitch) {
            Preferences.getPreferences().setSoundEnabled(isChecked);
        } else if (buttonView == voiceSwitch) {
            Preferences.getPreferences().setVoiceEnabled(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // StyleManager's observers recolour the screens.
        StyleManager.getManager().updatePrimaryColorIndex((Integer) v.getTag());
        // updateColorViews reads the selection back from Preferences, so the new border shows only
        // once updatePrimaryColorIndex has stored the index there.
        updateColorViews();
    }

    /**
     * The swatch of the current colour gets a border in the text colour.
     */
    private void updateColorViews() {
        StyleManager styleManager = StyleManager.getManager();
        int[] colors = styleManager.getColors();
        int selectedIndex = Preferences.getPreferences().getStyleIndex();
        int borderWidth = getResources().getDimensionPixelSize(R.dimen.color_view_border_width);
        // Each swatch gets a fresh drawable, so a previously selected swatch loses its border;
        // only the stored style index gets a stroke.
        for (int i = 0; i < colorViews.length; i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(colors[i]);
            if (i == selectedIndex) {
                drawable.setStroke(borderWidth, styleManager.getTextColor());
            }
            colorViews[i].setBackgroundDrawable(drawable);
        }
    }
}
