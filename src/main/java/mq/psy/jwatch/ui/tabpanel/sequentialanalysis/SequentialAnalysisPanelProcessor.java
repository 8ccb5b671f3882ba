/*
 * Provides the shared base for sequential-analysis tabs. It lays out a row for picking focal data
 * (one file or a whole folder) and a row for the results folder, and registers Analyze, Reset and
 * View Log actions; subclasses supply doAnalyze and the _processor it fills. The class declares no
 * constructor, so jbInit, setToolTips, setupForEvents and createDefaultActions are left for other
 * code to invoke. The two flags _userSetResultFolder and _indirect are shared by the chooser
 * handlers and the results-field listener. Together they let a chosen data location fill in a
 * default results folder without overwriting one the user typed or picked.
 */
package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.processor.Processor;
import mq.psy.jwatch.ui.PanelProcessor;
import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;
import mq.psy.jwatch.util.FileFormatFilter;

public abstract class SequentialAnalysisPanelProcessor extends PanelProcessor implements TabletPanel {  
    /**
     * Holds the absolute path of a chosen file or folder, or whatever the user typed; protected so
     * subclasses can read it when analysing.
     */
    protected JTextField _dataFileTF = new JTextField();
    private JLabel       _dataFileLA = new JLabel();
    private JButton      _dataFileBT = new JButton(AppResource.smallIconFor(this,"document"));
    private JButton      _dataFolderBT = new JButton(AppResource.smallIconFor(this,"folder"));
    
    protected JTextField _resFolderTF = new JTextField();
    private JButton      _resFolderBT = new JButton(AppResource.smallIconFor(this,"folder"));
    private JLabel       _resFolderLA = new JLabel();
    
    /**
     * Fetched from the tablet frame once, while the instance's fields are initialised, and reused
     * by setToolTips and by every action's long label.
     */
    protected Properties tooltips = this.getTabletFrame().getTooltips();
    
    /**
     * True once the results folder counts as the user's own choice; while false, picking new focal
     * data replaces the results folder with a default.
     */
    private boolean _userSetResultFolder = false;
    /**
     * Marks the next insert into the results field as programmatic; the results listener flips it
     * on every insert, so after that one insert it is false again.
     */
    private boolean _indirect            = false;
    
    /**
     * Not assigned in this class; while it stays null the View Log action reports it cannot
     * execute.
     */
    protected Processor _processor;
    private GridBagLayout gridBagLayout = new GridBagLayout();

    /**
     * Return the user defined label associated to this Class
     * @return Returns a String containing the label of this Class
     */
    public String getLabel(){
        // Takes the label from the root panel, so every panel under the same root reports the same
        // label.
        return ((JWatchTabletRootPanel)this.getTabletRoot()).getLabel();
    }
    
    protected void setToolTips() {
        this._dataFileTF.setToolTipText(tooltips.getProperty("PanelSequentialAnalysis.FocalDataFile"));
        this._dataFileBT.setToolTipText(tooltips.getProperty("PanelSequentialAnalysis.FocalDataFileIcon"));
        this._dataFolderBT.setToolTipText(tooltips.getProperty("PanelSequentialAnalysis.FocalDataFileFolder"));
        this._resFolderTF.setToolTipText(tooltips.getProperty("PanelSequentialAnalysis.ResultFile"));
        this._resFolderBT.setToolTipText(tooltips.getProperty("PanelSequentialAnalysis.ResultFolder"));
    }

    /**
     * Create all graphic objects for this panel
     * @throws java.lang.Exception
     */
    protected void jbInit() throws Exception{
        this._dataFileLA.setText("Focal data file(s) or folder:");
        this._resFolderLA.setText("Place results file(s) in the folder:");
        
        this.setLayout(gridBagLayout);        
        // Row 0 is left empty here; column 0 holds labels, and the text fields span columns 1–2
        // with weightx 1.0 so they absorb any extra width.
        this.add(_dataFileLA,   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(4, 4, 2, 2),   0,  0));
        this.add(_dataFileTF,   new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 2, 2, 2),   0,  4));
        // The negative internal padding shrinks each icon button 30 pixels narrower and 6 pixels
        // shorter than its preferred size, while ipady 4 makes the text fields 4 pixels taller.
        this.add(_dataFileBT,   new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(4, 2, 2, 2), -30, -6));
        this.add(_dataFolderBT, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(4, 2, 2, 2), -30, -6));
        this.add(_resFolderLA,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(2, 4, 2, 2),   0,  0));
        this.add(_resFolderTF,  new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2),   0,  4));
        this.add(_resFolderBT,  new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(2, 2, 2, 2), -30, -6));
    }
    
    public void createDefaultActions(){
        super.createDefaultActions();

        // Enabled only when both path fields are non-empty and no analysis is running; its run
        // simply hands over to the subclass's doAnalyze.
        Action action = new Action(this) {
            public void run() {
                doAnalyze();
            }
            public boolean canExecute(){
                return isReadyForAnalyze() && !isAnalysisInProgress();
            }
            public String getLabel(){
                return "Analyze";
            }
            public String getLongLabel(){
                return tooltips.getProperty("PanelSequentialAnalysis.Analyze");
            }
        };
        this.actions.add(action);
        
        // Reset stays available whenever no analysis is running, even if both fields are already
        // empty.
        action = new Action(this) {            
            public boolean canExecute(){
                return !isAnalysisInProgress();
            }
            public void run() {
                doReset();
            }
            public String getLabel(){
                return "Reset";
            }
            public String getLongLabel(){
                return tooltips.getProperty("PanelSequentialAnalysis.Reset");
            }
        };
        this.actions.add(action);
        
        // Shows the processor's log using the frame's icon image, and is disabled until a
        // processor with a non-null log exists.
        action = new Action(this) {
            public void run() {
                getProcessor().doViewLog(getTabletFrame().getIcon().getImage());
            }
            public boolean canExecute(){
                return getProcessor()!=null && getProcessor().getLog()!=null;
            }
            public String getLabel(){
                return "View Log";
            }
            public String getLongLabel(){
                return tooltips.getProperty("PanelSequentialAnalysis.ViewLog");
            }
        };
        this.actions.add(action);
    }
    
    public boolean isReadyForAnalyze(){
        // Checks only that both texts are non-empty, not that the paths exist; a single typed
        // space in each field is enough to enable Analyze.
        return (_dataFileTF.getText().length()>0 && _resFolderTF.getText().length()>0);
    }
    
    protected boolean isAnalysisInProgress(){
        // Always false here, so Analyze and Reset are never blocked unless a subclass overrides
        // this.
        return false;
    }
    
    /**
     * Reset all UI controls and variable
     */
    protected void doReset(){
        this._dataFileTF.setText("");
        this._resFolderTF.setText("");
        // The flags are cleared after the fields, so the next focal-data pick will again fill in a
        // default results folder.
        this._userSetResultFolder = false;
        this._indirect = false;
    }
    
    public void setupForEvents() {
        super.setupForEvents();
        
        this._dataFileBT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSelectFocalDataFile();
            }
        });
        
        this._dataFolderBT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passes the current results text, which the handler only checks for null before
                // deciding whether to apply a default.
                doSelectFocalDataFolder(_dataFileTF, _resFolderTF.getText());
            }
        });
        
        this._resFolderBT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSelectResultsFolder();
            }
        });
        
        // Fires on every insert or removal in the data field, because isReadyForAnalyze depends on
        // that text.
        DocumentListener doActionsChangedListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireActionsChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                fireActionsChanged();
            }

            // Plain text documents fire this only for attribute changes, which cannot change
            // readiness, so it is ignored.
            public void changedUpdate(DocumentEvent e) {
            }
        };
        
        DocumentListener doResultChangedListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                // _indirect is set before a programmatic update, so that insert is not taken as a user edit
                if (_userSetResultFolder==false && _indirect==false) _userSetResultFolder = true;
                // Trace: a data pick sets _indirect true, the default path's insert leaves
                // _userSetResultFolder false and flips _indirect to false, so a later typed
                // character sets _userSetResultFolder true.
                _indirect = !_indirect;
                fireActionsChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                fireActionsChanged();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        };
        
        _dataFileTF.getDocument().addDocumentListener(doActionsChangedListener);
        _resFolderTF.getDocument().addDocumentListener(doResultChangedListener);
    }
    
    private void doSelectFocalDataFile(){
        int returnVal;
        File file;
        //Get the file to open
        String selectionDir = (_dataFileTF.getText().equals("")? JWatchApp.getCurrent().getSelectionPath() : _dataFileTF.getText());
        // When the field holds a file path, JFileChooser opens that file's parent directory,
        // because a non-directory start path falls back to its parent.
        JFileChooser fc = new JFileChooser(selectionDir);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Lists only files whose format matches the one registered for focal data files.
        fc.setFileFilter(new FileFormatFilter(LoadSaveBroker.getFormatFor(FocalDataFile.class)));
        
        returnVal = fc.showOpenDialog(this);	
        
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile(); 
            // Records the selection in the application so later choosers start from the same
            // place.
            JWatchApp.getCurrent().setSelectionPath(file);
            _dataFileTF.setText(file.getAbsolutePath());
            
            // Applies a default only if the results folder was not set by the user, or if it is
            // empty even though it was.
            if (_resFolderTF.getText() != null && (!_userSetResultFolder || _resFolderTF.getText().equals(""))){
                _userSetResultFolder = false;
                // Set before the programmatic setText so that the listener does not treat the
                // default path as a user edit.
                _indirect = true;
                setDefaultResultsFolder(file);
            }
        }
    }
    
    private void doSelectFocalDataFolder(JTextField field, String resultFolder){
        int returnVal;
        File file;
        //Get the folder to open
        String selectionDir = (_dataFileTF.getText().equals("")? JWatchApp.getCurrent().getSelectionPath() : _dataFileTF.getText());
        JFileChooser fc = new JFileChooser(selectionDir);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        returnVal = fc.showOpenDialog(this);
        
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
            JWatchApp.getCurrent().setSelectionPath(file);
            field.setText(file.getAbsolutePath());
            
            // Checks the passed-in results text for null but tests the live field for emptiness;
            // otherwise it follows the same default rule as the file picker.
            if (resultFolder != null && (!_userSetResultFolder || _resFolderTF.getText().equals(""))){
                _userSetResultFolder = false;
                _indirect = true;
                setDefaultResultsFolder(file);
            }
        }
    }
    
    protected void doSelectResultsFolder(){
        String selectionDir = (_resFolderTF.getText().equals("")? JWatchApp.getCurrent().getSelectionPath() : _resFolderTF.getText());
        
        File selectionFolder = new File(selectionDir);
        JFileChooser fc = null;
        
        // If the typed folder does not exist, the chooser starts in its parent directory instead.
        if (selectionFolder.exists()) fc = new JFileChooser(selectionDir);
        else fc = new JFileChooser(selectionFolder.getParent());
        
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            JWatchApp.getCurrent().setSelectionPath(file);
            _resFolderTF.setText(file.getAbsolutePath());
        }
        // This runs whether or not the dialog was approved, so cancelling still marks the results
        // folder as the user's choice.
        _userSetResultFolder = true;
        _indirect = false;
    }
    
    /**
     * Fill the results folder field with the default output folder for the given path
     * @param suggestedPath the selected data file or folder
     */
    private void setDefaultResultsFolder(File suggestedPath){
        // The default location comes from the inherited getDefaultOutputFolder, given the data
        // path and the name "results"; setText then triggers the results listener.
        this._resFolderTF.setText(getDefaultOutputFolder(suggestedPath, "results"));
    }
    
    /**
     * Called by the Analyze action only when canExecute held; implementations are expected to read
     * the two path fields.
     */
    public abstract void doAnalyze();
    
    public Processor getProcessor(){
        return this._processor;
    }
}
