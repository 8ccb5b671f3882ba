/*
 * Drives the lag sequential analysis panel's analyze action on the Swing event thread, then joins
 * the processor thread the panel hands back and checks the .seq.res properties it wrote. Setup
 * builds a frame first, takes the panel from a new PanelSequentialAnalysis, and wires its actions
 * and events before each test. One test sends a single file into a derived results folder, then
 * reads its log and resets the fields. The other sends a folder of two files, then a path that
 * does not exist.
 */
package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.SwingUtilities;

import mq.psy.jwatch.core.processor.ReliabilityAnalyzerTest;
import mq.psy.jwatch.ui.tabpanel.analysis.PanelReliabilityAnalysisTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (Xvfb). */
public class PanelLagSequentialAnalysisTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PanelLagSequentialAnalysis panel;

	/**
	 * Run through invokeAndWait, so doAnalyze runs on the event thread and has returned before the
	 * test joins the processor.
	 */
	private Runnable analyze = new Runnable() {
		public void run() {
			panel.doAnalyze();
		}
	};

	@Before
	public void setUp() throws Exception {
		PanelReliabilityAnalysisTest.newFrame();
		panel = new PanelSequentialAnalysis().sequentialPN;
		panel.createDefaultActions();
		panel.setupForEvents();
	}

	@Test(timeout = 20000)
	public void oneFileIntoTheDefaultResultsFolderThenReset() throws Exception {
		// In "abab", a occurs twice and is followed by b both times, so Count.a is 2 and
		// Probability.a.b is 2/2 = 1.0.
		File dat = ReliabilityAnalyzerTest.writeDat(tmp.newFile("s1.dat"), "abab");
		panel._dataFileTF.setText(dat.getPath());
		panel._resFolderTF.setText(panel.getDefaultOutputFolder(dat, "results"));
		SwingUtilities.invokeAndWait(analyze);
		// The analysis runs on the processor thread, so the result file is read only after join
		// returns.
		panel.getProcessor().join();
		File result = new File(tmp.getRoot(), "results/s1.seq.res");
		assertEquals("2", ReliabilityAnalyzerTest.read(result).getProperty("Count.a"));
		assertEquals("1.0", ReliabilityAnalyzerTest.read(result).getProperty("Probability.a.b"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.getProcessor().doViewLog(null);
			}
		});
		assertTrue(PanelReliabilityAnalysisTest.shownLog().indexOf("Result written to " + result.getAbsolutePath()) >= 0);
		panel.doReset();
		// An empty concatenation means both fields were cleared.
		assertEquals("", panel._dataFileTF.getText() + panel._resFolderTF.getText());
	}

	@Test(timeout = 20000)
	public void folderOfTwoFilesAndAMissingPath() throws Exception {
		File data = tmp.newFolder("data");
		ReliabilityAnalyzerTest.writeDat(new File(data, "one.dat"), "ab");
		ReliabilityAnalyzerTest.writeDat(new File(data, "two.dat"), "ba");
		panel._dataFileTF.setText(data.getPath());
		panel._resFolderTF.setText(tmp.getRoot().getPath());
		SwingUtilities.invokeAndWait(analyze);
		panel.getProcessor().join();
		assertTrue(new File(tmp.getRoot(), "one.seq.res").exists());
		assertTrue(new File(tmp.getRoot(), "two.seq.res").exists());

		// Kept so the test can show that a refused path starts no new processor.
		Thread previous = panel.getProcessor();
		panel._dataFileTF.setText(data.getPath() + "/three.dat");
		assertTrue(PanelReliabilityAnalysisTest.run(analyze, 1, 0).indexOf("three.dat\ndoes not exist") > 0);
		assertEquals(previous, panel.getProcessor());
	}
}
