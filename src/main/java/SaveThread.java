/*
 * Saves login and game data on its own thread. Unless saveFlag is "0", run opens or creates the
 * named record store, writes the seven fields, and closes the store. An exception is kept for
 * getError rather than thrown.
 */
import javax.microedition.rms.RecordStore;

final class SaveThread extends Thread {

	private String storeName;

	private String authLine;

	String userName;

	String password;

	String saveFlag;

	String profile;

	String extra;

	byte[] payload;

	private Exception error;

	public SaveThread(final String storeName, final String authLine, final String userName, final String password, 
			final String saveFlag, final String profile, final String extra, final byte[] payload)
	{
		this.storeName = storeName;
		this.authLine = authLine;
		this.userName = userName;
		this.password = password;
		this.saveFlag = saveFlag;
		this.profile = profile;
		this.extra = extra;
		this.payload = payload;
	}

	public final void run() {
		RecordStore store = null;

		if ("0".equals(saveFlag)) {
			return;
		}

		try {
			store = RecordStore.openRecordStore(storeName, true);
			Thread.yield();
			// record ids 1 to 7 hold the fields in this order
			Storage.writeField(store, 1, authLine);
			Storage.writeField(store, 2, userName);
			Storage.writeField(store, 3, password);
			Storage.writeField(store, 4, saveFlag);
			Storage.writeField(store, 5, profile);
			Storage.writeField(store, 6, extra);
			Thread.yield();
			Storage.writeField(store, 7, payload);
			// Drops the payload reference once written, so the array can be collected while this
			// object lives on.
			payload = null;
		} catch (Exception e) {
			error = e;
		} finally {
			AppHost.closeRecordStore(store);
		}
	}

	/**
	 * Null unless run failed; read it only after the thread has finished, for example after join.
	 */
	public final Exception getError() {
		return error;
	}

}
