/*
 * Edits the combinations of a CombinationsMasterFile. A table model over the file's own
 * combination list lets cells be typed into, while the buttons add, delete and retype rows
 * directly on that list and then fire the matching table event. Each table change rebuilds the
 * side table of behaviors no combination uses, so both tables follow the same list.
 * loadFromSubject, called when the root's subject is reset, rebinds the model and enables the
 * buttons only when the file's focal master file exists.
 */
package mq.psy.jwatch.ui.tabpanel.combinationsmaster;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.ui.PanelScrollableTable;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.tablemodel.JWatchTableModel;
import mq.psy.jwatch.ui.tablemodel.TableModelViewBehavior;

/**
 * The combinations of the subject in an editable table, with Add, Delete, Behavior and Modifier
 * buttons, and beside it the focal master's behaviors no combination uses yet. Nothing can be
 * edited while the related focal master file is missing.
 */
public class PanelCombinationTable extends TabletPanelImpl
{
	JButton addPB = new JButton("Add");
	JButton deletePB = new JButton("Delete");
	JButton behaviorPB = new JButton("Behavior");
	JButton modifierPB = new JButton("Modifier");
	PanelScrollableTable combinePN = new PanelScrollableTable();
	PanelScrollableTable behaviorPN = new PanelScrollableTable();
	JLabel behaviorST = new JLabel("Behaviors not combined");
	JPanel buttonPN = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	/**
	 * Bound in loadFromSubject; loadBehaviors reads the subject back from this model, not from the
	 * root panel.
	 */
	TableModelCombinations combinationsTM = new TableModelCombinations();
	/**
	 * Read while fields are initialised, which works because getTabletFrame returns the frame
	 * being built.
	 */
	Properties tooltips = getTabletFrame().getTooltips();

	public PanelCombinationTable()
	{
		try
		{
			jbInit();
			setToolTips();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
		this.setLayout(gridBagLayout1);
		buttonPN.add(addPB);
		buttonPN.add(deletePB);
		buttonPN.add(behaviorPB);
		buttonPN.add(modifierPB);
		JTable table = combinePN.getCodeDescriptionTable();
		table.setModel(combinationsTM);
		// A typed cell is kept when a button is pressed before Enter.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		this.add(buttonPN, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(behaviorST, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		// Weights of 3 and 1 give the combinations table three quarters of the extra width and the
		// behavior table one quarter.
		this.add(combinePN, new GridBagConstraints(0, 1, 1, 1, 3.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(behaviorPN, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));

		addPB.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) { doAdd(); }
			});
		deletePB.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) { doDelete(); }
			});
		behaviorPB.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) { setSelectedBehavior(true); }
			});
		modifierPB.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) { setSelectedBehavior(false); }
			});
		// Every change of the combinations model, including the structure change setSubject fires,
		// rebuilds the unused-behavior table.
		combinationsTM.addTableModelListener(new TableModelListener()
			{
				public void tableChanged(TableModelEvent e) { loadBehaviors(); }
			});
	}

	void setToolTips()
	{
		addPB.setToolTipText(tooltips.getProperty("PanelCombinationTable.addPB"));
		deletePB.setToolTipText(tooltips.getProperty("PanelCombinationTable.deletePB"));
		behaviorPB.setToolTipText(tooltips.getProperty("PanelCombinationTable.behaviorPB"));
		modifierPB.setToolTipText(tooltips.getProperty("PanelCombinationTable.modifierPB"));
		combinePN.getCodeDescriptionTable().setToolTipText(tooltips.getProperty("PanelCombinationTable.combinePN"));
		behaviorPN.getCodeDescriptionTable().setToolTipText(tooltips.getProperty("PanelCombinationTable.behaviorPN"));
	}

	public void loadFromSubject()
	{
		CombinationsMasterFile cmf = (CombinationsMasterFile)getSubject();
		// Expects a non-null CombinationsMasterFile; the listener above then reads its focal
		// master file at once.
		combinationsTM.setSubject(cmf);
		// A missing focal master file leaves the table viewable but locks every button;
		// isCellEditable makes the same test for cells.
		boolean editable = cmf.getFocalMasterFile().exists();
		addPB.setEnabled(editable);
		deletePB.setEnabled(editable);
		behaviorPB.setEnabled(editable);
		modifierPB.setEnabled(editable);
	}

	/**
	 * Shows the focal master's behaviors that no combination names.
	 */
	void loadBehaviors()
	{
		CombinationsMasterFile cmf = (CombinationsMasterFile)combinationsTM.getSubject();
		FocalMasterFile fmf = cmf.getFocalMasterFile();
		List behaviors = new ArrayList();
		// Codes are matched with contains, so a combined code counts as used only if it equals one
		// of these behavior codes.
		List maps = fmf.getCodeMaps(true);
		for (int i = 0; i < maps.size(); i++)
			behaviors.add(((CodeMap)maps.get(i)).getCode());
		// Only behaviors, each once, so used and not used together count every behavior.
		ArrayList used = new ArrayList();
		for (int i = 0; i < cmf.getCombinations().size(); i++)
		{
			List codes = ((CombinationsMasterFile.Combination)cmf.getCombinations().get(i)).getCodes();
			for (int j = 0; j < codes.size(); j++)
				if (behaviors.contains(codes.get(j)) && !used.contains(codes.get(j)))
					used.add(codes.get(j));
		}
		// The view adds to its not-used list on every call, so each change gets a new one.
		TableModelViewBehavior tm = new TableModelViewBehavior();
		tm.setSubject(fmf);
		tm.setReplacedCodes(used);
		// Swapping the model replaces the behavior table's rows and columns in one step.
		behaviorPN.getCodeDescriptionTable().setModel(tm);
	}

	void doAdd()
	{
		CombinationsMasterFile cmf = (CombinationsMasterFile)getSubject();
		cmf.getCombinations().add(new CombinationsMasterFile.Combination());
		// The new combination is appended, so its row is the last: with three combinations before,
		// row is 3.
		int row = cmf.getCombinations().size() - 1;
		combinationsTM.fireTableRowsInserted(row, row);
		combinePN.getCodeDescriptionTable().setRowSelectionInterval(row, row);
	}

	void doDelete()
	{
		CombinationsMasterFile cmf = (CombinationsMasterFile)getSubject();
		int[] rows = combinePN.getCodeDescriptionTable().getSelectedRows();
		// Selected rows come in ascending order, so removing from the highest down keeps the lower
		// indexes valid: rows 1 and 3 remove index 3, then 1; ascending order would remove 1 and
		// then the former row 4.
		for (int i = rows.length - 1; i >= 0; i--)
			cmf.getCombinations().remove(rows[i]);
		// A full data change, since the removed rows need not be adjacent.
		combinationsTM.fireTableDataChanged();
	}

	void setSelectedBehavior(boolean behavior)
	{
		CombinationsMasterFile cmf = (CombinationsMasterFile)getSubject();
		int[] rows = combinePN.getCodeDescriptionTable().getSelectedRows();
		for (int i = 0; i < rows.length; i++)
			((CombinationsMasterFile.Combination)cmf.getCombinations().get(rows[i])).setBehavior(behavior);
		// One event over all rows covers any set of selected rows.
		combinationsTM.fireTableRowsUpdated(0, cmf.getCombinations().size() - 1);
	}

	/**
	 * One row per combination: new key code, description, type, and the combined key codes.
	 */
	static class TableModelCombinations extends JWatchTableModel
	{
		protected String[] defaultColumnNames()
		{
			String[] result = { "Key Code", "Description", "Type", "Combined Key Codes" };
			return result;
		}

		protected List getRows()
		{
			CombinationsMasterFile cmf = (CombinationsMasterFile)getSubject();
			// The model shows the file's own list, so the button handlers change rows by editing
			// that list and firing events.
			return cmf == null ? null : cmf.getCombinations();
		}

		public Object getValueAt(int row, int col)
		{
			CombinationsMasterFile.Combination c = (CombinationsMasterFile.Combination)getItemAt(row);
			switch (col)
			{
				case 0 :
					return c.getKey();
				case 1 :
					return c.getDescription();
				case 2 :
					return c.isBehavior() ? "Behavior" : "Modifier";
				default :
					// Column 3, and any higher index, shows the combined key codes as text.
					return c.getCodesText();
			}
		}

		/**
		 * The type is set with the Behavior and Modifier buttons; nothing is editable while the
		 * related focal master file is missing.
		 */
		public boolean isCellEditable(int row, int col)
		{
			// The focal master file is checked again for every cell asked about.
			return col != 2 && ((CombinationsMasterFile)getSubject()).getFocalMasterFile().exists();
		}

		public void setValueAt(Object value, int row, int col)
		{
			CombinationsMasterFile.Combination c = (CombinationsMasterFile.Combination)getItemAt(row);
			// Text is trimmed before it is stored, so " a " becomes "a".
			String text = ((String)value).trim();
			if (col == 0)
				c.setKey(text);
			else if (col == 1)
				c.setDescription(text);
			else
				c.setCodesText(text);
			((CombinationsMasterFile)getSubject()).setDirty(true);
			// The dirty flag set just above is what SaveAction's canExecute checks.
			fireTableCellUpdated(row, col);
		}
	}
}
