import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Record store fields of the portal's login store "hovrauth", one value a record.
 */
final class Storage {

	/**
	 * Puts the value at record id, adding the record when the store has none there yet. Null is
	 * stored empty.
	 */
	static void writeField(final RecordStore store, final int id, final String value) throws RecordStoreException {
		writeField(store, id, value == null ? null : value.getBytes());
	}

	static void writeField(final RecordStore store, final int id, byte[] value) throws RecordStoreException {
		if (value == null) {
			value = new byte[0];
		}
		if (id < store.getNextRecordID()) {
			store.setRecord(id, value, 0, value.length);
		} else {
			store.addRecord(value, 0, value.length);
		}
	}

	/**
	 * The stored login: user name, password and save flag (records 2 to 4), or null when there is
	 * none.
	 */
	static String[] readUserInfo() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("hovrauth", false);
			String[] info = new String[3];
			for (int id = 2; id <= 4; id++) {
				final byte[] field = store.getRecord(id);
				info[id - 2] = field == null ? "" : new String(field);
			}
			return info;
		} catch (Exception e) {
			return null;
		} finally {
			AppHost.closeRecordStore(store);
		}
	}
}
