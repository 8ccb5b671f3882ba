/*
 * Holds one JTable centered in a scroll pane and returns it, so callers set its model and tooltips
 * themselves.
 */
package mq.psy.jwatch.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A table in a scroll pane.
 */
public class PanelScrollableTable extends JPanel
{
    private JTable codeDescriptionTA = new JTable();

    public PanelScrollableTable()
    {
        setLayout(new BorderLayout());
        // Inside a scroll pane the table shows its column header.
        add(new JScrollPane(codeDescriptionTA), BorderLayout.CENTER);
    }

    public JTable getCodeDescriptionTable()
    {
        return codeDescriptionTA;
    }
}
