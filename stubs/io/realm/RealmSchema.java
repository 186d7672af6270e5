// Stand-in for Realm's object database (a small working replacement).
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmSchema {
	private final List<DynamicRealmObject> records;

	RealmSchema(List<DynamicRealmObject> records) {
		this.records = records;
	}

	/**
	 * An unknown class gives an empty schema here; Realm returns null.
	 */
	public RealmObjectSchema get(String className) {
		List<DynamicRealmObject> selected = new ArrayList<>();
		for (DynamicRealmObject record : records)
			if (record.type.substring(record.type.lastIndexOf('.') + 1).equals(className))
				selected.add(record);
		return new RealmObjectSchema(selected);
	}
}
