/*
 * Sets up the app's shared services at process start, then opens an optionally encrypted Realm
 * database and fills it with built-in workouts and reminders on first launch. onCreate initializes
 * the helper singletons, then setupRealm registers a versioned migration and the default
 * configuration, then createDB checks for existing exercises. Only when none exist does createDB
 * fill the switchable list and call createExercise and createReminder. Each of those opens its own
 * default Realm instance, writes in transactions and closes it. New ids are always taken as the
 * current maximum plus one.
 */
package com.pribetix.sevenworkout.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.elnotor.svg.SVGCacheManager;
import com.elnotor.wp.WPCacheManager;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.Preferences;
import com.pribetix.sevenworkout.helper.PurchaseManager;
import com.pribetix.sevenworkout.helper.ReminderManager;
import com.pribetix.sevenworkout.helper.SoundManager;
import com.pribetix.sevenworkout.helper.SpeechManager;
import com.pribetix.sevenworkout.helper.StyleManager;
import com.pribetix.sevenworkout.model.Action;
import com.pribetix.sevenworkout.model.Exercise;
import com.pribetix.sevenworkout.model.Reminder;
import com.pribetix.sevenworkout.widget.WeekHolder;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

/**
 * Application subclass that runs once per process, before any activity, so every helper and the
 * default Realm configuration are ready when screens start.
 */
public class WorkoutApplication extends MultiDexApplication {
	private static final String REALM_PASSWORD = "YOUR_REALM_PASSWORD";
	private static final String REALM_ENCRYPTION_KEY = "realm_encryption_key";

	/**
	 * Set only in createDB's first-launch branch, and read by createExercise to flag actions as
	 * switchable, so createExercise needs createDB to have filled it first.
	 */
	private List<String> switchableActionSrcs;

	/**
	 * Uses the runtime class's canonical name, so a subclass logs under its own name.
	 */
	protected final String LOG_TAG = getClass().getCanonicalName();

	@Override
	public void onCreate() {
		// The superclass call has to come first so multidex support is in place before any other
		// code here runs.
		super.onCreate();

		Log.d(LOG_TAG, "on create");

		Context context = getApplicationContext();

		SVGCacheManager.getManager().initialize(context);
		WPCacheManager.getManager().initialize(context);
		// Preferences is initialized before setupRealm because setupRealm reads the encryption key
		// from it.
		Preferences.getPreferences().initialize(context);
		StyleManager.getManager().initialize(context);
		SoundManager.getManager().initialize(context);
		SpeechManager.getManager().initialize(context);
		ReminderManager.getManager().initialize(context);
		PurchaseManager.getManager().initialize(context);

		Preferences.getPreferences().logLaunch();

		setupRealm();

		// AccountManager is initialized only after setupRealm has set the default Realm
		// configuration and created the first-launch data.
		AccountManager.getManager().initialize(context);

		AppEventsLogger.activateApp(this);
	}

	/**
	 * Builds the Realm configuration at schema version 5 with a migration, makes it the default
	 * and then seeds the database.
	 */
	private void setupRealm() {
		// Create RealmConfiguration which is to be used for creating the Realm instance
		Realm.init(getApplicationContext());
		// The migration steps are cumulative, not exclusive: a database at version 1 passes every
		// check below and runs all four steps in order, while one at version 4 runs only the last
		// step.
		RealmMigration migration = new RealmMigration() {
			@Override
			public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
				// Version 2 drops the two coin fields from Account; any data in them is lost.
				if (oldVersion < 2) {
					realm.getSchema().get("Account")
						.removeField("adCoins")
						.removeField("workoutCoins");
				}

				// Version 3 adds the string id and shared flag to every stored Exercise, then
				// back-fills them for existing rows.
				if (oldVersion < 3) {
					realm.getSchema().get("Exercise")
						.addField("sid", String.class)
						.addField("shared", boolean.class)
						.transform(new RealmObjectSchema.Function() {
							@Override
							public void apply(DynamicRealmObject exercise) {
								// Ids 1 to 14 match the order in which createDB creates the
								// built-in exercises, since each new id is the max plus one. For
								// example, id 4 is the fourth exercise created and gets "abs". Any
								// other id keeps a null sid.
								int id = exercise.getInt("id");
								if (id == 1)
									exercise.setString("sid", "full-body");
								else if (id == 2)
									exercise.setString("sid", "stretch-easy");
								else if (id == 3)
									exercise.setString("sid", "stretch-hard");
								else if (id == 4)
									exercise.setString("sid", "abs");
								else if (id == 5)
									exercise.setString("sid", "six-pack");
								else if (id == 6)
									exercise.setString("sid", "legs-butt");
								else if (id == 7)
									exercise.setString("sid", "chest-arms");
								else if (id == 8)
									exercise.setString("sid", "fat-loss-easy");
								else if (id == 9)
									exercise.setString("sid", "fat-lost-hard");
								else if (id == 10)
									exercise.setString("sid", "cardio");
								else if (id == 11)
									exercise.setString("sid", "muscle-building-easy");
								else if (id == 12)
									exercise.setString("sid", "muscle-building-hard");
								else if (id == 13)
									exercise.setString("sid", "chair");
								else if (id == 14)
									exercise.setString("sid", "lab-hard");
								// Runs for every exercise, whatever its id, so after this step
								// every stored exercise is marked as not shared.
								exercise.setBoolean("shared", false);
							}
						});
				}

				if (oldVersion < 4) {
					realm.getSchema().get("Exercise")
						.transform(new RealmObjectSchema.Function() {
							@Override
							public void apply(DynamicRealmObject exercise) {
								// On a fresh database id 15 is the premium-pack exercise, the
								// fifteenth one created, so this sets its coin cost to 0 on
								// upgraded databases as well.
								if (exercise.getInt("id") == 15)
									exercise.setInt("coins", 0);
							}
						});
				}

				// Version 5 adds freeProductId without a transform, so existing rows keep a null
				// value there, as the seven-argument createExercise overload gives new rows.
				if (oldVersion < 5) {
					realm.getSchema().get("Exercise")
						.addField("freeProductId", String.class);
				}
			}
		};

		// The schema version must match the last migration step; if a new step is added, this
		// number has to be raised with it.
		RealmConfiguration.Builder builder = new RealmConfiguration.Builder()
			.schemaVersion(5)
			.migration(migration);

		// A null key from Preferences leaves the database unencrypted. Once a file is created with
		// or without a key, it has to be opened the same way.
		byte[] encryptionKey = Preferences.getPreferences().getEncryptionKey();
		if (encryptionKey != null)
			builder = builder.encryptionKey(encryptionKey);

		RealmConfiguration configuration = builder.build();

		// Use the config
		Realm.setDefaultConfiguration(configuration);

		// Seeding runs after the default configuration is set, since createDB and its helpers all
		// call Realm.getDefaultInstance().
		createDB();
	}

	/**
	 * Seeds the database only on first launch. Any existing exercise, built-in or not, skips the
	 * whole block.
	 */
	protected void createDB() {
		Realm realm = Realm.getDefaultInstance();

		// Counts all exercises. A count of zero means an empty database, so the seeding below runs
		// at most once per database.
		int numberOfExercises = realm.where(Exercise.class).findAll().size();
		if (numberOfExercises <= 0) {
			// Actions whose source is in this list get the switchable flag when createExercise
			// first creates them. Sources that are not listed stay non-switchable.
			switchableActionSrcs = Arrays.asList(
				"action_arm_pull_stretch",
				"action_biceps_stretch",
				"action_chair_hamstring_pulls",
				"action_chair_leg_lift",
				"action_chair_pulses",
				"action_deep_glute_stretch",
				"action_glute_stretch",
				"action_hamstring_stretch",
				"action_inside_thigh_raises",
				"action_inside_thigh_stretch",
				"action_knee_to_nose",
				"action_leg_lift_pulses",
				"action_leg_pull_down",
				"action_lunges",
				"action_mt_climber_get_ups",
				"action_outside_thigh_raises",
				"action_pigeon_pose",
				"action_plank_calf_stretch",
				"action_quad_stretch",
				"action_rear_leg_lifts",
				"action_rear_lunges",
				"action_reverse_lunge_with_front_kick",
				"action_reverse_lunge_with_high_knee",
				"action_shoulder_stretch",
				"action_side_bridges",
				"action_side_knee_lifts",
				"action_side_knee_tucks",
				"action_side_leg_raises",
				"action_side_plank",
				"action_side_push_up",
				"action_side_stretch",
				"action_single_leg_squats",
				"action_torso_stretch",
				"action_tricepts_stretch"
			);

			// Passing a null product id marks this workout as purchased, which makes full-body the
			// only built-in workout that is available from the start. Its coin cost is 0.
			createExercise("full-body", "full_body", "full_body_content", "exercise_1", null, 0, new String[] {
				"action_jumping_jacks",
				"action_wall_sit",
				"action_push_ups",
				"action_crunches",
				"action_step_ups",
				"action_squats",
				"action_triceps_dips",
				"action_plank",
				"action_high_knees_running_in_place",
				"action_lunges",
				"action_push_ups_with_rotation",
				"action_side_plank",
			});
			// A source already created by an earlier call, such as action_biceps_stretch, is
			// looked up and reused, so workouts share one Action row per source.
			createExercise("stretch-easy", "stretch_easy", "stretch_easy_content", "exercise_9", "com.pribetix.7workout.stretch_easy", 500, new String[] {
				"action_adductor_stretch",
				"action_biceps_stretch",
				"action_chest_stretch",
				"action_calf_stretch",
				"action_shoulder_stretch",
				"action_abdominal_stretch",
				"action_side_stretch",
				"action_torso_stretch",
				"action_cobra_stretch",
				"action_arm_pull_stretch",
				"action_childs_pose",
				"action_full_body_stretch",
			});
			createExercise("stretch-hard", "stretch_hard", "stretch_hard_content", "exercise_9", "com.pribetix.7workout.stretch_hard", 500, new String[] {
				"action_tricepts_stretch",
				"action_shoulder_pull",
				"action_quad_stretch",
				"action_pigeon_pose",
				"action_inside_thigh_stretch",
				"action_hamstring_stretch",
				"action_downward_dog",
				"action_glute_stretch",
				"action_deep_glute_stretch",
				"action_plank_calf_stretch",
				"action_arm_pull_stretch",
				"action_full_body_stretch",
			});
			createExercise("abs", "abs", "abs_content", "exercise_4", "com.pribetix.7workout.abs", 500, new String[] {
				"action_reverse_crunches",
				"action_reverse_plank",
				"action_side_plank",
				"action_six_inch_hold",
				"action_v_sit_leg_drops",
				"action_leg_spreaders",
				"action_scissor_kicks",
				"action_leg_lifts",
				"action_reclined_rotations",
				"action_supermans",
				"action_static_reclined_arm_raises",
				"action_steam_engine",
			});
			createExercise("six-pack", "six_pack", "six_pack_content", "exercise_4", "com.pribetix.7workout.six_pack", 500, new String[] {
				"action_v_sit_leg_drops",
				"action_static_reclined_arm_raises",
				"action_mt_climber_get_ups",
				"action_crunches",
				"action_mt_top_russian_twists",
				"action_leg_lifts",
				"action_side_bridges",
				"action_genie_sit",
				"action_scissor_kicks",
				"action_leg_spreaders",
				"action_quadraplex",
				"action_plank",
			});
			createExercise("legs-butt", "legs_butt", "legs_butt_content", "exercise_3", "com.pribetix.7workout.legs_butt", 500, new String[] {
				"action_wall_sit",
				"action_chair_leg_lift",
				"action_side_knee_lifts",
				"action_mountain_climber",
				"action_butt_kickers",
				"action_calf_raises",
				"action_squats",
				"action_rear_lunges",
				"action_single_leg_squats",
				"action_side_leg_raises",
				"action_chair_seated_leg_overhead",
				"action_chair_pulses",
			});
			createExercise("chest-arms", "chest_arms", "chest_arms_content", "exercise_2", "com.pribetix.7workout.chest_arms", 500, new String[] {
				"action_tricep_push_ups_with_childs_pose",
				"action_diamond_push_ups",
				"action_t_raises",
				"action_shoulder_tap",
				"action_side_push_up",
				"action_triceps_dips",
				"action_chest_expanders",
				"action_wind_mill",
				"action_arm_circles",
				"action_triceps_lifts",
				"action_overhead_presses",
				"action_reclined_rotations",
			});
			createExercise("fat-loss-easy", "fat_loss_easy", "fat_loss_easy_content", "exercise_6", "com.pribetix.7workout.fat_loss_easy", 500, new String[] {
				"action_pilates_bridge",
				"action_flutterkicks",
				"action_criss_cross_jumps",
				"action_pendulum_swings",
				"action_stutter_steps_leg",
				"action_rear_leg_lifts",
				"action_butt_kickers",
				"action_reverse_lunge_with_high_knee",
				"action_toe_touch_kicks",
				"action_inside_thigh_raises",
				"action_outside_thigh_raises",
				"action_tricep_push_ups_with_childs_pose",
			});
			createExercise("fat-lost-hard", "fat_lost_hard", "fat_lost_hard_content", "exercise_6", "com.pribetix.7workout.fat_loss_hard", 500, new String[] {
				"action_jump_squats",
				"action_stutter_steps_leg",
				"action_butt_kickers",
				"action_squats",
				"action_pendulum_swings",
				"action_mountain_climber",
				"action_leg_lift_pulses",
				"action_high_knees_running_in_place",
				"action_jumping_jacks",
				"action_pop_squats",
				"action_criss_cross_jumps",
				"action_reverse_lunge_with_high_knee",
			});
			createExercise("cardio", "cardio", "cardio_content", "exercise_5", "com.pribetix.7workout.cardio", 500, new String[] {
				"action_switchfoots",
				"action_split_jumps",
				"action_2_knee_pulls",
				"action_frog_jumps",
				"action_toe_touch_kicks",
				"action_plank_with_side_jumps",
				"action_reverse_lunge_with_front_kick",
				"action_lifts",
				"action_lunge_bow",
				"action_high_knees_running_in_place",
				"action_burpee_with_kicks",
				"action_plank_jacks",
			});
			createExercise("muscle-building-easy", "muscle_building_easy", "muscle_building_easy_content", "exercise_8", "com.pribetix.7workout.muscle_building_easy", 500, new String[] {
				"action_hand_walkouts",
				"action_six_inch_hold",
				"action_reverse_lunge_with_front_kick",
				"action_push_ups_with_rotation",
				"action_knee_to_nose",
				"action_triceps_dips",
				"action_steam_engine",
				"action_lifts",
				"action_plank_frog_jumps",
				"action_downward_dog_push_ups",
				"action_arm_haulers",
				"action_side_knee_tucks",
			});
			createExercise("muscle-building-hard", "muscle_building_hard", "muscle_building_hard_content", "exercise_8", "com.pribetix.7workout.muscle_building_hard", 500, new String[] {
				"action_split_jumps",
				"action_burpee",
				"action_diamond_push_ups",
				"action_lunge_bow",
				"action_mountain_climber",
				"action_plank_with_side_jumps",
				"action_toe_touch_push_up",
				"action_crunches",
				"action_squats",
				"action_high_knee_hold",
				"action_wall_sit",
				"action_v_sit_leg_drops",
			});
			// When the same source appears twice in one array, the second lookup finds the action
			// created moments earlier in the same transaction, and the workout's list holds that
			// one action twice.
			createExercise("chair", "chair", "chair_content", "exercise_10", "com.pribetix.7workout.chair", 500, new String[] {
				"action_chair_ankle_pants",
				"action_chair_ankle_pants",
				"action_chair_lex",
				"action_chair_seated_leg_overhead",
				"action_chair_sumo_squats",
				"action_triceps_dips",
				"action_single_leg_squats",
				"action_chair_pulses",
				"action_chair_leg_lift",
				"action_chair_hamstring_pulls",
				"action_chair_abdominal_crunches",
				"action_step_ups",
			});
			createExercise("lab-hard", "lab_hard", "lab_hard_content", "exercise_11", "com.pribetix.7workout.lab_hard", 500, new String[] {
				"action_double_leg_stretch",
				"action_alternating_beat_abs",
				"action_pressing_up",
				"action_cycling_abs",
				"action_full_verical_crunch",
				"action_v_ups",
				"action_double_crunch",
				"action_leg_push",
				"action_prone_leg_lift_alternated",
				"action_cat_walk",
				"action_concentrated_hip_extension",
				"action_leg_pull_down",
			});
			// An empty array creates a workout with no actions; premium-pack is the fifteenth
			// exercise and gets id 15.
			createExercise("premium-pack", "premium_pack", "premium_pack_content", "premium_pack", "com.pribetix.7workout.premium_pack", 0, new String[] { });
			// Custom-exercise is created last, costs 1000 coins and also starts with no actions.
			createExercise("custom-exercise", "custom_exercise", "custom_exercise_content", "custom_exercise", "com.pribetix.7workout.custom_exercise", 1000, new String[] { });

			// The two default reminders get ids 1 and 2 and times of 10:00 and 16:00.
			createReminder(10, 0, 0);
			createReminder(16, 0, 0);
		}
		// Closing balances the getDefaultInstance call above; each helper opens and closes its own
		// instance.
		realm.close();
	}

	/**
	 * Overload for workouts with no free product id; it passes null for freeProductId.
	 */
	protected void createExercise(String sid, String title, String content, String avatar, String productId, int coins, String[] actionSrcs) {
		createExercise(sid, title, content, avatar, productId, null, coins, actionSrcs);
	}

	/**
	 * Creates a built-in workout in two separate transactions: first any missing Action rows, then
	 * the Exercise row that links them. If the second transaction fails, the actions stay
	 * committed without a workout.
	 */
	protected void createExercise(String sid, String title, String content, String avatar, String productId, String freeProductId, int coins, String[] actionSrcs) {
		Realm realm = Realm.getDefaultInstance();

		// Add actions
		RealmList<Action> actions = new RealmList<>();
		// The next action id is read once, before the loop, and then increased locally for each
		// new action. On an empty table it starts at 1; with a max of 40 it starts at 41.
		Number maxActionId = realm.where(Action.class).max("id");
		int newActionId = maxActionId != null ? maxActionId.intValue() + 1 : 1;
		realm.beginTransaction();
		for (String actionSrc : actionSrcs) {
			// The lookup inside the open transaction also sees actions created earlier in this
			// same loop, which is how repeated sources reuse a single row.
			Action action = realm.where(Action.class).equalTo("src", actionSrc).findFirst();
			if (action == null) {
				action = realm.createObject(Action.class, newActionId++);
				action.setSrc(actionSrc);
				action.setTitle(getActionTitle(actionSrc));
				// Throws NullPointerException if createDB has not filled the switchable list
				// first.
				action.setSwitchable(switchableActionSrcs.contains(actionSrc));
			}
			actions.add(action);
		}
		realm.commitTransaction();

		// Add exercise
		Number maxExerciseId = realm.where(Exercise.class).max("id");
		// The exercise id is read after the action transaction commits. It follows the same
		// max-plus-one rule, starting at 1 on an empty table.
		int newExerciseId = maxExerciseId != null ? maxExerciseId.intValue() + 1 : 1;
		realm.beginTransaction();
		Exercise exercise = realm.createObject(Exercise.class, newExerciseId);
		exercise.setSid(sid);
		exercise.setTitle(title);
		exercise.setContent(content);
		exercise.setAvatar(avatar);
		exercise.setBuiltin(true);
		exercise.setActions(actions);
		// Only a workout with a null product id counts as already purchased; any product id, even
		// one with a coin cost of 0, starts unpurchased.
		exercise.setPurchased(productId == null);
		exercise.setProductId(productId);
		exercise.setCoins(coins);
		exercise.setShared(false);
		exercise.setFreeProductId(freeProductId);
		realm.commitTransaction();
		realm.close();
	}

	/**
	 * Turns an action source into a display title. For example, "action_jumping_jacks" becomes
	 * "action jumping jacks", then " jumping jacks" after every "action" is removed, then "jumping
	 * jacks" after trimming, and finally "Jumping Jacks".
	 */
	protected String getActionTitle(String actionSrc) {
		return WordUtils.capitalize(StringUtils.trim(StringUtils.remove(StringUtils.replace(actionSrc, "_", " "), "action")));
	}

	/**
	 * Stores a disabled reminder for the given time of day, with the default workout days from
	 * WeekHolder.
	 */
	protected void createReminder(int hour, int min, int sec) {
		Realm realm = Realm.getDefaultInstance();

		Number maxId = realm.where(Reminder.class).max("id");
		// Same id rule as for exercises: on an empty table the first reminder gets 1 and the next
		// gets 2.
		int newId = maxId != null ? maxId.intValue() + 1 : 1;

		realm.beginTransaction();
		Reminder reminder = realm.createObject(Reminder.class, newId);
		// Reminders start disabled, so seeding them schedules nothing.
		reminder.setEnabled(false);

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Day bit mask
		reminder.setDays(WeekHolder.DEFAULT_WORKOUT_DAYS);
		// The date fields are pinned to a fixed day so that the stored Date carries only a time of
		// day in the device's time zone. For example, hour 16, min 0 and sec 0 give 16:00:00.000
		// on that day.
		cal.set(Calendar.YEAR, 2016);
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, sec);
		cal.set(Calendar.MILLISECOND, 0);
		// The date and time are read here, after every field has been set; the current time from
		// new Date() above is fully overwritten.
		reminder.setTime(cal.getTime());

		realm.commitTransaction();
		realm.close();
	}
}
