/*
 * Declares getter and setter pairs for a work record's integer id, its begin and end Dates, and
 * the Exercise it links to.
 */
package io.realm;

import com.pribetix.sevenworkout.model.Exercise;

import java.util.Date;

public interface WorkRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public Date realmGet$begin();
    public void realmSet$begin(Date value);
    public Date realmGet$end();
    public void realmSet$end(Date value);
    public Exercise realmGet$exercise();
    public void realmSet$exercise(Exercise value);
}
