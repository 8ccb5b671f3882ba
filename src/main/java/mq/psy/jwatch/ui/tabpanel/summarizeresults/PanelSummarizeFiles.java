/*
 * Provides the input rows for summarizing results: a result files folder with a browse button, a
 * summary file name, and a summary file folder with its own browse button. This class attaches no
 * listeners. The text fields and both buttons are public so that owning code can wire the buttons
 * and read the entered paths. Construction builds the layout and then sets tooltips, and a failure
 * in either is only printed.
 */
package mq.psy.jwatch.ui.tabpanel.summarizeresults;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;

public class PanelSummarizeFiles extends TabletPanelImpl implements TabletPanel{
    /**
     * The folder holding the result files to summarize; filled by typing or by code reacting to
     * cdresFolderPB.
     */
    public JTextField cdresFolderEF = new JTextField();
    private JLabel cdresFolderST = new JLabel();
    /**
     * The folder icon comes from the application's resources for this class; no action is attached
     * here.
     */
    public JButton cdresFolderPB = new JButton(AppResource.smallIconFor(this,"folder"));
    
    /**
     * Holds only a file name; the folder it goes in is entered separately in summaryFolderEF.
     */
    public JTextField summaryFileEF = new JTextField();
    private JLabel summaryFileST = new JLabel();
   
    private GridBagLayout gridBagLayout = new GridBagLayout();
    
    public JTextField summaryFolderEF = new JTextField();
    public JButton summaryFolderPB = new JButton(AppResource.smallIconFor(this,"folder"));
    private JLabel summaryFolderST = new JLabel(); 
    /**
     * Looked up on the tablet frame during field initialisation, before the constructor body runs.
     */
    private Properties tooltips = this.getTabletFrame().getTooltips();
    
    public PanelSummarizeFiles() {
        try {
            // An exception here is printed and swallowed, leaving tooltips unset and possibly some
            // rows missing.
            jbInit();
            setToolTips();
        } catch(Exception ex)  {
            ex.printStackTrace();
        }
    }
    
    /**
     * Return the user defined label associated to this Class
     * @return Returns a String containing the label of this Class
     */
    public String getLabel(){
        // Returns the label of the root panel this panel belongs to.
        return ((JWatchTabletRootPanel)this.getTabletRoot()).getLabel();
    }
    
    protected void setToolTips(){
        cdresFolderEF.setToolTipText(tooltips.getProperty("PanelSummarizeResults.CdResFolder"));
        cdresFolderPB.setToolTipText(tooltips.getProperty("PanelSummarizeResults.CdResFolderIcon"));
        summaryFileEF.setToolTipText(tooltips.getProperty("PanelSummarizeResults.SummaryFile"));
        summaryFolderEF.setToolTipText(tooltips.getProperty("PanelSummarizeResults.SummaryFolder"));
        summaryFolderPB.setToolTipText(tooltips.getProperty("PanelSummarizeResults.SummaryFolderIcon"));
    }

    /**
     * @throws Exception
     */
    void jbInit() throws Exception
    {
        this.cdresFolderST.setText("Result Files Folder:");
        this.summaryFileST.setText("Summary File Name:");
        this.summaryFolderST.setText("Summary File Folder:");
        // Explicitly starts all three fields empty.
        this.cdresFolderEF.setText("");
        this.summaryFileEF.setText("");
        this.summaryFolderEF.setText("");
        this.setLayout(gridBagLayout);
        // Labels sit in column 0, the text fields span columns 1–2 with weightx 1.0 to take spare
        // width, and the browse buttons sit in column 3.
        this.add(cdresFolderST, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2),  0,  0));
        this.add(cdresFolderEF, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
        // The negative internal padding makes the button 30 pixels narrower and 6 shorter than its
        // preferred size, while the text fields get 4 extra pixels of height.
        this.add(cdresFolderPB, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));

        this.add(summaryFileST, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2),  0,  0));
        // This row has no browse button, so column 3 stays empty here.
        this.add(summaryFileEF, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
        
        this.add(summaryFolderST, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2),  0,  0));
        this.add(summaryFolderEF, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
        // The second browse button uses the same shrinking padding as the first, so both buttons
        // match in size.
        this.add(summaryFolderPB, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));
    }
}
