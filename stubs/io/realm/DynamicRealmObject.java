// Stand-in for Realm's object database (a small working replacement).
package io.realm;

import java.util.Map;

public class DynamicRealmObject {
	final String type;
	final long id;
	final Map<String, Object> fields;

	DynamicRealmObject(String type, long id, Map<String, Object> fields) {
		this.type = type;
		this.id = id;
		this.fields = fields;
	}

	public int getInt(String fieldName) {
		return ((Number) fields.get(fieldName)).intValue();
	}

	/**
	 * Any name is accepted here, while Realm throws for an unknown field.
	 */
	public void setInt(String fieldName, int value) {
		fields.put(fieldName, value);
	}

	public void setString(String fieldName, String value) {
		fields.put(fieldName, value);
	}

	public void setBoolean(String fieldName, boolean value) {
		fields.put(fieldName, value);
	}
}
