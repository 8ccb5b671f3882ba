/*
 * Drives every screen of the MIDlet. Each show method builds a fresh List, Form, key-code canvas
 * or JWTable, stores it and its input items in shared fields, sets `_menu` to the screen's MENU_
 * constant, attaches the shared `_listener`, and makes the screen current on `_display`.
 * `startApp` must run first because it fetches `_display`. One of `mainMenu`,
 * `showMenuAfterCapture` or `showManageTransferFiles` must run before the other screens, because
 * only those three create `_listener`. Capture screens read `_dat` and edit screens read `_edit`.
 * Neither record is assigned here. Host settings come from the "Host" record store into the static
 * `_hostIP` and `_hostPort` fields.
 */
package mq.psy.jwatch.view;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import mq.psy.jwatch.JWatcherConstants;
import mq.psy.jwatch.controller.RecordStoreController;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.model.CodeEntry;
import mq.psy.jwatch.model.FocalDataRecord;
import mq.psy.jwatch.model.FocalDataRecordManager;
import mq.psy.jwatch.model.FocalMasterRecord;

/**
 * Extends MIDlet, so the platform calls `startApp`, `pauseApp` and `destroyApp`. Implements
 * JWatcherConstants, so its constants are in scope without qualification.
 */
public final class JWatchMidlet 
extends MIDlet
implements JWatcherConstants {

	//
	// menus
	//

    public static final String MENU_MAIN = "Main";
    /**
     * Each MENU_ value is stored in `_menu` by the matching show method, and several forms also
     * use it as their title. Code that tests `_menu` should compare against these constants, not
     * retyped text; the QA title uses an en dash, not a hyphen.
     */
    public static final String MENU_DATA_CAPTURE_PATH = "Data Capture - Data File";
    public static final String MENU_DATA_CAPTURE_QA = "Data Capture \u2013 Questions";
    public static final String MENU_DATA_CAPTURE_CAPTURE = "Data Capture - Capture Data";
    public static final String MENU_EDIT_DATA_PATH = "Edit Data - Data File";
    public static final String MENU_EDIT_DATA_KEY_CODES = "Edit Data - Key Codes";
    public static final String MENU_EDIT_DATA_ANSWERS = "Edit Data - Answers";
    public static final String MENU_MANAGE_TRANSFER_FILES = "Manage & Transfer Files";
    public static final String MENU_CONFIGURE_HOST = "Configure Host";
    public static final String MENU_DELETE_FILES = "Delete Files"; 
    public static final String MENU_EXPORT_DAT = "Export DAT";
    public static final String MENU_DELETE_DAT = "Delete DAT";
    public static final String MENU_IMPORT_FMF = "Import FMF";
    public static final String MENU_DELETE_FMF = "Delete FMF";
    public static final String MENU_AFTER_CAPTURE = "After Capture";

	//
    // display obejcts
    //
    
    protected Display _display;

    //
    // List and Ticker
    //
    
    private List _jWatchList;
    /**
     * Shared by the After Capture list and the Manage & Transfer list; whichever was shown last is
     * the one held here.
     */
    private List _jWatchListManageFiles;
    /**
     * Each form screen assigns a new Form here. Items built for an earlier form, such as
     * `_fdfFile` or `_qa0`, still point at that old form's items until the next screen rebuilds
     * them.
     */
    protected Form _jWatchForm;
    private Ticker _jWatchTicker;

    //
    // Add buttons and program names
    //
    
    protected TextField _datFile;
    /**
     * `_fmfFile` is exclusive on the data-capture path screen and multiple-choice on the import
     * and delete screens. Most of these lists put a blank entry at index 0, so a stored name at
     * position i appears at index i + 1.
     */
    protected ChoiceGroup _fmfFile;
    protected ChoiceGroup _fdfFile;
    protected TextField _editFile;
    protected TextField _qa0;
    protected TextField _qa1;
    protected TextField _qa2;
    protected TextField _qa3;
    protected TextField _qa4;
    protected TextField _qa5;
    /**
     * Shows the edited record's duration on the key-codes screen, built as "h:m:s" by
     * `showJWEditDataKeyCodes`.
     */
    protected StringItem _editDuration;
    protected TextInput _datDuration;
    protected String _elapsed;
    /**
     * `showCapture` passes this to the capture canvas as its start time; nothing in this class
     * assigns it.
     */
    protected long _lastStarted;
    /**
     * Taken from the FMF when one exists, otherwise 0. It seeds the duration input and, when
     * counting down, the starting `_elapsed` text.
     */
    protected long _duration;
    protected JWTable _keyCodesJWTable;
    /**
     * These arrays hold exactly the entries shown in the matching ChoiceGroup, blank slot at 0
     * included. A selected index can therefore be looked up here directly.
     */
    protected String[] datsNamesToExport;
    protected String[] datsNamesToDelete;
    protected String[] fmfsNamesToDelete;

    //
    // host stuff (made here, as export and import read them before Configure Host is shown)
    //
    
    public static TextField _hostIP = new TextField("Host IP:", "", 20, TextField.ANY);
    public static TextField _hostPort = new TextField("Host Port:", "", 5, TextField.NUMERIC);
    protected JWTable table = null;
    protected JWTableListener tableList = null;
    /**
     * One font shared by both JWTables built in this class.
     */
    private Font DFONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);

    //
    // Key Codes Canvas
    //

    protected FocalMasterKeyCodesCanvas _masterCaptureCanvas;

    //
    // For data capture
    //

    protected ChoiceGroup _sound;
    protected ChoiceGroup _count;

    /**
     * `_dat` is the record behind the capture screens and `_edit` the one behind the edit screens.
     * Both are only read here, and they may be null where the code checks for it.
     */
    protected FocalDataRecord _dat;
    protected FocalDataRecord _edit;
    /**
     * Number of default key codes made by `getArrayOfCharsCanvas`. It must be at most 30 there,
     * and at most 26 for `getArrayOfChars`, or the letter tables are indexed past their end.
     */
    private int _noCodes;

    //
    // my commands
    //
    
    private static final Command _cBack = new Command("Back", Command.SCREEN, 2);
    private static final Command _cExit = new Command("Exit", Command.SCREEN, 3);
    private static final Command _cNext = new Command("Next", Command.SCREEN, 2);
    private static final Command _cMain = new Command("Main Menu", Command.SCREEN, 4);
    private static final Command _cData = new Command("Data Capture", Command.SCREEN, 4);
    private static final Command _cEdit = new Command("Edit Data", Command.SCREEN, 4);
    private static final Command _cNew = new Command("New", Command.SCREEN, 2);
    private static final Command _cSave = new Command("Save", Command.SCREEN, 0);
    private static final Command _cSaveAs = new Command("Save As", Command.SCREEN, 0);
    private static final Command _cStart = new Command("Start", Command.SCREEN, 0);
    private static final Command _cStop = new Command("Stop", Command.SCREEN, 0);
    private static final Command _cPause = new Command("Pause", Command.SCREEN, 0);
    private static final Command _cBehaviors = new Command("Behaviors", Command.SCREEN, 1);
    private static final Command _cModifiers = new Command("Modifiers", Command.SCREEN, 1);
    private static final Command _cInsertRows = new Command("Insert Rows", Command.SCREEN, 1);
    private static final Command _cDeleteRows = new Command("Delete Rows", Command.SCREEN, 1);
    private static final Command _cExportDAT = new Command("Export DATs", Command.SCREEN, 1);
    private static final Command _cImportFMF= new Command("Import FMFs", Command.SCREEN, 1);
    private static final Command _cUpdateFMFList = new Command("Update FMF List", Command.SCREEN, 1);
    private static final Command _cDeleteFMFs = new Command("Delete FMFs", Command.SCREEN, 1);
    private static final Command _cDeleteDATs = new Command("Delete DATs", Command.SCREEN, 1);
    private static final Command _cViewTable = new Command("View Table", Command.SCREEN, 1);
    
    /**
     * Null until `mainMenu`, `showMenuAfterCapture` or `showManageTransferFiles` creates it. All
     * other screens attach whichever instance was made last.
     */
    private JWatchMidletCommandListener _listener;
    /**
     * Holds the MENU_ constant of the screen most recently built.
     */
    protected String _menu;

    protected FocalDataRecordManager _recordManager = new FocalDataRecordManager();
    
    //
    // constructor
    //
    
    public JWatchMidlet() {
        // Placeholder form; every form screen replaces it. The ticker is created once here and
        // shared by the main and manage lists.
        _jWatchForm = new Form("");
        _jWatchTicker = new Ticker("Welcome to JWatcher");
    }

    //
    // startApp
    //
    
    public void startApp() throws MIDletStateChangeException {
        // Every show method draws through `_display`, so it is fetched here before the splash
        // screen, which is handed this MIDlet.
        _display = Display.getDisplay(this);
        _display.setCurrent(new SplashScreen(this));
    }

    //
    // make sure we know where the manager is
    //

	public boolean initializeManager() {

		// Returns true only when the host is not yet configured, so callers such as
		// `showExportDAT` return at once. When a record-store exception is caught, the trace is
		// printed and false is returned, so the caller goes on to its screen.
		boolean error = false;
		
        try {
        	
            // The true flag creates an empty store if none exists, so a first run takes the else
            // branch. RMS record IDs start at 1: record 1 is the IP and record 2 the port, decoded
            // from bytes with the default encoding.
            RecordStore store = RecordStore.openRecordStore("Host", true);
            if(store.getNumRecords() > 0) {
                _hostIP.setString(new String(store.getRecord(1)));
                _hostPort.setString(new String(store.getRecord(2)));
                error = false;
            }

            else {
            	
            	//
            	// configure host
            	//
            	
            	showConfigureHost();
            	Alert alert = new Alert("Need to configure", "Please configure your Manager Host and Port", null, AlertType.WARNING);
            	_display.setCurrent(alert);
            	error = true;
            }
            
            store.closeRecordStore();
        }

        catch(RecordStoreFullException e) {
        	e.printStackTrace();
        }
        catch(RecordStoreNotFoundException e) {
        	e.printStackTrace();
        }
        catch(RecordStoreException e) {
        	e.printStackTrace();
        }
        
        return error;
	}

	//
	// main menu
	//
	
    public void mainMenu() {
        _menu = MENU_MAIN;
        // An IMPLICIT list reports selection through its select command. The order of the three
        // appends sets each item's selected index: 0 capture, 1 edit, 2 manage.
        _jWatchList = new List("JWatcher", Choice.IMPLICIT);
        _jWatchList.append("Perform Data Capture", null);
        _jWatchList.append("Edit Focal Data", null);
        _jWatchList.append("Manage & Transfer Files", null);
        _jWatchList.addCommand(_cExit);
        // A new listener is made each time the main menu is built, and later screens pick this one
        // up.
        _listener = new JWatchMidletCommandListener(this);
        _jWatchList.setCommandListener(_listener);
        _jWatchList.setTicker(_jWatchTicker);
        _display.setCurrent(_jWatchList);
    }
    public void showMenuAfterCapture() {
        _menu = MENU_AFTER_CAPTURE;
        // Built without a ticker or Back command; the two items are its only exits.
        _jWatchListManageFiles = new List("After Capture", Choice.IMPLICIT);
        _jWatchListManageFiles.append("Edita Data", null);
        _jWatchListManageFiles.append("Main Menu", null);
        _listener = new JWatchMidletCommandListener(this);
        _jWatchListManageFiles.setCommandListener(_listener);
        _display.setCurrent(_jWatchListManageFiles);
    }

    public void showManageTransferFiles() {
    	_menu = MENU_MANAGE_TRANSFER_FILES;
    	// Items are indexed 0 to 4 in append order, and Back returns from this screen.
    	_jWatchListManageFiles = new List("Manage & Transfer", Choice.IMPLICIT);
    	_jWatchListManageFiles.append("Export Focal Data files", null);
    	_jWatchListManageFiles.append("Delete Focal Data files", null);
    	_jWatchListManageFiles.append("Import Focal Master files", null);
    	_jWatchListManageFiles.append("Delete Focal Master files", null);
    	_jWatchListManageFiles.append("Configure Host", null);
    	_jWatchListManageFiles.addCommand(_cBack);
    	_listener = new JWatchMidletCommandListener(this);
    	_jWatchListManageFiles.setCommandListener(_listener);
    	_jWatchListManageFiles.setTicker(_jWatchTicker);
    	_display.setCurrent(_jWatchListManageFiles);
    }
    
    //
    // export
    //
    
    public void showExportDAT() {
    	
    	// If the host is unconfigured, the Configure Host form and warning are already showing, so
    	// this screen is not built.
    	if(initializeManager()) return;
    	
    	_menu = MENU_EXPORT_DAT;
    	_jWatchForm = new Form(_menu);
    	// Shifts the stored names down by one behind a blank entry. Example: {"a","b"} becomes
    	// {"", "a", "b"}, so selecting index 2 means "a" is not chosen but "b" is.
    	String[] dats = RecordStoreController.getFocalDataRecordNames();
    	datsNamesToExport = new String[dats.length + 1];
    	datsNamesToExport[0] = "";
    	for(int i = 0; i < dats.length; i++)
    		datsNamesToExport[i + 1] = dats[i];
    	dats = null;
    	_fdfFile = new ChoiceGroup("Select DAT files to export: ", Choice.MULTIPLE, datsNamesToExport, null);
    	_jWatchForm.append(_fdfFile);
    	_jWatchForm.addCommand(_cExportDAT);
    	_jWatchForm.addCommand(_cBack);
    	_jWatchForm.addCommand(_cMain);
    	// Uses the existing `_listener`, so a menu that creates one must have been shown first.
    	_jWatchForm.setCommandListener(_listener);
    	_display.setCurrent(_jWatchForm);
    }

    //
    // delete dat
    //

    public void showDeleteDAT() {
    	
    	_menu = MENU_DELETE_DAT;
    	_jWatchForm = new Form(_menu);
    	// Same blank-at-0 layout as the export list, kept in `datsNamesToDelete` to map selections
    	// back to names.
    	String[] dats = RecordStoreController.getFocalDataRecordNames();
    	datsNamesToDelete = new String[dats.length + 1];
    	datsNamesToDelete[0] = "";
    	for(int i = 0; i < dats.length; i++)
    		datsNamesToDelete[i + 1] = dats[i];
    	dats = null;
    	_fdfFile = new ChoiceGroup("Select DAT files to delete: ", Choice.MULTIPLE, datsNamesToDelete, null);
    	_jWatchForm.append(_fdfFile);
    	_jWatchForm.addCommand(_cDeleteDATs);
    	_jWatchForm.addCommand(_cBack);
    	_jWatchForm.addCommand(_cMain);
    	_jWatchForm.setCommandListener(_listener);
    	_display.setCurrent(_jWatchForm);
    }

    //
    // import FMF
    //
    
    public void showImportFMF() {
    	
    	// Returns early with Configure Host showing when no host is stored.
    	if(initializeManager()) return;
    	
    	_menu = MENU_IMPORT_FMF;
    	_jWatchForm = new Form(_menu);
    	
    	// The group starts with no entries and is appended before the listener's `updateFMFList`
    	// is called, then Update FMF List can call it again.
    	_fmfFile = new ChoiceGroup("Select FMF files to import: ", Choice.MULTIPLE, new String[0], null);
    	_jWatchForm.append(_fmfFile);
    	_jWatchForm.addCommand(_cImportFMF);
        _listener.updateFMFList();
    	_jWatchForm.addCommand(_cUpdateFMFList);
    	_jWatchForm.addCommand(_cBack);
    	_jWatchForm.addCommand(_cMain);
    	_jWatchForm.setCommandListener(_listener);
    	_display.setCurrent(_jWatchForm);
    }
    
    //
    // delete FMF
    //
    
    public void showDeleteFMF() {
    	
    	_menu = MENU_DELETE_FMF;
    	_jWatchForm = new Form(_menu);
    	// FMF names get a blank first entry, stored in `fmfsNamesToDelete` for mapping selections.
    	String[] fmfs = RecordStoreController.getFocalMasterRecordNames();
    	fmfsNamesToDelete = new String[fmfs.length + 1];
    	fmfsNamesToDelete[0] = "";
    	for(int i = 0; i < fmfs.length; i++)
    		fmfsNamesToDelete[i + 1] = fmfs[i];
    	fmfs = null;
    	_fmfFile = new ChoiceGroup("Select FMF files to delete: ", Choice.MULTIPLE, fmfsNamesToDelete, null);
    	_jWatchForm.append(_fmfFile);
    	_jWatchForm.addCommand(_cDeleteFMFs);
    	_jWatchForm.addCommand(_cBack);
    	_jWatchForm.addCommand(_cMain);
    	_jWatchForm.setCommandListener(_listener);
    	_display.setCurrent(_jWatchForm);
    }

    //
    // configure host
    //
    
    public void showConfigureHost() {
    	
    	_menu = MENU_CONFIGURE_HOST;
    	_jWatchForm = new Form(_menu);
    	// Fresh fields replace the static ones, then get the stored values if any. Exceptions are
    	// printed and the form is still shown with empty fields.
    	_hostIP = new TextField("Host IP:", "", 20, TextField.ANY);
    	_hostPort = new TextField("Host Port:", "", 5, TextField.NUMERIC);
        try {
            RecordStore store = RecordStore.openRecordStore("Host", true);
            if(store.getNumRecords() > 0) {
                _hostIP.setString(new String(store.getRecord(1)));
                _hostPort.setString(new String(store.getRecord(2)));
            }
            store.closeRecordStore();
        }	        	
        catch(RecordStoreFullException e) {
        	e.printStackTrace();
        }
        catch(RecordStoreNotFoundException e) {
        	e.printStackTrace();
        }
        catch(RecordStoreException e) {
        	e.printStackTrace();
        }
    	_jWatchForm.append(_hostIP);
    	_jWatchForm.append(_hostPort);
    	_jWatchForm.addCommand(_cSave);
    	_jWatchForm.addCommand(_cBack);
    	_jWatchForm.addCommand(_cMain);
    	_jWatchForm.addCommand(_cExit);
    	_jWatchForm.setCommandListener(_listener);
    	_display.setCurrent(_jWatchForm);
    }
    
    //
    // delete files
    //
    
    public void showDeleteFiles() {
    	
    	// Combines both delete lists on one form. `_fdfFile` lists DATs and `_fmfFile` lists FMFs,
    	// each with its blank entry at 0.
    	_menu = MENU_DELETE_FILES;
    	_jWatchForm = new Form(_menu);
    	
    	String[] dats = RecordStoreController.getFocalDataRecordNames();
    	datsNamesToDelete = new String[dats.length + 1];
    	datsNamesToDelete[0] = "";
    	for(int i = 0; i < dats.length; i++)
    		datsNamesToDelete[i + 1] = dats[i];
    	dats = null;
    	
    	String[] fmfs = RecordStoreController.getFocalMasterRecordNames();
    	fmfsNamesToDelete = new String[fmfs.length + 1];
    	fmfsNamesToDelete[0] = "";
    	for(int i = 0; i < fmfs.length; i++)
    		fmfsNamesToDelete[i + 1] = fmfs[i];
    	fmfs = null;

    	_fdfFile = new ChoiceGroup("Select DAT files to delete: ", Choice.MULTIPLE, datsNamesToDelete, null);
    	_fmfFile = new ChoiceGroup("Select FMF files to delete: ", Choice.MULTIPLE, fmfsNamesToDelete, null);
    	_jWatchForm.append(_fdfFile);
    	_jWatchForm.append(_fmfFile);
    	_jWatchForm.addCommand(_cDeleteDATs);
    	_jWatchForm.addCommand(_cDeleteFMFs);
    	_jWatchForm.addCommand(_cBack);
    	_jWatchForm.addCommand(_cMain);
    	_jWatchForm.addCommand(_cExit);
    	_jWatchForm.setCommandListener(_listener);

        _display.setCurrent(_jWatchForm);
    }

    //
    // pauseApp
    //

    public void pauseApp() {
        // free resources
        _display = null;
        // References are dropped while paused. When the MIDlet resumes, `startApp` runs again,
        // fetches `_display` and shows the splash screen. The ticker is null from here on, so a
        // later `mainMenu` sets no ticker.
        _jWatchList = null;
        _jWatchTicker = null;
        _jWatchForm = null;
        _datFile = null;
        _editFile = null;
        _fmfFile = null;
    }

    //
    // showDataCaptureDataPath
    //
    
    public void showDataCaptureDataPath() {
        _menu = MENU_DATA_CAPTURE_PATH;
        _jWatchForm = new Form(_menu);
        // The current record's name is passed to the field, but `setString("")` then clears it, so
        // the field always opens empty.
        String dat = _dat == null ? "" : _dat.getName();
        _datFile = new TextField("Create Focal Data: ", dat, 20, TextField.ANY);
        _datFile.setString("");
        _jWatchForm.append(_datFile);

        String fmfs[] = RecordStoreController.getFocalMasterRecordNames();
        String[] names = new String[fmfs.length + 1];
        names[0] = "";
        for(int i = 0; i < fmfs.length; i++) names[i + 1] = fmfs[i];

        fmfs = null;
        dat = null;
        _fmfFile = new ChoiceGroup("Use Focal Master (FMF): ", Choice.EXCLUSIVE, names, null);
        _jWatchForm.append(_fmfFile);
        // Length 1 means only the blank entry exists, so no FMF is stored.
        if(names.length == 1)
        	_jWatchForm.append(new StringItem("No FMF files available.", ""));
        _jWatchForm.addCommand(_cNext);
        _jWatchForm.addCommand(_cBack);
        _jWatchForm.setCommandListener(_listener);
        _display.setCurrent(_jWatchForm);
    }

    //
    // set number codes for canvas
    //
    
    public void setNumberOfCodes(int n) {_noCodes = n;}

    //
    // showDataCaptureQuestionsAndAnswers
    //
    
    public void showDataCaptureQuestionsAndAnswers() {
    	
        _menu = MENU_DATA_CAPTURE_QA;
        // `fmfName` is null when there is no record or no FMF. The returned questions must have at
        // least six entries, since indexes 0 to 5 are read below.
        FocalMasterRecord fmf = _dat == null ? null : _dat.getFocalMasterFile();
        String fmfName = fmf == null ? null : fmf.getName();
        String[] questions = RecordStoreController.getFocalMasterRecordQuestions(fmfName);
        
        _jWatchForm = new Form(_menu);
        String a0 = "";
        String a1 = "";
        String a2 = "";
        String a3 = "";
        String a4 = "";
        String a5 = "";
        // prefill with the answers of the current data record
        if(_dat != null)
        {
           // The record's answers array must hold at least six entries.
           String answers[] = _dat.getAnswers();
           a0 = answers[0];
           a1 = answers[1];
           a2 = answers[2];
           a3 = answers[3];
           a4 = answers[4];
           a5 = answers[5];
        }
        _qa0 = new TextField("Q1: "+questions[0], a0, 20, TextField.ANY);
        _jWatchForm.append(_qa0);
        _qa1 = new TextField("Q2: "+questions[1], a1, 20, TextField.ANY);
        _jWatchForm.append(_qa1);
        _qa2 = new TextField("Q3: "+questions[2], a2, 20, TextField.ANY);
        _jWatchForm.append(_qa2);
        _qa3 = new TextField("Q4: "+questions[3], a3, 20, TextField.ANY);
        _jWatchForm.append(_qa3);
        _qa4 = new TextField("Q5: "+questions[4], a4, 20, TextField.ANY);
        _jWatchForm.append(_qa4);
        _qa5 = new TextField("Q6: "+questions[5], a5, 20, TextField.ANY);
        _jWatchForm.append(_qa5);
        _jWatchForm.addCommand(_cNext);
        _jWatchForm.addCommand(_cBack);
        _jWatchForm.addCommand(_cMain);
        _jWatchForm.setCommandListener(_listener);
        _display.setCurrent(_jWatchForm);
    }

    //
    // showDataCapture
    //
    
    public void showDataCapture() {
        _menu = MENU_DATA_CAPTURE_CAPTURE;
        _jWatchForm = new Form(_menu);

        boolean countUp = true; // default
        boolean soundOn = true; // default
        
        if (_dat != null) {
            
        	// The FMF's duration is used only if the FMF exists; a missing FMF gives a duration of
        	// 0.
        	if(_dat.getFocalMasterFile() != null && _dat.getFocalMasterFile().exists())
        		_duration = _dat.getFocalMasterFile().getDuration();
        	else
        		_duration = 0;
            String data[] = null;

            // fmf exists
            if(_dat.getFocalMasterFile() != null && _dat.getFocalMasterFile().exists()) {
            	FocalMasterRecord fmf = _dat.getFocalMasterFile();
            	countUp = fmf.isCountUp();
            	soundOn = fmf.isSoundOn();
            	// `getBehaviorsAndModifiersCanvas` never returns null, so `data` is always
            	// assigned here, possibly with zero keys.
            	if(getBehaviorsAndModifiersCanvas(fmf) != null)
            		data = getBehaviorsAndModifiersCanvas(fmf);
            }
            // default key characters
            else {
            	// Without an FMF, the keys are the first `_noCodes` default letters.
            	data = getArrayOfCharsCanvas();
            }
            // pass the key codes to the canvas
            _masterCaptureCanvas = new FocalMasterKeyCodesCanvas(_display, data);
        }
        else {
        	_duration = 0;
        }

        // Counting up starts the clock text at zero. Counting down starts it at the full duration,
        // so a 0 duration shows the same text either way.
        if(countUp)
        	_elapsed = MillisecondFormatter.getTimeString(0, false);
        else
        	_elapsed = MillisecondFormatter.getTimeString(_duration, false);
        
        // The duration input starts from `_duration`, formatted with the same false flag as
        // `_elapsed`.
        _datDuration = new TextInput("Duration (hh:mm:ss)", MillisecondFormatter.getTimeString(_duration, false), _jWatchForm, _display);
        
        String[] counts = new String[] {"Up", "Down"};
        String[] sounds = new String[] {"On", "Off"};
        _count = new ChoiceGroup("Count ", Choice.EXCLUSIVE, counts, null);
        _sound = new ChoiceGroup("Sound ", Choice.EXCLUSIVE, sounds, null);
        // Index 0 is Up or On and index 1 is Down or Off, matching the order of the arrays above.
        _count.setSelectedIndex(countUp ? 0 : 1, true);
        _sound.setSelectedIndex(soundOn ? 0 : 1, true);

        _jWatchForm.append(_datDuration);
        _jWatchForm.append(_count);
        _jWatchForm.append(_sound);
        _jWatchForm.addCommand(_cStart);
        _jWatchForm.addCommand(_cBack);
        // _dat may be null (no record yet). The Behaviors and Modifiers commands appear only
        // when there is an FMF whose codes they can show.
        if(_dat != null && _dat.getFocalMasterFile() != null && _dat.getFocalMasterFile().exists()) {
        	_jWatchForm.addCommand(_cBehaviors);
        	_jWatchForm.addCommand(_cModifiers);
        }
        _jWatchForm.addCommand(_cMain);
        _jWatchForm.setCommandListener(_listener);
        _display.setCurrent(_jWatchForm);
    }

    //
    // showCapture
    //
    
    private void showCapture(String ticker) {

    	// Total time comes from the record's own duration, formatted with the true flag, not from
    	// `_duration`. Requires `_dat` and the canvas made by `showDataCapture`.
    	_masterCaptureCanvas.setTotalTime(MillisecondFormatter.getTimeString(_dat.getDuration(), true));
        _masterCaptureCanvas.addCommand(_cPause);
        _masterCaptureCanvas.addCommand(_cStop);
        _masterCaptureCanvas.setCommandListener(_listener);
        _masterCaptureCanvas.setStartTime(_lastStarted);

        _display.setCurrent(_masterCaptureCanvas);
    }
    /**
     * Passes "no entries" for an empty record, otherwise the last entry's `toString`; `_dat` must
     * be non-null.
     */
    public void showCapture() {
    	Vector entries = _dat.getEntries();
    	if(entries.size() == 0) {
        	showCapture("no entries");
    	}
    	else {
    		CodeEntry code = (CodeEntry) entries.lastElement();
    		showCapture(code.toString());
    	}
    }
    
    //
    // showEditDataPathAfterCapture
    //
    
    public void showEditDataPathAfterCapture() {
    	
    	// Rebuilds the edit-path list, then selects the entry equal to `_dat`'s name. In an
    	// exclusive group each selection clears the others, so with no match the choice from
    	// `setSelected` stays.
    	showEditDataPath();
    	_dat.getName();
    	
    	for(int i = 0; i < _fdfFile.size(); i++)
    		if(_dat.getName().equals(_fdfFile.getString(i)))
    			_fdfFile.setSelectedIndex(i, true);
    	
    }

    //
    // showEditDataPath
    //
    
    public void showEditDataPath() {
        _menu = MENU_EDIT_DATA_PATH;
        _jWatchForm = new Form(_menu);
        String fdfs[] = RecordStoreController.getFocalDataRecordNames();
        String[] names = new String[fdfs.length + 1];
        names[0] = "";
        for(int i = 0; i < fdfs.length; i++) names[i + 1] = fdfs[i];
        fdfs = null;
        _fdfFile = new ChoiceGroup("Edit Focal Data File (DAT): ", Choice.EXCLUSIVE, names, null);
        // Picks the default selection before the group is appended to the form.
        setSelected(names);
        _jWatchForm.append(_fdfFile);
        _jWatchForm.addCommand(_cNext);
        _jWatchForm.addCommand(_cMain);
        _jWatchForm.setCommandListener(_listener);
        _display.setCurrent(_jWatchForm);
    }

    //
    // showJWEditDataKeyCodes
    //
    
    public void showJWEditDataKeyCodes() {
    	
    	_menu = MENU_EDIT_DATA_KEY_CODES;
        String duration = null;
        String data[][] = null;
    	String fileName = null;
    	
        if (_edit != null) {
        	StringBuffer buf = new StringBuffer();
        	// Parts are joined without zero padding. For example, hour 1, minutes 5, seconds 3
        	// gives "1:5:3".
        	buf.append(_edit.getHour());
        	buf.append(":");
        	buf.append(_edit.getMinutes());
        	buf.append(":");
        	buf.append(_edit.getSeconds());
        	duration = buf.toString();
        	buf = null;
        	data = convertToArray(_edit.getEntries());
        	// Leading and trailing spaces pad the title. When `_edit` is null, `fileName` stays
        	// null and the table gets a null title.
        	fileName = new StringBuffer(" Editing: ").append(_edit.getName()).append(" ").toString();
        }
        else {
        	duration = "0:0:0";
        	// An empty record or no record gives a table with zero rows and two columns.
        	data = new String[0][2];
        }
        
        _editDuration = new StringItem("Duration (hh:mm:ss)", duration);
        String headers[] = {" Time ", " Key "};

        _keyCodesJWTable = new JWTable(fileName, headers, data, Display.getDisplay(this));
        _keyCodesJWTable.setFont(DFONT);
        _keyCodesJWTable.setLineColor(155, 155, 155);
        _keyCodesJWTable.setHeaderBGColor(0, 0, 210);
        _keyCodesJWTable.setHeaderFGColor(215, 255, 255);
        _keyCodesJWTable.setCellSelColor(250, 230, 100);
        _keyCodesJWTable.setRowSelectOnly(false);
        _keyCodesJWTable.setShowDuration(true);
        
        // Without a record being edited there is no FMF, so no Behaviors and Modifiers.
        if(_edit != null && _edit.getFocalMasterFile() != null && _edit.getFocalMasterFile().exists()) {
        	_keyCodesJWTable.addCommand(_cBehaviors);
        	_keyCodesJWTable.addCommand(_cModifiers);
        }
        _keyCodesJWTable.addCommand(_cSave);
        _keyCodesJWTable.addCommand(_cSaveAs);
        _keyCodesJWTable.addCommand(_cInsertRows);
        _keyCodesJWTable.addCommand(_cDeleteRows);
        _keyCodesJWTable.addCommand(_cNext);
        _keyCodesJWTable.addCommand(_cBack);
        _keyCodesJWTable.addCommand(_cMain);
        _keyCodesJWTable.setCommandListener(_listener);
        // The table listener receives table events, separately from command events.
        _keyCodesJWTable.setTableListener(_listener);
        _keyCodesJWTable.setCommandListener(_listener);

        _display.setCurrent(_keyCodesJWTable);
    }

    //
    // showEditDataAnswers
    //
    
    public void showEditDataAnswers() {
        _menu = MENU_EDIT_DATA_ANSWERS;
        // Requires _edit to be set, and six answers; without an FMF the questions are empty.
        String[] questions = RecordStoreController.getFocalMasterRecordQuestions(_edit.getFocalMasterFile() == null ? null : _edit.getFocalMasterFile().getName());
        String answers[] = _edit.getAnswers();
        _jWatchForm = new Form(_menu);
        _qa0 = new TextField("Q1: "+questions[0], answers[0], 20, TextField.ANY);
        _jWatchForm.append(_qa0);
        _qa1 = new TextField("Q2: "+questions[1], answers[1], 20, TextField.ANY);
        _jWatchForm.append(_qa1);
        _qa2 = new TextField("Q3: "+questions[2], answers[2], 20, TextField.ANY);
        _jWatchForm.append(_qa2);
        _qa3 = new TextField("Q4: "+questions[3], answers[3], 20, TextField.ANY);
        _jWatchForm.append(_qa3);
        _qa4 = new TextField("Q5: "+questions[4], answers[4], 20, TextField.ANY);
        _jWatchForm.append(_qa4);
        _qa5 = new TextField("Q6: "+questions[5], answers[5], 20, TextField.ANY);
        _jWatchForm.append(_qa5);
        _jWatchForm.addCommand(_cSave);
        _jWatchForm.addCommand(_cSaveAs);
        _jWatchForm.addCommand(_cBack);
        _jWatchForm.addCommand(_cMain);
        _jWatchForm.setCommandListener(_listener);
        _display.setCurrent(_jWatchForm);
    }

    //
    // view table
    //
    
    public void viewTable() {

        // Fills 60 rows of fixed sample data: each time is "10:00:00" and each key is its row
        // number, 0 to 59.
        String headers[] = {"    Time    "," Key Pressed "};
        String myData[][] = new String[60][2];
        for(int row=0; row<60; row++) {
            myData[row][0] = "10:00:00";
            myData[row][1] = ""+row;
        }
        table = new JWTable("Edit Data - Key Codes", headers, myData, _display);
        table.setFont(DFONT);
        table.setLineColor(155, 155, 155);
        table.setHeaderBGColor(0, 0, 210);
        table.setHeaderFGColor(215, 255, 255);
        table.setCellSelColor(250, 230, 100);
        table.setRowSelectOnly(false);
        // This table offers only Main and Exit, and is kept in the `table` field, not
        // `_keyCodesJWTable`.
        table.addCommand(_cMain);
        table.addCommand(_cExit);
        table.setTableListener(_listener);
        table.setCommandListener(_listener);

        _display.setCurrent(table);
    }

    public void destroyApp(boolean unconditional) {
        // Ends the MIDlet whatever the value of `unconditional`.
        notifyDestroyed();
    }

    //
    // private methods
    //
    
    private void setSelected(String[] items) {
    	// Selects the first item equal to the name of `_dat`'s FMF, and index 0 otherwise. A null
    	// name becomes "", which matches the blank entry at index 0. Items must not contain null.
    	int index = 0;
        String fmf = _dat != null && _dat.getFocalMasterFile() != null ? _dat.getFocalMasterFile().getName() : "";
        if(fmf == null) fmf = "";
        for(int i = 0; i < items.length; i++) {
            if(items[i].equals(fmf)) {
            	index = i;
                break;
            }
        }
        _fdfFile.setSelectedIndex(index, true);
        fmf = null;
    }

    /**
     * Lays behavior keys and then modifier keys into rows of three; rows = ceil(n/3). Example: 4
     * behaviors and 3 modifiers make 7 keys, 2 remainder 1, so 3 rows: b0 b1 b2 / b3 m0 m1 / m2
     * null null. Modifiers continue in the row where behaviors stop.
     */
    private String[][] getBehaviorsAndModifiers(FocalMasterRecord fmf) {
        Vector behs = fmf.getBehaviors();
        Vector mods = fmf.getModifiers();
        int whole = (behs.size() + mods.size()) / 3;
        int mod = (behs.size() + mods.size()) % 3;
        if(mod == 1 || mod == 2) whole++;
        String[][] data = new String[whole][3];
        int i, j, k;
        i = j = k = 0;
        // `j` is the row and `k` the column; after column 2 the row advances and the column
        // resets.
        for(; i < behs.size(); i++) {
            data[j][k] = ((Code) behs.elementAt(i)).getKey();
            if(k == 2) { k = 0; j++;} else k++;
        }
        for(i = 0; i < mods.size(); i++) {
            data[j][k] = ((Code) mods.elementAt(i)).getKey();
            if(k == 2) { k = 0; j++;} else k++;
        }
        return data;
    }
    /**
     * Same three-column layout using letters. Example: `_noCodes` = 5 gives 2 rows, a b c / d e
     * null. `_noCodes` must not exceed 26.
     */
    private String[][] getArrayOfChars() {
        int whole = _noCodes / 3;
        int mod = _noCodes % 3;
        if(mod == 1 || mod == 2) whole++;
        String[][] data = new String[whole][3];
        int i, j, k;
        String[] lower = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
        i = j = k = 0;
        for(i = 0; i < _noCodes; i++) {
            data[j][k] = lower[i];
            if(k == 2) { k = 0; j++;} else k++;
        }
        return data;
    }
    /**
     * Returns one flat array with behavior keys first, then modifier keys. Both vectors empty
     * gives a zero-length array, never null.
     */
    private String[] getBehaviorsAndModifiersCanvas(FocalMasterRecord fmf) {
        int whole = 0;
        Vector behs = fmf.getBehaviors();
        Vector mods = fmf.getModifiers();
        whole = (behs.size() + mods.size());
        String[] data = new String[whole];
        int counter;
        if(whole != 0) {
        	counter = 0;
            for(int i = 0; i < behs.size(); i++) {
            	data[counter] = ((Code) behs.elementAt(i)).getKey();
                counter++;
            }
            for(int i = 0; i < mods.size(); i++) {
            	data[counter] = ((Code) mods.elementAt(i)).getKey();
                counter++;
            }
            return data;
        }
        else
        	return data;
    }
    
    /**
     * The result has exactly `_noCodes` entries taken in order: 26 letters, then "1" to "4".
     * Example: 28 gives a to z followed by "1" and "2".
     */
    private String[] getArrayOfCharsCanvas() {
        int whole = _noCodes / 3;
        int mod = _noCodes % 3;
        if(mod == 1 || mod == 2) whole++;
        String[] data = new String[_noCodes];
        int i;
        String[] lower = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z","1", "2", "3", "4"};
        for(i = 0; i < _noCodes; i++) {
            data[i] = lower[i];
        }
        return data;
    }

    /**
     * Each CodeEntry becomes a row of [observation time string, code key] and each time is printed
     * to standard output. An empty vector gives a zero-row, two-column array. Every element must
     * be a CodeEntry, or the cast fails.
     */
    private String[][] convertToArray(Vector v) {
    	
        // there might not be any recors
    	String[][] array = new String[0][2];
    	if(v.size() > 0) {
    		array = new String[v.size()][2];
    		CodeEntry ce = null;
    		for(int i = 0; i < v.size(); i++) {
    			ce = (CodeEntry) v.elementAt(i);
    			array[i][0] = ce.getObservationTimeString();
                System.out.println("TIME: " + array[i][0]);
    			array[i][1] = ce.getCode().getKey();
    		}
    		ce = null;
    		return array;
    	}
    	return array;
    }
}
