// Stand-in for Realm's object database (a small working replacement).
package io.realm;

public abstract class RealmObject {
	Realm realm;
	long rowId;

	public final void deleteFromRealm() {
		realm.delete(this);
	}
}
