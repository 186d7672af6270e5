// Stand-in for Realm's object database (a small working replacement).
package io.realm;

public class RealmConfiguration {
	final long schemaVersion;
	final RealmMigration migration;
	final byte[] encryptionKey;

	private RealmConfiguration(Builder builder) {
		schemaVersion = builder.schemaVersion;
		migration = builder.migration;
		encryptionKey = builder.encryptionKey;
	}

	public static class Builder {
		private long schemaVersion;
		private RealmMigration migration;
		private byte[] encryptionKey;

		public Builder schemaVersion(long schemaVersion) {
			this.schemaVersion = schemaVersion;
			return this;
		}

		public Builder migration(RealmMigration migration) {
			this.migration = migration;
			return this;
		}

		/**
		 * Any key is stored, even null, in this stub; Realm throws unless the key is exactly 64
		 * bytes.
		 */
		public Builder encryptionKey(byte[] key) {
			encryptionKey = key;
			return this;
		}

		public RealmConfiguration build() {
			return new RealmConfiguration(this);
		}
	}
}
