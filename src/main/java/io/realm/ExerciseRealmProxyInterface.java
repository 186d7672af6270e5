/*
 * Declares getter and setter pairs for the fields of an exercise, each setter taking the same type
 * its getter returns: strings for ids and text, an integer coin count, boolean flags and a list of
 * actions.
 */
package io.realm;

import com.pribetix.sevenworkout.model.Action;

public interface ExerciseRealmProxyInterface {
    public String realmGet$sid();
    public void realmSet$sid(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$content();
    public void realmSet$content(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    public String realmGet$productId();
    public void realmSet$productId(String value);
    public String realmGet$freeProductId();
    public void realmSet$freeProductId(String value);
    public int realmGet$coins();
    public void realmSet$coins(int value);
    public boolean realmGet$purchased();
    public void realmSet$purchased(boolean value);
    /**
     * Actions are held as a RealmList of Action objects, so an exercise keeps an ordered to-many
     * link to actions rather than a plain Java list.
     */
    public RealmList<Action> realmGet$actions();
    public void realmSet$actions(RealmList<Action> value);
    public boolean realmGet$shared();
    public void realmSet$shared(boolean value);
    public boolean realmGet$builtin();
    public void realmSet$builtin(boolean value);
    public int realmGet$id();
    public void realmSet$id(int value);
}
