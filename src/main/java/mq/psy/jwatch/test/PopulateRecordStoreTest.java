/*
 * Runs a small device app that stores fixed test records through RecordStoreController: a
 * four-item menu lets the user save either of two focal master records or either of two focal data
 * records. The records are built lazily by the static getters and cached in static fields (fmf1,
 * fmf2 and the dats table keyed by record name), so repeated saves and lookups reuse the same
 * objects. The static getters can also be called without the menu: getFmf and getDat look up
 * records by name, getDats returns every cached data record, and setDat replaces a cached one.
 */
package mq.psy.jwatch.test;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import mq.psy.jwatch.controller.RecordStoreController;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.model.CodeEntry;
import mq.psy.jwatch.model.FocalDataRecord;
import mq.psy.jwatch.model.FocalMasterRecord;

/**
 * Helper Class, create FocalMasterRecord, FocalDataRecords for testing.
 */



public final class PopulateRecordStoreTest extends MIDlet
implements CommandListener {

	private Display _display;

	private static FocalMasterRecord fmf1;

	private static FocalMasterRecord fmf2;

	/**
	 * Cache of data records built by getDat or stored by setDat, keyed by record name such as
	 * "test1.dat".
	 */
	private static Hashtable dats = new Hashtable();

	private static final Command _cExit = new Command("Exit", Command.SCREEN, 1);

	public void startApp() throws MIDletStateChangeException {

		_display = Display.getDisplay(this);
		mainMenu();
	}

	private void mainMenu() {
		// An implicit list fires its select command as soon as an item is chosen, so commandAction
		// runs without a separate OK command; the item order here must match the case numbers in
		// commandAction.
		List list = new List("", Choice.IMPLICIT);
		list.append("Create fmf1", null);
		list.append("Create fmf2", null);
		list.append("Create dat1", null);

		list.append("Creat dat2", null);

		list.addCommand(_cExit);
		list.setCommandListener(this);

		_display.setCurrent(list);

	}

	// doesn't destroy during pause
	// it just dereferences it
	public void pauseApp() {
		_display = null;
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void commandAction(Command command, Displayable displayable) {

		// Only the Exit command has this label, so any other command is treated as a menu
		// selection.
		String label = command.getLabel();
		if (label.equals("Exit")) {
			destroyApp(true);
		}
		else {
			// take action according to menu item
			List list = (List) _display.getCurrent();
			switch (list.getSelectedIndex()) {

				// Redisplaying the menu after each save gives a fresh list, so the previous
				// selection does not carry over.
				case 0:  createFmf1(); mainMenu();break;

				case 1:  createFmf2(); mainMenu();break;

				case 2:  createDat1(); mainMenu();break;

				case 3:  createDat2(); mainMenu();break;

				default:break;
			}
		}
	}

	public static void createFmf1() {
		RecordStoreController.saveFocalMasterRecord(getFmf1());
	}
	public void createFmf2() {

		RecordStoreController.saveFocalMasterRecord(getFmf2());
	}

	public void createDat1() {
		RecordStoreController.saveFocalDataRecord(getDat("test1.dat"));
	}
	public void createDat2() {

		RecordStoreController.saveFocalDataRecord(getDat("test2.dat"));
	}

	public static FocalMasterRecord getFmf1() {

		// Built only once; later calls return the same instance, so changes made by callers
		// persist for the life of the app.
		if (fmf1!= null) return fmf1;

		fmf1 = new FocalMasterRecord("test1.fmf");

		fmf1.setCountUp(true);
		fmf1.setSoundOn(true);
		fmf1.setDuration(40000);

		String[] qs= {"Who is he?",
				"Who is she?",  "Who is it?",
				"What is he?",  "What is she?",  "What is it?",
		};

		fmf1.setQuestions(qs);

		Vector beh = new Vector();
		Vector mod = new Vector();

		// The third argument is true for the behavior codes and false for the modifier codes.
		Code beh1 = new Code("l", "lay", true);
		Code beh2 = new Code("s", "sit", true);
		Code beh3 = new Code("t", "stand", true);
		Code beh4 = new Code("r", "run", true);

		Code mod1 = new Code("1", "John", false);
		Code mod2 = new Code("2", "Mary", false);
		Code mod3 = new Code("3", "Paul", false);

		beh.addElement(beh1);  beh.addElement(beh2);  beh.addElement(beh3);
		beh.addElement(beh4);
		mod.addElement(mod1);  mod.addElement(mod2);  mod.addElement(mod3);

		fmf1.setBehaviors(beh);
		fmf1.setModifiers(mod);

		return fmf1;
	}

	public static FocalMasterRecord getFmf2() {

		if (fmf2!= null) return fmf2;

		fmf2 = new FocalMasterRecord("test2.fmf");

		fmf2.setCountUp(true);
		fmf2.setSoundOn(false);
		fmf2.setDuration(80000);

		// Only four questions are filled in; the last two slots are empty strings, so the array
		// length matches the six used in getFmf1.
		String[] qs= {"Who is he?",
				"Who is she?",  "Who is it?",
				"What is he?",  "",  "",
		};

		fmf2.setQuestions(qs);

		Vector beh = new Vector();
		Vector mod = new Vector();

		// Unlike getFmf1, these behaviors use the keys a to e, and a fifth behavior and a fourth
		// modifier are added.
		Code beh1 = new Code("a", "lay", true);
		Code beh2 = new Code("b", "sit", true);
		Code beh3 = new Code("c", "stand", true);
		Code beh4 = new Code("d", "run", true);
		Code beh5 = new Code("e", "out-of-sight", true);

		Code mod1 = new Code("1", "John", false);
		Code mod2 = new Code("2", "Mary", false);
		Code mod3 = new Code("3", "Paul", false);
		Code mod4 = new Code("4", "Mark", false);

		beh.addElement(beh1);  beh.addElement(beh2);  beh.addElement(beh3);
		beh.addElement(beh4);   beh.addElement(beh5);

		mod.addElement(mod1);  mod.addElement(mod2);  mod.addElement(mod3);
		mod.addElement(mod4);

		fmf2.setBehaviors(beh);
		fmf2.setModifiers(mod);

		return fmf2;
	}

	public static FocalDataRecord getDat(String name) {

		FocalDataRecord dat1 = (FocalDataRecord)dats.get(name);
		// An unknown name is not cached and falls through to the null return at the end.
		if (dat1!= null) return dat1;


		if (name.equals("test1.dat")) {
			dat1 = new FocalDataRecord(name);

			String[] ans = {"he is John", "she is Mary", "it is Bob", "", "","",};
			dat1.setAnswers(ans);
			// Links this data record to the cached test1.fmf master, so both share one master
			// instance.
			dat1.setFocalMasterFile(getFmf1());

			long start = System.currentTimeMillis();
			dat1.setStartTime(start);

			// These are new Code objects with the same keys as the master's behaviors, not the
			// instances held by fmf1.
			Code beh1 = new Code("l", "lay", true);
			Code beh2 = new Code("s", "sit", true);
			Code beh3 = new Code("t", "stand", true);
			Code eof  = new Code("EOF", "", false);

			Vector entries = new Vector();
			// The times are offsets from the start and rise in order, ending with an EOF entry.
			entries.addElement(new CodeEntry(beh1,    1000));
			entries.addElement(new CodeEntry(beh2,    2000));
			entries.addElement(new CodeEntry(beh3,    3500));
			entries.addElement(new CodeEntry(beh1,  10000));
			entries.addElement(new CodeEntry(beh2,  20000));
			entries.addElement(new CodeEntry(beh3,  35000));
			entries.addElement(new CodeEntry(eof,   41000));
			dat1.setEntries(entries);

			// The stop time matches the EOF offset: a start of 1,000,000 gives a stop of
			// 1,041,000.
			dat1.setStopTime(start + 41000);// millisecond time, +41 sec
			dats.put(name, dat1);
			return dat1;
		}


		if (name.equals("test2.dat")) {
			// This record is not linked to a master record and gets a duration instead of a stop
			// time.
			dat1 = new FocalDataRecord(name);

			String[] ans = {"he is John", "she is Mary", "it is Bob", "that is anna",
					"that is tim", "that is alan",};
			dat1.setAnswers(ans);

			long start = System.currentTimeMillis();
			dat1.setStartTime(start);

			Code beh1 = new Code("l", "lay", true);
			Code beh2 = new Code("s", "sit", true);
			Code beh3 = new Code("t", "stand", true);
			Code mod1 = new Code("1", "Mary", false);
			Code eof  = new Code("EOF", "", false);

			Vector entries = new Vector();
			entries.addElement(new CodeEntry(beh1,    1000));
			entries.addElement(new CodeEntry(mod1,    1500));
			entries.addElement(new CodeEntry(beh2,    2000));
			entries.addElement(new CodeEntry(beh3,    3500));
			entries.addElement(new CodeEntry(mod1,    5000));
			entries.addElement(new CodeEntry(beh1,  10000));
			entries.addElement(new CodeEntry(beh2,  20000));
			entries.addElement(new CodeEntry(beh3,  35000));
			// The EOF offset equals the duration set below, 81000.
			entries.addElement(new CodeEntry(eof,   81000));
			dat1.setEntries(entries);

			dat1.setDuration(81000);
			dats.put(name, dat1);
			return dat1;
		}
		return null;
	}

	public static FocalMasterRecord getFmf(String name) {
		// A null name returns null instead of reaching the equals calls.
		if (name == null) return null;

		if (name.equals("test1.fmf")) {
			if (fmf1 == null)  // if not instantiated, do so
				getFmf1();

			return fmf1;
		}

		if (name.equals("test2.fmf")) {
			if (fmf2 == null)   // if not instantiated, do so
				getFmf2();
			return fmf2;
		}
		return null;
	}

	public static FocalDataRecord[] getDats() {
		// The array is sized from the table, and the loop reads exactly that many keys, so the
		// table must not change during the copy; the order follows the Hashtable key enumeration
		// and is not fixed.
		FocalDataRecord[] array = new FocalDataRecord[dats.size()];
		Enumeration enumeration = dats.keys();
		for (int i = 0; i< dats.size(); i++) {
			array[i] = (FocalDataRecord)dats.get(enumeration.nextElement());
		}

		return array;
	}

	public static void setDat(FocalDataRecord dat) {
		// The record is stored under its own name, replacing any cached record with that name, so
		// a later getDat for that name returns it.
		dats.put(dat.getName(), dat);
	}
}
