/*
 * A single test walks the desktop data capture tabs in order, working on the event thread. It sets
 * the file name and focal master on Data File, answers the one question, starts logging with the
 * tablet buttons and sends key presses through the focus manager. It then checks the log held in
 * memory and the lines of the .dat file, stops logging, and finally presses New while a timer
 * closes every dialog as it appears.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsavers.TextLoadSaver;
import mq.psy.jwatch.model.CodeEntry;
import mq.psy.jwatch.ui.FrameJWatch;
import mq.psy.jwatch.ui.FrameJWatchTest;

import org.junit.After;
import org.junit.Test;

/**
 * Desktop data capture: Data File -> Questions & Answers -> Capture Data writes the .dat file; keys are not
 * logged while paused; the tab refuses to close while logging. Needs a display.
 */
public class PanelDataCaptureTest
{
	private FrameJWatch frame;
	private PanelFocalDataFile root;
	private TabbedPaneDataCapture tabs;

	@After
	public void close()
	{
		// Every frame is disposed after the test, including the frames the test opened.
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			frames[i].dispose();
	}

	private void onEdt(Runnable r) throws Exception
	{
		// invokeAndWait makes each step finish on the event thread before the next assertion runs.
		SwingUtilities.invokeAndWait(r);
	}

	private JButton button(int i)
	{
		// The index points into the tablet button panel in the order that click lists.
		return (JButton) frame.getButton().getTabletButtonPanel().getComponent(i);
	}

	/**
	 * Clicks tablet button i (Back, Start, Pause, STop, New) on the event thread.
	 */
	private void click(final int i) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				button(i).doClick();
			}
		});
	}

	/**
	 * Presses a plain key through the keyboard focus manager, as typing does.
	 */
	private void press(final int code, final char c, final long when) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				// Sending the event through the focus manager runs it through the same dispatch as
				// typing. The source is the Pause button, and when is the timestamp that entry
				// offsets are measured from.
				KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(
						new KeyEvent(button(2), KeyEvent.KEY_PRESSED, when, 0, code, c));
			}
		});
	}

	@Test
	public void capturesToDatFile() throws Exception
	{
		// Creating a temp file, deleting it and then making a folder in its place gives a unique
		// folder.
		File dir = File.createTempFile("capture", "");
		dir.delete();
		dir.mkdir();
		File fmf = new File(dir, "obs.fmf");
		FileWriter w = new FileWriter(fmf);
		// The master defines one behavior, a, counts up, turns sound off, sets a duration of 0 and
		// asks one question.
		w.write("Behavior.a=Alert\nCountUp=true\nSoundOn=false\nDuration=0\nQuestion.1=Observer\n");
		w.close();
		final File dat = new File(dir, "run1.dat");

		frame = FrameJWatchTest.openFrame();
		root = (PanelFocalDataFile) ((JTabbedPane) frame.getContentPane().getComponent(0)).getComponentAt(0);
		tabs = root.focalDataFilePN;
		final String fmfPath = fmf.getPath();
		onEdt(new Runnable()
		{
			public void run()
			{
				// The name is given without an extension and is expected to come back as run1.dat.
				tabs.dataFilePN.fileNameEF.setText(new File(dat.getParent(), "run1").getPath());
				tabs.dataFilePN.fmfEF.setText(fmfPath);
				tabs.dataFilePN.doNext(PanelFocalDataCapturePath.class);
			}
		});
		// Index 1 is the Questions & Answers tab.
		assertEquals(1, tabs.getSelectedIndex());
		assertEquals(dat, ((FocalDataFile) root.getSubject()).getFileHandle());
		assertEquals(dat.getPath(), tabs.dataFilePN.fileNameEF.getText());

		onEdt(new Runnable()
		{
			public void run()
			{
				// The newline in the answer is written to the file as <BR>.
				tabs.questionsAnswersPN.questionAnswersPN.qaPanels[0].answerEF.setText("Ann\nsmith");
				tabs.questionsAnswersPN.doNext();
			}
		});
		assertEquals(2, tabs.getSelectedIndex());
		PanelDataCapture capture = tabs.captureDataPN;

		// Start creates the .dat file at once and stops the tab from closing.
		click(1);
		assertTrue(dat.exists());
		assertFalse(root.canClose());
		assertFalse(button(1).isEnabled());
		assertTrue(button(2).isEnabled());

		final long start = ((FocalDataFile) root.getSubject()).getLog().getStartTime().getTime();
		// Timestamps are set relative to the log's start time, so a at start + 100 gives an
		// observation time of 100.
		press(KeyEvent.VK_A, 'a', start + 100);
		press(KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED, start + 150);
		press(KeyEvent.VK_X, 'x', start + 200);
		// The sleep puts real time between the F1 presses, and the last a is stamped with the
		// current clock, so its offset would include that gap if the pause were counted.
		Thread.sleep(300);
		press(KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED, start + 250);
		press(KeyEvent.VK_A, 'a', System.currentTimeMillis());
		List entries = ((FocalDataFile) root.getSubject()).getLog().getEntries();
		// Only the two a presses are logged; the x between the F1 presses is not.
		assertEquals(2, entries.size());
		assertEquals(100, ((CodeEntry) entries.get(0)).getObservationTime());
		assertEquals(2 + 24, TextLoadSaver.readLines(dat).size());

		// Escape stops logging, which lets the tab close and enables New.
		press(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED, System.currentTimeMillis());
		// entry offsets leave the pause out, as the stop time does: the last entry is not after EOF
		long eof = ((FocalDataFile) root.getSubject()).getLog().getStopTime().getTime() - start;
		assertTrue(((CodeEntry) entries.get(1)).getObservationTime() <= eof);
		assertTrue(root.canClose());
		assertTrue(button(4).isEnabled());
		List lines = TextLoadSaver.readLines(dat);
		assertTrue(lines.contains("Answer.1=Ann<BR>smith"));
		assertTrue(lines.contains("100, a"));
		assertTrue(((String) lines.get(lines.size() - 1)).endsWith(", EOF"));
		assertEquals(3, capture.codeEntryPN.getCodeDescriptionTable().getRowCount());

		// New: closing the overwrite question stays on Data File; a master file that no longer loads
		// leaves the loaded one in place. Dialogs are closed as they show.
		Timer closer = new Timer(100, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Every 100 ms, each showing dialog is sent WINDOW_CLOSING, as if the user had
				// closed it from its title bar.
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
					if (windows[i] instanceof JDialog && windows[i].isShowing())
						windows[i].dispatchEvent(new WindowEvent(windows[i], WindowEvent.WINDOW_CLOSING));
			}
		});
		closer.start();
		click(4);
		FocalMasterFile master = ((FocalDataFile) root.getSubject()).getFocalMasterFile();
		// The master is rewritten with a Duration that is not a number, and its modified time is
		// moved 5 s ahead so that the change is noticed.
		TextLoadSaver.writeLines(fmf, Arrays.asList(new String[] { "Duration=soon" }));
		fmf.setLastModified(fmf.lastModified() + 5000);
		onEdt(new Runnable()
		{
			public void run()
			{
				tabs.dataFilePN.doNext(PanelFocalDataCapturePath.class);
				root.validateFocalMasterFile();
			}
		});
		closer.stop();
		// Closing the overwrite question leaves the Data File tab selected and keeps the master
		// that was already loaded.
		assertEquals(0, tabs.getSelectedIndex());
		assertSame(master, ((FocalDataFile) root.getSubject()).getFocalMasterFile());
	}
}
