/*
 * Drives ServletJW's three actions, listing, fetching and storing files, over real HTTP through an
 * in-process Jetty server, and checks the records and files that come back. start prepares a clean
 * data folder with two .fmf files and one other file, writes jw.ini to point at it, and starts the
 * server on a free port. call sends GET or POST to the servlet and returns the response as a
 * DataInputStream, which the tests read with the model classes' own readObject. Two tests call
 * ServletJW and FocalDataRecord directly, without HTTP.
 */
package jalvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mq.psy.jwatch.core.loadsavers.TextLoadSaver;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.model.CodeEntry;
import mq.psy.jwatch.model.FocalDataRecord;
import mq.psy.jwatch.model.FocalDataRecordManager;
import mq.psy.jwatch.model.FocalMasterRecord;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The file service's three actions, through ServletJW in an in-process Jetty and real HTTP. The
 * servlet reads jw.ini from the working folder, so the test writes one there naming a folder of
 * its own.
 */
public class ServletJWTest {
	/**
	 * Shared by all tests and stopped once in stop, so every test talks to the same running
	 * servlet.
	 */
	static Server server;

	static File folder;

	static String url;

	@BeforeClass
	public static void start() throws Exception {
		// An absolute path, so the folder named in jw.ini does not depend on how the servlet
		// resolves relative paths.
		folder = new File(new File("jwfolder").getAbsolutePath());
		folder.mkdirs();
		// Clears files from earlier runs, such as session1.dat, so that the name listing sees only
		// the three files written below.
		File[] old = folder.listFiles();
		for (int i = 0; i < old.length; i++)
			old[i].delete();
		// Written to the working folder, replacing any jw.ini already there.
		OutputStream ini = new FileOutputStream("jw.ini");
		// The ini is written as UTF-16LE with no byte order mark.
		ini.write(("JWFolder=" + folder.getPath() + "\n").getBytes("UTF-16LE"));
		ini.close();
		// Questions 1 and 6 only, so the record must fill 2 to 5 with empty strings, and <BR> in
		// Notes must come back as a newline.
		write("one.fmf", "Behavior.a=Alert\nBehavior.e=Eating grass\nModifier.x=Alone\nCountUp=true\n"
				+ "SoundOn=false\nDuration=90000\nNotes=two<BR>lines\nQuestion.1=Observer\nQuestion.6=Last\n");
		write("two.fmf", "Behavior.r=Resting\n");
		// Not a .fmf file, so importFMFNames must leave it out.
		write("notes.txt", "not a focal master file\n");
		// Port 0 lets the system choose a free port, which is read back from getURI once the
		// server has started.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/WebModuleJW");
		context.addServlet(ServletJW.class, "/servletjw");
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + server.getURI().getPort() + "/WebModuleJW/servletjw";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static void write(String name, String text) throws Exception {
		FileWriter w = new FileWriter(new File(folder, name));
		w.write(text);
		w.close();
	}

	static DataInputStream call(String query, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url + query).openConnection();
		if (body != null) {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			// as the phone sends it (HTTPCon): a binary record, not a form
			con.setRequestProperty("Content-type", "application/octet-stream");
			con.getOutputStream().write(body);
		}
		// getResponseCode sends the request, and any status other than 200 fails the test before
		// the body is read.
		assertEquals(200, con.getResponseCode());
		return new DataInputStream(con.getInputStream());
	}

	@Test
	public void importFMFNamesListsTheFmfFilesOnly() throws Exception {
		DataInputStream in = call("?action=importFMFNames", null);
		List names = new ArrayList();
		// The names come as back-to-back writeUTF strings with no count, so reading stops at the
		// EOFException at the end of the stream.
		try {
			while (true)
				names.add(in.readUTF());
		} catch (EOFException e) {
		}
		String[] sorted = (String[]) names.toArray(new String[0]);
		// Sorted because the order of a folder listing is not fixed.
		Arrays.sort(sorted);
		assertEquals(Arrays.asList(new String[] { "one.fmf", "two.fmf" }), Arrays.asList(sorted));
	}

	@Test
	public void importFMFReturnsTheFileAsARecord() throws Exception {
		FocalMasterRecord fmr = new FocalMasterRecord();
		fmr.readObject(call("?action=importFMF&fmf=one.fmf", null));
		assertEquals("one.fmf", fmr.getName());
		assertEquals(2, fmr.getBehaviors().size());
		// Index 1 is e because the behaviors keep the file's order, a then e.
		Code second = (Code) fmr.getBehaviors().get(1);
		assertEquals("e", second.getKey());
		assertEquals("Eating grass", second.getDescription());
		assertEquals("Alone", ((Code) fmr.getModifiers().get(0)).getDescription());
		assertTrue(fmr.isCountUp());
		assertTrue(!fmr.isSoundOn());
		assertEquals(90000, fmr.getDuration());
		assertEquals("two\nlines", fmr.getNotes());
		assertEquals(Arrays.asList(new String[] { "Observer", "", "", "", "", "Last" }),
				Arrays.asList(fmr.getQuestions()));
	}

	@Test
	public void importFMFOfAMissingNameAnswersNotFound() throws Exception {
		// Opened directly rather than through call, which would fail on the expected 404.
		HttpURLConnection con = (HttpURLConnection) new URL(url + "?action=importFMF&fmf=none.fmf")
				.openConnection();
		assertEquals(404, con.getResponseCode());
	}

	@Test
	public void exportDATWritesTheDatFile() throws Exception {
		FocalDataRecord fdr = new FocalDataRecord("session1.dat");
		// A newline inside an answer must be stored as <BR>, at the start of the text as well as
		// in the middle.
		fdr.setAnswers(new String[] { "Ann", "Rex", "sunny\nwindy", "\nnoon", "", "" });
		fdr.setStartTime(1000);
		fdr.addEntry(new CodeEntry(new Code("a", "Alert"), 1500));
		fdr.addEntry(new CodeEntry(new Code("e", "Eating"), 4000));
		fdr.addEntry(new CodeEntry(new Code("EOF"), 6000));
		fdr.setStopTime(7000);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		fdr.writeObject(new DataOutputStream(bytes));
		// The response body is not needed, but it is closed to release the connection.
		call("?action=exportDAT", bytes.toByteArray()).close();

		List lines = TextLoadSaver.readLines(new File(folder, "session1.dat"));
		// FirstLineOfData counts from 1, so its data starts at list index first - 1; for example,
		// 10 means indices 9, 10 and 11 hold the three entry lines.
		int first = Integer.parseInt(((String) lines.get(0)).substring("FirstLineOfData=".length()));
		// The EOF entry is written as a data line like any code.
		assertEquals(Arrays.asList(new String[] { "1500, a", "4000, e", "6000, EOF" }),
				lines.subList(first - 1, lines.size()));
		assertTrue(lines.contains("StartTime=1000"));
		assertTrue(lines.contains("StopTime=7000"));
		assertTrue(lines.contains("Answer.3=sunny<BR>windy"));
		assertTrue(lines.contains("Answer.4=<BR>noon"));
	}

	@Test
	public void datContentPutsTheDataAfterTheAnswers() {
		FocalDataRecordManager fdr = new FocalDataRecordManager("s");
		fdr.setAnswers(new String[] { "1", "2", "3", "4", "5", "6" });
		// Only the header lines come back, ending with #BEGIN DATA, so the first data line is size
		// + 1.
		List six = new ServletJW().getDATContent(fdr);
		assertEquals("FirstLineOfData=" + (six.size() + 1), six.get(0));
		assertEquals("#BEGIN DATA", six.get(six.size() - 1));

		fdr.setAnswers(new String[] { "1", "2", "3", "4", "5", "6", "7", "8" });
		List eight = new ServletJW().getDATContent(fdr);
		assertEquals("FirstLineOfData=" + (eight.size() + 1), eight.get(0));
		// Two more answers add exactly two header lines.
		assertEquals(six.size() + 2, eight.size());
		// Answer.8 is fifth from the end, so three lines lie between the last answer and #BEGIN
		// DATA.
		assertEquals("Answer.8=8", eight.get(eight.size() - 5));
	}

	@Test
	public void stopTimeStretchesToTheLastEntryAndKeysComeBackWhole() throws Exception {
		FocalDataRecord fdr = new FocalDataRecord("s");
		fdr.setAnswers(new String[] { "", "", "", "", "", "" });
		fdr.setStartTime(1000);
		fdr.addEntry(new CodeEntry(new Code("ab", "two"), 5000));
		// The entry at 5000 lies past a stop of 4000, so the stop time is stretched to start plus
		// the entry time, 1000 + 5000 = 6000.
		fdr.setStopTime(4000);
		assertEquals(6000, fdr.getStopTime());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		fdr.writeObject(new DataOutputStream(bytes));
		FocalDataRecordManager back = new FocalDataRecordManager();
		back.readObject(new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
		// Duration is stop minus start, 6000 - 1000.
		assertEquals(5000, back.getDuration());
		// A key of two letters survives the write and read whole.
		assertEquals("ab", ((CodeEntry) back.getEntries().get(0)).getCodeKey());
	}
}
