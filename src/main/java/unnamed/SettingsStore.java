/*
 * Holds all persistent settings in one byte array that mirrors a single RMS record named SETTINGS.
 * load fills the array with defaults, then replaces it with record 1 if the store has one.
 * Accessors read and write bytes at fixed offsets, and save writes the whole array back to record
 * 1. load must run before any accessor, because the buffer is created there.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Settings kept in one 179-byte record. Byte 0 is music, 1 sound fx, 2 language (default -1).
 * Then come 8 blocks of 22 bytes at 3 + 22 * lev: +0 best level, +1 saved stage (-1 default),
 * +2 a 24-bit saved score, +5 lives, +6 unlocked flag, +7 five 24-bit scores, highest first.
 * 3 + 8 * 22 = 179.
 */
public final class SettingsStore {
	/**
	 * Default high-score table for each level, highest first, the order addScore relies on.
	 */
	private static final int[] levelScores = { 30000, 20000, 15000, 7500, 3000 };

	private RecordStore recordStore;

	private byte[] recordBuffer;

	private int soundFxFlag;

	private int musicFlag;

	/**
	 * Any value other than "OFF" turns a flag on, and a null argument leaves the remaining flags
	 * at 0. The flags act only through initDefaults, so they seed a new record and a stored record
	 * overrides them.
	 */
	public SettingsStore(String music, String soundFx) {
		try {
			soundFxFlag = (soundFx.equals("OFF") ? 0 : 1);
			musicFlag = (music.equals("OFF") ? 0 : 1);
		} catch (Exception e) {
		}
	}

	/**
	 * The saved score and lives bytes are not written, so they are zero only in a newly allocated
	 * array.
	 */
	public void initDefaults() {
		if (recordBuffer == null) {
			recordBuffer = new byte[179];
		}
		recordBuffer[0] = (byte) musicFlag;
		recordBuffer[1] = (byte) soundFxFlag;
		recordBuffer[2] = -1;
		int offset = 0;
		// 8 level blocks of 22 bytes each
		for (int i = 0; i < 8; i++) {
			recordBuffer[3 + offset] = 0;
			recordBuffer[4 + offset] = -1;
			recordBuffer[9 + offset] = 0;
			for (int j = 0; j < 5; j++) {
				writeInt24(recordBuffer, 10 + offset + j * 3, levelScores[j]);
			}
			offset += 22;
		}
	}

	/**
	 * In RMS the first record added to a new store gets id 1, so adding the defaults creates the
	 * record that save overwrites. On a failure the buffer keeps the defaults.
	 */
	public void load() {
		initDefaults();
		try {
			recordStore = RecordStore.openRecordStore("SETTINGS", true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(recordBuffer, 0, 179);
			} else {
				recordBuffer = recordStore.getRecord(1);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Rewrites record 1 in full, so the record must already exist from load.
	 */
	public void save() {
		try {
			recordStore = RecordStore.openRecordStore("SETTINGS", true);
			recordStore.setRecord(1, recordBuffer, 0, 179);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
		}
	}

	public boolean isMusicEnabled() {
		synchronized (recordBuffer) {
			return recordBuffer[0] == 1;
		}
	}

	public void setMusicEnabled(boolean val) {
		synchronized (recordBuffer) {
			recordBuffer[0] = ((byte) (val ? 1 : 0));
		}
	}

	public boolean isSoundFxEnabled() {
		return recordBuffer[1] == 1;
	}

	public void setSoundFxEnabled(boolean val) {
		recordBuffer[1] = ((byte) (val ? 1 : 0));
	}

	public void setLanguage(byte val) {
		recordBuffer[2] = val;
	}

	public int getLanguage() {
		return recordBuffer[2];
	}

	public int getBestLevel(int lev) {
		return recordBuffer[3 + lev * 22];
	}

	/**
	 * Only raises the stored value; a lower or equal one is ignored.
	 */
	public void setBestLevel(int lev, int val) {
		if (val > getBestLevel(lev)) {
			recordBuffer[3 + lev * 22] = ((byte) val);
		}
	}

	public int getSavedStage(int lev) {
		return recordBuffer[4 + lev * 22];
	}

	public void setSavedStage(int lev, int val) {
		recordBuffer[4 + lev * 22] = ((byte) val);
	}

	public int getSavedScore(int lev) {
		return readInt24(recordBuffer, 5 + lev * 22);
	}

	public void setSavedScore(int lev, int val) {
		writeInt24(recordBuffer, 5 + lev * 22, val);
	}

	public int getLevelLives(int lev) {
		return recordBuffer[8 + lev * 22];
	}

	public void setLevelLives(int lev, int val) {
		recordBuffer[8 + lev * 22] = ((byte) val);
	}

	public boolean isLevelUnlocked(int lev) {
		return recordBuffer[9 + lev * 22] == 1;
	}

	public void unlockLevel(int lev) {
		recordBuffer[9 + lev * 22] = 1;
	}

	public int getUnlockCount() {
		int count = 0;
		for (int i = 0; i < 8; i++) {
			if (isLevelUnlocked(i)) {
				count++;
			}
		}
		return count;
	}

	public int getScore(int lev, int sco) {
		return readInt24(recordBuffer, 10 + lev * 22 + sco * 3);
	}

	/**
	 * Inserts into the descending table, shifting lower entries down and dropping the last.
	 * Example: adding 16000 to the defaults stops at i = 2, moves 6 bytes, and gives 30000, 20000,
	 * 16000, 15000, 7500. A value equal to an entry does not enter ahead of it.
	 */
	public void addScore(int lev, int val) {
		for (int i = 0; i < 5; i++) {
			if (val > getScore(lev, i)) {
				int loc = 10 + lev * 22 + i * 3;
				System
						.arraycopy(recordBuffer, loc, recordBuffer, loc + 3,
								(4 - i) * 3);
				writeInt24(recordBuffer, loc, val);
				break;
			}
		}
	}

	/**
	 * Big-endian and unsigned, 0 to 16777215. writeInt24 keeps only the low 24 bits, so -1 reads
	 * back as 16777215.
	 */
	private int readInt24(byte[] data, int loc) {
		return (data[loc] & 0xFF) << 16 | (data[(loc + 1)] & 0xFF) << 8
				| data[(loc + 2)] & 0xFF;
	}

	private void writeInt24(byte[] data, int loc, int val) {
		data[loc++] = ((byte) (0xFF & val >> 16));
		data[loc++] = ((byte) (0xFF & val >> 8));
		data[loc] = ((byte) (0xFF & val));
	}
}
