// Stand-in for Realm's object database (a small working replacement).
package io.realm;

public interface RealmMigration {
	void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
