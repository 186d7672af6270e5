// Stand-in for Realm's object database (a small working replacement).
package io.realm;

public enum Sort {
	ASCENDING
}
