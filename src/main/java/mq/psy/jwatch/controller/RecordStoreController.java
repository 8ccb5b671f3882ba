/*
 * Keeps focal data records and focal master records as serialized byte arrays in the single MIDP
 * record store RECORD_STORE_NAME. Single records are found by a name filter and lists by a filter
 * per record type. Each public method opens the store, walks a RecordEnumeration and closes the
 * store in finally, so no store stays open between calls. Saving writes the object with
 * writeObject into a byte array and overwrites the first record with the same name or adds a new
 * one; reading parses the bytes back with readObject into a fresh object. Most failures are caught
 * and turned into null, an empty array or false.
 */
package mq.psy.jwatch.controller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import mq.psy.jwatch.JWatcherConstants;
import mq.psy.jwatch.filters.FocalDataRecordFilter;
import mq.psy.jwatch.filters.FocalMasterRecordFilter;
import mq.psy.jwatch.filters.RecordNameFilter;
import mq.psy.jwatch.model.FocalDataRecord;
import mq.psy.jwatch.model.FocalMasterRecord;
import mq.psy.jwatch.model.Serializable;

public final class RecordStoreController {

	/**
	 * The record returned is null when nothing matches, the store is absent or reading fails.
	 */
	public static FocalDataRecord getFocalDataRecord(String name) {
		// A fresh record is handed to getRecord, which fills it from the first record whose name
		// matches.
		FocalDataRecord dat = new FocalDataRecord();
		RecordNameFilter filter = new RecordNameFilter(name);
		return (FocalDataRecord) getRecord(dat, filter);
	}

	/**
	 * The same name lookup, parsed as a master record.
	 */
	public static FocalMasterRecord getFocalMasterRecord(String name) {
		FocalMasterRecord fmf = new FocalMasterRecord();
		RecordNameFilter filter = new RecordNameFilter(name);
		return (FocalMasterRecord) getRecord(fmf, filter);
	}

	/**
	 * Opens the store without creating it, so with no store yet RecordStoreException gives an
	 * empty array; the array is sized from numRecords before any record is parsed.
	 */
	public static FocalDataRecord[] getAllFocalDataRecords() {
		RecordStore store = null;
		RecordEnumeration re = null;
		FocalDataRecord[] dats = null;
		try {
			System.out.println("************* RecordStoreController @ getAllFocalDataRecords ************");
			store = RecordStore.openRecordStore(
					JWatcherConstants.RECORD_STORE_NAME, false);
			re = store.enumerateRecords(new FocalDataRecordFilter(), null,
					false);
			dats = new FocalDataRecord[re.numRecords()];
			int i = 0;
			while (re.hasNextElement()) {
				ByteArrayInputStream bis = new ByteArrayInputStream(re
						.nextRecord());
				DataInputStream dis = new DataInputStream(bis);
				dats[i] = new FocalDataRecord();
				dats[i].readObject(dis);
				i++;
				bis.close();
				dis.close();
			}
		} catch (RecordStoreException rse) {
			dats = new FocalDataRecord[0];
		} catch (IOException ioe) {
			dats = new FocalDataRecord[0];
		} catch (NullPointerException nerr) {
			nerr.printStackTrace();
		} finally {
			close(store);
		}
		System.out.println("END********** RecordStoreController @ getAllFocalDataRecords *********END");
		return dats;
	}

	/**
	 * Opens with create set to true, so first use makes an empty store and returns a zero-length
	 * array; any Exception other than NullPointerException replaces the whole result with an empty
	 * array.
	 */
	public static FocalMasterRecord[] getAllFocalMasterRecords() {
		RecordStore store = null;
		RecordEnumeration re = null;
		FocalMasterRecord[] fmfs = null;
		try {

			System.out.println("************* RecordStoreController @ getAllFocalMasterRecords ************");
			store = RecordStore.openRecordStore(
					JWatcherConstants.RECORD_STORE_NAME, true);

			System.out.println("record store opened" + store.getName());

			String[] records = RecordStore.listRecordStores();
			System.out.println("record stores : " + records[0]);

			StringBuffer result = new StringBuffer();
			result.append("Name: " + store.getName() + "\n");
			result.append("Records: " + store.getNumRecords() + '\n');
			result.append("Store size: " + store.getSize() + " bytes\n");
			result
					.append("Bytes available: " + store.getSizeAvailable()
							+ " bytes\n");
			result.append("Version: " + store.getVersion() + "\n");

			System.out.println("" + result);

			re = store.enumerateRecords(new FocalMasterRecordFilter(), null,
					false);

			System.out.println("got enumeration: " + re.numRecords());

			fmfs = new FocalMasterRecord[re.numRecords()];
			int i = 0;
			// Counts passes by numRecords; each nextRecord call moves the enumeration on by one
			// record.
			for (int x = 0; x < re.numRecords(); x++) {
				System.out
						.println("got here RecordStoreController @ getAllFocalMasterRecords for loop "
								+ re.hasNextElement());
				System.out
						.println("got here RecordStoreController @ getAllFocalMasterRecords for loop "
								+ fmfs.length);

				ByteArrayInputStream bis = new ByteArrayInputStream(re
						.nextRecord());
				DataInputStream dis = new DataInputStream(bis);

				fmfs[x] = new FocalMasterRecord();
				fmfs[x].readObject(dis);

				bis.close();
				dis.close();
			}
		} catch (NullPointerException nerr) {
			nerr.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
			fmfs = new FocalMasterRecord[0];
		}  catch (OutOfMemoryError merr) {
			merr.printStackTrace();
		} finally {
			close(store);
		}
		System.out.println("END********** RecordStoreController @ getAllFocalMasterRecords *********END");
		return fmfs;
	}

	/**
	 * Removes only the first record matching the name; when none matches nothing happens, and a
	 * missing store only prints a trace.
	 */
	public static void deleteFocalDataRecord(String name) {
		RecordNameFilter filter = new RecordNameFilter(name);
		deleteRecord(filter);
	}

	public static void deleteFocalMasterRecord(String name) {
		RecordNameFilter filter = new RecordNameFilter(name);
		deleteRecord(filter);
	}

	/**
	 * Answers whether the record was saved, so the caller can tell the user when it was not.
	 */
	public static boolean saveFocalDataRecord(FocalDataRecord dat) {
		RecordStore store = null;
		boolean saved = false;
		try {
			System.out.println("************* RecordStoreController @ saveFocalDataRecord ************");
			store = RecordStore.openRecordStore(
					JWatcherConstants.RECORD_STORE_NAME, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dat.writeObject(dos);
			byte[] ba = null;
			ba = bos.toByteArray();
			// The name decides update or insert: a match is overwritten in place by setRecord and
			// keeps its record id, otherwise a new record is added, so saving twice under one name
			// leaves one record.
			RecordEnumeration re = store.enumerateRecords(
					new RecordNameFilter(dat.getName()), null, false);
			if (re.hasNextElement()) {
				int n = re.nextRecordId();
				store.setRecord(n, ba, 0, ba.length);
			} else {
				store.addRecord(ba, 0, ba.length);
				System.out
						.println("store.addRecord(ba, 0, ba.length); ---created a new one because did not exist "
								+ ba.length);
			}

			// Set only after setRecord or addRecord returns; any caught error leaves it false.
			saved = true;
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (OutOfMemoryError merr) {
			merr.printStackTrace();
		} catch (NullPointerException nerr) {
			nerr.printStackTrace();
		} finally {
			close(store);
		}
		System.out.println("END********** RecordStoreController @ saveFocalDataRecord *********END");
		return saved;
	}

	// Synchronized: each imported FMF is saved from its own HTTP thread, and two threads opening
	// the store at once fail in MicroEmulator.
	public static synchronized boolean saveFocalMasterRecord(FocalMasterRecord fmf) {
		RecordStore store = null;
		boolean saved = false;
		try {
			System.out.println("************* RecordStoreController @ saveFocalMasterRecord ************");
			store = RecordStore.openRecordStore(
					JWatcherConstants.RECORD_STORE_NAME, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			fmf.writeObject(dos);
			byte[] ba = null;
			ba = bos.toByteArray();
			RecordEnumeration re = store.enumerateRecords(
					new RecordNameFilter(fmf.getName()), null, false);
			if (re.hasNextElement()) {
				int n = re.nextRecordId();
				store.setRecord(n, ba, 0, ba.length);
			} else {
				store.addRecord(ba, 0, ba.length);
				System.out
						.println("saveFocalMasterRecord store.addRecord(ba, 0, ba.length); ---created a new one because did not exist "
								+ ba.length);
			}
			saved = true;
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (OutOfMemoryError merr) {
			merr.printStackTrace();
		} catch (NullPointerException nerr) {
			nerr.printStackTrace();
		} finally {
			close(store);
		}
		System.out.println("END********** RecordStoreController @ saveFocalMasterRecord *********END");
		return saved;
	}

	/**
	 * Parses every master record in full just to take its name; the names come in the order
	 * getAllFocalMasterRecords gives.
	 */
	public static String[] getFocalMasterRecordNames() {
		FocalMasterRecord[] fmfs = getAllFocalMasterRecords();
		String[] names = new String[fmfs.length];
		for (int i = 0; i < fmfs.length; i++)
			names[i] = fmfs[i].getName();
		return names;
	}

	public static String[] getFocalDataRecordNames() {
		FocalDataRecord[] fdfs = getAllFocalDataRecords();
		String[] names = new String[fdfs.length];
		for (int i = 0; i < fdfs.length; i++)
			names[i] = fdfs[i].getName();
		return names;
	}

	/**
	 * A null name or an unknown record gives six empty strings, so callers get an array in both
	 * cases; otherwise the result is whatever the record's getQuestions returns.
	 */
	public static String[] getFocalMasterRecordQuestions(String name) {
		if (name == null)
			return new String[] { "", "", "", "", "", "" };
		FocalMasterRecord fmf = getFocalMasterRecord(name);
		if (fmf == null)
			return new String[] { "", "", "", "", "", "" };
		return fmf.getQuestions();
	}

	/**
	 * The filter picks the record. Only the first match is read into o, which is returned, or
	 * null when none is read.
	 */
	private static Serializable getRecord(Serializable o, RecordFilter filter) {
		RecordStore store = null;
		RecordEnumeration re = null;
		try {
			store = RecordStore.openRecordStore(
					JWatcherConstants.RECORD_STORE_NAME, false);
			// With no comparator and keepUpdated false the enumeration has no set order, so with
			// several matches which one is read is not fixed.
			re = store.enumerateRecords(filter, null, false);
			if (re.hasNextElement()) {
				ByteArrayInputStream bis = new ByteArrayInputStream(re
						.nextRecord());
				DataInputStream dis = new DataInputStream(bis);
				// o is filled in place and returned, so the caller's fresh object and the result
				// are the same instance.
				o.readObject(dis);
			} else {
				o = null;
			}
		} catch (RecordStoreException rse) {
			o = null;
		} catch (IOException ioe) {
			o = null;
		} finally {
			close(store);
		}
		return o;
	}

	/**
	 * Opens without creating and deletes by the record id of the first match only.
	 */
	private static void deleteRecord(RecordFilter filter) {
		RecordStore store = null;
		RecordEnumeration re = null;
		try {
			store = RecordStore.openRecordStore(
					JWatcherConstants.RECORD_STORE_NAME, false);
			re = store.enumerateRecords(filter, null, false);
			if (re.hasNextElement()) {
				int n = re.nextRecordId();
				ByteArrayInputStream bis = new ByteArrayInputStream(store
						.getRecord(n));
				DataInputStream dis = new DataInputStream(bis);
				store.deleteRecord(n);
			}
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		} finally {
			close(store);
		}
	}

	// Every opened store is closed, on the error paths too, so opens and closes stay balanced.
	private static void close(RecordStore store) {
		if (store != null)
			try {
				store.closeRecordStore();
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
			}
	}

}
