/*
 * Drives the summarize panel's summarize action on the event thread while the test thread answers
 * each option dialog it shows, then reads the tab-separated summary file. Setup builds a
 * FrameJWatch from the settings and tooltip resources before the panel is made and wired. One test
 * writes two .seq.res files and an .fmf, summarizes in columns, then again in rows with full names
 * over the existing file. The other checks that an empty folder field and a folder with no .res
 * file are refused and write nothing.
 */
package mq.psy.jwatch.ui.tabpanel.summarizeresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mq.psy.jwatch.core.loadsavers.TextLoadSaver;
import mq.psy.jwatch.ui.FrameJWatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (Xvfb). */
public class PanelSummarizeResultsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PanelSummarizeResults panel;

	@Before
	public void setUp() throws Exception {
		new FrameJWatch(getClass().getResource("/JWatchSettings.properties"),
				getClass().getResource("/JWatchTooltips.properties"));
		panel = (PanelSummarizeResults) Class.forName(PanelSummarizeResults.class.getName()).newInstance();
		panel.setupForEvents();
	}

	/**
	 * Runs Summarize on the event thread and returns the message of each dialog it shows, each
	 * answered with OK.
	 */
	private String summarize(int dialogs) throws Exception {
		// invokeLater rather than invokeAndWait: doSummarize waits in modal dialogs, so the test
		// thread must stay free to answer them.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				panel.doSummarize();
			}
		});
		StringBuffer messages = new StringBuffer();
		// n grows only when a dialog is answered, so this polls every 50 ms until that many have
		// been seen; the test timeout bounds the wait if fewer appear.
		for (int n = 0; n < dialogs;) {
			Thread.sleep(50);
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof JDialog && windows[i].isShowing()) {
					JOptionPane pane = (JOptionPane) ((JDialog) windows[i]).getContentPane().getComponent(0);
					messages.append(pane.getMessage()).append('|');
					// Setting the value closes the dialog as a click on OK would; the pause lets
					// it hide before the windows are listed again.
					pane.setValue(new Integer(JOptionPane.OK_OPTION));
					n++;
					Thread.sleep(100);
				}
			}
		}
		// Waits for the events queued so far to be handled, so the caller reads the summary only
		// after the rest of doSummarize has run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		return messages.toString();
	}

	private void fill(String results, String name, String folder) {
		panel.filesPN.cdresFolderEF.setText(results);
		panel.filesPN.summaryFileEF.setText(name);
		panel.filesPN.summaryFolderEF.setText(folder);
	}

	@Test(timeout = 20000)
	public void summarizeInColumnsThenRowsWithFullNames() throws Exception {
		File results = tmp.newFolder("results");
		File fmf = new File(results, "m.fmf");
		TextLoadSaver.writeLines(fmf, Arrays.asList(new String[] { "Behavior.a=Approach" }));
		TextLoadSaver.writeLines(new File(results, "o1.seq.res"),
				Arrays.asList(new String[] { "FocalMasterFile=" + fmf.getPath(), "Count.a=2" }));
		TextLoadSaver.writeLines(new File(results, "o2.seq.res"), Arrays.asList(new String[] { "Count.a=3" }));
		File summary = new File(tmp.getRoot(), "sum.txt");

		// The name is given without an extension, and the summary is expected as sum.txt.
		fill(results.getPath(), "sum", tmp.getRoot().getPath());
		assertEquals("Summary written to " + summary.getAbsolutePath() + "|", summarize(1));
		List lines = TextLoadSaver.readLines(summary);
		assertEquals("Result File\to1.seq.res\to2.seq.res", lines.get(0));
		// In columns, each result file is a column and each property a row.
		assertEquals("Count.a\t2\t3", lines.get(2));

		panel.analysisResultsPN.inRowsBox.setSelected(true);
		panel.codesResultsPN.fullNamesBox.setSelected(true);
		// Two dialogs: the overwrite question comes first, then the written message.
		assertTrue(summarize(2).startsWith("OK to overwrite existing sum.txt"));
		lines = TextLoadSaver.readLines(summary);
		// In rows with full names, o1's Count.a becomes Count.Approach through its
		// FocalMasterFile's Behavior.a=Approach, while o2 names no .fmf and keeps Count.a.
		assertEquals("Result File\tFocalMasterFile\tCount.Approach\tCount.a", lines.get(0));
		// o2 fills only Count.a, so its FocalMasterFile and Count.Approach cells are blank.
		assertEquals("o2.seq.res\t\t\t3", lines.get(2));
	}

	@Test(timeout = 20000)
	public void emptyFolderFieldAndFolderWithoutResultsAreRefused() throws Exception {
		// Refused before any file is written; the final assertion checks that no sum.txt appeared.
		fill("", "sum.txt", tmp.getRoot().getPath());
		assertEquals("Please enter the result files folder.|", summarize(1));
		File empty = tmp.newFolder("empty");
		fill(empty.getPath(), "sum.txt", tmp.getRoot().getPath());
		assertEquals("There is no result file (.res) in " + empty.getPath() + ".|", summarize(1));
		assertFalse(new File(tmp.getRoot(), "sum.txt").exists());
	}
}
