/*
 * Shows two mutually exclusive check boxes that choose whether analysis results are laid out in
 * columns or in rows. Columns is selected by default. The boxes are public, so other code reads
 * the choice directly from them.
 */
package mq.psy.jwatch.ui.tabpanel.summarizeresults;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

public class PanelAnalysisResults extends TabletPanelImpl implements TabletPanel{
    private JLabel analysisResultsLabel1 = new JLabel();
    public JCheckBox inColumnsBox = new JCheckBox();
    private JLabel analysisResultsLabel2 = new JLabel();
    public JCheckBox inRowsBox = new JCheckBox();
    private GridBagLayout gridBagLayout = new GridBagLayout();
    /**
     * Read from the tablet frame while the fields are initialised, before the constructor body
     * calls setToolTips.
     */
    private Properties tooltips = this.getTabletFrame().getTooltips();

    public PanelAnalysisResults() {
        try  {
            // If jbInit throws, the exception is only printed, setToolTips is skipped and the
            // panel may be left partly built.
            jbInit();
            setToolTips();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Return the user defined label associated to this Class
     * @return Returns a String containing the label of this Class
     */
    public String getLabel(){
        // Returns the root panel's label rather than a label of its own.
        return ((JWatchTabletRootPanel)this.getTabletRoot()).getLabel();
    }
    
    protected void setToolTips(){
        this.inColumnsBox.setToolTipText(tooltips.getProperty("PanelSummarizeResults.AnalysisInColumns"));
        this.inRowsBox.setToolTipText(tooltips.getProperty("PanelSummarizeResults.AnalysisInRows"));
    }

    protected void jbInit() throws Exception {
        // The trailing spaces widen the first label.
        this.analysisResultsLabel1.setText("Analysis results in columns       ");
        this.analysisResultsLabel2.setText("in rows");
        // Grouping makes the check boxes behave like radio buttons: selecting one clears the
        // other, and clicking the selected one leaves it selected.
        ButtonGroup group1 = new ButtonGroup();
        group1.add(this.inColumnsBox);
        group1.add(this.inRowsBox);
        
        // Preselecting columns means exactly one box is selected from the start.
        this.inColumnsBox.setSelected(true);
        this.setLayout(gridBagLayout);
        // Each box sits in column 0 with its caption in column 1 of the same row, so the two
        // choices stack vertically.
        this.add(inColumnsBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
        this.add(analysisResultsLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2),  0, 0));
        this.add(inRowsBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
        this.add(analysisResultsLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2),  0, 0));
    }
}
