// Stand-in for Realm's object database (a small working replacement).
package io.realm;

import java.lang.reflect.Array;
import java.util.List;

public class RealmObjectSchema {
	private final List<DynamicRealmObject> records;

	public interface Function {
		void apply(DynamicRealmObject obj);
	}

	RealmObjectSchema(List<DynamicRealmObject> records) {
		this.records = records;
	}

	/**
	 * Adding a field that already exists overwrites it in this stub; Realm throws instead.
	 */
	public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
		Object value = fieldType.isPrimitive() ? Array.get(Array.newInstance(fieldType, 1), 0) : null;
		for (DynamicRealmObject record : records)
			record.fields.put(fieldName, value);
		return this;
	}

	public RealmObjectSchema removeField(String fieldName) {
		for (DynamicRealmObject record : records)
			record.fields.remove(fieldName);
		return this;
	}

	public RealmObjectSchema transform(Function function) {
		for (DynamicRealmObject record : records)
			function.apply(record);
		return this;
	}
}
