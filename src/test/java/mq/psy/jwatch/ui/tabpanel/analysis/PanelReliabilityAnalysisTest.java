/*
 * Drives the reliability panel as the user would. Each test fills the panel's four text fields and
 * runs doReliability on the event thread through run(). run() answers any option dialogs by
 * polling the open windows and returns their messages. The test then waits on the processor thread
 * and reads the result file it wrote. setUp builds a frame with settings, tooltips and a button
 * panel before it takes the panel from a new PanelAnalysis, so no state carries over between
 * tests.
 */
package mq.psy.jwatch.ui.tabpanel.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mq.psy.jwatch.core.processor.ReliabilityAnalyzerTest;
import mq.psy.jwatch.ui.FrameJWatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (Xvfb). */
public class PanelReliabilityAnalysisTest {
	/**
	 * Each test gets a fresh folder for its .dat inputs and its .rel.res output, and the folder is
	 * removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PanelReliabilityAnalysis panel;

	/**
	 * The frame as far as the panels need it: settings, tooltips and the button panel.
	 */
	public static void newFrame() {
		// The instance initializer of the anonymous subclass runs after the FrameJWatch
		// constructor, so setupButtonPanel sees a fully built frame; the frame itself is not kept.
		new FrameJWatch(FrameJWatch.class.getResource("/JWatchSettings.properties"),
				FrameJWatch.class.getResource("/JWatchTooltips.properties")) {
			{
				setupButtonPanel();
			}
		};
	}

	@Before
	public void setUp() throws Exception {
		newFrame();
		// createDefaultActions and then setupForEvents are called in that order before any test
		// touches the panel.
		panel = new PanelAnalysis().reliabilityPN;
		panel.createDefaultActions();
		panel.setupForEvents();
	}

	/**
	 * Runs job on the event thread, answers each dialog it shows with the given option and returns
	 * their messages.
	 */
	public static String run(Runnable job, int dialogs, int option) throws Exception {
		// The job is queued rather than run here, so this thread stays free to poll for dialogs
		// while a modal dialog blocks the event thread.
		SwingUtilities.invokeLater(job);
		StringBuffer messages = new StringBuffer();
		// Each pass scans every window and then sleeps 50 ms; the loop ends once the given number
		// of dialogs has been answered. With dialogs set to 0 it only queues the job and flushes
		// the queue.
		for (int n = 0; n < dialogs; Thread.sleep(50)) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (windows[i] instanceof JDialog && windows[i].isShowing()
						&& ((JDialog) windows[i]).getContentPane().getComponent(0) instanceof JOptionPane) {
					JOptionPane pane = (JOptionPane) ((JDialog) windows[i]).getContentPane().getComponent(0);
					// Each message is followed by '|', so two dialogs give "first|second|".
					messages.append(pane.getMessage()).append('|');
					// Setting the value closes the option dialog with that choice; the 100 ms
					// sleep gives it time to close before the next scan.
					pane.setValue(new Integer(option));
					n++;
					Thread.sleep(100);
				}
		}
		// This empty task returns only after every event queued before it has run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		return messages.toString();
	}

	/**
	 * The text of the log window showing.
	 */
	public static String shownLog() {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof JFrame && windows[i].isShowing() && "Log".equals(((JFrame) windows[i]).getTitle())) {
				// dispose hides the log window, but its components stay in place, so the text can
				// still be read from them.
				windows[i].dispose();
				return ((JTextArea) ((JScrollPane) ((JFrame) windows[i]).getContentPane().getComponent(0)).getViewport().getView()).getText();
			}
		return null;
	}

	private JTextField field(int row) {
		// Rows 0 to 3 map to child components 1, 4, 7 and 9: the first file, second file, name and
		// folder fields that fill sets.
		return (JTextField) panel.getComponent(new int[] { 1, 4, 7, 9 }[row]);
	}

	private void fill(String first, String second, String name, String folder) {
		field(0).setText(first);
		field(1).setText(second);
		field(2).setText(name);
		field(3).setText(folder);
	}

	private Runnable reliability() {
		return new Runnable() {
			public void run() {
				panel.doReliability();
			}
		};
	}

	@Test(timeout = 20000)
	public void calculateWritesTheResultAndOverwritesOnlyAfterOk() throws Exception {
		// a 2/1, f 1/1, g 1/2: (1 + 1 + 1) / (2 + 1 + 2)
		File first = ReliabilityAnalyzerTest.writeDat(tmp.newFile("o1.dat"), "aafg");
		File second = ReliabilityAnalyzerTest.writeDat(tmp.newFile("o2.dat"), "afgg");
		fill(first.getPath(), second.getPath(), "run1", tmp.getRoot().getPath());
		// No dialog is expected here because run1.rel.res does not exist yet.
		run(reliability(), 0, 0);
		// join waits until the processor thread has finished writing the result.
		panel.getProcessor().join();
		File result = new File(tmp.getRoot(), "run1.rel.res");
		assertEquals("60.0", ReliabilityAnalyzerTest.read(result).getProperty("TotalAgreement"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.getProcessor().doViewLog(null);
			}
		});
		assertTrue(shownLog().indexOf("Result written to " + result.getAbsolutePath()) >= 0);

		// An empty file under the same name makes the next run ask before it overwrites.
		result.delete();
		result.createNewFile();
		Thread previous = panel.getProcessor();
		assertTrue(run(reliability(), 1, JOptionPane.CANCEL_OPTION).startsWith("OK to overwrite existing run1.rel.res"));
		// Cancel starts no new processor and leaves the file empty.
		assertEquals(previous, panel.getProcessor());
		assertEquals(0, result.length());
		run(reliability(), 1, JOptionPane.OK_OPTION);
		panel.getProcessor().join();
		assertEquals("60.0", ReliabilityAnalyzerTest.read(result).getProperty("TotalAgreement"));
	}

	@Test(timeout = 20000)
	public void missingFileOrFolderIsRefusedAndResetClears() throws Exception {
		File first = ReliabilityAnalyzerTest.writeDat(tmp.newFile("o1.dat"), "a");
		fill(first.getPath() + "x", first.getPath(), "", tmp.getRoot().getPath());
		// The message holds the bad path followed by a newline and "does not exist".
		assertTrue(run(reliability(), 1, 0).indexOf(first.getPath() + "x\ndoes not exist") > 0);
		fill(first.getPath(), tmp.getRoot().getPath(), "", tmp.getRoot().getPath());
		assertTrue(run(reliability(), 1, 0).endsWith("is a folder, not a focal data file.|"));
		fill(first.getPath(), first.getPath(), "", first.getPath());
		assertTrue(run(reliability(), 1, 0).endsWith("is a file, not a folder.|"));
		fill(first.getPath(), first.getPath(), "", tmp.getRoot().getPath() + "/gone");
		assertTrue(run(reliability(), 1, 0).indexOf("gone\ndoes not exist") > 0);
		// None of the four refused runs started a processor, and the panel stays ready for another
		// run.
		assertEquals(null, panel.getProcessor());
		assertTrue(panel.isReadyForDoReliability());
		panel.doReset();
		assertEquals("", field(0).getText() + field(1).getText() + field(2).getText() + field(3).getText());
	}
}
