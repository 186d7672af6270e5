// Stand-in for Realm's object database (a small working replacement).
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Realm {
	private static Context context;
	private static RealmConfiguration defaultConfiguration;
	private static Realm instance;

	private final RealmConfiguration configuration;
	private final File file;
	// Stored objects by internal id, in creation order.
	private final Map<Long, RealmObject> rows = new LinkedHashMap<>();
	// Each entry: listener, the object it is told about, the Handler of the thread that registered it.
	private final List<Object[]> listeners = new ArrayList<>();
	private long nextId = 1;
	volatile int version;

	public interface Transaction {
		void execute(Realm realm);
	}

	public static synchronized void init(Context context) {
		Realm.context = context;
		defaultConfiguration = null;
		instance = null;
	}

	public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
		defaultConfiguration = configuration;
		instance = null;
	}

	/**
	 * One instance is shared by every thread here, whereas Realm gives each thread its own
	 * reference-counted instance.
	 */
	public static synchronized Realm getDefaultInstance() {
		if (instance == null)
			instance = new Realm(defaultConfiguration, new File(context.getFilesDir(), "default.realm"));
		return instance;
	}

	Realm(RealmConfiguration configuration, File file) {
		this.configuration = configuration;
		this.file = file;
		if (file.exists())
			load();
	}

	public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
		return new RealmQuery<>(this, clazz);
	}

	/**
	 * Empty here. Realm takes the write lock and throws on changes made outside a transaction, and
	 * this stub does neither.
	 */
	public void beginTransaction() {
	}

	public void commitTransaction() {
		List<Object[]> told;
		synchronized (this) {
			save();
			resetIgnored();
			version++;
			told = new ArrayList<>(listeners);
		}
		for (final Object[] entry : told) {
			Runnable call = new Runnable() {
				@Override
				@SuppressWarnings("unchecked")
				public void run() {
					((RealmChangeListener<Object>) entry[0]).onChange(entry[1]);
				}
			};
			Handler handler = (Handler) entry[2];
			if (handler == null || handler.getLooper() == Looper.myLooper())
				call.run();
			else
				handler.post(call);
		}
	}

	public void executeTransaction(Transaction transaction) {
		beginTransaction();
		transaction.execute(this);
		commitTransaction();
	}

	/**
	 * No primary-key check here, while Realm throws when the class has a primary key and none is
	 * given.
	 */
	public <E extends RealmObject> E createObject(Class<E> clazz) {
		return add(newObject(clazz), nextId);
	}

	public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKey) {
		E object = newObject(clazz);
		try {
			for (Field field : fields(clazz))
				if (field.isAnnotationPresent(PrimaryKey.class))
					field.set(object, primaryKey);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// An existing object with the same key is not looked for, whereas Realm rejects the
		// duplicate with an exception.
		return add(object, nextId);
	}

	/**
	 * Empty here, while Realm closes the instance once its count of opens falls to zero.
	 */
	public void close() {
	}

	public void addChangeListener(RealmChangeListener<Realm> listener) {
		listen(listener, this);
	}

	public synchronized void removeChangeListener(RealmChangeListener<Realm> listener) {
		for (Iterator<Object[]> it = listeners.iterator(); it.hasNext(); )
			if (it.next()[0] == listener)
				it.remove();
	}

	// Drops every listener told about the given object.
	synchronized void unlisten(Object target) {
		for (Iterator<Object[]> it = listeners.iterator(); it.hasNext(); )
			if (it.next()[1] == target)
				it.remove();
	}

	synchronized void listen(RealmChangeListener<?> listener, Object target) {
		// A thread without a Looper gets a null handler and is told synchronously on commit,
		// whereas Realm throws when a listener is added on such a thread.
		Looper looper = Looper.myLooper();
		listeners.add(new Object[] {listener, target, looper != null ? new Handler(looper) : null});
	}

	@SuppressWarnings("unchecked")
	synchronized <E> List<E> select(RealmQuery<E> query) {
		List<E> result = new ArrayList<>();
		for (RealmObject row : rows.values())
			if (row.getClass() == query.clazz && query.matches(row))
				result.add((E) row);
		return result;
	}

	synchronized void delete(RealmObject object) {
		rows.remove(object.rowId);
		try {
			for (RealmObject row : rows.values())
				for (Field field : fields(row.getClass())) {
					Object value = field.get(row);
					if (value == object)
						field.set(row, null);
					else if (value instanceof RealmList)
						while (((RealmList<?>) value).remove(object)) {
						}
				}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		version++;
	}

	// Realm hands out a fresh object on each read, so a cache in an @Ignore field lasts until the next commit.
	private void resetIgnored() {
		try {
			for (RealmObject row : rows.values()) {
				Object fresh = null;
				for (Field field : row.getClass().getDeclaredFields())
					if (!Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(Ignore.class)) {
						fresh = fresh != null ? fresh : newObject(row.getClass());
						field.setAccessible(true);
						field.set(row, field.get(fresh));
					}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private synchronized <E extends RealmObject> E add(E object, long id) {
		object.realm = this;
		object.rowId = id;
		rows.put(id, object);
		nextId = Math.max(nextId, id + 1);
		version++;
		return object;
	}

	private static <E> E newObject(Class<E> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Ignore.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	static Object value(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// File: schema version, count, then per object its class name, its id and a map field -> value,
	// where a link is the linked object's id and a RealmList a long[] of ids.
	private void save() {
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(crypt(new FileOutputStream(file))))) {
			out.writeLong(configuration.schemaVersion);
			out.writeInt(rows.size());
			for (RealmObject row : rows.values()) {
				HashMap<String, Object> values = new HashMap<>();
				for (Field field : fields(row.getClass())) {
					Object value = field.get(row);
					if (value instanceof RealmList) {
						RealmList<?> list = (RealmList<?>) value;
						long[] ids = new long[list.size()];
						for (int i = 0; i < ids.length; i++)
							ids[i] = ((RealmObject) list.get(i)).rowId;
						value = ids;
					} else if (value instanceof RealmObject) {
						value = ((RealmObject) value).rowId;
					}
					values.put(field.getName(), value);
				}
				out.writeUTF(row.getClass().getName());
				out.writeLong(row.rowId);
				out.writeObject(values);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void load() {
		List<DynamicRealmObject> records = new ArrayList<>();
		long storedVersion;
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(crypt(new FileInputStream(file))))) {
			storedVersion = in.readLong();
			for (int i = in.readInt(); i > 0; i--)
				records.add(new DynamicRealmObject(in.readUTF(), in.readLong(), (Map<String, Object>) in.readObject()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// A stored version above the configured one loads as is here, while Realm throws when the
		// configured schema version is lower than the stored one.
		boolean migrate = storedVersion < configuration.schemaVersion && configuration.migration != null;
		if (migrate)
			configuration.migration.migrate(new DynamicRealm(records), storedVersion, configuration.schemaVersion);
		try {
			for (DynamicRealmObject record : records)
				add((RealmObject) newObject(Class.forName(record.type)), record.id);
			for (DynamicRealmObject record : records) {
				RealmObject object = rows.get(record.id);
				for (Field field : fields(object.getClass())) {
					if (!record.fields.containsKey(field.getName()))
						continue;
					Object value = record.fields.get(field.getName());
					if (value instanceof long[]) {
						RealmList<RealmObject> list = new RealmList<>();
						for (long id : (long[]) value)
							list.add(rows.get(id));
						value = list;
					} else if (value != null && RealmObject.class.isAssignableFrom(field.getType())) {
						value = rows.get(value);
					}
					if (value != null || !field.getType().isPrimitive())
						field.set(object, value);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (migrate)
			save();
	}

	private OutputStream crypt(OutputStream out) throws Exception {
		return configuration.encryptionKey == null ? out : new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE));
	}

	private InputStream crypt(InputStream in) throws Exception {
		return configuration.encryptionKey == null ? in : new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE));
	}

	// AES-256 with the key's first 32 bytes, the next 16 as the CBC vector.
	private Cipher cipher(int mode) throws Exception {
		byte[] key = configuration.encryptionKey;
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, 0, 32, "AES"), new IvParameterSpec(key, 32, 16));
		return cipher;
	}
}
