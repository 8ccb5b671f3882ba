package mq.psy.jwatch.ui;

import com.sun.java.swing.plaf.mac.MacLookAndFeel;
import com.sun.java.swing.plaf.motif.MotifLookAndFeel;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicLookAndFeel;
import javax.swing.plaf.metal.MetalLookAndFeel;

import mq.psy.jwatch.util.AppResource;

/**
 * TabletFrame is an abstract base frame holding a tabbed pane of tablet panels
 * and a button panel shared by all of them.
 * 
 * Subclasses supply the title prefix and the class names of the tab pages.
 */
public abstract class TabletFrame extends JFrame
{
    /**
     * Holds the tablet root of the last panel passed to setActive, not the panel itself.
     */
    protected TabletPanel activePanel;
    protected static TabletFrame current; // current frame instance.
    public static Font TAB_PAGE_FONT = new Font("Dialog",Font.PLAIN,12); // The fonts for tab names    
    protected ButtonPanel buttonPN;
    protected TabbedTabletPane tabTP;

    // global settings
    private Properties applicationSettings;
    private Properties tooltipsSettings;

    public TabletFrame(URL settingPath, URL tooltipsPath)
    {
        // Set before settings load, so getCurrent() finds this frame while construction is still
        // running.
        setCurrent(this);
        loadSettings(settingPath);
        loadToolTips(tooltipsPath);  
    }    
    
    public static TabletFrame getCurrent()
    {
        return current;
    }    

    public static void setCurrent(TabletFrame f)
    {
        current = f;
    }
    
    /*
     * Returns the frame icon
     */
    public ImageIcon getIcon() { 
        // Looked up by the concrete subclass name, so each frame type can carry its own icon.
        return AppResource.iconFor(this, this.getClass().getName()); 
    }
    
    /**
     * Centers the frame on the screen.
     */
    public void positionScreenCenter()
    {
        //get dimensions of the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        //get the screen size of the window
        Dimension frameSize = this.getSize();

        // Clamping keeps both offsets below non-negative. For example, 600 x 400 on a 1024 x 768
        // screen lands at (212, 184).
        if( frameSize.height > screenSize.height ) {
           frameSize.height = screenSize.height;
        }
        if( frameSize.width > screenSize.width ) {
           frameSize.width = screenSize.width;
        }

        //locate the window in the center of the screen
        this.setLocation((screenSize.width - frameSize.width)/2,
                          (screenSize.height - frameSize.height)/2);
    }
    /**
     * Set all the activable buttons on the button panel.
     * If the title is null or empty, only the title prefix is shown.
     * @param p the active panel.
     * @param title the title for this tab page.
     * @param actions the activable buttons on the button panel.
     */
    public void setActive(TabletPanel p, String title, List actions)
    {
        activePanel = p.getTabletRoot();
        
        String newTitle = null;
        
        // With the FrameJWatch prefix, title Edit gives "JWatcher - Edit". A null or empty title
        // gives just the prefix.
        if ((title == null) || title.length() == 0)
            newTitle = getTitlePrefix();
        else
            newTitle = getTitlePrefix() + " - " + title;

        setTitle(newTitle);

        buttonPN.getTabletButtonPanel().addReplaceButtons(actions);
        // Laid out again so the replaced buttons show at once.
        this.getContentPane().doLayout();
        this.tabTP.doLayout();
        this.buttonPN.doLayout();
    }

    /**
     * Displays the frame on the screen 
     * 
     */
    public void display()
    { 
        // Display a splash screen
        PanelSplashScreen splashPN = new PanelSplashScreen();
        // The order below matters. The look and feel is set before any component is built so they
        // pick it up. buttonPN must exist before setupTabbedPanel, whose override adds to it.
        // setupLayout needs both tabTP and buttonPN.
        splashPN.showSplashWindow(); 

        // The look-and-feel of the application
        setupLNF();
        
        // buttonPN is common for all kinds of application, so set it up here        
        setupButtonPanel();
         
        // tabTP, setup the visual component.
        setupTabbedPanel();
        
        // all the common components are already created, setup the layout here.
        setupLayout();

        // Set the frame title's icon (ImageIcon)
        setIconImage(getIcon().getImage());

        // Pages can only be added once tabTP exists.
        createAddPages();
        
        // Behavior for closing/exiting
        setupCloseExit();

        // Change-active events stay ignored until the panels are set up. activatePages then
        // enables them and selects the default tab.
        setupPanels();

        activatePages();

        splashPN.closeSplashWindow(); 

        // Uses the size set by the subclass constructor.
        positionScreenCenter();

        // Sets the UI visible
        setVisible(true);              
    }

    public ButtonPanel getButton()
    {
        return buttonPN;
    }
    
    protected void activatePages()
    {
        // Let the change active tabbed panel event be enabled, which allow call refresh
        List innerTabbedComponents = tabTP.getTabbedChildren();
        Iterator i = innerTabbedComponents.iterator();
        
        while(i.hasNext())
        {
            TabbedTabletPane p = (TabbedTabletPane) i.next();
            p.setIgnoreChangeActive(false);
        }
        
        // Inner panes are enabled first, then the outer one, before the default tab is activated.
        tabTP.setIgnoreChangeActive(false);
        
        tabTP.activateDefaultTab();
    }    

    
    protected void createAddPages()
    {
        List names = tabPageClassNames();
        
        // A null list adds no tabs.
        if (names == null) return;
        
        Iterator i = tabPageClassNames().iterator();

        while( i.hasNext() ) {
           String name = (String)i.next();
           Class pageClass = null;
           TabletRootPanel page = null;
           
           try {
              // Each name must be a TabletRootPanel subclass with a public no-argument
              // constructor.
              pageClass = Class.forName(name);
           } catch( ClassNotFoundException e) {
              e.printStackTrace();
           }
           
           try {
              page = (TabletRootPanel)pageClass.newInstance();
           } catch( Exception e) {
              e.printStackTrace();
           }
                      
           ImageIcon icon = page.getIcon();

           if (icon == null) {
              tabTP.addTab(page.getLabel(), null, page, page.getLongLabel());
           }
           else {          
              tabTP.addTab(page.getLabel(), icon, page, page.getLongLabel());
           }           
        }
    }
    
    // iterate tabTP to setup all the current showing tabbed panel
    protected void setupPanels()
    {
        tabTP.setupPanels();
    }

    // returns the settings loaded at construction
    public Properties getSettings()
    {
        return this.applicationSettings;
    }

    public Properties getTooltips()
    {
        return this.tooltipsSettings;
    }

    protected abstract String getTitlePrefix();
    
    protected void loadSettings(URL settingPath)
    {        
        // Loads the settings
        InputStream in = null;        
        // If the URL cannot be read, an empty Properties is kept, so later lookups return null.
        applicationSettings = new Properties();
        try {
            in = settingPath.openStream();            
            applicationSettings.load( in );
        } 
        catch ( FileNotFoundException ex ) {
             ex.printStackTrace();
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
        finally {
           try {
              // Closed in finally, so the stream is released whether or not loading succeeds.
              if( in != null ) in.close();            
           } catch (IOException e) {
               e.printStackTrace();
           }
        }
    }

    protected void loadToolTips(URL tooltipsPath)
    {        
        // Loads the tooltips
        InputStream in = null;        
        tooltipsSettings = new Properties();
        try {
            in = tooltipsPath.openStream();            
            tooltipsSettings.load( in );
        } 
        catch ( FileNotFoundException ex ) {
             ex.printStackTrace(); 
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
        finally {
           try {
              if( in != null ) in.close();            
           } catch (IOException e) {
               e.printStackTrace();
           }
        }
    }    
    
    protected void setupButtonPanel()
    {
        // Installs the button panel
        buttonPN  = new ButtonPanel();
    }

    protected void setupCloseExit()
    {
        // Cleans up everything and exits the application when
        // the window has been closed
        
        setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        
        // The default close operation does nothing, so closing the window goes through doClose and
        // canClose can keep it open.
        addWindowListener
        (
              new WindowAdapter()
              {
                  public void windowOpened(WindowEvent e)
                  {
                  }                
                  
                  public void windowActivated(WindowEvent e)
                  {
                  }
                  
                  public void windowDeactivated(WindowEvent e)
                  {
                  }
                  
                  
                  public void windowClosing(WindowEvent e)
                  {
                      doClose();
                  }
              }
        );
        
        // Command-Q on Mac, Ctrl-Q elsewhere
        int modifier = AppResource.isRunningOnMac()?InputEvent.META_MASK:InputEvent.CTRL_MASK;
        
        // This uses the same keystroke and component as the binding in setupTabbedPanel. Because
        // it is registered later, it replaces that binding, so the quit key goes through doClose.
        tabTP.registerKeyboardAction(
                             new java.awt.event.ActionListener() {
                                 public void actionPerformed(java.awt.event.ActionEvent e) {
                                     doClose();
                                 }
                             },
                             KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, modifier ),
                             JComponent.WHEN_IN_FOCUSED_WINDOW);

    }

    /**
     * Can be overwritten to return false if closing should be canceled.
     * 
     * @return true if it's ok to close the frame
     */
    protected boolean canClose()
    {
        return true;
    }

    final void doClose()
    {
        // Disposes and exits only when canClose allows it. Otherwise the frame stays open.
        if (canClose())
        {
            dispose();
            // Ends the whole JVM, not just this frame.
            System.exit(0);
        }
    }    

    protected void setupLayout()
    {
        GridBagLayout gridBagLayout1 = new GridBagLayout();

      // Row 0 holds tabTP and takes all extra space (weights 1.0). Row 1 holds buttonPN at its
      // preferred height.
      getContentPane().setLayout(gridBagLayout1);
      
      // Installs the tabbed pane
      getContentPane().add(tabTP,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
              GridBagConstraints.NORTHWEST,
              GridBagConstraints.BOTH,
              new Insets(0, 0, 0, 0), 0, 0));

      // Installs the button panel
      getContentPane().add(buttonPN,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
              GridBagConstraints.SOUTH,
              GridBagConstraints.BOTH,
              new Insets(2, 0, 2, 3), 0, 0));
    }    

    protected void setupLNF()
    {         
        // The look-and-feel of the application
        BasicLookAndFeel newLNF = null;
        
        // Set the look and feel
        Properties settingLNF = getSettings();        
        LookAndFeel lookAndFeel = null;        
        // Compared case-sensitively. A missing or unrecognised value falls back to Metal.
        if(settingLNF.getProperty("LNF", "").equals("windows"))   {
    	  lookAndFeel = new WindowsLookAndFeel();
        }
        else if(settingLNF.getProperty("LNF", "").equals("motif"))  {
    	  lookAndFeel = new MotifLookAndFeel();
        }
        else if(settingLNF.getProperty("LNF", "").equals("metal"))  {
    	  lookAndFeel = new MetalLookAndFeel();
        }
        else if(settingLNF.getProperty("LNF", "").equals("mac"))   {
    	  lookAndFeel = new MacLookAndFeel();
        }
        else {
    	  System.out.println("Look and Feel is not supported. Using Metal.");
    	  lookAndFeel = new MetalLookAndFeel();
        }
        
        System.out.println("Look and Feel = " + lookAndFeel);
        
        try {
           // If this fails, the current look and feel stays in place.
           UIManager.setLookAndFeel( lookAndFeel );
        } catch( Exception e ) {
           e.printStackTrace();
        }      
    }

    protected void setupTabbedPanel()
    {   
        tabTP = new TabbedTabletPane();
        
        tabTP.setFont(TAB_PAGE_FONT);  
        
        // Command-Q on Mac, Ctrl-Q elsewhere
        int modifier = AppResource.isRunningOnMac()?InputEvent.META_MASK:InputEvent.CTRL_MASK;
        
        // Hides the frame. setupCloseExit later binds the same keystroke on tabTP.
        tabTP.registerKeyboardAction(
                             new ActionListener() {
                                 public void actionPerformed(ActionEvent e) {
                                     setVisible(false);
                                 }
                             },
                             KeyStroke.getKeyStroke(KeyEvent.VK_Q, modifier ),
                             JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
    
    protected abstract List tabPageClassNames();
    
    /**
     * 
     * @return the tablet panel, the current active tab 
     */
    protected TabletPanel getActiveTabletPanel()
    {
        return activePanel;
    }
}
