// Stand-in for Realm's object database (a small working replacement).
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
	public RealmList() {
	}

	public RealmList(E... objects) {
		super(Arrays.asList(objects));
	}
}
