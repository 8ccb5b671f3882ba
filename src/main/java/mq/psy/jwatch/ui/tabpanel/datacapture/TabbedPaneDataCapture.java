/*
 * Builds the data capture wizard as three bottom-placed tabs: Data File, Questions & Answers, then
 * Capture Data. It starts on Data File. enableSelectedTab first has the parent panel reload the
 * focal master file if it has changed on disk, then enables only the selected tab, so the others
 * cannot be clicked.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import javax.swing.SwingConstants;

import mq.psy.jwatch.ui.TabbedTabletPane;

public class TabbedPaneDataCapture extends TabbedTabletPane {
    PanelDataCapture captureDataPN = new PanelDataCapture();
    PanelFocalDataCapturePath dataFilePN = new PanelFocalDataCapturePath();
    PanelFocalQuestionAnswers questionsAnswersPN = new PanelFocalQuestionAnswers();

    public TabbedPaneDataCapture() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setTabPlacement(SwingConstants.BOTTOM);
        this.addTab("Data File", null, dataFilePN,
        	getTooltips().getProperty("TabbedPaneDataCapture.dataFilePN") );
        this.addTab("Questions & Answers", null, questionsAnswersPN,
            getTooltips().getProperty("TabbedPaneDataCapture.questionsAnswersPN") );        
        this.addTab("Capture Data", null, captureDataPN,
        	getTooltips().getProperty("TabbedPaneDataCapture.captureDataPN"));
        setSelectedIndex(0);
    }

    /**
     * The cast requires the parent to be a PanelFocalDataFile, which adds this pane in its own
     * jbInit. The master file check runs before the tabs are re-enabled.
     */
    public void enableSelectedTab() {
    	((PanelFocalDataFile)getParent()).validateFocalMasterFile();
        int selectedIndex = getSelectedIndex();
        // Enables exactly one tab. For example, with index 1 selected, tabs 0 and 2 are disabled.
        for ( int i=0; i<getTabCount(); i++ )
            if ( i == selectedIndex )
                this.setEnabledAt(i, true);
            else
                this.setEnabledAt(i, false);
    }

}
