/*
 * Keeps three integers as decimal strings in a record store, under ids 1 to 3. The constructor
 * opens or creates the store and adds empty records until three exist, so those ids are valid
 * before any read or write; errors are printed and swallowed.
 */
import javax.microedition.rms.RecordStore;

// The stored progress: records 1 to 3 hold the init state, the unlocked levels and the best score.
public class SettingsStore {
	private RecordStore store;

	public SettingsStore() {
		try {
			this.store = RecordStore.openRecordStore("CrazyBirdsInvasion", true);
			while (this.store.getNumRecords() < 3) {
				this.store.addRecord(null, 0, 0);
			}
		} catch (Exception e) {
			System.out.println("rms " + e);
		}
	}

	private int get(int id) {
		try {
			// An empty, unreadable or non-numeric record reads as 0.
			return Integer.parseInt(new String(this.store.getRecord(id)));
		} catch (Exception e) {
			return 0;
		}
	}

	private void set(int id, String value) {
		try {
			byte[] data = value.getBytes();
			this.store.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
			System.out.println("rms " + e);
		}
	}

	public int getInitState() {
		return get(1);
	}

	public int getUnlockedLevels() {
		return get(2);
	}

	public int getBestScore() {
		return get(3);
	}

	public void setInitState(String value) {
		set(1, value);
	}

	public void setUnlockedLevels(String value) {
		set(2, value);
	}

	public void setBestScore(String value) {
		set(3, value);
	}
}
