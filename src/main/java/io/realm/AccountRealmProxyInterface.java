/*
 * Declares the read and write accessor pair for an integer balance field.
 */
package io.realm;

public interface AccountRealmProxyInterface {
    public int realmGet$balance();
    public void realmSet$balance(int value);
}
