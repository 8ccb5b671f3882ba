/*
 * Sets up the main JWatcher window on top of the TabletFrame base: it sizes the frame from the
 * loaded settings, adds Help and About buttons to the shared button panel, and picks which tab
 * pages to create from boolean settings. Help opens the browser on the page named in the settings
 * for the active panel's help label. Closing is allowed only if every JWatcher tab panel agrees.
 */
package mq.psy.jwatch.ui;

import com.Ostermiller.util.Browser;

import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;

/**
 * 
 * Application frame JWatcher
 *
 */
public class FrameJWatch extends TabletFrame
{
    public static final String TITLE_PREFIX = "JWatcher";
    public static final String TITLE_ABOUT = "About JWatcher";

    /**
     * This initializer runs after the TabletFrame constructor has loaded the settings, so
     * getSettings already returns the loaded properties here.
     */
    private Properties settings = getSettings();
    private int height = 400;
    private int width = 600;

    public FrameJWatch(URL settingPath, URL tooltipsPath)
    {      
        super( settingPath, tooltipsPath);

        String heightStr = settings.getProperty("FrameHeight");
        String widthStr = settings.getProperty("FrameWidth");

        // Both FrameHeight and FrameWidth are expected in the settings; the 600 by 400 default is
        // replaced only when both values are non-empty.
        if (heightStr.length() > 0 && widthStr.length() > 0) {
            height = Integer.parseInt(heightStr);
            width = Integer.parseInt(widthStr);
        }
        
        this.setSize(width, height);

        // Initialize the Ostermiller browser launcher
        Browser.init();
    }

    /**
     * TabletFrame.setActive builds window titles from this prefix, for example "JWatcher - "
     * followed by the page title.
     */
    public String getTitlePrefix()
    {
        return TITLE_PREFIX;
    }
    
    protected void setupTabbedPanel()
    {
        // The superclass creates tabTP and its quit shortcut; the Help and About buttons are added
        // only after that.
        super.setupTabbedPanel();

        Action help =  new Action(buttonPN)  {
            public void run() {
                doHelp();
            }            
            public String getLabel() {
                return "Help";
            }
            public String getLongLabel() {
                // The tooltip text is read from the tooltips properties under the same key as the
                // label.
                return getTooltips().getProperty("Help");
            }
        };
      
        buttonPN.getDefaultButtonPanel().addDefault(help);

        Action about =  new Action(buttonPN) {
            public void run()
            {
                doAbout();
            }            
            public String getLabel() {
                return "About";
            }
            public String getLongLabel() {
                return getTooltips().getProperty("About");
            }
        };
                
        buttonPN.getDefaultButtonPanel().addDefault(about);
        buttonPN.getDefaultButtonPanel().addReplaceButtons(null);
    }
    
    protected void doAbout()
    {
        // The About window is given the same size as the main frame.
        FrameAbout aboutFrame = new FrameAbout(width, height);
        aboutFrame.setTitle(TITLE_ABOUT);
        aboutFrame.setIconImage(getIcon().getImage());
        aboutFrame.setupHomePage(getSettings(), getTooltips());
        aboutFrame.setVisible(true);
    }

    protected void doHelp()
    {        
        TabletPanel p = getActiveTabletPanel();
        if (p != null) {
           // The active panel's help label is used as a settings key whose value is a help page
           // path; that path is resolved through AppResource before the browser is opened. Nothing
           // happens when no panel is active.
           String pagePath = getSettings().getProperty(p.getHelpLabel());
           if (pagePath != null) {         
              pagePath = AppResource.helpFilePathFor(pagePath);
              AppResource.openBrowserOn(pagePath);
           }
           else {
               System.out.println("Unable to find help file property entry for " + p.getHelpLabel());
           }
        }
    }

    protected String activeHelpPath()
    {        
        TabletPanel p = getActiveTabletPanel();
        if (p != null) {
           // Same lookup as doHelp, but it returns the raw settings value without resolving it or
           // opening a browser.
           return getSettings().getProperty(p.getHelpLabel());
       }
       return null;
    }
    
    protected List tabPageClassNames()
    {
        ArrayList result = new ArrayList();

        String True = new String("true");

        // Each flag must be exactly "true", compared case-sensitively. The order of these checks
        // sets the tab order, because createAddPages adds the pages in list order, and each name
        // must be a loadable class that extends TabletRootPanel.
        if( settings.getProperty("PanelFocalDataFile").equals(True) ) {
            result.add("mq.psy.jwatch.ui.tabpanel.datacapture.PanelFocalDataFile");
        }
        if( settings.getProperty("PanelEditData").equals(True) ) {
            result.add("mq.psy.jwatch.ui.tabpanel.editdata.PanelEditData");
        }
        if( settings.getProperty("PanelAnalysis").equals(True) ) {
            result.add("mq.psy.jwatch.ui.tabpanel.analysis.PanelAnalysis");
        }
        if( settings.getProperty("PanelSummarizeResults").equals(True) ) {
            result.add("mq.psy.jwatch.ui.tabpanel.summarizeresults.PanelSummarizeResults");
        }
        if( settings.getProperty("PanelGlobalDefinitionFile").equals(True) ) {
            result.add("mq.psy.jwatch.ui.tabpanel.globaldefinition.PanelGlobalDefinitionFile");
        }        
        if( settings.getProperty("PanelFocalMasterFile").equals(True) ) {
            result.add("mq.psy.jwatch.ui.tabpanel.focalmaster.PanelFocalMasterFile");
        }
        if( settings.getProperty("PanelFocalAnalysisMasterFile").equals(True) ) {
            result.add("mq.psy.jwatch.ui.tabpanel.focalanalysismaster.PanelFocalAnalysisMasterFile");
        }
        if( settings.getProperty("PanelCombinationsMasterFile").equals(True) ) {
            result.add("mq.psy.jwatch.ui.tabpanel.combinationsmaster.PanelCombinationMasterFile");
        }
        if( settings.getProperty("PanelSequentialAnalysis").equals(True) ) {
            result.add("mq.psy.jwatch.ui.tabpanel.sequentialanalysis.PanelSequentialAnalysis");
        }
        return result;
    }
    
    protected boolean canClose()
    {
        boolean okToClose = true;
        int numComponents = tabTP.getComponentCount();
        
        // The loop stops at the first JWatcher root panel that refuses to close; other tab
        // components are skipped. TabletFrame.doClose exits only when this returns true.
        for (int i = 0; i < numComponents && okToClose; i++)
        {
            Component c = tabTP.getComponent(i);
            if (c instanceof JWatchTabletRootPanel)
            {
                JWatchTabletRootPanel p = (JWatchTabletRootPanel) c;
                okToClose = p.canClose();
            }
        }
        return okToClose;
    }
}
