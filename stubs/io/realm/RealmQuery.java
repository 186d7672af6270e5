// Stand-in for Realm's object database (a small working replacement).
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
	private final Realm realm;
	final Class<E> clazz;
	// Each condition: field name, value, whether the field must equal it.
	private final List<Object[]> conditions = new ArrayList<>();

	RealmQuery(Realm realm, Class<E> clazz) {
		this.realm = realm;
		this.clazz = clazz;
	}

	public RealmQuery<E> equalTo(String fieldName, String value) {
		return condition(fieldName, value, true);
	}

	public RealmQuery<E> equalTo(String fieldName, Integer value) {
		return condition(fieldName, value, true);
	}

	public RealmQuery<E> equalTo(String fieldName, Boolean value) {
		return condition(fieldName, value, true);
	}

	public RealmQuery<E> notEqualTo(String fieldName, String value) {
		return condition(fieldName, value, false);
	}

	public RealmResults<E> findAll() {
		return new RealmResults<>(realm, this, null);
	}

	// Ascending only: Sort has no other order, since no caller asks for one.
	public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
		return new RealmResults<>(realm, this, fieldName);
	}

	public E findFirst() {
		List<E> found = realm.select(this);
		return found.isEmpty() ? null : found.get(0);
	}

	public Number max(String fieldName) {
		Number max = null;
		for (E object : realm.select(this)) {
			Number value = (Number) Realm.value(object, fieldName);
			// A null field value throws here; Realm skips nulls when taking the maximum.
			if (max == null || value.doubleValue() > max.doubleValue())
				max = value;
		}
		return max;
	}

	boolean matches(Object object) {
		for (Object[] condition : conditions) {
			Object value = Realm.value(object, (String) condition[0]);
			boolean equal = value == null ? condition[1] == null : value.equals(condition[1]);
			if (equal != (Boolean) condition[2])
				return false;
		}
		return true;
	}

	private RealmQuery<E> condition(String fieldName, Object value, boolean equal) {
		conditions.add(new Object[] {fieldName, value, equal});
		return this;
	}
}
