package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.BorderLayout;
import java.util.Properties;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletFrame;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

/**
 * Root panel for data capture. It holds the tab pane, and its subject is always a FocalDataFile.
 */
public class PanelFocalDataFile extends JWatchTabletRootPanel {
    BorderLayout borderLayout1 = new BorderLayout();
    TabbedPaneDataCapture focalDataFilePN = new TabbedPaneDataCapture();
    Properties tooltips = getTabletFrame().getTooltips();

    public PanelFocalDataFile() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getLongLabel() { return tooltips.getProperty( "PanelFocalDataFile" ); }

    public String getHelpLabel() { return "DataCapture"; }


    // Component initialization
    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        this.add(focalDataFilePN, BorderLayout.CENTER);
        focalDataFilePN.setFont(TabletFrame.TAB_PAGE_FONT);
        setFocusable(false);
    }

    public Object getNewSubject() {
        return new FocalDataFile();
    }

	public boolean canClose() {
	    FocalDataFile subject = (FocalDataFile)getSubject();
	    // Closing is allowed when there is no subject or no logging is in progress.
	    boolean okToClose = subject==null || !subject.getLog().isLoggingInProgress();
		return okToClose;
	}
    
    /**
     * The master file's last-modified time as of the last load, here or by the Data File panel's
     * Next. It starts at 0, and File.lastModified returns 0 for a missing file, so a missing file
     * never triggers a reload.
     */
    long _lastModifiedFmf;
    protected void validateFocalMasterFile() {
        FocalDataFile subject = (FocalDataFile)getSubject();
        FocalMasterFile fmf = subject.getFocalMasterFile();
        if ( fmf.getFileHandle().lastModified() <=_lastModifiedFmf) 
            return;
        
        // Recorded before loading, so a failed load is not retried until the file changes again.
        _lastModifiedFmf = fmf.getFileHandle().lastModified(); 
        FocalMasterFile newFmf = new FocalMasterFile();
        LoadSaveOption option = new LoadSaveOption(newFmf, fmf.getFormat(), fmf.getFileHandle());
        
        try {
	        LoadSaveBroker.load(option);
	    } catch (LoadSaveException e) {
	      //if such a file should exist, displaying an error might help...
	        showLoadSaveException(e, "Loading Focal Master File");
	        // The master file already loaded stays.
	        return;
	    }
        
        ((FocalDataFile)getSubject()).setFocalMasterFile(newFmf);
        fireSubjectReset(getClass());
    	
    }
}
