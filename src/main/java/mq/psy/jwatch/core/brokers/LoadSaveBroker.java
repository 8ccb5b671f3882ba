/*
 * Keeps one load-saver instance per file class and routes every load and save through it. Lookup
 * uses the exact runtime class of the subject, so only the four classes registered below are
 * found. After the load-saver returns, the broker clears the subject's dirty flag and, for a save,
 * also points the subject's handle at the file just written.
 */
package mq.psy.jwatch.core.brokers;

import java.util.Hashtable;

import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.CMFLoadSaver;
import mq.psy.jwatch.core.loadsavers.DATLoadSaver;
import mq.psy.jwatch.core.loadsavers.FAFLoadSaver;
import mq.psy.jwatch.core.loadsavers.FMFLoadSaver;
import mq.psy.jwatch.core.loadsavers.TextLoadSaver;
import mq.psy.jwatch.util.FileFormat;

/**
 * Finds the load-saver of each kind of file and loads or saves through it.
 */
public class LoadSaveBroker {
	private static Hashtable loadSavers = new Hashtable();

	static {
		loadSavers.put(FocalMasterFile.class, new FMFLoadSaver());
		loadSavers.put(FocalDataFile.class, new DATLoadSaver());
		loadSavers.put(CombinationsMasterFile.class, new CMFLoadSaver());
		loadSavers.put(FocalAnalysisMasterFile.class, new FAFLoadSaver());
	}

	public static FileFormat getFormatFor(Class type) {
		return ((TextLoadSaver) loadSavers.get(type)).getFormat();
	}

	public static FileFormat getFormatFor(JWatchFile file) {
		return getFormatFor(file.getClass());
	}

	public static void load(LoadSaveOption option) throws LoadSaveException {
		((TextLoadSaver) loadSavers.get(option.getSubject().getClass())).loadFromFile(option);
		// Reached only when loadFromFile returned normally, so a thrown LoadSaveException leaves
		// the dirty flag as it was.
		option.getSubject().setDirty(false);
	}

	public static void save(LoadSaveOption option) throws LoadSaveException {
		((TextLoadSaver) loadSavers.get(option.getSubject().getClass())).saveToFile(option);
		// Set only after a successful save, so later saves and getCurrentAbsolutePath use the new
		// location.
		option.getSubject().setFileHandle(option.getFile());
		option.getSubject().setDirty(false);
	}
}
