// Stand-in for Realm's object database (a small working replacement).
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Live: the query runs again whenever the store has changed since the last run.
public class RealmResults<E> extends AbstractList<E> {
	private final Realm realm;
	private final RealmQuery<E> query;
	private final String sortField;
	private List<E> rows;
	private int version;

	RealmResults(Realm realm, RealmQuery<E> query, String sortField) {
		this.realm = realm;
		this.query = query;
		this.sortField = sortField;
	}

	@Override
	public E get(int index) {
		return rows().get(index);
	}

	@Override
	public int size() {
		return rows().size();
	}

	public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
		realm.listen(listener, this);
	}

	public void removeChangeListeners() {
		realm.unlisten(this);
	}

	/**
	 * There is no thread or closed-store check here; Realm throws IllegalStateException when
	 * results are read off their thread or after close.
	 */
	private synchronized List<E> rows() {
		if (rows == null || version != realm.version) {
			version = realm.version;
			rows = realm.select(query);
			if (sortField != null)
				Collections.sort(rows, new Comparator<E>() {
					@Override
					@SuppressWarnings("unchecked")
					public int compare(E a, E b) {
						Comparable<Object> x = (Comparable<Object>) Realm.value(a, sortField);
						Object y = Realm.value(b, sortField);
						return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
					}
				});
		}
		return rows;
	}
}
