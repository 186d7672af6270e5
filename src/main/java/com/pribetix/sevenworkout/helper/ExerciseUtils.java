/*
 * Static checks over Exercise records: whether one exercise qualifies for sharing and inviting,
 * and whether every built-in exercise stored in Realm has been purchased.
 */
package com.pribetix.sevenworkout.helper;

import com.pribetix.sevenworkout.model.Exercise;

import io.realm.Realm;
import io.realm.RealmResults;

import org.apache.commons.lang3.StringUtils;

public class ExerciseUtils {
    public static boolean canShareAndInviteExercise(Exercise exercise) {
        // A null exercise gives false. Otherwise it must be built-in and purchased, and its
        // product id must be neither the premium pack nor the custom exercise.
        return exercise != null &&
                exercise.isBuiltin() &&
                exercise.isPurchased() &&
                !StringUtils.equals(exercise.getProductId(), "com.pribetix.7workout.premium_pack") &&
                !StringUtils.equals(exercise.getProductId(), "com.pribetix.7workout.custom_exercise");
    }

    public static boolean areAllExercisesUnlocked() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Exercise> lockedExercises = realm.where(Exercise.class).
                equalTo("builtin", true).
                equalTo("purchased", false).
                findAll();
        // True when the query finds zero built-in exercises still unpurchased, which includes the
        // case where Realm holds no built-in exercises at all.
        return lockedExercises != null && lockedExercises.size() == 0;
    }
}
