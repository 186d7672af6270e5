// Stand-in for Realm's object database (a small working replacement).
package io.realm;

import java.util.List;

public class DynamicRealm {
	private final List<DynamicRealmObject> records;

	DynamicRealm(List<DynamicRealmObject> records) {
		this.records = records;
	}

	public RealmSchema getSchema() {
		return new RealmSchema(records);
	}
}
