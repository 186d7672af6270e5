/*
 * Declares getter and setter pairs for a reminder's integer id, Date time, integer days value and
 * boolean enabled flag.
 */
package io.realm;

import java.util.Date;

public interface ReminderRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public Date realmGet$time();
    public void realmSet$time(Date value);
    public int realmGet$days();
    public void realmSet$days(int value);
    public boolean realmGet$enabled();
    public void realmSet$enabled(boolean value);
}
