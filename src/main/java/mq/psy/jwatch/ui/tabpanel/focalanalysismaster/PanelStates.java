/*
 * Binds a state matrix table model and a check box to the subject. Editing a cell lets the model
 * write the subject, then syncs the box from the subject's all-exclusive flag; ticking the box
 * sets that flag and also applies mutual exclusion to the behavior details before the table
 * redraws. Both paths mark the subject dirty and fire actions changed.
 */
package mq.psy.jwatch.ui.tabpanel.focalanalysismaster;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.tablemodel.TableModelState;

/**
 * States tab: the matrix of behaviors that switch each other off, and the all-mutually-exclusive
 * flag.
 */
public class PanelStates extends TabletPanelImpl {
    JCheckBox allMeCB = new JCheckBox("All behaviors are mutually exclusive");
    TableModelState model = new TableModelState(this) {
        public void setValueAt(Object o, int row, int col) {
            super.setValueAt(o, row, col);
            // One cell edit can make every code exclusive or undo that, so the box is re-read from
            // the subject; setSelected fires no action event, so this does not reach the box's
            // listener.
            allMeCB.setSelected(((FocalAnalysisMasterFile)getSubject()).areAllCodesMutuallyExclusive());
            changed();
        }
    };
    JTable statesTB = new JTable(model);

    public PanelStates() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        setLayout(new BorderLayout());
        add(allMeCB, BorderLayout.NORTH);
        add(new JScrollPane(statesTB), BorderLayout.CENTER);
        allMeCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FocalAnalysisMasterFile faf = (FocalAnalysisMasterFile)getSubject();
                faf.setAllCodesMutuallyExclusive(allMeCB.isSelected());
                if (allMeCB.isSelected())
                    faf.setMutuallyExclusiveBehaviorDetails();
                // The whole matrix may have changed, so all rows redraw.
                model.fireTableDataChanged();
                changed();
            }
        });
    }

    void changed() {
        ((FocalAnalysisMasterFile)getSubject()).setDirty(true);
        fireActionsChanged();
    }

    public void loadFromSubject() {
        FocalAnalysisMasterFile faf = (FocalAnalysisMasterFile)getSubject();
        model.setSubject(faf);
        allMeCB.setSelected(faf != null && faf.areAllCodesMutuallyExclusive());
    }
}
