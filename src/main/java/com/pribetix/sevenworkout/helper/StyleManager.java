/*
 * Holds the app-wide color theme: one shared instance loads a palette of eighteen colors and three
 * matching lists of dialog styles from resources. It then derives the current primary, dark,
 * pressed and disabled colors and the dialog themes from the style index kept in Preferences.
 * initialize must run before any getter or getResourceColor, because until then the arrays and the
 * context are null. updatePrimaryColorIndex saves a clamped index and recomputes everything, and
 * each recompute notifies registered observers so they can restyle.
 */
package com.pribetix.sevenworkout.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.pribetix.sevenworkout.R;

import java.util.Observable;

public class StyleManager extends Observable {
    /**
     * Created lazily by getManager; the constructor is private, so this is the only instance the
     * class hands out.
     */
    private static StyleManager manager;
    /**
     * Set by initialize and used later by getResourceColor to look colors up on demand.
     */
    private Context context;

    /**
     * The resource color that getColor treats as a placeholder and swaps for the current primary
     * color.
     */
    private int originalColor;
    private int primaryColor;
    private int textColor;
    private int pressedPrimaryColor;
    private int disabledPrimaryColor;
    private int darkPrimaryColor;
    private int pressedTextColor;
    private int dialogTheme;
    private int alertDialogTheme;
    private int customExerciseDialogTheme;

    /**
     * colors and the three theme arrays below are parallel: entry i of each belongs to the same
     * style. updatePrimaryColor reads them all with one index, so they must keep the same length.
     */
    private int[] colors;
    private int[] dialogThemes;
    private int[] alertDialogThemes;
    private int[] customExerciseDialogThemes;

    public static StyleManager getManager() {
        if (manager == null) {
            manager = new StyleManager();
        }
        return manager;
    }

    public static final float PRESSED_ALPHA_RATIO = 0.6f;
    public static final float DISABLED_ALPHA_RATIO = 0.4f;
    public static final float TRANSLUCENT_ALPHA_RATIO = 0.25f;

    /**
     * Keeps the RGB channels and scales only alpha, rounding to the nearest int. For example an
     * opaque color (alpha 255) gets alpha 153 with ratio 0.6 and alpha 102 with ratio 0.4.
     */
    public static int generateColor(int originalColor, float ratio) {
        int r = Color.red(originalColor);
        int g = Color.green(originalColor);
        int b = Color.blue(originalColor);
        int alpha = Math.round(Color.alpha(originalColor) * ratio);
        return Color.argb(alpha, r, g, b);
    }

    public static int generatePressedColor(int originalColor) {
        return generateColor(originalColor, PRESSED_ALPHA_RATIO);
    }

    public static int generateDisableColor(int originalColor) {
        return generateColor(originalColor, DISABLED_ALPHA_RATIO);
    }

    private StyleManager() {
    }

    public void initialize(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        this.originalColor = resources.getColor(R.color.original_color);
        this.colors = new int[]{
                resources.getColor(R.color.color_1),
                resources.getColor(R.color.color_2),
                resources.getColor(R.color.color_3),
                resources.getColor(R.color.color_4),
                resources.getColor(R.color.color_5),
                resources.getColor(R.color.color_6),
                resources.getColor(R.color.color_7),
                resources.getColor(R.color.color_8),
                resources.getColor(R.color.color_9),
                resources.getColor(R.color.color_10),
                resources.getColor(R.color.color_11),
                resources.getColor(R.color.color_12),
                resources.getColor(R.color.color_13),
                resources.getColor(R.color.color_14),
                resources.getColor(R.color.color_15),
                resources.getColor(R.color.color_16),
                resources.getColor(R.color.color_17),
                resources.getColor(R.color.color_18)
        };

        this.textColor = resources.getColor(R.color.text_color);
        // Derived once here from the fixed text color, so unlike the primary-derived colors it
        // does not change when the style index changes.
        this.pressedTextColor = generatePressedColor(this.textColor);

        this.dialogThemes = new int[]{
                R.style.AppTheme_Dialog_1,
                R.style.AppTheme_Dialog_2,
                R.style.AppTheme_Dialog_3,
                R.style.AppTheme_Dialog_4,
                R.style.AppTheme_Dialog_5,
                R.style.AppTheme_Dialog_6,
                R.style.AppTheme_Dialog_7,
                R.style.AppTheme_Dialog_8,
                R.style.AppTheme_Dialog_9,
                R.style.AppTheme_Dialog_10,
                R.style.AppTheme_Dialog_11,
                R.style.AppTheme_Dialog_12,
                R.style.AppTheme_Dialog_13,
                R.style.AppTheme_Dialog_14,
                R.style.AppTheme_Dialog_15,
                R.style.AppTheme_Dialog_16,
                R.style.AppTheme_Dialog_17,
                R.style.AppTheme_Dialog_18
        };

        this.alertDialogThemes = new int[]{
                R.style.AppTheme_Dialog_Alert_1,
                R.style.AppTheme_Dialog_Alert_2,
                R.style.AppTheme_Dialog_Alert_3,
                R.style.AppTheme_Dialog_Alert_4,
                R.style.AppTheme_Dialog_Alert_5,
                R.style.AppTheme_Dialog_Alert_6,
                R.style.AppTheme_Dialog_Alert_7,
                R.style.AppTheme_Dialog_Alert_8,
                R.style.AppTheme_Dialog_Alert_9,
                R.style.AppTheme_Dialog_Alert_10,
                R.style.AppTheme_Dialog_Alert_11,
                R.style.AppTheme_Dialog_Alert_12,
                R.style.AppTheme_Dialog_Alert_13,
                R.style.AppTheme_Dialog_Alert_14,
                R.style.AppTheme_Dialog_Alert_15,
                R.style.AppTheme_Dialog_Alert_16,
                R.style.AppTheme_Dialog_Alert_17,
                R.style.AppTheme_Dialog_Alert_18
        };

        this.customExerciseDialogThemes = new int[]{
                R.style.AppTheme_Dialog_CustomExercise_1,
                R.style.AppTheme_Dialog_CustomExercise_2,
                R.style.AppTheme_Dialog_CustomExercise_3,
                R.style.AppTheme_Dialog_CustomExercise_4,
                R.style.AppTheme_Dialog_CustomExercise_5,
                R.style.AppTheme_Dialog_CustomExercise_6,
                R.style.AppTheme_Dialog_CustomExercise_7,
                R.style.AppTheme_Dialog_CustomExercise_8,
                R.style.AppTheme_Dialog_CustomExercise_9,
                R.style.AppTheme_Dialog_CustomExercise_10,
                R.style.AppTheme_Dialog_CustomExercise_11,
                R.style.AppTheme_Dialog_CustomExercise_12,
                R.style.AppTheme_Dialog_CustomExercise_13,
                R.style.AppTheme_Dialog_CustomExercise_14,
                R.style.AppTheme_Dialog_CustomExercise_15,
                R.style.AppTheme_Dialog_CustomExercise_16,
                R.style.AppTheme_Dialog_CustomExercise_17,
                R.style.AppTheme_Dialog_CustomExercise_18
        };

        // Derives the current style at once and notifies observers, so an observer added after
        // this call misses this first notification.
        updatePrimaryColor();
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getDarkPrimaryColor() {
        return darkPrimaryColor;
    }

    public int getPressedPrimaryColor() {
        return pressedPrimaryColor;
    }

    public int getDisabledPrimaryColor() {
        return disabledPrimaryColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getPressedTextColor() {
        return pressedTextColor;
    }

    public int getOriginalColor() {
        return originalColor;
    }

    /**
     * Returns the array itself, so a caller that writes into it changes the palette used by later
     * style updates.
     */
    public int[] getColors() {
        return colors;
    }

    public int getDialogTheme() {
        return dialogTheme;
    }

    public int getAlertDialogTheme() {
        return alertDialogTheme;
    }

    public int getCustomExerciseDialogTheme() {
        return customExerciseDialogTheme;
    }

    /**
     * Maps a color through the theme: a value equal to the original_color resource becomes the
     * current primary color, and any other value is returned unchanged.
     */
    public int getColor(int originalColor) {
        try {
            return originalColor == this.originalColor ? primaryColor : originalColor;
        }
        catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Looks the id up on each call through the context stored by initialize.
     */
    public int getResourceColor(int colorId) {
        return context.getResources().getColor(colorId);
    }

    /**
     * Clamps out-of-range input to the nearest valid palette index before saving it, so with
     * eighteen colors -3 becomes 0 and 25 becomes 17. It then recomputes the theme from the saved
     * value.
     */
    public void updatePrimaryColorIndex(int styleIndex) {
        if (styleIndex < 0) {
            styleIndex = 0;
        }
        else if (styleIndex >= colors.length) {
            styleIndex = colors.length - 1;
        }
        Preferences.getPreferences().setStyleIndex(styleIndex);
        updatePrimaryColor();
    }

    /**
     * Works in HSV: raises saturation and lowers value by 0.1 each, so a color with saturation 0.5
     * and value 0.8 comes out at 0.6 and 0.7, a deeper, darker shade with the same hue.
     */
    public int generateDarkColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        return Color.HSVToColor(hsv);
    }

    protected void updatePrimaryColor() {
        // Reads the index back from Preferences rather than taking a parameter, so initialize and
        // updatePrimaryColorIndex both go through the saved value; the index is not range-checked
        // here.
        int styleIndex = Preferences.getPreferences().getStyleIndex();
        primaryColor = colors[styleIndex];
        darkPrimaryColor = generateDarkColor(primaryColor);
        pressedPrimaryColor = generatePressedColor(primaryColor);
        disabledPrimaryColor = generateDisableColor(primaryColor);
        dialogTheme = dialogThemes[styleIndex];
        alertDialogTheme = alertDialogThemes[styleIndex];
        customExerciseDialogTheme = customExerciseDialogThemes[styleIndex];
        // setChanged is required, because Observable.notifyObservers does nothing unless the
        // object is first marked changed.
        setChanged();
        notifyObservers();
    }
}
