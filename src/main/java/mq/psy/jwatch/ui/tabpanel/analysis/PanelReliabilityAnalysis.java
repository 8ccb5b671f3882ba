/*
 * Swing panel that collects two focal data files, a result file name and a result folder, then
 * runs a reliability analysis on the two files. The constructor builds the grid layout and sets
 * tooltips from the tablet frame's properties. createDefaultActions registers Calculate, Reset and
 * View Log actions. Document listeners on the four text fields call fireActionsChanged, so each
 * action's canExecute is checked again as the user types. doReliability checks the fields, builds
 * the output path, asks before overwriting, then starts a ReliabilityAnalyzer. That analyzer is
 * kept as the panel's processor, which View Log later reads.
 */
package mq.psy.jwatch.ui.tabpanel.analysis;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.processor.Processor;
import mq.psy.jwatch.core.processor.ReliabilityAnalyzer;
import mq.psy.jwatch.ui.PanelProcessor;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;
import mq.psy.jwatch.util.FileFormatFilter;
import mq.psy.jwatch.util.ProgressDialogListener;

public class PanelReliabilityAnalysis extends PanelProcessor {

    /**
     * Suffix forced onto the result file name, so "run1" becomes "run1.rel.res".
     */
    public static final String RELIABILITY_EXTENSION = ".rel.res";
    /**
     * Used when the name field is blank, giving "reliability.rel.res".
     */
    public static final String DEFAULT_RELIABILITY_FILE = "reliability"+RELIABILITY_EXTENSION;

    private JTextField _firstDataFileTF = new JTextField();
    private JLabel _firstDataFileLA = new JLabel();
    private JButton _firstDataFileBT = new JButton(AppResource.smallIconFor(this,"document"));
    private JTextField _secondDataFileTF= new JTextField();
    private JLabel _secondDataFileLA = new JLabel();
    private JButton _secondDataFileBT= new JButton(AppResource.smallIconFor(this,"document"));
    private JTextField _relResFileTF = new JTextField();
    private JLabel _relResFileLA = new JLabel();
    private JTextField _relResFolderTF = new JTextField();
    private JButton _relResFolderBT = new JButton(AppResource.smallIconFor(this,"folder"));
    private JLabel _relResFolderLA = new JLabel();
    private GridBagLayout gridBagLayout = new GridBagLayout();

    private Processor _processor;

    /**
     * Read while the fields are initialized, before the constructor body runs, so both setToolTips
     * and the action long labels can use it.
     */
    private Properties tooltips = getTabletFrame().getTooltips();

    /**
     * Set to true once the user picks a folder with the folder button. This stops the choice of a
     * first data file from replacing that folder, unless the folder field has been emptied.
     */
    private boolean _userSetResultFolder = false;

    /**
     * Exceptions from building the layout or setting tooltips are printed and not rethrown, so
     * construction still completes.
     */
    public PanelReliabilityAnalysis() {
        try {
            jbInit();
            setToolTips();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getLabel()   {
        return ((JWatchTabletRootPanel)getTabletRoot()).getLabel();
    }

    protected void setToolTips()
    {
        _firstDataFileTF.setToolTipText(tooltips.getProperty("PanelReliabilityAnalysis.firstDataFile"));
        _firstDataFileBT.setToolTipText(tooltips.getProperty("PanelReliabilityAnalysis.firstDataFileIcon"));
        _secondDataFileTF.setToolTipText(tooltips.getProperty("PanelReliabilityAnalysis.secondDataFile"));
        _secondDataFileBT.setToolTipText(tooltips.getProperty("PanelReliabilityAnalysis.secondDataFileIcon"));
        _relResFileTF.setToolTipText(tooltips.getProperty("PanelReliabilityAnalysis.relResFile"));
        _relResFolderTF.setToolTipText(tooltips.getProperty("PanelReliabilityAnalysis.relResFolder"));
        _relResFolderBT.setToolTipText(tooltips.getProperty("PanelReliabilityAnalysis.relResFolderIcon"));
    }

    /**
     * Adds three actions after the parent's defaults. Calculate is enabled only when the three
     * required fields have text. View Log is enabled only after a run has created a processor that
     * has a log.
     */
    public void createDefaultActions()
    {
        super.createDefaultActions();
        Action action = new Action(this)
        {
            public void run() {
                doReliability();
            }
            public boolean canExecute()
            {
                return isReadyForDoReliability() && !isAnalysisInProgress();
            }
            public String getLabel() { return "Calculate Reliability" ; }
            public String getLongLabel() { return tooltips.getProperty("PanelReliabilityAnalysis.calculateReliability"); }
        };
        actions.add(action);
        action = new Action(this)
        {
            public boolean canExecute()
            {
                return !isAnalysisInProgress();
            }
            public void run() {
                doReset();
            }
            public String getLabel() { return "Reset" ; }
            public String getLongLabel() { return tooltips.getProperty("PanelAnalysisFile.ResetAction"); }
        };
        actions.add(action);
        action = new Action(this)
        {
            public void run() {
                // canExecute below ensures the processor and its log are non-null before this
                // runs.
                getProcessor().doViewLog(getTabletFrame().getIcon().getImage());
            }
            public boolean canExecute() {
                return getProcessor() != null &&
                        getProcessor().getLog() != null;
            }
            public String getLabel() { return "View Log" ; }
            public String getLongLabel() { return tooltips.getProperty("PanelAnalysisFile.ViewLogAction"); }
        };
        actions.add(action);
    }

    /**
     * Builds four rows. Column 0 holds the label. Columns 1 and 2 hold the text field, which takes
     * all spare width (weightx 1.0). Column 3 holds the icon button, whose negative internal
     * padding (-30, -6) shrinks it below its preferred size. The file name row has no button.
     */
    void jbInit() throws Exception {
        _firstDataFileLA.setText("First Data File:");
        _secondDataFileLA.setText("Second Data File:");
        _relResFileLA.setText("Reliability File Name:");
        _relResFolderLA.setText("Reliability File Folder:");
        setLayout(gridBagLayout);
        this.add(_firstDataFileLA, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
        this.add(_firstDataFileTF, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
        this.add(_firstDataFileBT, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));
        this.add(_secondDataFileLA, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
        this.add(_secondDataFileTF, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
        this.add(_secondDataFileBT, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));
        this.add(_relResFileLA, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
        this.add(_relResFileTF, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
        this.add(_relResFolderLA, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
        this.add(_relResFolderTF, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
        this.add(_relResFolderBT, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));
    }

    /**
     * Each path is checked in turn. On the first failure, focus moves to that field and the method
     * returns, so at most one field is flagged per attempt.
     */
    public void doReliability() {
        File firstFile = getFocalDataFile(_firstDataFileTF.getText());
        if (firstFile == null) {
            _firstDataFileTF.requestFocus();
            return;
        }

        File secondFile = getFocalDataFile(_secondDataFileTF.getText());
        if (secondFile == null) {
            _secondDataFileTF.requestFocus();
            return;
        }

        File resultFolder = getOutputFolder(_relResFolderTF.getText());
        if (resultFolder == null) {
            _relResFolderTF.requestFocus();
            return;
        }

        // Name rules: blank gives "reliability.rel.res", "test" gives "test.rel.res", and
        // "test.rel.res" is kept as it is. A non-blank name is used untrimmed.
        String resultFile = _relResFileTF.getText();
        if (resultFile == null || resultFile.trim().length() == 0)
            resultFile = DEFAULT_RELIABILITY_FILE;
        if (!resultFile.endsWith(RELIABILITY_EXTENSION))
            resultFile = resultFile+RELIABILITY_EXTENSION;

        File reliabilityFile = new File(resultFolder,resultFile);
        // Ask before overwriting an existing result file.
        if (reliabilityFile.exists()) {
            int retval = JOptionPane.showConfirmDialog(this,"OK to overwrite existing "+reliabilityFile.getName()+" file in \n"+
                    resultFolder.getAbsolutePath()+" ?","Confirm Overwrites", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // The dialog offers OK/Cancel. JOptionPane.OK_OPTION and YES_OPTION are both 0, so OK
            // passes this test. Cancel or closing the dialog aborts and focuses the name field.
            if (retval != JOptionPane.YES_OPTION) {
                _relResFileTF.requestFocus();
                return;
            }
        }

        // Each run replaces the previous processor. The progress listener is attached before
        // start, so it sees the analysis from its first update.
        _processor = new ReliabilityAnalyzer(firstFile, secondFile, reliabilityFile);
        ProgressDialogListener progressBar = new ProgressDialogListener(getTabletFrame(), "Calculating reliability");
        getProcessor().addProgressListener(progressBar);

        //finally, run the analysis
        getProcessor().start();

    }

    /**
     * Only checks that the text is non-empty; the name field may be blank because a default
     * applies. Whether the paths exist is checked later, in doReliability.
     */
    public boolean isReadyForDoReliability() {
        return _firstDataFileTF.getText().length() > 0 && _secondDataFileTF.getText().length() > 0 && _relResFolderTF.getText().length() > 0;
    }

    /**
     * Always false in this class, so the in-progress conditions in the actions never disable them
     * here.
     */
    protected boolean isAnalysisInProgress() {
        return false;
    }

    /**
     * Clearing the text fires the document listeners, which updates the actions. Resetting the
     * flag lets the next first-file choice fill in the default folder again.
     */
    protected void doReset() {
        _firstDataFileTF.setText("");
        _secondDataFileTF.setText("");
        _relResFileTF.setText("");
        _relResFolderTF.setText("");
        _userSetResultFolder = false;
    }

   /**
    * Only the first file's button passes the folder text, so only that choice can set the default
    * result folder. The second button passes null, which never changes the folder.
    */
   public void setupForEvents() {
        super.setupForEvents();
        _firstDataFileBT.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSelectFocalDataFile(_firstDataFileTF,_relResFolderTF.getText());
            }
        });
        _secondDataFileBT.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSelectFocalDataFile(_secondDataFileTF,null);
            }
        });
        _relResFolderBT.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSelectResultsFolder();
            }
        });
        javax.swing.event.DocumentListener doActionsChangedListener = new javax.swing.event.DocumentListener(){
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                fireActionsChanged();
            }
            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                fireActionsChanged();
            }
            // Attribute changes do not change the text, so action state is left alone.
            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        };
        _firstDataFileTF.getDocument().addDocumentListener(doActionsChangedListener);
        _secondDataFileTF.getDocument().addDocumentListener(doActionsChangedListener);
        _relResFileTF.getDocument().addDocumentListener(doActionsChangedListener);
        _relResFolderTF.getDocument().addDocumentListener(doActionsChangedListener);
    }

    /**
     * The chooser opens at the application's remembered selection path and filters for the focal
     * data file format. An approved choice updates the remembered path and fills the given field.
     * With a non-null resultFolder, the default folder is set when the user has not chosen one, or
     * when the folder field is empty.
     */
    protected void doSelectFocalDataFile(JTextField field, String resultFolder)
    {
        String selectionDir = JWatchApp.getCurrent().getSelectionPath();
        JFileChooser fc = new JFileChooser(selectionDir);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new FileFormatFilter(LoadSaveBroker.getFormatFor(FocalDataFile.class)));
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            java.io.File file = fc.getSelectedFile();
            JWatchApp.getCurrent().setSelectionPath(file);
            field.setText(file.getAbsolutePath());
            if (resultFolder != null && (!_userSetResultFolder || resultFolder.equals("")))
            {
                // The folder is derived automatically again, so a later data file choice may
                // replace it.
                _userSetResultFolder =  false;
                setDefaultResultsFolder(file);
            }
        }
     }

    /**
     * The chooser starts from an existing path worked out from the current folder text, picks
     * directories only, and records that the user chose the folder.
     */
    protected void doSelectResultsFolder()
    {
        String selectionDir = _relResFolderTF.getText();
        selectionDir = getExistingPath(selectionDir);
        JFileChooser fc = new JFileChooser(selectionDir);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = fc.getSelectedFile();
            JWatchApp.getCurrent().setSelectionPath(file);
            _relResFolderTF.setText(file.getAbsolutePath());
            _userSetResultFolder = true;
        }
    }

    private void setDefaultResultsFolder(java.io.File suggestedPath)
    {
        // The folder text comes from getDefaultOutputFolder, given the chosen data file and null.
        _relResFolderTF.setText(getDefaultOutputFolder(suggestedPath,null));
    }

    /**
     * Null until doReliability gets past its checks and creates an analyzer.
     */
    public Processor getProcessor() {
        return _processor;
    }

}
