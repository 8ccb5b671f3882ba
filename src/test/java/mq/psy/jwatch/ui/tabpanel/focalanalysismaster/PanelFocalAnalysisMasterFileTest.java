/*
 * Tests the focal analysis master tab inside one frame, built by the first setUp and kept in
 * static fields. A 100 ms timer answers dialogs from a shared queue. It answers a dialog only on
 * the second tick that sees it, and it removes an answer only once that answer has matched a file
 * chooser or a button. Each setUp writes a fresh m.fmf and gives the panel a new subject. The
 * tests cover New, Save As, Open, Save and Summary, the validation dialog, the offer to update a
 * file made for another master, the offer to save a dirty subject, and the nine validation fixes.
 */
package mq.psy.jwatch.ui.tabpanel.focalanalysismaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.loadsavers.TextLoadSaver;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.ui.FrameJWatch;
import mq.psy.jwatch.util.AppResource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tab as the frame joins it; dialogs are answered in turn by a timer: a File picks that file
 * in a chooser, a String presses that button.
 */
public class PanelFocalAnalysisMasterFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static FrameJWatch frame;

	static PanelFocalAnalysisMasterFile panel;

	static LinkedList answers = new LinkedList();

	/**
	 * answered is the dialog that last received an answer; seen is the dialog found on the
	 * previous tick.
	 */
	static Window answered, seen;

	File fmf;

	@Before
	public void setUp() throws Exception {
		// The master has six behaviors, with o later used as out of sight, and two modifiers.
		fmf = write("m.fmf", new String[] { "Behavior.a=alert", "Behavior.f=feed", "Behavior.g=groom",
				"Behavior.r=rest", "Behavior.s=sing", "Behavior.o=out of sight", "Modifier.x=left", "Modifier.y=right" });
		if (frame == null) {
			frame = new FrameJWatch(FrameJWatch.class.getResource("/JWatchSettings.properties"),
					FrameJWatch.class.getResource("/JWatchTooltips.properties")) {
				// The lookup passes FrameJWatch's class name explicitly, because the anonymous
				// subclass has a different name.
				public ImageIcon getIcon() {
					return AppResource.iconFor(this, FrameJWatch.class.getName());
				}

				{
					setupButtonPanel();
					setupTabbedPanel();
					panel = new PanelFocalAnalysisMasterFile();
					tabTP.addTab("FAM", panel);
					tabTP.setupPanels();
				}
			};
			panel.setActive();
			new Timer(100, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++)
						if (windows[i] instanceof JDialog && windows[i].isShowing() && windows[i] != answered
								&& !answers.isEmpty()) {
							// A JOptionPane resets its value once shown, so a dialog is answered
							// from the tick after the one that first sees it.
							if (seen == windows[i] && answer(windows[i], answers.getFirst())) {
								// The answer stays queued until it matches something, so a dialog
								// with no match does not use it up.
								answered = windows[i];
								answers.removeFirst();
							}
							seen = windows[i];
						}
				}
			}).start();
		}
		answers.clear();
		// A new subject for each test keeps edits made by one test out of the next.
		panel.setNewSubject();
	}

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

	File write(String name, String[] lines) throws Exception {
		File file = new File(folder.getRoot(), name);
		TextLoadSaver.writeLines(file, Arrays.asList(lines));
		return file;
	}

	/** Buttons are enabled on the event thread, so that runs first. */
	static void click(String label, Object[] dialogAnswers) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		answers.addAll(Arrays.asList(dialogAnswers));
		assertTrue(label, answer(frame.getButton(), label));
		assertTrue("unanswered " + answers, answers.isEmpty());
	}

	static FocalAnalysisMasterFile subject() {
		return (FocalAnalysisMasterFile) panel.getSubject();
	}

	/** New; edit in the tabs; Save As; Open shows the same; Save after a change; Summary. */
	@Test
	public void newEditSaveAsOpenSaveSummary() throws Exception {
		click("New", new Object[] { fmf });
		assertTrue(subject().isDirty());
		// Tablet panel 1 is the states panel; setting the cell at row 0, column 3 edits the first
		// behavior's states.
		PanelStates states = (PanelStates) panel.getTabletPanels().get(1);
		states.statesTB.setValueAt(Boolean.TRUE, 0, 3);
		subject().getBehaviorDetail("g").setEvent(true);
		subject().getConditionalStates().add("a|g");
		File faf = new File(folder.getRoot(), "m.faf");
		// The chooser gets m with no extension, and m.faf is what should be written.
		click("Save As", new Object[] { new File(folder.getRoot(), "m") });
		assertFalse(subject().isDirty());
		String summary = subject().getSummaryText();
		assertTrue(summary, summary.indexOf("a: state, switches off f") >= 0);

		FocalAnalysisMasterFile before = subject();
		click("Open", new Object[] { faf });
		assertNotSame(before, subject());
		assertEquals(summary, subject().getSummaryText());
		// After Open, the states table is reloaded from the newly opened subject.
		assertEquals(Boolean.TRUE, states.statesTB.getValueAt(1, 2));

		((PanelBehaviorFlags) panel.getTabletPanels().get(3)).model.setValueAt(Boolean.TRUE, 1, 2);
		click("Save", new Object[0]);
		assertTrue(TextLoadSaver.readLines(faf).contains("Modified=f"));
		click("Summary", new Object[0]);
		Frame[] frames = Frame.getFrames();
		boolean shown = false;
		for (int i = 0; i < frames.length; i++)
			shown |= frames[i].isShowing() && "Summary of m.faf".equals(frames[i].getTitle());
		assertTrue(shown);
	}

	private void newWithProblems() throws Exception {
		click("New", new Object[] { fmf });
		// Making o out of sight and then adding the conditional state a|o gives the validator
		// something to fix.
		subject().setOutOfSight(new Code("o"));
		subject().getConditionalStates().add("a|o");
	}

	/** The validation dialog: Cancel writes nothing, Save applies the fixes and writes. */
	@Test
	public void saveWithProblemsCancelledOrFixed() throws Exception {
		newWithProblems();
		File faf = new File(folder.getRoot(), "p.faf");
		// Cancel on the validation dialog stops Save As before any chooser opens, so nothing is
		// written and a|o stays.
		click("Save As", new Object[] { "Cancel" });
		assertFalse(faf.exists());
		assertEquals(1, subject().getConditionalStates().size());
		// Save applies the fixes first, then the chooser writes the file: a|o is removed and o
		// switches off every other behavior.
		click("Save As", new Object[] { "Save", faf });
		assertTrue(faf.exists());
		assertEquals(0, subject().getConditionalStates().size());
		assertTrue(TextLoadSaver.readLines(faf).contains("SwitchesOff.o=a|f|g|r|s"));
	}

	/** Opening a file made for other behaviors offers the update: refused keeps the old subject. */
	@Test
	public void openWithChangedFocalMasterOffersUpdate() throws Exception {
		// The file names m.fmf as its master but lists z, which that master does not define.
		File faf = write("old.faf", new String[] { "FocalMasterFile=m.fmf", "Behaviors=a|f|z", "SwitchesOff.a=z" });
		click("New", new Object[] { fmf });
		// Clearing the dirty flag keeps Open from first offering to save.
		subject().setDirty(false);
		FocalAnalysisMasterFile before = subject();
		click("Open", new Object[] { faf, "Cancel" });
		assertSame(before, subject());
		click("Open", new Object[] { faf, "OK" });
		// After "OK", the behaviors match the master, the subject is dirty, and z is gone from a's
		// switch-off list.
		assertTrue(subject().matchesFocalMasterBehaviors());
		assertTrue(subject().isDirty());
		assertTrue(subject().getBehaviorDetail("a").getSwitchedOffBehaviors().isEmpty());
	}

	/** New, Open and closing first offer to save a dirty subject. */
	@Test
	public void dirtySubjectOffersSave() throws Exception {
		click("New", new Object[] { fmf });
		FocalAnalysisMasterFile dirty = subject();
		// Cancel on the save offer aborts New and Open and leaves the dirty subject in place.
		click("New", new Object[] { "Cancel" });
		click("Open", new Object[] { "Cancel" });
		assertSame(dirty, subject());
		// canClose runs on the test thread while the timer answers: Cancel gives false, No gives
		// true without saving, and Yes followed by a file saves there and then closes.
		answers.add("Cancel");
		assertFalse(panel.canClose());
		answers.add("No");
		assertTrue(panel.canClose());
		File faf = new File(folder.getRoot(), "d.faf");
		answers.addAll(Arrays.asList(new Object[] { "Yes", faf }));
		assertTrue(panel.canClose());
		assertTrue(faf.exists());
	}

	/** All nine checks fail and Save applies all nine fixes. */
	@Test
	public void validateFafAppliesTheNineFixes() throws Exception {
		click("New", new Object[] { fmf });
		FocalAnalysisMasterFile faf = subject();
		faf.setOutOfSight(new Code("o")); // 1: o switches nothing off
		faf.getBehaviorDetail("o").setModified(true); // 2
		faf.getBehaviorDetail("o").setSubtracted(true); // 5
		faf.getBehaviorDetail("r").setSubtracted(true);
		faf.getBehaviorDetail("f").setIgnored(true);
		faf.getBehaviorDetail("g").setEvent(true);
		faf.getBehaviorDetail("a").getSwitchedOffBehaviors().add("g");
		faf.getBehaviorDetail("g").getSwitchedOffBehaviors().add("a");
		faf.getConditionalStates().addAll(Arrays.asList(new String[] { "a|o", "r|s", "a|g", "a|s" })); // 3, 6, 8
		faf.getConditionalEvents().addAll(Arrays.asList(new String[] { "g|o", "g|f", "a|s", "g|s" })); // 4, 7, 9
		// The queued "Save" answers the validation dialog that the first validateFaf call raises.
		answers.add("Save");
		assertTrue(panel.validateFaf());
		assertEquals(Arrays.asList(new String[] { "a", "f", "g", "r", "s" }),
				faf.getBehaviorDetail("o").getSwitchedOffBehaviors());
		// s now switches off o, which is now out of sight.
		assertTrue(faf.getBehaviorDetail("s").switchesOff(new Code("o")));
		assertFalse(faf.isModified(new Code("o")) || faf.isSubtracted("o"));
		// Of each group of four conditional states and events, only a|s and g|s remain.
		assertEquals(Arrays.asList(new String[] { "a|s" }), faf.getConditionalStates());
		assertEquals(Arrays.asList(new String[] { "g|s" }), faf.getConditionalEvents());
		// The second check must pass without a dialog, because no answer is queued for one.
		assertTrue(panel.validateFaf());
	}
}
