/*
 * Provides the tablet tab panel that creates, opens, validates and saves a focal analysis master
 * file built on an existing focal master file, and shows its summary. createDefaultActions wires
 * New and Open through canClose, Save and Save As through canSave and validateFaf, and Summary
 * through hasFMF. Before a save, validateFaf runs nine checks on the out-of-sight code, the
 * subtracted and ignored codes, and the conditional states and events. It joins the static HTML
 * fragments into one warning, and if the user picks Save it applies the matching fix methods.
 * Conditional states and events are strings of key tokens separated by "|", and they are checked
 * against keys built from the focal master's code maps.
 */
package mq.psy.jwatch.ui.tabpanel.focalanalysismaster;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.analysis.BehaviorAnalysisDetail;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletFrame;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.action.NewAction;
import mq.psy.jwatch.ui.action.OpenAction;
import mq.psy.jwatch.ui.action.SaveAction;
import mq.psy.jwatch.ui.action.SaveAsAction;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.FileFormatFilter;

/**
 * The panel's subject, whether from getNewSubject or setSubject, is cast to
 * FocalAnalysisMasterFile wherever it is read, so every helper assumes that type.
 */
public class PanelFocalAnalysisMasterFile extends JWatchTabletRootPanel 
{

    /**
     * HTML fragments for the validation dialog. PRE_MESSAGE opens the document and a bullet list,
     * each numbered message is one list item, and POST_MESSAGE closes the list and the document.
     * They start empty and are filled by the static block below.
     */
    public static String PRE_MESSAGE = "";
    public static String OOS_ME_MESSAGE1 = "";
    public static String OOS_MODIFIED_MESSAGE2 = "";
    public static String OOS_IN_COND_STATE_MESSAGE3 = "";
    public static String OOS_IN_COND_EVENT_MESSAGE4 = "";
    public static String OOS_SUBTRACTED_OR_IGNORED_MESSAGE5 = "";
    public static String SUBTRACTED_OR_IGNORED_IN_COND_STATE_MESSAGE6 = "";
    public static String SUBTRACTED_OR_IGNORED_IN_COND_EVENT_MESSAGE7 = "";
    public static String CODES_IN_COND_STATE_NOT_ME_MESSAGE8 = "";
    public static String CODES_IN_COND_EVENT_NOT_ME_MESSAGE9 = "";
    public static String POST_MESSAGE = "";
    
    /**
     * Runs once when the class loads, before any panel can call validateFaf, so the fragments are
     * ready when the first dialog is built.
     */
    static
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<HTML><HEAD/><BODY>");
        buf.append("<P>There are one or more problems that must be corrected with the focal ");
        buf.append("analysis file that you are attempting to save:");
        buf.append("<UL>");
        // Leaves the UL element open; POST_MESSAGE closes it after validateFaf has appended the
        // items for the failed checks.
        PRE_MESSAGE = buf.toString();
        
        buf = new StringBuffer();
        buf.append("<LI>Key code representing out-of-sight must be mutually exclusive with ");
        buf.append("all other behaviors. The States table will be modified accordingly when ");
        buf.append("this focal analysis master file is saved.");
        OOS_ME_MESSAGE1 = buf.toString();

        buf = new StringBuffer();
        buf.append("<LI>Key code representing out-of-sight cannot be a modified behavior. ");
        buf.append("This key code will be de-selected from the Modifiers tab when this ");
        buf.append("focal analysis master file is saved.");
        OOS_MODIFIED_MESSAGE2 = buf.toString();
        
        buf = new StringBuffer();
        buf.append("<LI>Key code representing out-of-sight cannot be a part of a conditional ");
        buf.append("state. All conditional states containing this key code will be removed from ");
        buf.append("the Conditional States tab when this focal analysis master file is saved.");
        OOS_IN_COND_STATE_MESSAGE3 = buf.toString();

        buf = new StringBuffer();
        buf.append("<LI>Key code representing out-of-sight cannot be a part of a conditional ");
        buf.append("event.  All conditional events containing this key code will be removed from ");
        buf.append("the Conditional Events tab when this focal analysis master is saved.");
        OOS_IN_COND_EVENT_MESSAGE4 = buf.toString();
        
        buf = new StringBuffer();
        buf.append("<LI>Key code representing out-of-sight cannot be ignored or subtracted. ");
        buf.append("This key code will be de-selected from the Exclusions tab when this ");
        buf.append("focal analysis master file is saved.");
        OOS_SUBTRACTED_OR_IGNORED_MESSAGE5 = buf.toString();

        buf = new StringBuffer();
        buf.append("<LI>Key codes used in conditional states cannot be ignored or subtracted. ");
        buf.append("All conditional states containing subtracted or ignored codes will be ");
        buf.append("removed from the Conditional States tab when this focal analysis master ");
        buf.append("is saved.");
        SUBTRACTED_OR_IGNORED_IN_COND_STATE_MESSAGE6 = buf.toString();
        
        buf = new StringBuffer();
        buf.append("<LI>Key codes representing states in a conditional event cannot be subtracted, and ");
        buf.append("no key code in a conditional event can be ignored. All conditional events ");
        buf.append("containing subtracted states or ignored key codes will be removed from the ");
        buf.append("Conditional Events tab when this focal analysis master file is saved.");
        SUBTRACTED_OR_IGNORED_IN_COND_EVENT_MESSAGE7 = buf.toString();

        buf = new StringBuffer();
        buf.append("<LI>Conditional states cannot contain behaviors that are mutually-exclusive, ");
        buf.append("nor behaviors that are not defined in the focal master file, nor modifiers ");
        buf.append("following unmodified behaviors.  Invalid conditional states will be removed ");
        buf.append("when this focal analysis master file is saved.");
        CODES_IN_COND_STATE_NOT_ME_MESSAGE8 = buf.toString();
        
        buf = new StringBuffer();
        buf.append("<LI>The first key code in a conditional event must contain a behavior ");
        buf.append("selected to be an event in the Events Analysis tab and cannot contain modifiers ");
        buf.append("following unmodified behaviors. Subsequent key codes representing states cannot ");
        buf.append("contain behaviors that are mutually-exclusive, nor behaviors that are not defined ");
        buf.append("in the focal master file, nor modifiers following unmodified behaviors, nor ");
        buf.append("behaviors selected to be an event in the Event Analysis tab. Invalid ");
        buf.append("conditional events will be removed when this focal analysis master file ");
        buf.append("is saved.");
        
        // The number at the end of each constant name is the number validateFaf records in
        // listToFix for that check, and the same number selects the fix.
        CODES_IN_COND_EVENT_NOT_ME_MESSAGE9 = buf.toString();

        
        
        buf = new StringBuffer();
        buf.append("</UL>");
        buf.append("<P>If you select SAVE, the proposed changes will be made and file saved. ");
        buf.append("If you select CANCEL, the file will not be saved and no changes will be made.");

        buf.append("</BODY></HTML>");
        // Also closes the body and HTML opened in PRE_MESSAGE. The SAVE and CANCEL wording matches
        // the two option labels that validateFaf passes to the dialog.
        POST_MESSAGE = buf.toString();
    }

    /**
     * The label of the component used to display tooltips.
     *
     * @return String label to be displayed
     */
    public String getLongLabel()
    {
        // Returns null if the key is missing, because Properties.getProperty returns null for
        // unknown keys.
        return tooltips.getProperty("PanelFocalAnalysisMasterFile");
    }
    
    /**
     * A fixed help key, unlike getLongLabel, which reads the tooltips properties.
     */
    public String getHelpLabel()
    {
        return "FocalAnalysisMaster";
    }
    
    /**
     * Construct the panel
     */
    public PanelFocalAnalysisMasterFile()
    {
        // Any exception from jbInit is printed and not rethrown, so construction still completes.
        try {
            jbInit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Each action is an anonymous subclass whose hooks call back into this panel, and each is
     * added to actions in the order shown.
     */
    public void createDefaultActions()
    {
        super.createDefaultActions();
        
        Action action;
        
        // New first asks canClose, which may prompt to save or discard the current subject. Only
        // then does it ask for a focal master file.
        action = new NewAction(this)
        {
            public boolean preNew()
            {
                return canClose();
            }
            
            public void doNew()
            {
                doNewFocalAnalysisMaster();
            }
            
            public String getLongLabel()
            {
                return tooltips.getProperty("PanelFocalAnalysisMasterFile.NewAction");
            }
            
        };
        actions.add(action);
        
        action = new OpenAction(this)
        {
            public boolean preOpen()
            {
                return canClose();
            }
            
            // After a file is loaded, its behaviors are compared with those of its focal master
            // file, and the answer from validateFocalAnalysisMaster is returned from postOpen.
            public boolean postOpen(JWatchFile file)
            {
                return validateFocalAnalysisMaster((FocalAnalysisMasterFile)file);
            }
            
            public String getLongLabel()
            {
                return tooltips.getProperty("PanelFocalAnalysisMasterFile.OpenAction");
            }
            
        };
        actions.add(action);
        
        // Save is enabled only when canSave holds. Its preSave runs validateFaf, which may show
        // the warning dialog and rewrite the subject before it is written.
        action = new SaveAction(this)
        {
            public boolean canExecute()
            {
                return canSave();
            }
            
            public boolean preSave()
            {
                return validateFaf();
            }
                
            public String getLongLabel()
            {
                return tooltips.getProperty("PanelFocalAnalysisMasterFile.SaveAction");
            }
            
        };
        actions.add(action);
        
        action = new SaveAsAction(this)
        {
            public boolean canExecute()
            {
                return canSave();
            }
            
            public boolean preSave()
            {
                return validateFaf();
            }
                
            public String getLongLabel()
            {
                return tooltips.getProperty("PanelFocalAnalysisMasterFile.SaveAsAction");
            }
            
        };
        actions.add(action);
                
        // Summary needs only an existing focal master file; unlike Save, it does not require
        // unsaved changes.
        action = new Action(this)
        {
            public boolean canExecute()
            {
                return hasFMF();
            }
            
            public void run()
            {
                doSummary();
            }
            
            public String getLabel()
            {
                return "Summary";
            }
            
            public String getLongLabel()
            {
                return tooltips.getProperty("PanelFocalAnalysisMasterFile.SummaryAction");
            }
            
        };
        actions.add(action);
    }
    
    /**
     * Returns false when no subject is set; otherwise it reports whether the subject's focal
     * master file exists.
     */
    private boolean hasFMF()
    {
        boolean result;
        
        result = false;
        
        if(getSubject() != null)
        {
            FocalAnalysisMasterFile subject;
        
            subject = (FocalAnalysisMasterFile)getSubject();
            
            result = subject.getFocalMasterFile().exists();
        }
        
        return result;
    }
    
    /**
     * Both conditions must hold: a subject with no existing focal master, or one with no unsaved
     * changes, cannot be saved. doNewFocalAnalysisMaster marks new subjects dirty, so Save is
     * available right away.
     */
    private boolean canSave()
    {
        boolean result;
        
        result = false;
        
        if(getSubject() != null)
        {
            FocalAnalysisMasterFile subject;
        
            subject = (FocalAnalysisMasterFile)getSubject();

            result = subject.getFocalMasterFile().exists() && subject.isDirty();
        }
        
        return result;
    }
    
    /**
     * Field initializers run before the constructor body, so tabbedPane, tooltips and borderLayout1 are
     * set when jbInit uses them.
     */
    private TabbedPaneFocalAnalysisMasterFile tabbedPane = new TabbedPaneFocalAnalysisMasterFile();
    
    /**
     * Component initialization.
     */
    void jbInit() throws Exception 
    {               
        setLayout(borderLayout1);    
        setPreferredSize(new Dimension(1005,758));
        setMinimumSize(new Dimension(1005, 758));
        
        add(tabbedPane, BorderLayout.CENTER);
        
        tabbedPane.setFont(TabletFrame.TAB_PAGE_FONT);  
        
    }
    
    /**
     * Render a new focal analysis master file subject.
     * @return the new focal analysis master file subject.
     */
    public Object getNewSubject()
    {
        return new FocalAnalysisMasterFile();
    }

    /**
     * Handle Summary Action
     */
    public void doSummary()
    {
        // The subject is read without a null check, so this relies on hasFMF, which is false
        // without a subject, to keep the Summary action disabled.
        final FocalAnalysisMasterFile subject;
        final String text, title;
        
        subject = (FocalAnalysisMasterFile)getSubject();
        
        // Runs before the summary text is read, so the text reflects whatever this update writes
        // into the subject.
        fireUpdateSubject();
        
        text = subject.getSummaryText();
        
        title = new StringBuffer().append("Summary of ").append(subject.getCurrentBaseName()).toString();
        
        // The frame and text area are made on the first call and kept in fields. Later calls reuse
        // them and replace only the text and title, so each panel has one summary window.
        if(summaryFrame == null)
        {
            final JScrollPane scrollPN;
        
            summaryFrame = new JFrame();
            scrollPN = new JScrollPane();
        
            summaryText = new JTextArea();
            summaryText.setLineWrap(true);
            summaryText.setWrapStyleWord(true);
            summaryText.setEditable(false);
        
            scrollPN.setViewportView(summaryText);
            summaryFrame.setIconImage(getTabletFrame().getIcon().getImage());
            summaryFrame.getContentPane().add(scrollPN);
            summaryFrame.setSize(400,200);
        }
        
        summaryText.setText(text);
        summaryFrame.setTitle(title);
        summaryFrame.setVisible(true);
    }
    
    private JFrame summaryFrame;
    private JTextArea summaryText;
    /**
     * Evaluated while fields are initialized, so getTabletFrame is already called during
     * construction. The anonymous actions read this field whenever their labels are requested.
     */
    private Properties tooltips = getTabletFrame().getTooltips();
    private BorderLayout borderLayout1 = new BorderLayout();
    
    /**
     * Written by canClose and by the preSave of its inner SaveAction. It is a field rather than a
     * local because an anonymous class cannot assign to a local variable.
     */
    private boolean proceed;
    /**
     * Query the user to save any changes to the subject if
     * necessary and answer whether closing may proceed.
     * 
     */
    public boolean canClose()
    {
        // Starts true, so closing goes ahead without saving when there is no subject, when the
        // subject is clean, or when the user answers No.
        proceed = true;
        
        if(getSubject() != null)
        {
            FocalAnalysisMasterFile faf;
        
            //  May need to query the user to save the current
            //  subject
    
            faf = (FocalAnalysisMasterFile)getSubject();
        
            if(faf.isDirty())
            {
                String saveFile;
                String saveMessage;
                int retval;
            
                // An unsaved subject with no file yet gets no name, giving "Save changes to " plus
                // the type name plus "?". One that has a file gets a space and its base name
                // before the question mark.
                saveFile = !faf.exists() ? "" : new StringBuffer().append(" ").append(
                    faf.getCurrentBaseName()).toString();
                saveMessage = new StringBuffer().append("Save changes to ").append(
                    faf.getTypeName()).append(saveFile).append("?").toString();
            
                // Yes saves. No leaves proceed true, so the changes are discarded. Cancel, or
                // closing the dialog, stops the close.
                retval = JOptionPane.showConfirmDialog(
                    this, saveMessage, "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
         
                if (retval == JOptionPane.YES_OPTION)
                {
                    SaveAction saveIt;
                
                    // A one-off SaveAction whose preSave stores validateFaf's answer in proceed,
                    // so choosing Cancel in the validation dialog also cancels the close.
                    saveIt = new SaveAction(this)
                    {
                        public boolean preSave()
                        {
                            proceed = validateFaf();
                            return proceed;
                        }
                
                        public String getLongLabel()
                        {
                            return tooltips.getProperty("PanelFocalAnalysisMasterFile.SaveAction");
                        }
            
                    };
                    saveIt.run();
                }
                if (retval == JOptionPane.CANCEL_OPTION || retval == JOptionPane.CLOSED_OPTION)
                {
                    proceed = false;
                }
            }
        }
        return proceed;
    }
    
    /**
     * Starts a new focal analysis master by asking for an existing focal master file, loading it,
     * and making a dirty subject built on it. Cancelling the chooser, picking a missing file, or
     * getting a loaded file that does not report exists() leaves the current subject unchanged.
     */
    protected void doNewFocalAnalysisMaster()
    {
        final String selectionDir;
        final JFileChooser fc;
        FileFormatFilter filter;
        
        //  The supported format for the selected file must 
        //  be that of a focal master file.
        
        selectionDir = JWatchApp.getCurrent().getSelectionPath();    
        fc = new JFileChooser(selectionDir);
        fc.setDialogTitle("Select Focal Master File");
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        
        // Limits the chooser to the format registered for FocalMasterFile, so only focal master
        // files are offered.
        filter = new FileFormatFilter(LoadSaveBroker.getFormatFor(FocalMasterFile.class));
        
        fc.setFileFilter(filter);
        
        int returnVal = fc.showOpenDialog(this);
        
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
            final File fmfFile;
            FocalMasterFile fmf;
            
            fmfFile = fc.getSelectedFile();
            
            // The chosen path is stored even when the file turns out not to exist, so the next
            // chooser opens in the same folder.
            JWatchApp.getCurrent().setSelectionPath(fmfFile);
            
            if(!fmfFile.exists())
            {
                JOptionPane.showMessageDialog(
                    this, "Please select an existing Focal Master File.", 
                        "Creating New Focal Analysis Master",
                            JOptionPane.ERROR_MESSAGE);
            }
            else
            {    
                // Load errors are shown inside getFocalMasterFor, which still returns the object;
                // exists() then decides whether a subject is made.
                fmf = getFocalMasterFor(fmfFile);
                
                if(fmf.exists())
                {
                    final FocalAnalysisMasterFile faf;
                    
                    faf = new FocalAnalysisMasterFile(fmf);
                    setSubject(faf);
                    // Marked dirty so canSave passes and closing prompts to save, even though
                    // nothing has been edited yet.
                    faf.setDirty(true);
                }
            }
        }
    }
    
    /**
     * Confirm that behaviors have not changed in the
     * Focal Master File and return true if no problem
     * was detected.
     */    
    protected boolean validateFocalAnalysisMaster(final FocalAnalysisMasterFile faf)
    {
        boolean result;
        FocalMasterFile fmf;

        result = false;
        fmf = faf.getFocalMasterFile();
        // True means the behaviors stored in faf still match those of its focal master file, and
        // no question is asked.
        result = faf.matchesFocalMasterBehaviors();
        
        if(!result)
        {
            String message;
            String title;
            int retval;
            
            message = new StringBuffer().
                append("Behaviors in the related focal master file\n").
                append(fmf.getCurrentAbsolutePath()).
                append("\nhave changed. OK to update Focal Analysis Master?").toString();
                
            title = "Opening Focal Analysis Master File";
            
            retval = JOptionPane.showConfirmDialog(this, 
                message, title, JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
                
            // On OK, faf is updated from the focal master and marked dirty, so the update is saved
            // later. Any other answer returns false.
            if(retval == JOptionPane.OK_OPTION)
            {
                faf.updateBehaviorsFromFocalMaster();
                faf.setDirty(true);
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Answer a Focal Master File loaded from the given handle
     * @param fmfFile handle to a Focal Master File
     */
    private FocalMasterFile getFocalMasterFor(final File fmfFile)
    {
        FocalMasterFile fmf;
        LoadSaveOption o;
        
        // The file handle is set before loading, and the format is looked up for the focal master
        // type. On a LoadSaveException an error is shown and the same object is returned anyway,
        // so the result is never null.
        fmf = new FocalMasterFile();
        
        fmf.setFileHandle(fmfFile);
        
        o = new LoadSaveOption(fmf, LoadSaveBroker.getFormatFor(fmf), fmfFile);
        
        try
        {
            LoadSaveBroker.load(o);
        }
        catch(LoadSaveException e)
        {
            showLoadSaveException(e, "Loading Focal Master File");
        }
        
        return fmf;
    }
    
    public boolean validateFaf()
    {
        // Runs every check against the current subject and, if any fail, shows one dialog listing
        // all the failures. It returns true when every check passes, or when the user picks Save
        // and the recorded fixes have been applied. It returns false with no subject, on Cancel,
        // or when the dialog is closed. The checks use the lists read up front, while the fixes
        // re-read them.
        if(getSubject() != null)
        {
            FocalAnalysisMasterFile faf;
        
            faf = (FocalAnalysisMasterFile)getSubject();
        
            StringBuffer buf;
            List listToFix;
            Code oos;
            List css, ces;
            
            buf = new StringBuffer(PRE_MESSAGE);
            // Collects the numbers 1 to 9 of the failed checks, in ascending order because the
            // checks below run in that order.
            listToFix = new ArrayList();
            
            oos = faf.getOutOfSight();
            css = faf.getConditionalStates();
            ces = faf.getConditionalEvents();
            
            if(!oosMe(faf, oos)) 
            {
                buf.append(OOS_ME_MESSAGE1);
                listToFix.add(new Integer(1));
            }

            if(!oosModified(faf, oos))
            {
                buf.append(OOS_MODIFIED_MESSAGE2);
                listToFix.add(new Integer(2));
            }
            if(!oosInCondState(faf, oos, css))
            {
                buf.append(OOS_IN_COND_STATE_MESSAGE3);
                listToFix.add(new Integer(3));
            }
            if(!oosInCondEvent(faf, oos, ces))
            {
                buf.append(OOS_IN_COND_EVENT_MESSAGE4);
                listToFix.add(new Integer(4));
            }
            if(!oosSubtractedOrIgnored(faf, oos))
            {
                buf.append(OOS_SUBTRACTED_OR_IGNORED_MESSAGE5);
                listToFix.add(new Integer(5));
            }
            // Check 6 uses subtracted and ignored codes together. Check 7 splits them, because a
            // subtracted code may lead a conditional event, while an ignored code may not appear
            // anywhere in one.
            if(!subtractedOrIgnoredInCondState(
                faf, css, getSubtractedIgnoredCodes(faf, ALL)))
            {
                buf.append(SUBTRACTED_OR_IGNORED_IN_COND_STATE_MESSAGE6);
                listToFix.add(new Integer(6));
            }
            if(!subtractedInCondEvent(
                faf, ces, getSubtractedIgnoredCodes(faf, SUBTRACTED)  )
                || !ignoredInCondEvent(faf, ces, getSubtractedIgnoredCodes(faf, IGNORED)))
            {
                buf.append(SUBTRACTED_OR_IGNORED_IN_COND_EVENT_MESSAGE7);
                listToFix.add(new Integer(7));
            }
            if(!codesInCondStateMe(faf, css))
            {
                buf.append(CODES_IN_COND_STATE_NOT_ME_MESSAGE8);
                listToFix.add(new Integer(8));
            }
            if(!codesInCondEventMe(faf, ces))
            {
                buf.append(CODES_IN_COND_EVENT_NOT_ME_MESSAGE9);
                listToFix.add(new Integer(9));
            }	
            // Nothing failed, so no dialog is shown and the subject is left untouched.
            if(listToFix.size() == 0)
            {
                return true;
            }
            
            buf.append(POST_MESSAGE);
            
            JEditorPane text;
            
            // The HTML is shown in a read-only editor pane inside a scroll pane, so a long list of
            // problems scrolls within a 400 by 200 area.
            text = new JEditorPane("text/html", new String(buf));
            text.setEditable(false);
            
            JScrollPane pane;
            
            pane = new JScrollPane(text);
            pane.setMinimumSize(new Dimension(10, 10));
            pane.setPreferredSize(new Dimension(400, 200));
            
            Object[] options = { "Save", "Cancel" };
            // showOptionDialog returns the index of the chosen label, so Save gives 0, which
            // equals JOptionPane.OK_OPTION, and closing the window gives CLOSED_OPTION.
            int n = JOptionPane.showOptionDialog(null,
                pane,
                "Validating Focal Analysis Master File",
                JOptionPane.OK_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[JOptionPane.OK_OPTION]);
                
            // Fixes run in listToFix order, so the out-of-sight flag fixes 1, 2 and 5 run before
            // the list fixes 3, 4, 6 and 7. Fixes 6 and 7 therefore rebuild their key lists after
            // fix 5 has cleared the out-of-sight code's subtracted and ignored flags.
            if(n == JOptionPane.OK_OPTION)
            {
                int m;
                
                for(int i=0; i<listToFix.size(); i++)
                {
                    m = ((Integer)listToFix.get(i)).intValue();
                    
                    if(m == 2)
                    {
                        fixOosModified(faf, oos);
                    }
                    else if(m == 5)
                    {
                        fixOosSubtractedOrIgnored(faf, oos);
                    }
                    else if(m == 1)
                    {
                        fixOosMe(faf, oos);
                    }
                    else if(m == 3)
                    {
                        // Re-read before each list fix because fixes such as fixOosInCondState
                        // store a new list through setConditionalStates, so a later fix must start
                        // from the result of an earlier one.
                        css = faf.getConditionalStates();
                        fixOosInCondState(faf, oos, css);
                    }
                    else if(m == 4)
                    {
                        ces = faf.getConditionalEvents();
                        fixOosInCondEvent(faf, oos, ces);
                    }
                    else if(m == 6)
                    {
                        css = faf.getConditionalStates();
                        fixSubtractedOrIgnoredInCondState(
                            faf, css, getSubtractedIgnoredCodes(faf, ALL));
                    }
                    else if(m == 7)
                    {
                        ces = faf.getConditionalEvents();
                        fixSubtractedOrIgnoredInCondEvent(
                            faf, ces, getSubtractedIgnoredCodes(faf, SUBTRACTED),
                                getSubtractedIgnoredCodes(faf, IGNORED));
                    }
                    else if(m == 8)
                    {
                        css = faf.getConditionalStates();
                        fixCodesInCondStateMe(faf, css);
                    }
                    else if(m == 9)
                    {
                        ces = faf.getConditionalEvents();
                        fixCodesInCondEventMe(faf, ces);
                    }
                }
                // Returned to preSave after every recorded fix has been applied to the subject.
                return true;
            }
            if(n == JOptionPane.CANCEL_OPTION)
            {
                return false;
            }
            if(n == JOptionPane.CLOSED_OPTION)
            {
                return false;
            }
            
        }
        
        // Reached when there is no subject, or when the dialog returns something other than Save,
        // such as index 1 for Cancel.
        return false;
    }
    
    /**
     * True when the out-of-sight code switches off every other behavior code of the focal master.
     * With behaviors a and b and out-of-sight code o, a switched-off list for o of [a] fails
     * because b is missing, while [a, b] passes. No out-of-sight code, all codes mutually
     * exclusive, or no detail for o each count as passing.
     */
    private boolean oosMe(FocalAnalysisMasterFile faf, Code oos)
    {
    	boolean response;
    	
    	response = true;
    	
    	if(oos == null || oos.equals(""))
    	{
    		return true;
    	}
    			
   		if(faf.areAllCodesMutuallyExclusive())
   		{
   			return true;
   		}
        
        BehaviorAnalysisDetail bad;
        
        bad = faf.getBehaviorDetail(oos);
        
        if(bad == null)
        {
        	return true;
        }
        
        List switchedOff;
        boolean first;
        
        switchedOff = bad.getSwitchedOffBehaviors();
        first = true;
        
        List codes;
        
        // Only code maps fetched with true take part, and the out-of-sight code itself is skipped
        // by comparing keys.
        codes = faf.getFocalMasterFile().getCodeMaps(true);
       
        for(int i=0; i<codes.size(); i++)
        {
            CodeMap map;
        
            map = (CodeMap)codes.get(i);
        
            if(!oos.getKey().equals(map.getCode().getKey()))
            {
        	    if(!switchedOff.contains(map.getCode().getKey()))
            	{
            		return false;
            	}
        	}
        }
        
       	return true;
    }
    
    /**
     * Fails only when the out-of-sight code is marked modified; fixOosModified clears that flag.
     */
    private boolean oosModified(FocalAnalysisMasterFile faf, Code oos)
    {
    	if(oos == null)
    	{
    		return true;
    	}
    	
    	if(faf.isModified(oos))
    	{
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Matches by substring on the whole conditional state string, so with key o both "a|o" and
     * "a|ox" fail, as does any token containing o.
     */
    private boolean oosInCondState(FocalAnalysisMasterFile faf, Code oos, List css)
    {
    	if(oos == null)
    	{
    		return true;
    	}
    	
    	String cs;
    	
    	for(int i=0; i<css.size(); i++)
    	{
    		cs = (String)css.get(i);
    		
    		if(cs.indexOf(oos.getKey()) >= 0)
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Uses the same substring test as oosInCondState, applied to conditional events, including
     * their first token.
     */
    private boolean oosInCondEvent(FocalAnalysisMasterFile faf, Code oos, List ces)
    {
    	if(oos == null)
    	{
    		return true;
    	}
    	
    	String ce;
    	
    	for(int i=0; i<ces.size(); i++)
    	{
    		ce = (String)ces.get(i);
    		
    		if(ce.indexOf(oos.getKey()) >= 0)
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Fails if the out-of-sight code is subtracted or ignored; fixOosSubtractedOrIgnored clears
     * both flags together.
     */
    private boolean oosSubtractedOrIgnored(FocalAnalysisMasterFile faf, Code oos)
    {
    	if(oos == null)
    	{
    		return true;
    	}
    	
    	if(faf.isSubtracted(oos) || faf.isIgnored(oos))
    	{
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * subig holds keys from getSubtractedIgnoredCodes. A key found anywhere in any state string,
     * by substring, fails the check.
     */
    private boolean subtractedOrIgnoredInCondState(FocalAnalysisMasterFile faf, List css, List subig)
    {
    	String cs;
    	String key;
    	
    	//  If any of the subtracted or ignored codes appear
    	//  in any of the conditional states, return false
    	
    	for(int i=0; i<css.size(); i++)
    	{
    		cs = (String)css.get(i);
    		
    		for(int j=0; j<subig.size(); j++)
    		{
    			key = (String)subig.get(j);
    			
    			if(cs.indexOf(key) >= 0)
    			{
    				return false;
    			}
    		}
    	}
    	
    	return true;
    }
    
    private boolean subtractedInCondEvent(FocalAnalysisMasterFile faf, List ces, List subtracted)
    {
    	String ce;
    	String key;
    	
    	//  If any of the subtracted codes appear in any of the
    	//  conditional events after the first position, return false
    	
    	for(int i=0; i<ces.size(); i++)
    	{
    		ce = (String)ces.get(i);
    		
    		for(int j=0; j<subtracted.size(); j++)
    		{
    			key = (String)subtracted.get(j);
    			
    			// indexOf greater than 0 lets a subtracted key sit at the start of the string, the
    			// event position. With subtracted s, "s|a" passes (index 0) but "a|s" fails (index
    			// 2).
    			if(ce.indexOf(key) > 0)
    			{
    				return false;
    			}
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Unlike subtractedInCondEvent, an ignored key fails at any position, including the leading
     * event.
     */
    private boolean ignoredInCondEvent(FocalAnalysisMasterFile faf, List ces, List ignored)
    {
    	String ce;
    	String key;
    	
    	//  If any of the ignored codes appear in any of the
    	//  conditional events, return false
    	
    	for(int i=0; i<ces.size(); i++)
    	{
    		ce = (String)ces.get(i);
    		
    		for(int j=0; j<ignored.size(); j++)
    		{
    			key = (String)ignored.get(j);
    			
    			if(ce.indexOf(key) >= 0)
    			{
    				return false;
    			}
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Checks every conditional state in two passes: each "|" token must be a known state token,
     * and then every pair of tokens must be compatible. It returns false at the first bad state.
     */
    private boolean codesInCondStateMe(FocalAnalysisMasterFile faf, List css)
    {    	
    	String valueRow, valueCol;
    	String useRow, useCol;
    	String tok;
    	List states;
    	List codes, mods;
    	Code c, m;
    	String cs, key;
    	BehaviorAnalysisDetail bad;
    	
    	valueRow = null;
    	valueCol = null;
    	useRow = null;
    	useCol = null;
    	tok = null;
    	states = new ArrayList();
    	
    	FocalMasterFile fmf;
    	
    	fmf = faf.getFocalMasterFile();
    	
    	if(fmf.exists())
    	{	
    		// Builds the valid tokens from each behavior key, plus the key followed by every
    		// modifier key when that behavior is modified. With behaviors a (modified) and b and
    		// modifiers x and y, states is [a, ax, ay, b]. If the focal master does not exist,
    		// states stays empty and any state with a token fails.
    		codes = fmf.getCodeMaps(true);
    		mods = fmf.getCodeMaps(false);
    	
    		for(int i=0; i<codes.size(); i++)
    		{
    			CodeMap code;
    		
    			code = (CodeMap)codes.get(i);
    			c = code.getCode();
    		
    			key = c.getKey();
    		
    			states.add(key);
    		
    			bad = faf.getBehaviorDetail(key);
    		
    			if(bad.isModified())
    			{
    				for(int j=0; j<mods.size(); j++)
    				{
    					CodeMap mod;
    				
    					mod = (CodeMap)mods.get(j);
    				
    					m = mod.getCode();
    					states.add(new StringBuffer().append(key).
    						append(m.getKey()).toString());
    				}
    			}
    	   }
    	}
    	
    	StringTokenizer toks;
    	
    	for(int k=0; k<css.size(); k++)
    	{
    		cs = (String)css.get(k);
    		toks = new StringTokenizer(cs, "|");
    		
    		ArrayList tokList;
    		
    		tokList = new ArrayList();
    		
    		while(toks.hasMoreTokens())
    		{
    			tok = toks.nextToken();
    			
    			// A token not in states, such as "bx" when b is unmodified, fails the check.
    			if(!states.contains(tok))
    			{
    				return false;
    			}
    			
    			tokList.add(tok);
    		}
    		
    		String[] tokens;
    		
    		tokens = (String[])tokList.toArray(new String[0]);
    		
    		// Compares each token with every later token, so the order of tokens matters for the
    		// modifier rule below.
    		for(int i=0; i<tokens.length; i++)
    		{
    			valueRow = tokens[i];
    			
    			for(int j=i+1; j<tokens.length; j++)
    			{
    				valueCol = tokens[j];
    			
    				// A two-character token is a behavior key followed by a modifier key, so its
    				// first character names the behavior; a token of any other length is used
    				// whole.
    				if(valueRow.length() == 2)
	  	 	 		{
		  	  			useRow = valueRow.substring(0, 1);
		  	 		}
		 
		  	 		else
		  	 		{
		   				 useRow = valueRow;
		  	 		}
		  	 
		  	 		if(valueCol.length() == 2)
		  	 		{
		   				useCol = valueCol.substring(0, 1);
		  	 		}
		
		  	 		else
		  	 		{	
		   				useCol = valueCol;
		  	 		}
		  	 
		  	 		// The same behavior appears twice. This passes only if the earlier token
		  	 		// starts with the later one: "ax|a" passes, but "a|ax" (a modifier after the
		  	 		// unmodified behavior) and "ax|ay" fail.
		  	 		if(useCol.equals(useRow))
		  	 		{
		  	 			if(!valueRow.startsWith(valueCol))
		  	 			{
		  	 				return false;
		  	 			}
		  	 		}
		  	 		
		  	 		// For different behaviors, the check fails when the earlier behavior switches
		  	 		// off the later one, or when all codes are mutually exclusive, since then no
		  	 		// two behaviors can hold together. Only the earlier behavior's switched-off
		  	 		// list is read.
		  	 		if(!useCol.equals(useRow) || !valueRow.startsWith(valueCol))
		  	 		{
		  	 			bad = ((FocalAnalysisMasterFile)getSubject()).getBehaviorDetail(useRow);
		  	 		
		  	 			List mes;
		  	 		
		  	 			mes = bad.getSwitchedOffBehaviors();
		  	 			 
		  	 			if(mes.contains(useCol) || faf.areAllCodesMutuallyExclusive())
		  	 			{
		  	 				return false;
		  	 			}
		  	 		}
		  	 				
    			}
    		}
	  	}
    		
    	return true;
    }
    
    /**
     * Checks conditional events: the first token must be an event token, every later token must be
     * a state token, and no later token may be switched off by an earlier one.
     */
    public boolean codesInCondEventMe(FocalAnalysisMasterFile faf, List ces)
    {    	
    	String valueRow, valueCol;
    	String useRow, useCol;
    	List states, events;
    	List codes, mods;
    	Code c, m;
    	String ce, key;
    	BehaviorAnalysisDetail bad;
    	
    	valueRow = null;
    	valueCol = null;
    	useRow = null;
    	useCol = null;
    	states = new ArrayList();
    	events = new ArrayList();
    	
    	FocalMasterFile fmf;
    	
    	fmf = faf.getFocalMasterFile();
    	
    	if(fmf.exists())
    	{	
    		codes = fmf.getCodeMaps(true);
    		mods = fmf.getCodeMaps(false);
    	
    		// Splits the focal master's behaviors into events and states by their isEvent flag,
    		// each with key-plus-modifier tokens when the behavior is modified. A behavior is
    		// accepted only in the position its flag allows.
    		for(int i=0; i<codes.size(); i++)
    		{
    			CodeMap code;
    		
    			code = (CodeMap)codes.get(i);
    			c = code.getCode();
    		
    			key = c.getKey();
    		
    			bad = faf.getBehaviorDetail(key);
    			
    			if(bad.isEvent())
    			{
    				events.add(key);
    				
    				if(bad.isModified())
    				{	
    					for(int j=0; j<mods.size(); j++)
    					{
    						CodeMap mod;
    				
    						mod = (CodeMap)mods.get(j);
    				
    						m = mod.getCode();
    						events.add(new StringBuffer().append(key).
    							append(m.getKey()).toString());
    					}
    				}
    			}	
    			else
    			{
    				states.add(key);
    		
    		
    				if(bad.isModified())
    				{	
    					for(int j=0; j<mods.size(); j++)
    					{
    						CodeMap mod;
    				
    						mod = (CodeMap)mods.get(j);
    				
    						m = mod.getCode();
    						states.add(new StringBuffer().append(key).
    							append(m.getKey()).toString());
    					}
    				}
    			}
    	   }
    	}
    	
    	StringTokenizer toks;
    	
    	for(int k=0; k<ces.size(); k++)
    	{
    		ce = (String)ces.get(k);
    		
    		toks = new StringTokenizer(ce, "|");
    		
    		//  If there are more than two items in the conditional
    		//  event and all codes are mutually exclusive, return false
    		
    		if(toks.countTokens() > 2 && faf.areAllCodesMutuallyExclusive())
    		{
    			return false;
    		}
    		
    		ArrayList tokList;
    		String tok;
    		
    		tokList = new ArrayList();
    		tok = null;
    		
    		// The first token is tested against events and is not added to tokList, so it takes no
    		// part in the pair checks.
    		if(toks.hasMoreTokens())
    		{
    			tok = toks.nextToken();
    		
    			if(!events.contains(tok))
    			{
    				return false;
    			}
    		}
    		
    		while(toks.hasMoreTokens())
    		{
    			tok = toks.nextToken();
    			
    			if(!states.contains(tok))
    			{
    				return false;
    			}
    			
    			tokList.add(tok);
    		}
    		
    		String[] tokens;
    		
    		tokens = (String[])tokList.toArray(new String[0]);
    		
    		// Unlike codesInCondStateMe, there is no same-behavior prefix rule here, so "e|a|ax"
    		// is judged only by whether a's switched-off list contains a.
    		for(int i=0; i<tokens.length; i++)
    		{
    			valueRow = tokens[i];
    			
    			for(int j=i+1; j<tokens.length; j++)
    			{
    				valueCol = tokens[j];
    			
    				if(valueRow.length() == 2)
	  	 	 		{
		  	  			useRow = valueRow.substring(0, 1);
		  	 		}
		 
		  	 		else
		  	 		{
		   				 useRow = valueRow;
		  	 		}
		  	 
		  	 		if(valueCol.length() == 2)
		  	 		{
		   				useCol = valueCol.substring(0, 1);
		  	 		}
		
		  	 		else
		  	 		{	
		   				useCol = valueCol;
		  	 		}
		  	 		
		  	 		bad = ((FocalAnalysisMasterFile)getSubject()).getBehaviorDetail(useRow);
		  	 		
		  	 		List mes;
		  	 		
		  	 		mes = bad.getSwitchedOffBehaviors();
		  	 			 
		  	 		if(mes.contains(useCol))
		  	 		{
		  	 			return false;
		  	 		}
    			}
    		}
    	}
    		
    	return true;
    }
    
    /**
     * Makes the out-of-sight code mutually exclusive with every other behavior in both directions.
     * Each key missing from its switched-off list is added there, and the out-of-sight key is
     * added to that behavior's list. With o, a and b, where o switches off only a, b is added to
     * o's list and o is added to b's.
     */
    private void fixOosMe(FocalAnalysisMasterFile faf, Code oos)
    {
    	
    	if(oos == null)
    	{
    		return;
    	}
    	
    	if(faf.areAllCodesMutuallyExclusive())
    	{
    		return;
    	}
    	
    	BehaviorAnalysisDetail bad, bbad;
        
        bad = faf.getBehaviorDetail(oos);
        
        List switchedOff, codes;
        
        switchedOff = bad.getSwitchedOffBehaviors();
        codes = faf.getFocalMasterFile().getCodeMaps(true);
       
        for(int i=0; i<codes.size(); i++)
        {
            CodeMap map;
        
            map = (CodeMap)codes.get(i);
        
            if(!oos.getKey().equals(map.getCode().getKey()))
            {
        	    if(!switchedOff.contains(map.getCode().getKey()))
            	{
            		// Edits the switched-off lists returned by the details directly. The reverse
            		// entry is added only when the forward entry was missing.
            		switchedOff.add(map.getCode().getKey());
            		
            		bbad = faf.getBehaviorDetail(map.getCode());
            		bbad.getSwitchedOffBehaviors().add(oos.getKey());
            	}
        	}
        }
    }
    
    /**
     * Clears the modified flag on the out-of-sight code's detail, which is the flag oosModified
     * tests.
     */
    private void fixOosModified(FocalAnalysisMasterFile faf, Code oos)
    {
    	if(oos == null)
    	{
    		return;
    	}
    	
    	if(faf.isModified(oos))
    	{
    		BehaviorAnalysisDetail bad;
    		
    		bad = faf.getBehaviorDetail(oos);
    		bad.setModified(false);
    	}
    	
    	return;
    }
    
    private void fixOosSubtractedOrIgnored(FocalAnalysisMasterFile faf, Code oos)
    {
    	if(oos == null)
    	{
    		return;
    	}
    	
    	// Clears both flags, whichever one was set.
    	if(faf.isSubtracted(oos) || faf.isIgnored(oos))
    	{
    		BehaviorAnalysisDetail bad;
    		
    		bad = faf.getBehaviorDetail(oos);
    		bad.setIgnored(false);
    		bad.setSubtracted(false);
    	}
    	
    	return;
    }
    
    /**
     * Keeps only the conditional states that do not contain the out-of-sight key as a substring,
     * the same test oosInCondState uses, and stores them as a new list.
     */
    private void fixOosInCondState(FocalAnalysisMasterFile faf, Code oos, List css)
    {
    	if(oos == null)
    	{
    		return;
    	}
    	
    	List newCss;
    	String cs;
    	
    	newCss = new ArrayList();
    	
    	for(int i=0; i<css.size(); i++)
    	{
    		cs = (String)css.get(i);
    		
    		if(cs.indexOf(oos.getKey()) < 0)
    		{
    			newCss.add(cs);
    		}
    	}
    	
    	//  update the focal analysis master file

    	faf.setConditionalStates(newCss);
    	
    	return;
    }
    
    /**
     * Does for conditional events what fixOosInCondState does for states, using the substring test
     * of oosInCondEvent.
     */
    private void fixOosInCondEvent(FocalAnalysisMasterFile faf, Code oos, List ces)
    {
    	if(oos == null)
    	{
    		return;
    	}
    	
    	List newCes;
    	String ce;
    	
    	newCes = new ArrayList();
    	
    	for(int i=0; i<ces.size(); i++)
    	{
    		ce = (String)ces.get(i);
    		
    		if(ce.indexOf(oos.getKey()) < 0)
    		{
    			newCes.add(ce);
    		}
    	}
    	
    	//  update the focal analysis master file

    	faf.setConditionalEvents(newCes);
    	
    	return;
    }
    
    /**
     * Drops each conditional state that contains any subtracted or ignored key, mirroring
     * subtractedOrIgnoredInCondState, and stores the rest as a new list.
     */
    private void fixSubtractedOrIgnoredInCondState(FocalAnalysisMasterFile faf, List css, List subig)
    {
    	List newCss;
    	String cs, key;
    	boolean found;
    	
    	newCss = new ArrayList();
    	found = false;
    	
    	for(int i=0; i<css.size(); i++)
    	{
    		cs = (String)css.get(i);
    		
    		// found is reset for each state, and the inner loop stops at the first matching key.
    		found = false;
    			
    		for(int j=0; j<subig.size(); j++)
    		{
    			key = (String)subig.get(j);
    			
    			if(cs.indexOf(key) >= 0)
    			{
    				found = true;
    				break;
    			}
    		}
    		
    		if(!found)
    		{
    			newCss.add(cs);
    		}
    	}
    	
    	//  update the focal analysis master file

    	faf.setConditionalStates(newCss);
    	
    	return;
    }
    
    /**
     * Drops a conditional event when a subtracted key appears after position 0 or an ignored key
     * appears anywhere, the same positions the two checks test. Kept events go into a new list.
     */
    private void fixSubtractedOrIgnoredInCondEvent(FocalAnalysisMasterFile faf, List ces, List sub, List ig)
    {
    	List newCes;
    	String ce, key;
    	boolean found;
    	
    	newCes = new ArrayList();
    	found = false;
    	
    	// Prints both key lists, and later each kept event, to standard output.
    	System.out.println(new StringBuffer().append("in fix sub/ig in cond event, sub: ").
    		append(sub).append(" ignored: ").append(ig).toString()); 
    	
    	for(int i=0; i<ces.size(); i++)
    	{
    		ce = (String)ces.get(i);
    		
    		found = false;
    		
    		for(int j=0; j<sub.size(); j++)
    		{
    			key = (String)sub.get(j);
    			
    			if(ce.indexOf(key) > 0)
    			{
    				found = true;
    				break;
    			}
    		}
    		
    		for(int j=0; j<ig.size(); j++)
    		{
    			key = (String)ig.get(j);
    			
    			if(ce.indexOf(key) >= 0)
    			{
    				found = true;
    				break;
    			}
    		}
    		
    		if(!found)
    		{
    			System.out.println(new StringBuffer().append("in fix sub/ig in cond event: ").
    				append(ce).append(" fine").toString()); 
    			newCes.add(ce);
    		}
    	}
    	
    	//  update the focal analysis master file

    	faf.setConditionalEvents(newCes);
    	
    	return;
    }
    
    /**
     * Removes the conditional states that codesInCondStateMe rejects, using the same token and
     * pair rules. Its valid tokens leave out the out-of-sight, subtracted and ignored codes, so a
     * state that uses any of them is also removed.
     */
    private void fixCodesInCondStateMe(FocalAnalysisMasterFile faf, List css)
    {    	
    	String valueRow, valueCol;
    	String useRow, useCol;
    	List states;
    	List codes, mods;
    	Code c, m;
    	String cs, key;
    	BehaviorAnalysisDetail bad;
    	
    	valueRow = null;
    	valueCol = null;
    	useRow = null;
    	useCol = null;
    	states = new ArrayList();
    	
    	FocalMasterFile fmf;
    	
    	fmf = faf.getFocalMasterFile();
    	
    	if(fmf.exists())
    	{	
    		codes = fmf.getCodeMaps(true);
    		mods = fmf.getCodeMaps(false);
    	
    		for(int i=0; i<codes.size(); i++)
    		{
    			CodeMap code;
    		
    			code = (CodeMap)codes.get(i);
    			c = code.getCode();
    		
    			key = c.getKey();
    			
    			if(!faf.isOutOfSight(c) && !faf.isSubtracted(c) && !faf.isIgnored(c))
    			{
    		
    				states.add(key);
    		
    				bad = faf.getBehaviorDetail(key);
    		
    				if(bad.isModified())
    				{
    					for(int j=0; j<mods.size(); j++)
    					{
    						CodeMap mod;
    				
    						mod = (CodeMap)mods.get(j);
    				
    						m = mod.getCode();
    						states.add(new StringBuffer().append(key).
    							append(m.getKey()).toString());
    					}
    				}
    			}
    	   }
    	}
    	
    	List toRemove;
    	StringTokenizer toks;
    	boolean nextCs;
    	
    	toRemove = new ArrayList();
    	nextCs = false;
    	
    	// Flagged states are collected in toRemove and removed after the scan, so the list is not
    	// changed while it is walked by index.
    	for(int k=0; k<css.size(); k++)
    	{
    		nextCs = false;
    		cs = (String)css.get(k);
    		toks = new StringTokenizer(cs, "|");
    		
    		ArrayList tokList;
    		
    		tokList = new ArrayList();
    		
    		while(toks.hasMoreTokens())
    		{
    			String tok;
    		
    			tok = toks.nextToken();
    			
    			if(!states.contains(tok))
    			{
    				toRemove.add(cs);
    				// nextCs marks the current state as flagged. The breaks below leave the pair
    				// loops, so each state is added to toRemove at most once.
    				nextCs = true;
    				break;
    			}
    			
    			tokList.add(tok);
    		}
    		
    		if(!nextCs)
    		{
    			String[] tokens;
    			
    			tokens = (String[])tokList.toArray(new String[0]);
    		
    			for(int i=0; i<tokens.length; i++)
    			{
    				valueRow = tokens[i];
    			
    				for(int j=i+1; j<tokens.length; j++)
    				{
    					valueCol = tokens[j];
    			
    					if(valueRow.length() == 2)
	  	 	 			{
		  	  				useRow = valueRow.substring(0, 1);
		  	 			}
		 
		  	 			else
		  	 			{
		   			 		useRow = valueRow;
		  	 			}
		  	 
		  	 			if(valueCol.length() == 2)
		  	 			{
		   					useCol = valueCol.substring(0, 1);
		  	 			}
		
		  	 			else
		  	 			{	
		   					useCol = valueCol;
		  	 			}
		  	 
		  	 			if(useCol.equals(useRow))
		  	 			{
		  	 				if(!valueRow.startsWith(valueCol))
		  	 				{
		  	 					toRemove.add(cs);
		  	 					nextCs = true;
		  	 					break;
		  	 				}
		  	 			}
		  	 		
		  	 			if(!useCol.equals(useRow) || !valueRow.startsWith(valueCol))
		  	 			{
		  	 				bad = ((FocalAnalysisMasterFile)getSubject()).getBehaviorDetail(useRow);
		  	 		
		  	 				List mes;
		  	 		
		  	 				mes = bad.getSwitchedOffBehaviors();
		  	 			 
		  	 				if(mes.contains(useCol) || faf.areAllCodesMutuallyExclusive())
		  	 				{
		  	 					toRemove.add(cs);
		  	 					nextCs = true;
		  	 					break;
		  	 				}
		  	 			}
    			   }
    			   if(nextCs)
    			   {
    			   		break;
    			   }
    			  }
    		   }
    		}
    		
    	
    	// Removes from css itself, in place, instead of storing a new list through
    	// setConditionalStates as the other fixes do. remove(Object) deletes the first equal
    	// string, once for each flagged copy.
    	for(int i=0; i<toRemove.size(); i++)
    	{
    		if(css.contains(toRemove.get(i)))
    		{
    			css.remove(toRemove.get(i));
    		}
    	}
    	
    	return;
    }
    
    /**
     * Removes the conditional events that codesInCondEventMe rejects. Its event and state token
     * sets are built without the out-of-sight, subtracted and ignored codes, so events using those
     * codes are removed too.
     */
    public void fixCodesInCondEventMe(FocalAnalysisMasterFile faf, List ces)
    {    	
    	String valueRow, valueCol;
    	String useRow, useCol;
    	List states, events;
    	List codes, mods;
    	Code c, m;
    	String ce, key;
    	BehaviorAnalysisDetail bad;
    	
    	valueRow = null;
    	valueCol = null;
    	useRow = null;
    	useCol = null;
    	key = null;
    	states = new ArrayList();
    	events = new ArrayList();
    	
    	FocalMasterFile fmf;
    	
    	fmf = faf.getFocalMasterFile();
    	
    	if(fmf.exists())
    	{	
    		codes = fmf.getCodeMaps(true);
    		mods = fmf.getCodeMaps(false);
    	
    		for(int i=0; i<codes.size(); i++)
    		{
    			CodeMap code;
    		
    			code = (CodeMap)codes.get(i);
    			c = code.getCode();
    		
    			key = c.getKey();
    			
    			if(!faf.isOutOfSight(c) && !faf.isSubtracted(c) && !faf.isIgnored(c))
    			{
    			
    				bad = faf.getBehaviorDetail(key);
    		
    				if(bad.isEvent())
    				{	
    					events.add(key);
    				
    					if(bad.isModified())
    					{
    						for(int j=0; j<mods.size(); j++)
    						{
    							CodeMap mod;
    				
    							mod = (CodeMap)mods.get(j);
    				
    							m = mod.getCode();
    							events.add(new StringBuffer().
    								append(key).append(m.getKey()).toString());
    						}
    					}
    				}
    				else
    				{
    					states.add(key);
    				
    					if(bad.isModified())
    					{
    						for(int j=0; j<mods.size(); j++)
    						{
    							CodeMap mod;
    				
    							mod = (CodeMap)mods.get(j);
    				
    							m = mod.getCode();
    							states.add(new StringBuffer().
    								append(key).append(m.getKey()).toString());
    						}
    					}
    				}
    			}
    	   }
    	}
    	
    	List toRemove;
    	StringTokenizer toks;
    	boolean nextCe;
    	
    	toRemove = new ArrayList();
    	nextCe = false;
    	
    	for(int k=0; k<ces.size(); k++)
    	{
    		nextCe = false;
    		ce = (String)ces.get(k);
    		
    		toks = new StringTokenizer(ce, "|");
    		
    		//  If there are more than two items in the conditional
    		//  event and all codes are mutually exclusive, remove
    		//  the conditional event
    		
    		if(toks.countTokens() > 2 && faf.areAllCodesMutuallyExclusive())
    		{
    			// continue moves straight to the next event, so nextCe needs no check on this
    			// path.
    			toRemove.add(ce);
    			nextCe = true;
    			continue;
    		}
    		
    		ArrayList tokList;
    		String tok;
    		
    		tokList = new ArrayList();
    		tok = null;
    		
    		if(toks.hasMoreTokens())
    		{
    			tok = toks.nextToken();
    		
    			if(!events.contains(tok))
    			{
    				toRemove.add(ce);
    				nextCe = true;
    				continue;
    			}
    		}
    		
    		while(toks.hasMoreTokens())
    		{
    			tok = toks.nextToken();
    			
    			if(!states.contains(tok))
    			{
    				toRemove.add(ce);
    				nextCe = true;
    				break;
    			}
    			
    			tokList.add(tok);
    		}
    		
    		if(!nextCe)
    		{
    			String[] tokens;
    		
    			tokens = (String[])tokList.toArray(new String[0]);
    		
    			for(int i=0; i<tokens.length; i++)
    			{
    				valueRow = tokens[i];
    			
    				for(int j=i+1; j<tokens.length; j++)
    				{
    					valueCol = tokens[j];
    			
    					if(valueRow.length() == 2)
	  	 	 			{
		  	  				useRow = valueRow.substring(0, 1);
		  	 			}
		 
		  	 			else
		  	 			{
		   			 		useRow = valueRow;
		  	 			}
		  	 
		  	 			if(valueCol.length() == 2)
		  	 			{
		   					useCol = valueCol.substring(0, 1);
		  	 			}
		
		  	 			else
		  	 			{	
		   					useCol = valueCol;
		  	 			}
		  	 		
		  	 			bad = ((FocalAnalysisMasterFile)getSubject()).getBehaviorDetail(useRow);
		  	 		
		  	 			List mes;
		  	 		
		  	 			mes = bad.getSwitchedOffBehaviors();
		  	 			 
		  	 			if(mes.contains(useCol))
		  	 			{
		  	 				toRemove.add(ce);
		  	 				nextCe = true;
		  	 				break;
		  	 			}
    				}
    				// Leaves the outer pair loop once the inner loop has flagged this event.
    				if(nextCe)
    			   	{
    			   		break;
    			   	}
    				}
    			}
	  	 	}
    		
    	
    	// Like fixCodesInCondStateMe, this edits the given list in place and removes one matching
    	// entry for each flagged event.
    	for(int i=0; i<toRemove.size(); i++)
    	{
    		if(ces.contains(toRemove.get(i)))
    		{
    			ces.remove(toRemove.get(i));
    		}
    	}
    	
    	return;
    }
    
    /**
     * Filter values for getSubtractedIgnoredCodes.
     */
    private static final String ALL = "ALL";
    private static final String SUBTRACTED = "SUBTRACTED";
    private static final String IGNORED = "IGNORED";
    
    /**
     * Lists the keys of behavior codes that are subtracted, ignored, or either, depending on the
     * filter, and returns an empty list when the focal master does not exist. Because of the
     * else-if, a code that is both subtracted and ignored is added once under ALL. The filter is
     * compared with equals, so a string other than these three selects nothing.
     */
    private List getSubtractedIgnoredCodes(FocalAnalysisMasterFile faf, String filter)
    {
    	List subig;
    	List codes;
    	Code c;
    	String key;
    	
    	subig = new ArrayList();
    	
    	FocalMasterFile fmf;
    	
    	fmf = faf.getFocalMasterFile();
    	
    	if(fmf.exists())
    	{	
    		codes = fmf.getCodeMaps(true);
    	
    		for(int i=0; i<codes.size(); i++)
    		{
    			CodeMap code;
    		
    			code = (CodeMap)codes.get(i);
    			c = code.getCode();
    		
    			key = c.getKey();
    			
    			//  If filter equals SUBTRACTED, load only the subtracted codes
    			//  If filter equals IGNORED, load only the ignored codes
    			//  If filter equals ALL, load subtracted and ignored codes
    			
    			if((filter.equals(ALL) || filter.equals(SUBTRACTED)) && faf.isSubtracted(c))
    			{
    				subig.add(key);
    			}
    			else if((filter.equals(ALL) || filter.equals(IGNORED)) && faf.isIgnored(c))
    			{
    				subig.add(key);
    			}
    	   }
    	}
    	
    	return subig;
    }
    
}
