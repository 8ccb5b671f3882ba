/*
 * Starts the phone app's MIDlet in MicroEmulator's headless mode, with a file record store under a
 * home folder of its own, and serves ServletJW from an in-process Jetty on a free port. Tests
 * drive the screens by handing the command listener new commands built from their labels. They
 * then wait for the display to change and check the records the store holds. The MIDlet, listener,
 * server and store are static and set up once, so records and screen fields left by one test
 * remain visible to the next.
 */
package mq.psy.jwatch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import jalvitor.ServletJW;
import mq.psy.jwatch.controller.HTTPThreadedCon;
import mq.psy.jwatch.controller.RecordStoreController;
import mq.psy.jwatch.model.CodeEntry;
import mq.psy.jwatch.model.FocalDataRecord;
import mq.psy.jwatch.model.FocalMasterRecord;
import mq.psy.jwatch.test.PopulateRecordStoreTest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone app's jobs, driven through JWatchMidletCommandListener as the MIDlet joins it, inside
 * MicroEmulator's headless context; the transfer job against
 * ServletJW in an in-process Jetty.
 */
public class JWatchMidletTest {
	/**
	 * The single MIDlet every test drives, taken from the emulator once it has started.
	 */
	static JWatchMidlet jwm;

	/**
	 * Receives every command the tests issue.
	 */
	static JWatchMidletCommandListener l;

	static Server server;

	/**
	 * The folder jw.ini names as JWFolder; exported data files are expected to appear here, and
	 * birds.fmf is offered for import from it.
	 */
	static File folder;

	/**
	 * The real user.home, restored in stop.
	 */
	static String home;

	@BeforeClass
	public static void start() throws Exception {
		folder = new File(new File("h1folder").getAbsolutePath());
		folder.mkdirs();
		// Clears files from earlier runs, so the existence checks below see only this run's files.
		File[] old = folder.listFiles();
		for (int i = 0; i < old.length; i++)
			old[i].delete();
		OutputStream ini = new FileOutputStream("jw.ini");
		ini.write(("JWFolder=" + folder.getPath() + "\n").getBytes("UTF-16LE"));
		ini.close();
		FileWriter w = new FileWriter(new File(folder, "birds.fmf"));
		// One behavior, one modifier, counting down with sound off, a 60000 ms duration and one
		// question; the transfer test later checks the duration and the countdown from 00:01:00.
		w.write("Behavior.f=Feeding\nModifier.m=Male\nCountUp=false\nSoundOn=false\nDuration=60000\n"
				+ "Question.1=Observer\n");
		w.close();
		// Port 0 lets Jetty pick a free port; the transfer test reads the real one from getURI.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/WebModuleJW");
		context.addServlet(ServletJW.class, "/servletjw");
		server.setHandler(context);
		server.start();
		// The file record store, in a home of the test's own: MicroEmulator's memory store does
		// not count nested opens, and the record readers open the store inside an open one.
		home = System.getProperty("user.home");
		File rms = new File("h1home/.microemulator/suite-null");
		rms.mkdirs();
		// Empties the emulator's record store folder so that every run starts with no records.
		old = rms.listFiles();
		for (int i = 0; i < old.length; i++)
			old[i].delete();
		// Must precede Headless.main, so the emulator's file store is placed under h1home.
		System.setProperty("user.home", new File("h1home").getAbsolutePath());
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
				"mq.psy.jwatch.view.JWatchMidlet"});
		jwm = (JWatchMidlet) MIDletBridge.getCurrentMIDlet();
		l = new JWatchMidletCommandListener(jwm);
		// the record-store filler's fixed records
		PopulateRecordStoreTest.createFmf1();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		System.setProperty("user.home", home);
	}

	/** Waits for the display to show a screen of the class (and title, if given). */
	static Displayable shown(Class c, String title) throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds, then fails naming the screen that is
		// current instead.
		for (int i = 0; i < 100; i++) {
			Displayable d = jwm._display.getCurrent();
			if (c.isInstance(d) && (title == null || title.equals(d.getTitle())))
				return d;
			Thread.sleep(50);
		}
		fail("not shown: " + c + " " + title + ", but " + jwm._display.getCurrent());
		return null;
	}

	static void cmd(String label, Displayable d) {
		// Each call builds a new Command, so the tests depend on the listener recognising a
		// command by its label.
		l.commandAction(new Command(label, Command.SCREEN, 1), d);
	}

	static void select(ChoiceGroup g, String name) {
		// Selects every entry whose text matches; with no match, the selection is left as it was.
		for (int i = 0; i < g.size(); i++)
			if (g.getString(i).equals(name))
				g.setSelectedIndex(i, true);
	}

	static List names(String[] a) {
		return Arrays.asList(a);
	}

	static void pressKey(JWTable c, int gameAction, int times) {
		// Converts the game action to this canvas's key code and presses it the given number of
		// times.
		for (int i = 0; i < times; i++)
			c.keyPressed(c.getKeyCode(gameAction));
	}

	@Test
	public void splashOkOpensMainMenu() throws Exception {
		new SplashScreen(jwm).commandAction(new Command(" OK ", Command.OK, 1), null);
		javax.microedition.lcdui.List main = (javax.microedition.lcdui.List) shown(
				javax.microedition.lcdui.List.class, "JWatcher");
		assertEquals("Manage & Transfer Files", main.getString(2));
	}

	@Test
	public void dataCaptureSavesEntriesThenEof() throws Exception {
		jwm.showDataCaptureDataPath();
		shown(Form.class, JWatchMidlet.MENU_DATA_CAPTURE_PATH); // screens show later, alerts at once
		select(jwm._fmfFile, "test1.fmf");
		cmd("Next", null);
		assertTrue(shown(Alert.class, null) != null); // an empty name is refused
		jwm._datFile.setString("many");
		select(jwm._fmfFile, ""); // no FMF: the number of key codes is asked
		cmd("Next", null);
		NumberOfCodesForm codes = (NumberOfCodesForm) shown(NumberOfCodesForm.class, null);
		((TextField) codes.get(0)).setString("40");
		// CMD_OK is private and static, so it is read by reflection and the form's own handler
		// receives its own command.
		Field ok = NumberOfCodesForm.class.getDeclaredField("CMD_OK");
		ok.setAccessible(true);
		codes.commandAction((Command) ok.get(null), codes);
		assertEquals(JWatchMidlet.MENU_DATA_CAPTURE_PATH, jwm._menu); // more than the 30 keys

		jwm.showDataCaptureDataPath();
		jwm._datFile.setString("cap");
		select(jwm._fmfFile, "test1.fmf");
		cmd("Next", null);
		jwm._qa0.setString("Ann");
		cmd("Next", null);
		// The duration comes from test1.fmf and is shown as hours, minutes and seconds.
		assertEquals("00:00:40", jwm._datDuration.getText());
		cmd("Start", null);
		jwm._masterCaptureCanvas.keyPressed('l');
		cmd("Stop", null);
		shown(javax.microedition.lcdui.List.class, "After Capture");

		FocalDataRecord dat = RecordStoreController.getFocalDataRecord("cap.dat");
		assertEquals("test1.fmf", dat.getFocalMasterFile().getName());
		assertEquals("Ann", dat.getAnswers()[0]);
		// Two entries: the pressed key l, and the EOF entry that Stop appends after it.
		assertEquals(2, dat.getEntries().size());
		assertEquals("l", ((CodeEntry) dat.getEntries().elementAt(0)).getCode().getKey());
		assertEquals("EOF", ((CodeEntry) dat.lastEntry()).getCode().getKey());
	}

	@Test
	public void stopTimeLeavesThePauseOut() throws Exception {
		// Capture runs twice, the second time with a 600 ms pause. Both EOF times must fall in 400
		// to 900 ms, although the paused run lasts about 1000 ms of wall time.
		long[] eof = new long[2];
		for (int paused = 0; paused < 2; paused++) {
			jwm.showDataCaptureDataPath();
			jwm._datFile.setString("timed");
			select(jwm._fmfFile, "test1.fmf");
			cmd("Next", null);
			cmd("Next", null);
			cmd("Start", null);
			Thread.sleep(400);
			if (paused == 1) {
				cmd("Pause", null);
				Thread.sleep(600);
			}
			cmd("Stop", null);
			FocalDataRecord timed = RecordStoreController.getFocalDataRecord("timed.dat");
			eof[paused] = timed.lastEntry().getObservationTime();
			// The stop time equals the start time plus the EOF observation time.
			assertEquals(timed.getStartTime() + eof[paused], timed.getStopTime());
			Field f = JWatchMidletCommandListener.class.getDeclaredField("_watch");
			f.setAccessible(true);
			// After Stop, the listener's tick thread must end within a second.
			Thread watch = (Thread) f.get(l);
			watch.join(1000);
			assertFalse("the tick thread ends", watch.isAlive());
		}
		assertTrue("" + eof[0], eof[0] >= 400 && eof[0] < 900);
		assertTrue("" + eof[1], eof[1] >= 400 && eof[1] < 900);
	}

	@Test
	public void editDataFromAFreshMainMenu() throws Exception {
		RecordStoreController.saveFocalDataRecord(PopulateRecordStoreTest.getDat("test1.dat"));
		RecordStoreController.saveFocalDataRecord(PopulateRecordStoreTest.getDat("test2.dat"));
		// Clears the choice group that an earlier test built, so the main menu builds it afresh.
		jwm._fmfFile = null; // as on a fresh start
		jwm.mainMenu();
		javax.microedition.lcdui.List main = (javax.microedition.lcdui.List) shown(
				javax.microedition.lcdui.List.class, "JWatcher");
		main.setSelectedIndex(1, true);
		// SELECT_COMMAND acts as a list select on index 1, the Edit Data entry.
		l.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, main);
		shown(Form.class, "Edit Data - Data File");
		select(jwm._fdfFile, "");
		cmd("Next", null);
		assertEquals("You must select a data file from the list.",
				((Alert) shown(Alert.class, "Alert")).getString());
		select(jwm._fdfFile, "test1.dat");
		cmd("Next", null);
		JWTable table = (JWTable) shown(JWTable.class, null);
		assertEquals("l", table.getModel()[0][1]);
		cmd("Next", null);
		shown(Form.class, "Edit Data - Answers");
		jwm._qa0.setString("Zed"); // test1.dat's answers edited, not saved
		cmd("Back", null);
		table = (JWTable) shown(JWTable.class, null);

		// RIGHT moves to the key column, and FIRE opens that cell's input screen.
		pressKey(table, Canvas.RIGHT, 1);
		pressKey(table, Canvas.FIRE, 1);
		final JWTableCellInput cell = (JWTableCellInput) shown(JWTableCellInput.class, null);
		// "ab" is refused with the Key field error alert.
		cell.setString("ab");
		Field f = JWTableCellInput.class.getDeclaredField("CMD_OK");
		f.setAccessible(true);
		final Command ok = (Command) f.get(null);
		jwm._display.callSerially(new Runnable() { // OK, on the event thread as a user's
			public void run() {
				cell.commandAction(ok, cell);
			}
		});
		shown(Alert.class, "Key field error");
		jwm._display.setCurrent(table); // the alert dismissed
		table.setFieldValue("t", 0, 1); // an edit, kept by Insert / Delete Rows

		// Row 6, the seventh entry, is the EOF row, and Delete Rows leaves it in place, so the
		// count stays 7.
		pressKey(table, Canvas.DOWN, 6); // the EOF row
		cmd("Delete Rows", null);
		assertEquals(7, jwm._edit.getEntries().size());
		cmd("Insert Rows", null);
		Form rows = (Form) shown(Form.class, "Insert Rows");
		((ChoiceGroup) rows.get(1)).setSelectedIndex(1, true); // below EOF
		cmd("OK", rows);
		// Nothing is inserted below EOF, so the count stays 7.
		assertEquals(7, jwm._edit.getEntries().size());
		cmd("Cancel", rows);
		// Cancel returns to the same table instance.
		assertTrue(shown(JWTable.class, null) == jwm._keyCodesJWTable);
		cmd("Insert Rows", null);
		rows = (Form) shown(Form.class, "Insert Rows");
		((TextField) rows.get(0)).setString("2");
		((ChoiceGroup) rows.get(1)).setSelectedIndex(2, true); // at end, before EOF
		// Two rows are inserted before EOF: 7 + 2 = 9. The t edited into row 0 is kept, and EOF
		// stays last.
		cmd("OK", rows);
		assertEquals(9, jwm._edit.getEntries().size());
		assertEquals("t", jwm._keyCodesJWTable.getModel()[0][1]);
		assertEquals("EOF", ((CodeEntry) jwm._edit.lastEntry()).getCode().getKey());
		// Row 6 holds the first inserted row; deleting it moves the second into row 6, so two
		// passes take 9 to 8, then 8 to 7.
		for (int i = 8; i > 6; i--) { // the inserted rows
			pressKey(jwm._keyCodesJWTable, Canvas.DOWN, 6);
			cmd("Delete Rows", null);
			assertEquals(i, jwm._edit.getEntries().size());
		}

		cmd("Save As", null);
		Form saveAs = (Form) shown(Form.class, "Save As");
		((TextField) saveAs.get(0)).setString("copyOfTest1WithLongN"); // 20, as capture takes
		cmd("OK", saveAs);
		// The copy is saved with the 7 entries left after the inserted rows were deleted.
		assertEquals(7, RecordStoreController.getFocalDataRecord("copyOfTest1WithLongN.dat")
				.getEntries().size());
		cmd("Save As", null);
		cmd("Cancel", shown(Form.class, "Save As"));
		shown(JWTable.class, null);
		cmd("Back", null);
		// Back from the edited table brings a confirmation alert, and Ok on it leaves without
		// saving.
		cmd("Ok", shown(Alert.class, "Confimation"));

		select(jwm._fdfFile, "test2.dat");
		cmd("Next", null);
		assertEquals(null, jwm._edit.getFocalMasterFile()); // test2.dat has none
		cmd("Save", null);
		// test2.dat's first answer is saved as it was loaded.
		assertEquals("he is John",
				RecordStoreController.getFocalDataRecord("test2.dat").getAnswers()[0]);
		cmd("Next", null);
		shown(Form.class, "Edit Data - Answers");
	}

	@Test
	public void screensAndTableWithoutRecordDataOrListener() throws Exception {
		jwm._edit = null; // the key codes screen, no record being edited: an empty table
		jwm.showJWEditDataKeyCodes();
		Image img = Image.createImage(176, 208);
		// Painting a table with no rows must not throw.
		jwm._keyCodesJWTable.bufferedPaint(img.getGraphics());
		jwm._dat = null; // the capture screen, no record being captured
		jwm.showDataCapture();
		shown(Form.class, "Data Capture - Capture Data");

		JWTable t = new JWTable(new String[] {" Time ", " Key "}, null, jwm._display);
		t.pointerPressed(5, 40); // no data: nothing to select
		t.pointerReleased(5, 40);
		t.setData(new String[][] {{"00:00:01:00", "a"}});
		t.setShowDuration(true);
		t.bufferedPaint(img.getGraphics()); // nothing selected yet
		int[] px = new int[1];
		// Reads the top-left pixel of the painted image.
		img.getRGB(px, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFFFFFF, px[0] & 0xFFFFFF); // the duration line, not the header over it
		t.pointerPressed(5, 40);
		t.pointerPressed(5, 40); // the selected cell again, with no listener
		assertEquals(0, t.getSelectedRow());
		t.deleteRow(0);
		assertEquals(0, t.colCount());
	}

	@Test
	public void manageAndTransferWithTheService() throws Exception {
		jwm.showConfigureHost();
		// Points the host settings at the local Jetty on its chosen port.
		JWatchMidlet._hostIP.setString("127.0.0.1");
		JWatchMidlet._hostPort.setString("" + server.getURI().getPort());
		cmd("Save", null);

		RecordStoreController.saveFocalDataRecord(PopulateRecordStoreTest.getDat("test1.dat"));
		jwm.showExportDAT();
		select(jwm._fdfFile, "test1.dat");
		cmd("Export DATs", null);
		File dat = new File(folder, "test1.dat");
		// The export runs in the background, so this polls for the file for up to about five
		// seconds.
		for (int i = 0; i < 100 && !dat.exists(); i++)
			Thread.sleep(50);
		assertTrue(dat.exists());
		JWatchMidlet._hostIP.setString("127.0.0.1:80"); // a port typed into the IP field
		// Run directly on the test thread, so the error alert is shown before the next line waits
		// for it.
		new HTTPThreadedCon("exportDAT", PopulateRecordStoreTest.getDat("test1.dat"), l).run();
		shown(Alert.class, "HTTP Connection error"); // and the export ends there
		JWatchMidlet._hostIP.setString("127.0.0.1");

		jwm.showImportFMF();
		// The import list is filled in the background from the service, so this polls until it has
		// entries.
		for (int i = 0; i < 100 && jwm._fmfFile.size() == 0; i++)
			Thread.sleep(50);
		assertEquals("birds.fmf", jwm._fmfFile.getString(0));
		jwm._fmfFile.setSelectedIndex(0, true);
		cmd("Import FMFs", null);
		shown(Alert.class, "Imported");
		FocalMasterRecord birds = RecordStoreController.getFocalMasterRecord("birds.fmf");
		assertEquals(60000, birds.getDuration());
		jwm.showDataCaptureDataPath();
		jwm._datFile.setString("down");
		select(jwm._fmfFile, "birds.fmf");
		cmd("Next", null);
		cmd("Next", null);
		// Index 1 of each group is Down and Off, following CountUp=false and SoundOn=false in
		// birds.fmf.
		assertTrue(jwm._count.isSelected(1) && jwm._sound.isSelected(1)); // Down, Off
		cmd("Start", null);
		String shown = jwm._masterCaptureCanvas._timeElapsed;
		// Polls until the shown time has counted down from 00:01:00 to 00:00:59, or about five
		// seconds have passed.
		for (int i = 0; i < 100 && !shown.startsWith("00:00:59"); i++) {
			Thread.sleep(50);
			shown = jwm._masterCaptureCanvas._timeElapsed;
		}
		assertTrue(shown, shown.startsWith("00:00:59")); // counting down from 00:01:00
		cmd("Stop", null);

		jwm.showDeleteFMF();
		select(jwm._fmfFile, "birds.fmf");
		cmd("Delete FMFs", null);
		assertFalse(names(RecordStoreController.getFocalMasterRecordNames()).contains("birds.fmf"));
		jwm.showDeleteDAT();
		select(jwm._fdfFile, "test1.dat");
		cmd("Delete DATs", null);
		assertFalse(names(RecordStoreController.getFocalDataRecordNames()).contains("test1.dat"));
	}

	@Test
	public void fillerStoresItsFixedRecords() throws Exception {
		PopulateRecordStoreTest filler = new PopulateRecordStoreTest();
		filler.createFmf2();
		filler.createDat2();
		assertTrue(names(RecordStoreController.getFocalMasterRecordNames()).contains("test2.fmf"));
		// The filler's test2.dat record holds 9 entries.
		assertEquals(9, RecordStoreController.getFocalDataRecord("test2.dat").getEntries().size());
	}

	@Test
	public void recordStoreSavesOverByNameDeletesAndListsByKind() {
		FocalMasterRecord fmf = new FocalMasterRecord("same.fmf");
		fmf.setDuration(1);
		RecordStoreController.saveFocalMasterRecord(fmf);
		fmf.setDuration(2);
		// Saving under the same name replaces the record: one same.fmf remains, and it has the
		// later duration, 2.
		RecordStoreController.saveFocalMasterRecord(fmf);
		RecordStoreController.saveFocalDataRecord(new FocalDataRecord("same.dat"));
		String[] fmfs = RecordStoreController.getFocalMasterRecordNames();
		assertEquals(names(fmfs).indexOf("same.fmf"), names(fmfs).lastIndexOf("same.fmf"));
		assertEquals(2, RecordStoreController.getFocalMasterRecord("same.fmf").getDuration());
		// Names are listed by kind, so a .dat never appears among the .fmf names and a .fmf never
		// appears among the .dat names.
		assertFalse(names(fmfs).contains("same.dat"));
		assertFalse(names(RecordStoreController.getFocalDataRecordNames()).contains("same.fmf"));
		RecordStoreController.deleteFocalMasterRecord("same.fmf");
		assertFalse(names(RecordStoreController.getFocalMasterRecordNames()).contains("same.fmf"));
		// Deleting the .fmf leaves the .dat of the same base name in place.
		assertTrue(names(RecordStoreController.getFocalDataRecordNames()).contains("same.dat"));
	}
}
