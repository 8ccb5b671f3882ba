/*
 * Tests the combinations master tab inside one frame, built by the first setUp and kept in static
 * fields across tests. click queues answers for any dialogs and then presses a button in the
 * frame's button panel, matched by its text. A 100 ms Swing timer, started once, hands each newly
 * shown dialog the next queued answer, and the recursive answer search either picks a file or
 * presses a button. Each test writes a fresh focal master with four behaviors, two modifiers and a
 * duration. Most tests build their combinations with newCombinations and then check the files
 * written and the button states.
 */
package mq.psy.jwatch.ui.tabpanel.combinationsmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.loadsavers.TextLoadSaver;
import mq.psy.jwatch.ui.FrameJWatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tab as the frame joins it; dialogs are answered in turn by a timer: a File picks that file
 * in a chooser, a String presses that button.
 */
public class PanelCombinationLabelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static FrameJWatch frame;

	static PanelCombinationMasterFile root;

	/**
	 * The test thread fills this queue and the timer empties it on the event thread; it holds
	 * Files for choosers and Strings for buttons.
	 */
	static LinkedList answers = new LinkedList();

	/**
	 * This holds the last dialog handed an answer, so the timer skips it while it is still
	 * showing.
	 */
	static Window answered;

	File fmf;

	@Before
	public void setUp() throws Exception {
		fmf = new File(folder.getRoot(), "m.fmf");
		TextLoadSaver.writeLines(fmf, Arrays.asList(new String[] { "Behavior.a=feed", "Behavior.b=walk",
				"Behavior.c=rest", "Behavior.d=groom", "Modifier.x=alone", "Modifier.y=group", "Duration=5000" }));
		// Only the first test builds the frame and starts the timer; later tests reuse both, and
		// answers.clear() drops any answers left over from the previous test.
		if (frame == null) {
			frame = new FrameJWatch(FrameJWatch.class.getResource("/JWatchSettings.properties"),
					FrameJWatch.class.getResource("/JWatchTooltips.properties")) {
				{
					setupButtonPanel();
					setupTabbedPanel();
					root = new PanelCombinationMasterFile();
					tabTP.addTab("CM", root);
					tabTP.setupPanels();
				}
			};
			root.combinationLabelPN.setActive();
			new Timer(100, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++)
						if (windows[i] instanceof JDialog && windows[i].isShowing() && windows[i] != answered
								&& !answers.isEmpty()) {
							answered = windows[i];
							// The answer is taken off the queue as soon as it is handed over,
							// whether or not the search finds a match for it.
							answer(windows[i], answers.removeFirst());
						}
				}
			}).start();
		}
		answers.clear();
	}

	/**
	 * Depth-first search that stops at the first hit. A File selects and approves that file in a
	 * chooser, and a String clicks the first button whose text equals it, so "OK" presses the
	 * first OK button found.
	 */
	static boolean answer(Component c, Object answer) {
		if (c instanceof JFileChooser && answer instanceof File) {
			((JFileChooser) c).setSelectedFile((File) answer);
			((JFileChooser) c).approveSelection();
			return true;
		}
		if (c instanceof AbstractButton && answer.equals(((AbstractButton) c).getText())) {
			((AbstractButton) c).doClick();
			return true;
		}
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++)
			if (answer(children[i], answer))
				return true;
		return false;
	}

	/**
	 * flush comes first so that button states queued on the event thread are current. The answers
	 * are queued before the click because the click may open a modal dialog and not return until
	 * the timer has answered it.
	 */
	static void click(String label, Object[] dialogAnswers) throws Exception {
		flush();
		answers.addAll(Arrays.asList(dialogAnswers));
		assertTrue(label, answer(frame.getButton(), label));
		// Once the click returns, every queued answer must have been used.
		assertTrue("unanswered " + answers, answers.isEmpty());
	}

	/** Lets the button states queued on the event thread catch up. */
	static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	static boolean enabled(String label) throws Exception {
		flush();
		return find(frame.getButton(), label).isEnabled();
	}

	/**
	 * Returns the first button with this text in depth-first order, or null if none is found.
	 */
	static AbstractButton find(Component c, String label) {
		if (c instanceof AbstractButton && label.equals(((AbstractButton) c).getText()))
			return (AbstractButton) c;
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++)
			if (find(children[i], label) != null)
				return find(children[i], label);
		return null;
	}

	static CombinationsMasterFile subject() {
		return (CombinationsMasterFile) root.getSubject();
	}

	static JTable table() {
		return root.combinationLabelPN.combinationTablePN.combinePN.getCodeDescriptionTable();
	}

	/**
	 * Column 0 gets the key, column 1 the description "new " plus the key, and column 3 the
	 * comma-separated codes; column 2 shows the row's type.
	 */
	static void row(int row, String key, String codes) {
		table().setValueAt(key, row, 0);
		table().setValueAt("new " + key, row, 1);
		table().setValueAt(codes, row, 3);
	}

	/** A .cmf of two combinations (e = a+b, modifier z = c+x) made through the tab. */
	File newCombinations(String name) throws Exception {
		click("New", new Object[] { fmf });
		PanelCombinationTable pn = root.combinationLabelPN.combinationTablePN;
		// Two clicks add two empty rows, which row fills in as 0 and 1.
		pn.addPB.doClick();
		pn.addPB.doClick();
		row(0, "e", "a,b");
		row(1, "z", "c, x");
		// Row 1 is selected before the modifier button is clicked, so only z becomes a modifier.
		table().setRowSelectionInterval(1, 1);
		pn.modifierPB.doClick();
		File cmf = new File(folder.getRoot(), name + ".cmf");
		// The chooser gets a name with no extension; the test expects name.cmf and
		// name-combined.fmf to be written next to it.
		click("Save As", new Object[] { new File(folder.getRoot(), name) });
		return cmf;
	}

	/** A missing name is refused; New, Add two, mark one a modifier, Save As writes both files. */
	@Test
	public void newAddSaveAsWritesCombinationsAndCombinedFocalMaster() throws Exception {
		CombinationsMasterFile before = subject();
		// none.fmf does not exist, so "OK" dismisses the error that follows and the subject stays
		// the same object.
		click("New", new Object[] { new File(folder.getRoot(), "none.fmf"), "OK" });
		assertSame(before, subject());
		File cmf = newCombinations("j1");
		assertTrue(cmf.exists());
		// Only d is left in the behavior table, because a, b and c are all used by combinations.
		assertEquals("d", table(root.combinationLabelPN.combinationTablePN.behaviorPN.getCodeDescriptionTable()));
		List lines = TextLoadSaver.readLines(new File(folder.getRoot(), "j1-combined.fmf"));
		assertTrue(lines.containsAll(Arrays.asList(new String[] { "Behavior.d=groom", "Behavior.e=new e",
				"Modifier.y=group", "Modifier.z=new z", "Duration=5000" })));
		assertFalse(lines.contains("Behavior.a=feed"));
		assertTrue(enabled("Next >"));
	}

	/**
	 * Joins column 0 of every row, so keys e and z give "ez".
	 */
	static String table(JTable t) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < t.getRowCount(); i++)
			sb.append(t.getValueAt(i, 0));
		return sb.toString();
	}

	/** Open brings them back; a changed cell disables Next until Save rewrites both. */
	@Test
	public void openChangeSaveAndNextOnlyWhenSaved() throws Exception {
		File cmf = newCombinations("j2");
		click("Open", new Object[] { cmf });
		assertEquals("ez", table(table()));
		assertEquals("Modifier", table().getValueAt(1, 2));
		// Editing a description makes Save available and Next unavailable until the subject is
		// saved.
		table().setValueAt("resting alone", 1, 1);
		assertTrue(enabled("Save"));
		assertFalse(enabled("Next >"));
		click("Save", new Object[0]);
		assertTrue(TextLoadSaver.readLines(cmf).contains("Combination.2.Description=resting alone"));
		assertTrue(TextLoadSaver.readLines(new File(folder.getRoot(), "j2-combined.fmf")).contains(
				"Modifier.z=resting alone"));
		assertTrue(enabled("Next >"));
	}

	/** A combinations master whose focal master has gone opens for viewing only. */
	@Test
	public void openWithMissingFocalMasterCanBeViewedNotEdited() throws Exception {
		File cmf = newCombinations("j3");
		// With the focal master deleted, Open shows a warning that "OK" dismisses.
		fmf.delete();
		click("Open", new Object[] { cmf, "OK" });
		assertEquals("ez", table(table()));
		assertFalse(table().isCellEditable(0, 1));
		assertFalse(root.combinationLabelPN.combinationTablePN.addPB.isEnabled());
	}
}
