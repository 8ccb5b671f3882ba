/*
 * Builds a focal analysis master from six behaviors and two modifiers, sets up its details, and
 * checks which cells each matrix table model lets the user tick. It also checks what ticking a
 * cell changes in the shared master. In setUp, o is out of sight, a is modified, r is subtracted,
 * s is ignored, g is an event, and a and g switch each other off. editable finds a cell by its row
 * and column labels.
 */
package mq.psy.jwatch.ui.tablemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.TextLoadSaver;
import mq.psy.jwatch.model.Code;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Which cells the States, Conditional States and Conditional Events tables let the user tick.
 */
public class TableModelFocalAnalysisMasterFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	FocalAnalysisMasterFile faf;

	@Before
	public void setUp() throws Exception {
		File file = new File(folder.getRoot(), "m.fmf");
		TextLoadSaver.writeLines(file, Arrays.asList(new String[] { "Behavior.a=alert", "Behavior.f=feed",
				"Behavior.g=groom", "Behavior.r=rest", "Behavior.s=sing", "Behavior.o=out of sight",
				"Modifier.x=left", "Modifier.y=right" }));
		FocalMasterFile fmf = new FocalMasterFile();
		LoadSaveBroker.load(new LoadSaveOption(fmf, LoadSaveBroker.getFormatFor(fmf), file));
		faf = new FocalAnalysisMasterFile(fmf);
		faf.setOutOfSight(new Code("o"));
		faf.getBehaviorDetail("a").setModified(true);
		faf.getBehaviorDetail("r").setSubtracted(true);
		faf.getBehaviorDetail("s").setIgnored(true);
		faf.getBehaviorDetail("g").setEvent(true);
		faf.getBehaviorDetail("a").setSwitchesOff(new Code("g"), true);
		faf.getBehaviorDetail("g").setSwitchesOff(new Code("a"), true);
	}

	/** Row and column of the given labels, then whether that cell may be ticked. */
	static boolean editable(TableModel m, String row, String col) {
		// Column 0 holds the row labels, so the search for a column starts at 1; both labels must
		// exist.
		int r = 0, c = 1;
		while (!row.equals(m.getValueAt(r, 0)))
			r++;
		while (!col.equals(m.getColumnName(c)))
			c++;
		return m.isCellEditable(r, c);
	}

	@Test
	public void statesMatrixIsSymmetricWithoutDiagonalAndKeepsTheAllExclusiveFlag() {
		TableModelState m = new TableModelState(null);
		m.setSubject(faf);
		// Six rows, a f g r s o, and the code of row r sits in column r + 2, so (0, 3) is a-f and
		// its mirror is (1, 2), f-a.
		assertEquals(8, m.getColumnCount());
		// (1, 3) is f against f, the diagonal, which cannot be ticked.
		assertFalse(m.isCellEditable(1, 3));
		assertTrue(m.isCellEditable(0, 3));
		m.setValueAt(Boolean.TRUE, 0, 3);
		assertEquals(Boolean.TRUE, m.getValueAt(1, 2));

		faf.setAllCodesMutuallyExclusive(true);
		// Unticking one pair clears the all-exclusive flag and its mirror, but leaves the other
		// pairs, such as a-r at (0, 5), ticked.
		m.setValueAt(Boolean.FALSE, 0, 3);
		assertFalse(faf.areAllCodesMutuallyExclusive());
		assertEquals(Boolean.FALSE, m.getValueAt(1, 2));
		assertEquals(Boolean.TRUE, m.getValueAt(0, 5));
		// Ticking the pair again makes every pair exclusive once more, so the flag comes back.
		m.setValueAt(Boolean.TRUE, 1, 2);
		assertTrue(faf.areAllCodesMutuallyExclusive());

		// f-r (1, 5) repaints its mirror r-f (3, 3)
		final List cells = new ArrayList();
		m.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				cells.add(e.getFirstRow() + "," + e.getColumn());
			}
		});
		m.setValueAt(Boolean.FALSE, 1, 5);
		// One change fires two events: the cell itself first, then its mirror.
		assertEquals(Arrays.asList(new String[] { "1,5", "3,3" }), cells);
	}

	@Test
	public void conditionalStatesRefuseExclusiveExcludedAndOutOfSightPairs() {
		TableModelViewConditionalStates m = new TableModelViewConditionalStates(faf, null);
		// a is modified, so its combinations with x and y, ax and ay, get their own columns.
		assertEquals(Arrays.asList(new String[] { "State", "a", "ax", "ay", "f", "g", "r", "s", "o" }),
				Arrays.asList(m.columnNames));
		assertTrue(editable(m, "a", "f"));
		assertFalse(editable(m, "a", "a"));
		// a and g switch each other off, r is subtracted and s is ignored, so none of those pairs
		// can be ticked, whichever side each is on.
		assertFalse(editable(m, "a", "g"));
		assertFalse(editable(m, "g", "a"));
		assertFalse(editable(m, "a", "o"));
		assertFalse(editable(m, "r", "f"));
		assertFalse(editable(m, "f", "r"));
		assertFalse(editable(m, "f", "s"));
		// A modifier combination may be paired with its own behavior only as a row: ax against a,
		// not a against ax.
		assertTrue(editable(m, "ax", "a"));
		assertFalse(editable(m, "a", "ax"));
		// Column 4 is f, so this ticks a with f.
		m.setValueAt(Boolean.TRUE, 0, 4);
		assertEquals(Boolean.TRUE, m.getValueAt(0, 4));
		m.setValueAt("b", 0, 0); // the editable name cell keeps its name
		assertEquals("a", m.getValueAt(0, 0));

		// Extending ax|f gives a single row and drops f from the columns.
		TableModelViewConditionalStates extend = new TableModelViewConditionalStates(faf, "ax|f");
		assertEquals(1, extend.getRowCount());
		assertFalse(Arrays.asList(extend.columnNames).contains("f"));
		assertFalse(editable(extend, "ax|f", "g"));
		faf.setAllCodesMutuallyExclusive(true);
		// Once all codes are mutually exclusive, a-f is refused, while ax-a stays open.
		assertFalse(editable(m, "a", "f"));
		assertTrue(editable(m, "ax", "a"));
	}

	@Test
	public void conditionalEventsPairEventsWithStates() {
		// g is now both an event and subtracted.
		faf.getBehaviorDetail("g").setSubtracted(true);
		TableModelViewConditionalEvents m = new TableModelViewConditionalEvents(faf, null);
		// The columns hold the states only, so the event g is left out.
		assertEquals(Arrays.asList(new String[] { "Event", "a", "ax", "ay", "f", "r", "s", "o" }),
				Arrays.asList(m.columnNames));
		assertEquals(1, m.getRowCount());
		assertTrue(editable(m, "g", "f"));
		// Unlike the states table, g may be paired with a even though they switch each other off.
		assertTrue(editable(m, "g", "a"));
		assertFalse(editable(m, "g", "r"));
		assertFalse(editable(m, "g", "s"));
		assertFalse(editable(m, "g", "o"));
		m.setValueAt("h", 0, 0);
		assertEquals("g", m.getValueAt(0, 0));
		faf.getBehaviorDetail("g").setIgnored(true);
		// Ignoring the event itself closes all of its row.
		assertFalse(editable(m, "g", "f"));
	}
}
