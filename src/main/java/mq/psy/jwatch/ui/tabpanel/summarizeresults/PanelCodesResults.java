/*
 * Shows two mutually exclusive check boxes that choose whether behaviors and modifiers are
 * reported as key codes or as full names. Key codes is selected by default. The boxes are public
 * so other code can read the choice.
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

public class PanelCodesResults extends TabletPanelImpl implements TabletPanel{
    private JLabel reportCodesLabel1 = new JLabel();
    public JCheckBox keyCodesBox = new JCheckBox();
    private JLabel reportCodesLabel2 = new JLabel();
    public JCheckBox fullNamesBox = new JCheckBox();    
    private GridBagLayout gridBagLayout = new GridBagLayout();
    /**
     * Taken from the tablet frame during field initialisation, so it is available when the
     * constructor calls setToolTips.
     */
    private Properties tooltips = this.getTabletFrame().getTooltips();

    public PanelCodesResults() {
        try  {
            // Any exception from jbInit is printed and swallowed, which also skips setToolTips and
            // leaves the panel partly built.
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
        // Delegates to the root panel, so this panel shares the root's label.
        return ((JWatchTabletRootPanel)this.getTabletRoot()).getLabel();
    }
    
    protected void setToolTips(){
        this.keyCodesBox.setToolTipText(tooltips.getProperty("PanelSummarizeResults.KeyCodes"));
        this.fullNamesBox.setToolTipText(tooltips.getProperty("PanelSummarizeResults.FullName"));
    }
    
    /**
     * @throws java.lang.Exception
     */
    protected void jbInit() throws Exception {
	this.reportCodesLabel1.setText("Report behaviors/modifiers as key codes");
        this.reportCodesLabel2.setText("as full names");
        // In the group, selecting one box clears the other, and the selected box cannot be cleared
        // by clicking it again.
        ButtonGroup group = new ButtonGroup();
        group.add(this.keyCodesBox);
        group.add(this.fullNamesBox);
        
        // Key codes starts selected, so exactly one reporting mode is always chosen.
        this.keyCodesBox.setSelected(true);
        // This installs a fresh GridBagLayout rather than the gridBagLayout field.
        this.setLayout(new java.awt.GridBagLayout());
        // Boxes go in column 0 and their captions in column 1, one row per option, with no
        // horizontal weight, so the grid keeps its preferred width.
        this.add(keyCodesBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
        this.add(reportCodesLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2),  0, 0));
        this.add(fullNamesBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
        this.add(reportCodesLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2),  0, 0));
        
    }
}
