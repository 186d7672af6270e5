/*
 * Declares getter and setter pairs for four fields of an action: an integer id, two strings and a
 * boolean switchable flag.
 */
package io.realm;

public interface ActionRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$src();
    public void realmSet$src(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public boolean realmGet$switchable();
    public void realmSet$switchable(boolean value);
}
