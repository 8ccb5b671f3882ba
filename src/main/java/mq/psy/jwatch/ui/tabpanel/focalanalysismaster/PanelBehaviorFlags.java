/*
 * Shows a table whose rows are the code map items of the subject and whose check columns read and
 * write boolean flags on each behavior's analysis detail, the flag chosen by column name. Any tick
 * or out-of-sight choice marks the subject dirty and asks the tablet root to reset its subject.
 * loadFromSubject rebinds the table and refills the key combo box, holding the loading flag so the
 * refill is not taken as a user choice.
 */
package mq.psy.jwatch.ui.tabpanel.focalanalysismaster;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import mq.psy.jwatch.core.analysis.BehaviorAnalysisDetail;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.tablemodel.TableModelFocalAnalysisMasterFile;

/**
 * Events Analysis, Modifiers and Exclusions tabs: one check column per flag of the behavior
 * details ("Event", "Modified", "Subtracted", "Ignored"); Exclusions also picks the out-of-sight
 * key code.
 */
public class PanelBehaviorFlags extends TabletPanelImpl {
    /**
     * Flag names shown as columns 2 onward; each is matched against "Event", "Modified" and
     * "Subtracted", and any other name acts as "Ignored".
     */
    String[] flags;
    JComboBox outOfSightCB = new JComboBox();
    /**
     * True only while loadFromSubject refills the combo box, whose item changes fire action events
     * that must not write to the subject.
     */
    boolean loading;
    TableModelFocalAnalysisMasterFile model;

    class FlagsModel extends TableModelFocalAnalysisMasterFile {
        protected String[] defaultColumnNames() {
            // Two fixed columns plus one per flag, e.g. {"Subtracted", "Ignored"} gives four
            // columns.
            String[] result = new String[flags.length + 2];
            result[0] = "Behavior";
            result[1] = "Key  Code";
            System.arraycopy(flags, 0, result, 2, flags.length);
            return result;
        }

        public Object getValueAt(int row, int col) {
            CodeMap item = (CodeMap) getItemAt(row);
            if (col == 0)
                return item.getValue().getName();
            if (col == 1)
                return item.getCode().getKey();
            BehaviorAnalysisDetail detail = ((FocalAnalysisMasterFile)subject).getBehaviorDetail(item.getCode());
            String flag = flags[col - 2];
            // The flag is picked by name; e.g. column 3 with flags {"Subtracted", "Ignored"} reads
            // flags[1] and so returns isIgnored.
            return Boolean.valueOf(flag.equals("Event") ? detail.isEvent() : flag.equals("Modified")
                ? detail.isModified() : flag.equals("Subtracted") ? detail.isSubtracted() : detail.isIgnored());
        }

        public void setValueAt(Object o, int row, int col) {
            CodeMap item = (CodeMap) getItemAt(row);
            BehaviorAnalysisDetail detail = ((FocalAnalysisMasterFile)subject).getBehaviorDetail(item.getCode());
            boolean b = ((Boolean) o).booleanValue();
            // col - 2 stays in range because isCellEditable lets the table edit only columns 2 and
            // up.
            String flag = flags[col - 2];
            if (flag.equals("Event"))
                detail.setEvent(b);
            else if (flag.equals("Modified"))
                detail.setModified(b);
            else if (flag.equals("Subtracted"))
                detail.setSubtracted(b);
            else
                detail.setIgnored(b);
            // The table is told of this cell first so it repaints; changed() then marks the
            // subject and resets the other tabs.
            fireTableCellUpdated(row, col);
            changed();
        }

        public boolean isCellEditable(int row, int col) {
            return col >= 2;
        }
    }

    public PanelBehaviorFlags(String[] flags, boolean outOfSight) {
        this.flags = flags;
        model = new FlagsModel();
        try {
            jbInit(outOfSight);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit(boolean outOfSight) throws Exception {
        setLayout(new BorderLayout());
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        if (outOfSight) {
            JPanel oosPN = new JPanel(new FlowLayout(FlowLayout.LEFT));
            oosPN.add(new JLabel("Out-of-sight key code:"));
            // The prototype sets the combo's width from a four-character sample, whatever keys it
            // holds.
            outOfSightCB.setPrototypeDisplayValue("MMMM");
            oosPN.add(outOfSightCB);
            add(oosPN, BorderLayout.NORTH);
            outOfSightCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (loading)
                        return;
                    String key = (String) outOfSightCB.getSelectedItem();
                    ((FocalAnalysisMasterFile)getSubject()).setOutOfSight(
                        key == null || key.length() == 0 ? null : new Code(key));
                    changed();
                }
            });
        }
    }

    /**
     * The other tabs list states and events by these flags, so they load again.
     */
    void changed() {
        ((FocalAnalysisMasterFile)getSubject()).setDirty(true);
        getTabletRoot().fireSubjectReset(getClass());
    }

    public void loadFromSubject() {
        FocalAnalysisMasterFile faf = (FocalAnalysisMasterFile)getSubject();
        // Set before removeAllItems, since removing, adding and selecting items fires the combo's
        // action listener.
        loading = true;
        model.setSubject(faf);
        // A structure change makes the table rebuild its columns as well as its rows for the new
        // subject.
        model.fireTableStructureChanged();
        outOfSightCB.removeAllItems();
        // The blank first entry stands for no out-of-sight code and is the one selected when none
        // is set.
        outOfSightCB.addItem("");
        // With no subject the box holds only the blank entry.
        List keys = faf == null ? new ArrayList() : faf.getBehaviorKeys();
        for (int i = 0; i < keys.size(); i++)
            outOfSightCB.addItem(keys.get(i));
        outOfSightCB.setSelectedItem(faf == null || faf.getOutOfSight() == null ? "" : faf.getOutOfSight().getKey());
        loading = false;
    }
}
