/*
 * Keeps the app's settings in memory and writes each change through to a private SharedPreferences
 * file, with a single shared instance returned by getPreferences. initialize(Context) must run
 * before any setter, logLaunch or key helper, because it sets the context and sharedPreferences
 * fields they use; getters called earlier return Java defaults (0, false, null). initialize loads
 * every value, falling back to the class defaults, and creates and stores a 64-byte random key on
 * first run. The launch count and two rating flags are stored under keys suffixed with the app
 * version code, so they start again from zero or false for each new version.
 */
package com.pribetix.sevenworkout.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Date;

/**
 * Name: Preferences
 * Description: Has global preferences.
 */

public class Preferences {

    /**
     * Style index used by initialize when no style_index value is stored yet.
     */
    private static final int DEFAULT_STYLE_COLOR_INDEX = 6;
    /**
     * Burning-time bounds for other classes; 10 to 90 in steps of 5 gives 17 positions.
     * setBurningTime stores any value it gets without checking these bounds.
     */
    public static final int MINIMUM_BURNING_TIME = 10;
    public static final int MAXIMUM_BURNING_TIME = 90;
    public static final int BURNING_TIME_SEEK_STEP = 5;
    /**
     * Resting-time bounds for other classes; 5 to 30 in steps of 5 gives 6 positions.
     * setRestingTime does not check them.
     */
    public static final int MINIMUM_RESTING_TIME = 5;
    public static final int MAXIMUM_RESTING_TIME = 30;
    public static final int RESTING_TIME_SEEK_STEP = 5;

    public static final int DEFAULT_CURRENT_EXERCISE_ID = 1;
    /**
     * Fallbacks that initialize reads when the burning or resting keys are absent. They are stored
     * as long values, like the setters' arguments.
     */
    private static final long DEFAULT_BURNING_TIME = 30000L;
    private static final long DEFAULT_RESTING_TIME = 10000L;
    private static final boolean DEFAULT_SOUND_ENABLED = true;
    private static final boolean DEFAULT_VOICE_ENABLED = true;

    /**
     * Name of the SharedPreferences file, opened in MODE_PRIVATE by initialize.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.pribetix.workout";
    private static final String SHARED_PREFERENCE_STYLE_INDEX_KEY = "style_index";
    private static final String SHARED_PREFERENCE_CURRENT_EXERCISE_ID_KEY = "current_exercise_id";
    private static final String SHARED_PREFERENCE_BURNING_TIME_KEY = "burning_time";
    private static final String SHARED_PREFERENCE_RESTING_TIME_KEY = "resting_time";
    private static final String SHARED_PREFERENCE_SOUND_ENABLED_KEY = "sound_enabled";
    private static final String SHARED_PREFERENCE_VOICE_ENABLED_KEY = "voice_enabled";
    /**
     * Holds the key bytes as Base64 text, since SharedPreferences cannot store a byte array.
     */
    private static final String SHARED_PREFERENCE_REALM_ENCRYPTION_KEY = "realm_encryption_key";
    /**
     * Base name only; the real key appends the version code, for example number_of_launches_12 for
     * version code 12.
     */
    private static final String SHARED_PREFERENCE_NUMBER_OF_LAUNCHES_KEY = "number_of_launches";
    private static final String SHARED_PREFERENCE_LAST_APP_RATE_PROMPT_TIME_KEY = "last_app_rate_prompt_time";
    private static final String SHARED_PREFERENCE_APP_RATED_KEY = "app_rated";
    /**
     * Base names for the two version-suffixed rating flags, built the same way as the launch-count
     * key.
     */
    private static final String SHARED_PREFERENCE_UPDATED_APP_RATED_KEY = "updated_app_rated";
    private static final String SHARED_PREFERENCE_CANCEL_APP_RATE_KEY = "cancel_app_rate";
    private static final String SHARED_PREFERENCE_LAST_DAILY_AWARD_TIME_KEY = "last_daily_award_time";
    private static final String SHARED_PREFERENCE_LAST_DAILY_INVITE_AWARD_TIME_KEY = "last_daily_invite_award_time";
    private static final String SHARED_PREFERENCE_LAST_DAILY_WORKOUT_AWARD_TIME_KEY = "last_daily_workout_award_time";
    private static final String SHARED_PREFERENCE_SHARED_APP_KEY = "shared_app";
    private static final String SHARED_PREFERENCE_INSTALLING_COLLAGE_KEY = "installing_collage";
    private static final String SHARED_PREFERENCE_INSTALLING_COLORS_KEY = "installing_colors";

    /**
     * Kept after initialize so the key helpers can look up the package version code later.
     */
    private Context context;
    private SharedPreferences sharedPreferences;

    private int styleIndex;
    private int currentExerciseId;
    private long burningTime;
    private long restingTime;
    private boolean soundEnabled;
    private boolean voiceEnabled;
    /**
     * 64 bytes when generated here; a decoded stored key keeps whatever length was stored.
     */
    private byte[] encryptionKey;
    private int numberOfLaunches;
    /**
     * Cached derived keys, null until the matching helper first builds them.
     */
    private String numberOfLaunchesKey;
    private String updatedAppRatedKey;
    private String cancelAppRateKey;
    /**
     * Read as new Date(0), the epoch, when no time has been stored.
     */
    private Date lastAppRatePromptTime;
    private boolean appRated;
    private boolean updatedAppRated;
    private boolean cancelAppRate;
    private Date lastDailyAwardTime;
    private Date lastDailyInviteAwardTime;
    private Date lastDailyWorkoutAwardTime;
    private boolean sharedApp;
    private boolean installingColors;
    private boolean installingCollage;

    /**
     * Single shared instance, created on the first getPreferences call.
     */
    private static Preferences preferences;

    private Preferences() {
        // Empty
    }

    /**
     * Get singleton instance
     * @return Preferences instance
     */
    public static Preferences getPreferences() {
        // Check singleton instance
        if (preferences == null) {
            // The new instance has no context or storage yet; initialize must be called before it
            // is written to.
            preferences = new Preferences();
        }

        return preferences;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    /**
     * Each setter follows the same order: update the in-memory field, then commit the value.
     * commit writes synchronously on the calling thread.
     */
    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(Preferences.SHARED_PREFERENCE_STYLE_INDEX_KEY, styleIndex);
        editor.commit();
    }

    public int getCurrentExerciseId() {
        return currentExerciseId;
    }

    public void setCurrentExerciseId(int currentExerciseId) {
        this.currentExerciseId = currentExerciseId;
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(Preferences.SHARED_PREFERENCE_CURRENT_EXERCISE_ID_KEY,
                currentExerciseId);
        editor.commit();
    }

    public long getBurningTime() {
        return burningTime;
    }

    public void setBurningTime(long burningTime) {
        this.burningTime = burningTime;
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(Preferences.SHARED_PREFERENCE_BURNING_TIME_KEY, burningTime);
        editor.commit();
    }

    public long getRestingTime() {
        return restingTime;
    }

    public void setRestingTime(long restingTime) {
        this.restingTime = restingTime;
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(Preferences.SHARED_PREFERENCE_RESTING_TIME_KEY, restingTime);
        editor.commit();
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(Preferences.SHARED_PREFERENCE_SOUND_ENABLED_KEY, soundEnabled);
        editor.commit();
    }

    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    public void setVoiceEnabled(boolean voiceEnabled) {
        this.voiceEnabled = voiceEnabled;
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(Preferences.SHARED_PREFERENCE_VOICE_ENABLED_KEY, voiceEnabled);
        editor.commit();
    }

    /**
     * Returns the array held in the field itself, so changes a caller makes to it also change the
     * cached key until the next initialize.
     */
    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * A null argument is ignored, so the key already in memory and in storage stays in place.
     */
    public void setEncryptionKey(byte[] encryptionKey) {
        if (encryptionKey != null) {
            this.encryptionKey = encryptionKey;
            SharedPreferences.Editor editor = getEditor();
            String key_b64 = Base64.encodeToString(encryptionKey, Base64.DEFAULT);
            editor.putString(Preferences.SHARED_PREFERENCE_REALM_ENCRYPTION_KEY, key_b64);
            editor.commit();
        }
    }

    public int getNumberOfLaunches() {
        return numberOfLaunches;
    }

    public Date getLastAppRatePromptTime() {
        return lastAppRatePromptTime;
    }

    /**
     * This setter has no null check: a null argument is assigned to the field, then getTime()
     * throws NullPointerException before anything is committed.
     */
    public void setLastAppRatePromptTime(Date lastAppRatePromptTime) {
        this.lastAppRatePromptTime = lastAppRatePromptTime;
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(
            Preferences.SHARED_PREFERENCE_LAST_APP_RATE_PROMPT_TIME_KEY,
            lastAppRatePromptTime.getTime()
        );
        editor.commit();
    }

    public boolean isAppRated() {
        return appRated;
    }

    public void setAppRated(boolean appRated) {
        this.appRated = appRated;
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(Preferences.SHARED_PREFERENCE_APP_RATED_KEY, appRated);
        editor.commit();
    }

    public boolean isUpdatedAppRated() {
        return updatedAppRated;
    }

    /**
     * Written under the version-suffixed key, so after a version change initialize reads false
     * again until this is set anew.
     */
    public void setUpdatedAppRated(boolean updatedAppRated) {
        this.updatedAppRated = updatedAppRated;
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(getUpdatedAppRatedKey(), updatedAppRated);
        editor.commit();
    }

    public boolean isCancelAppRate() {
        return cancelAppRate;
    }

    /**
     * Also uses a version-suffixed key, so the stored flag is tied to the version that was running
     * when it was set.
     */
    public void setCancelAppRate(boolean cancelAppRate) {
        this.cancelAppRate = cancelAppRate;
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(getCancelAppRateKey(), cancelAppRate);
        editor.commit();
    }

    public Date getLastDailyAwardTime() {
        return lastDailyAwardTime;
    }

    /**
     * A null argument is skipped, leaving both the field and the stored time unchanged. The time
     * is stored as epoch milliseconds.
     */
    public void setLastDailyAwardTime(Date lastDailyAwardTime) {
        if (lastDailyAwardTime != null) {
            this.lastDailyAwardTime = lastDailyAwardTime;
            SharedPreferences.Editor editor = getEditor();
            editor.putLong(Preferences.SHARED_PREFERENCE_LAST_DAILY_AWARD_TIME_KEY,
                    lastDailyAwardTime.getTime());
            editor.commit();
        }
    }

    public Date getLastDailyInviteAwardTime() {
        return lastDailyInviteAwardTime;
    }

    /**
     * Same null guard and millisecond storage as setLastDailyAwardTime.
     */
    public void setLastDailyInviteAwardTime(Date lastDailyInviteAwardTime) {
        if (lastDailyInviteAwardTime != null) {
            this.lastDailyInviteAwardTime = lastDailyInviteAwardTime;
            SharedPreferences.Editor editor = getEditor();
            editor.putLong(Preferences.SHARED_PREFERENCE_LAST_DAILY_INVITE_AWARD_TIME_KEY,
                    lastDailyInviteAwardTime.getTime());
            editor.commit();
        }
    }

    public Date getLastDailyWorkoutAwardTime() {
        return lastDailyWorkoutAwardTime;
    }

    /**
     * Same null guard and millisecond storage as the other daily award setters.
     */
    public void setLastDailyWorkoutAwardTime(Date lastDailyWorkoutAwardTime) {
        if (lastDailyWorkoutAwardTime != null) {
            this.lastDailyWorkoutAwardTime = lastDailyWorkoutAwardTime;
            SharedPreferences.Editor editor = getEditor();
            editor.putLong(Preferences.SHARED_PREFERENCE_LAST_DAILY_WORKOUT_AWARD_TIME_KEY,
                    lastDailyWorkoutAwardTime.getTime());
            editor.commit();
        }
    }

    public boolean isSharedApp() {
        return sharedApp;
    }

    public boolean isInstallingColors() {
        return installingColors;
    }

    /**
     * Stored under a fixed key without a version suffix, so the value carries over between
     * versions.
     */
    public void setInstallingColors(boolean installingColors) {
        this.installingColors = installingColors;
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(Preferences.SHARED_PREFERENCE_INSTALLING_COLORS_KEY, installingColors);
        editor.commit();
    }

    public boolean isInstallingCollage() {
        return installingCollage;
    }

    public void setInstallingCollage(boolean installingCollage) {
        this.installingCollage = installingCollage;
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(Preferences.SHARED_PREFERENCE_INSTALLING_COLLAGE_KEY, installingCollage);
        editor.commit();
    }

    /**
     * Stored under a fixed key without a version suffix, unlike the rating flags.
     */
    public void setSharedApp(boolean sharedApp) {
        this.sharedApp = sharedApp;
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(Preferences.SHARED_PREFERENCE_SHARED_APP_KEY, sharedApp);
        editor.commit();
    }

    /**
     * Both fields must be set first: getEditor needs sharedPreferences, and the key helpers called
     * further down need context.
     */
    public void initialize(Context context) {
        this.context = context;

        // Get shared preferences
        sharedPreferences = context.getSharedPreferences(Preferences.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        // Initialize
        styleIndex = sharedPreferences.getInt(Preferences.SHARED_PREFERENCE_STYLE_INDEX_KEY,
                Preferences.DEFAULT_STYLE_COLOR_INDEX);
        // Each getX call returns the stored value, or the given default when the key is absent.
        currentExerciseId = sharedPreferences.getInt(
                Preferences.SHARED_PREFERENCE_CURRENT_EXERCISE_ID_KEY,
                Preferences.DEFAULT_CURRENT_EXERCISE_ID);
        burningTime = sharedPreferences.getLong(Preferences.SHARED_PREFERENCE_BURNING_TIME_KEY,
                Preferences.DEFAULT_BURNING_TIME);
        restingTime = sharedPreferences.getLong(Preferences.SHARED_PREFERENCE_RESTING_TIME_KEY,
                Preferences.DEFAULT_RESTING_TIME);
        soundEnabled = sharedPreferences.getBoolean(Preferences.SHARED_PREFERENCE_SOUND_ENABLED_KEY,
                Preferences.DEFAULT_SOUND_ENABLED);
        voiceEnabled = sharedPreferences.getBoolean(Preferences.SHARED_PREFERENCE_VOICE_ENABLED_KEY,
                Preferences.DEFAULT_VOICE_ENABLED);

        // Set encryption key
        String key_b64 = sharedPreferences.getString(
            Preferences.SHARED_PREFERENCE_REALM_ENCRYPTION_KEY,
            null
        );
        // A stored key is decoded and reused. Only on the first run, or after the entry is
        // removed, is a new key generated and committed at once.
        if (key_b64 != null) {
            // Decode the base64 string into a byte array
            encryptionKey = Base64.decode(key_b64, Base64.DEFAULT);
        } else {
            // Create a new key and save it in the preferences
            encryptionKey = new byte[64];
            // Fills the 64-byte array from SecureRandom. Base64.DEFAULT is used for both encoding
            // and decoding, so the stored text decodes back to the same bytes.
            new SecureRandom().nextBytes(encryptionKey);
            key_b64 = Base64.encodeToString(encryptionKey, Base64.DEFAULT);
            SharedPreferences.Editor editor = getEditor();
            editor.putString(Preferences.SHARED_PREFERENCE_REALM_ENCRYPTION_KEY, key_b64);
            editor.commit();
        }

        // Set number of launches
        numberOfLaunches = sharedPreferences.getInt(getNumberOfLaunchesKey(), 0);
        // A missing time reads as 0, and the field then becomes the epoch date rather than null.
        long timeInMillis = sharedPreferences.getLong(
            Preferences.SHARED_PREFERENCE_LAST_APP_RATE_PROMPT_TIME_KEY,
            0
        );
        lastAppRatePromptTime = new Date(timeInMillis);
        appRated = sharedPreferences.getBoolean(
            Preferences.SHARED_PREFERENCE_APP_RATED_KEY,
            false
        );
        // Both flags are read under the version-suffixed keys and default to false for a version
        // that has not set them.
        updatedAppRated = sharedPreferences.getBoolean(getUpdatedAppRatedKey(), false);
        cancelAppRate = sharedPreferences.getBoolean(getCancelAppRateKey(), false);

        // Set last daily award time
        timeInMillis = sharedPreferences.getLong(
                Preferences.SHARED_PREFERENCE_LAST_DAILY_AWARD_TIME_KEY,
                0
        );
        // The three daily award times each default to the epoch when never stored, so the getters
        // never return null after initialize.
        lastDailyAwardTime = new Date(timeInMillis);

        // Set last daily invite award time
        timeInMillis = sharedPreferences.getLong(
                Preferences.SHARED_PREFERENCE_LAST_DAILY_INVITE_AWARD_TIME_KEY,
                0
        );
        lastDailyInviteAwardTime = new Date(timeInMillis);

        // Set last daily workout award time
        timeInMillis = sharedPreferences.getLong(
                Preferences.SHARED_PREFERENCE_LAST_DAILY_WORKOUT_AWARD_TIME_KEY,
                0
        );
        lastDailyWorkoutAwardTime = new Date(timeInMillis);

        // Set shared app
        sharedApp = sharedPreferences.getBoolean(
            Preferences.SHARED_PREFERENCE_SHARED_APP_KEY,
            false
        );
        // The two installing flags default to false when absent.
        installingColors = sharedPreferences.getBoolean(
            Preferences.SHARED_PREFERENCE_INSTALLING_COLORS_KEY,
            false
        );
        installingCollage = sharedPreferences.getBoolean(
            Preferences.SHARED_PREFERENCE_INSTALLING_COLLAGE_KEY,
            false
        );
    }

    /**
     * Adds one to the count in memory and commits it under the version key; for example, a stored
     * 3 becomes 4. Requires initialize first.
     */
    public void logLaunch() {
        numberOfLaunches += 1;

        // Save to preferences
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(getNumberOfLaunchesKey(), numberOfLaunches);
        editor.commit();
    }

    /**
     * Returns a new editor on each call; every setter commits its own editor.
     */
    protected SharedPreferences.Editor getEditor() {
        return this.sharedPreferences.edit();
    }

    /**
     * Built once and cached. Because it uses context, it must not be called before initialize.
     */
    private String getNumberOfLaunchesKey() {
        if (this.numberOfLaunchesKey == null) {
            // Set number of launches key as a combination of SHARED_PREFERENCE_NUMBER_OF_LAUNCHES_KEY
            // and the app's version code (Notice: in case of any exception (like PackageManager.NameNotFoundException)
            // version code equals 0)
            int versionCode = 0;
            // If the package lookup throws for any reason, versionCode stays 0 and the key becomes
            // number_of_launches_0.
            try {
                // Looks up this app's own package, with flags 0, to read its versionCode.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (Exception e) { /* Empty */ }
            // Joins the base name and the version code with an underscore, for example
            // number_of_launches_12.
            this.numberOfLaunchesKey = String.format("%s_%d", Preferences.SHARED_PREFERENCE_NUMBER_OF_LAUNCHES_KEY, versionCode);
        }

        return this.numberOfLaunchesKey;
    }

    /**
     * Same lazy, cached construction as getNumberOfLaunchesKey, using the updated_app_rated base
     * name.
     */
    private String getUpdatedAppRatedKey() {
        if (this.updatedAppRatedKey == null) {
            // Set updated app rated key as a combination of SHARED_PREFERENCE_UPDATED_APP_RATED_KEY
            // and the app's version code (Notice: in case of any exception (like PackageManager.NameNotFoundException)
            // version code equals 0)
            int versionCode = 0;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (Exception e) { /* Empty */ }
            // For version code 12 this gives updated_app_rated_12; if the lookup failed it gives
            // updated_app_rated_0.
            this.updatedAppRatedKey = String.format("%s_%d", Preferences.SHARED_PREFERENCE_UPDATED_APP_RATED_KEY, versionCode);
        }

        return this.updatedAppRatedKey;
    }

    /**
     * Same lazy, cached construction, using the cancel_app_rate base name.
     */
    private String getCancelAppRateKey() {
        if (this.cancelAppRateKey == null) {
            // Set cancel app rate key as a combination of SHARED_PREFERENCE_CANCEL_APP_RATE_KEY
            // and the app's version code (Notice: in case of any exception (like PackageManager.NameNotFoundException)
            // version code equals 0)
            int versionCode = 0;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (Exception e) { /* Empty */ }
            // For version code 12 this gives cancel_app_rate_12, or cancel_app_rate_0 if the
            // lookup threw.
            this.cancelAppRateKey = String.format("%s_%d", Preferences.SHARED_PREFERENCE_CANCEL_APP_RATE_KEY, versionCode);
        }

        return this.cancelAppRateKey;
    }
}
