/*
 * Edits one of the subject's two string lists, conditional events or conditional states, chosen
 * once by the constructor flag. Selecting a list entry rebuilds the pair table for that entry; Add
 * reads the first ticked cell and stores "row label|column name", and Delete removes the selected
 * entry. Each edit marks the subject dirty, reloads the list and table from the subject and fires
 * actions changed.
 */
package mq.psy.jwatch.ui.tabpanel.focalanalysismaster;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.tablemodel.TableModelFocalAnalysisMasterFile;
import mq.psy.jwatch.ui.tablemodel.TableModelViewConditionalEvents;
import mq.psy.jwatch.ui.tablemodel.TableModelViewConditionalStates;

/**
 * Conditional States and Conditional Events tabs: the list of the subject, and a table on which
 * one ticked cell pairs its row with its column. Add appends the pair, or extends the selected
 * entry with it; Delete removes the selected entry.
 */
public class PanelConditionals extends TabletPanelImpl {
    /**
     * Fixed at construction: true edits conditional events, false conditional states.
     */
    boolean events;
    JList listLI = new JList();
    JTable pairTB = new JTable();
    JButton addPB = new JButton("Add");
    JButton deletePB = new JButton("Delete");

    public PanelConditionals(boolean events) {
        this.events = events;
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        setLayout(new BorderLayout());
        JPanel listPN = new JPanel(new BorderLayout());
        listPN.add(new JLabel(events ? "Conditional events (event|state...):"
            : "Conditional states (state|state...):"), BorderLayout.NORTH);
        listPN.add(new JScrollPane(listLI), BorderLayout.CENTER);
        JPanel buttonPN = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPN.add(new JLabel("Tick one cell, then"));
        buttonPN.add(addPB);
        buttonPN.add(deletePB);
        listPN.add(buttonPN, BorderLayout.SOUTH);
        JPanel centerPN = new JPanel(new GridLayout(2, 1));
        centerPN.add(listPN);
        centerPN.add(new JScrollPane(pairTB));
        add(centerPN, BorderLayout.CENTER);
        listLI.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only the final selection event rebuilds the table, not those fired while the
                // selection is still being dragged.
                if (!e.getValueIsAdjusting())
                    loadTable((String) listLI.getSelectedValue());
            }
        });
        addPB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doAdd();
            }
        });
        deletePB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (listLI.getSelectedIndex() >= 0) {
                    // Removes from the subject's list itself; changed() then reloads the JList so
                    // it matches.
                    entries().remove(listLI.getSelectedIndex());
                    changed();
                }
            }
        });
    }

    List entries() {
        FocalAnalysisMasterFile faf = (FocalAnalysisMasterFile)getSubject();
        // Returns the subject's own list, so add, set and remove through it change the subject; a
        // subject must be set.
        return events ? faf.getConditionalEvents() : faf.getConditionalStates();
    }

    void loadTable(String current) {
        FocalAnalysisMasterFile faf = (FocalAnalysisMasterFile)getSubject();
        // A new model each time, built from the subject and the selected entry, or null when none
        // is selected.
        pairTB.setModel(events ? (TableModelFocalAnalysisMasterFile) new TableModelViewConditionalEvents(faf, current)
            : new TableModelViewConditionalStates(faf, current));
    }

    /**
     * The ticked cell gives its row's label, '|', and its column's key.
     */
    void doAdd() {
        // Column 0 holds the row label, so the scan starts at column 1; rows go top to bottom and
        // the first ticked cell wins, e.g. a tick in row "Walk", column "R" gives "Walk|R".
        for (int row = 0; row < pairTB.getRowCount(); row++)
            for (int col = 1; col < pairTB.getColumnCount(); col++)
                if (Boolean.TRUE.equals(pairTB.getModel().getValueAt(row, col))) {
                    String entry = pairTB.getModel().getValueAt(row, 0) + "|" + pairTB.getModel().getColumnName(col);
                    // With an entry selected, the new entry is stored in its place rather than
                    // appended.
                    if (listLI.getSelectedIndex() >= 0)
                        entries().set(listLI.getSelectedIndex(), entry);
                    else
                        entries().add(entry);
                    changed();
                    // Stops after the first tick; if nothing is ticked, nothing changes and the
                    // subject is not marked dirty.
                    return;
                }
    }

    void changed() {
        ((FocalAnalysisMasterFile)getSubject()).setDirty(true);
        // Reloading sets new list data, which clears the selection, and resets the table to no
        // entry.
        loadFromSubject();
        fireActionsChanged();
    }

    public void loadFromSubject() {
        FocalAnalysisMasterFile faf = (FocalAnalysisMasterFile)getSubject();
        // The JList is given a copy, so it does not hold the subject's list itself.
        listLI.setListData(faf == null ? new Vector() : new Vector(entries()));
        loadTable(null);
    }
}
