/*
 * Dispatches the commands of the MIDlet's screens by comparing each command's label and, for
 * shared labels such as OK and Cancel or for list selections, the screen name held in the midlet's
 * _menu string. That string is the state shared by Back, Next, Save, OK and Cancel, and this class
 * rewrites it when it opens its Save As and Insert Rows forms. Capture runs through doStart,
 * doPause and doStop, which drive a Stopwatch; its tick callback refreshes the capture canvas and
 * ends in tidyupOnStop, which saves the record when the remaining time reaches zero. Editing first
 * rebuilds the record from the key-codes table, then inserts, deletes or saves rows. HTTP
 * transfers run on HTTPThreadedCon threads and report back through processFinished and
 * exceptionThrowed.
 */
package mq.psy.jwatch.view;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import mq.psy.jwatch.JWatcherConstants;
import mq.psy.jwatch.controller.HTTPThreadedCon;
import mq.psy.jwatch.controller.RecordStoreController;
import mq.psy.jwatch.http.HTTPThreadedConListener;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.model.CodeEntry;
import mq.psy.jwatch.model.FocalDataRecord;
import mq.psy.jwatch.model.FocalMasterRecord;

/**
 * One instance serves as the command listener, the stopwatch client, the table listener and the
 * HTTP listener, and it also listens to every form and alert it builds itself.
 */
public class JWatchMidletCommandListener 
	implements CommandListener, JWatcherConstants, StopwatchClient, JWTableListener, HTTPThreadedConListener {

	/**
	 * These commands are shared by every form built here; commandAction matches on their labels
	 * "OK" and "Cancel", so changing a label changes where the command is routed.
	 */
	private static final Command CMD_OK = new Command("OK", Command.OK, 1);
	private static final Command CMD_CANCEL = new Command("Cancel", Command.CANCEL, 1);
	/**
	 * Holds the screens, the records being captured or edited, and the _menu screen name that most
	 * branches below test.
	 */
	public JWatchMidlet _jwm;
	/**
	 * Elapsed watch time saved at the last pause. setLastStarted subtracts it so the canvas clock
	 * resumes from it, and tidyupOnStop uses it as the stop offset when stopping while paused;
	 * doStart resets it to 0.
	 */
	private long _lastElapsed;
	private Stopwatch _watch;
	/**
	 * With _inPause below, this gives three states: running, paused, or neither. Start and Back on
	 * the capture screen are refused in the first two.
	 */
	private boolean _watchRunning = false;
	private boolean _inPause = false;
    private String _lastEntry;
    /**
     * Screen that was current before the Back confirmation alert; Cancel on that alert restores
     * it.
     */
    private Displayable tempDisplayable;
	
	public JWatchMidletCommandListener(JWatchMidlet jwm){
		_jwm = jwm;
	} 
	
	/**
	 * Routing uses label text, not Command identity, so any command with the same label takes the
	 * same branch. Labels are checked first; only when none matches does the _menu test at the end
	 * treat the command as a list selection.
	 */
	public void commandAction(Command c, Displayable s){
		String label = c.getLabel();		
		if (label.equals("Exit")){
		    label = null;
			_jwm.destroyApp(true);
		} else if (label.equals("Back")) {
		    label = null;
	    	handleBack(); 
		} else if (label.equals("View Table")) {
		    label = null;
			_jwm.viewTable();
		} else if (label.equals("Next")) {
		    label = null;
	    	handleNext();
		} else if (label.equals("Main Menu")) {
		    label = null;
			_jwm.mainMenu();
		} else if (label.equals("Data Capture")) {
		    label = null;
			_jwm.showDataCaptureDataPath();
		} else if (label.equals("Edit Data")) {
		    label = null;
			_jwm.showEditDataPath();
		} else if (label.equals("Behaviors")) {
		    label = null;
			// The same label acts on the record being captured (_dat) or the record being edited
			// (_edit), depending on the screen; any other screen ignores it.
			if(_jwm._menu.equals("Data Capture - Capture Data")) {
		    	showBehaviors(_jwm._dat);
		    }
			else if(_jwm._menu.equals("Edit Data - Key Codes")) {
		    	showBehaviors(_jwm._edit);
			}
		} else if (label.equals("Modifiers")) {

		    label = null;
			if(_jwm._menu.equals("Data Capture - Capture Data")) {
		    	showModifiers(_jwm._dat);
			}
			else if(_jwm._menu.equals("Edit Data - Key Codes")) {
		    	showModifiers(_jwm._edit);
			}
		} else if (label.equals("Save")) {
		    label = null;
		    handleSave();
		} else if (label.equals("Save As")) {
		    label = null;
		    handleSaveAs();
		} else if (label.equals("New")) {
		    label = null;
			_jwm.showDataCaptureDataPath();
		} else if (label.equals("Start")) {
			doStart();
		} else if (label.equals("Pause")) {
			doPause();
		} else if (label.equals("Stop")) {
			doStop();
		} else if (label.equals("OK")) {
		    //Handle OK Command for Form.
		    //Test identifies the required action. 
		    if (_jwm._menu.equals("Save As - Key Codes")) {
			    Form form = (Form) s;

		    	TextField tf= (TextField) form.get(0);
		    	String name = tf.getString();
		    	if (name.endsWith(".dat") != true){
		    		name = name + ".dat";
		    	}
		    	_jwm._edit = createWith(name);
		    	_jwm._menu = "Edit Data - Key Codes";
		    	handleSave();
			} else if (_jwm._menu.equals("Save As - Answers")) {
			    Form form = (Form) s;
			    TextField tf= (TextField) form.get(0);
		    	String name = tf.getString();
		    	if (name.endsWith(".dat") != true){
		    		name = name + ".dat";
		    	}
		    	_jwm._edit = createWith(name);
		    	_jwm._menu = "Edit Data - Answers";
		    	handleSave();
		    } else if (_jwm._menu.equals("Insert Rows")) {
		    	Form form = (Form) s;
//		    	Extract number of rows
		    	TextField tf = (TextField) form.get(0);
		    	// The field is NUMERIC with at most 3 characters; an empty field makes parseInt
		    	// throw NumberFormatException.
		    	int nRows = Integer.parseInt(tf.getString());
		    	
//		    	Extract position choice index
		    	ChoiceGroup choice = (ChoiceGroup) form.get(1);
		    	// Index 0 is above, 1 is below and 2 is at the end, following the order of the
		    	// position array in showInsertRows.
		    	int rowChoice = choice.getSelectedIndex();
		    	
//		    	Retrieve selected row
		    	int selectedRow = _jwm._keyCodesJWTable.getSelectedRow();
		    	
		    	doInsertRows(selectedRow, nRows, rowChoice);
		    } else {
		    	// OK of the Behaviors / Modifiers form (MicroEmulator gives the table no focus, so
		    	// its own OK never shows) returns to the screen the view was opened from.
		    	_jwm._display.setCurrent(_jwm._menu.equals("Edit Data - Key Codes") ? (Displayable) _jwm._keyCodesJWTable : _jwm._jWatchForm);
		    }
	    } else if (label.equals("Cancel")) {
	    	// Save As returns to the edit screen it came from. Insert Rows restores the screen
	    	// name itself, because it shows the table directly rather than through a show method.
	    	// An Alert being current means this is the Back confirmation.
	    	if (_jwm._menu.equals("Save As - Key Codes")) {
	    		_jwm.showJWEditDataKeyCodes();
	    	} else if (_jwm._menu.equals("Save As - Answers")) {
	    		_jwm.showEditDataAnswers();
	    	} else if (_jwm._menu.equals("Insert Rows")) {
	    		_jwm._menu = "Edit Data - Key Codes";
	    		_jwm._display.setCurrent(_jwm._keyCodesJWTable);
	    	} else if (_jwm._display.getCurrent() instanceof Alert) {
                _jwm._display.setCurrent(tempDisplayable);
	    	}
	    } else if (label.equals("Edit")) {
	    	// The form's Edit (see TextInput) edits its first item, the TextInput.
	    	TextInput ti = (TextInput) ((Form) s).get(0);
	    	ti.commandAction(c, ti);
	    } else if (label.equals("Insert Rows")) {
	    	showInsertRows();
	    } else if (label.equals("Delete Rows")) {
	    	// The row acted on is the table's current selection; the EOF check happens in
	    	// doDeleteRows.
	    	int selectedRow = _jwm._keyCodesJWTable.getSelectedRow();
	    	doDeleteRows(selectedRow);
	    } else if (label.equals("Export DATs")){
             // The array has the list's length, so each index matches a list position. Positions
             // are read from index 1 on, and each selected name whose record the store returns
             // gets its own exportDAT thread.
             FocalDataRecord[] dat = new FocalDataRecord[_jwm.datsNamesToExport.length];
            
             HTTPThreadedCon con = null;
             for(int i = 1; i < _jwm.datsNamesToExport.length; i++){
            	 if(_jwm._fdfFile.isSelected(i)){
            	 dat[i] = RecordStoreController.getFocalDataRecord(_jwm.datsNamesToExport[i]);
            	 }
            	 if(dat[i] != null){
            	 con = new HTTPThreadedCon("exportDAT", dat[i], this);
                 con.start();
            	 }
             }
    	} else if(label.equals("Import FMFs")) {
    		
    		HTTPThreadedCon con = null;
    		// Flags are read once, before any thread starts, so changes to the selection during
    		// the loop have no effect.
    		boolean[] selected = new boolean[_jwm._fmfFile.size()];
    		_jwm._fmfFile.getSelectedFlags( selected );
    		// Each selected FMF starts its own import thread, with its own params. Results arrive
    		// in processFinished.
    		for( int i=0; i<selected.length; i++ ){
        		if( selected[i] ){
        			String[] params = new String[1];
        			con = new HTTPThreadedCon("importFMF", this);
        			params[0] = "fmf=" + _jwm._fmfFile.getString( i );
        			con.params = params; 
        			con.start();
        		}
    		}
    	} else if(label.equals( "Update FMF List" )) {
    		updateFMFList();
    	} else if(label.equals("Delete DATs")){
    		
    		// Each selected record is removed from the store and from the list. With positions 1
    		// and 2 selected, deleting 1 shifts the old 2 into position 1, and stepping i back
    		// rechecks it.
    		for( int i=0; i<_jwm._fdfFile.size(); i++ ){
    			if(_jwm._fdfFile.isSelected( i )){
    				RecordStoreController.deleteFocalDataRecord( _jwm._fdfFile.getString( i ) );
    				_jwm._fdfFile.delete( i );
    				// the next entry has moved into this position
    				i--;
    			}
    			
    		}
    		
    		showAlert("DATs deleted", "DATs deleted");

    	} else if (label.equals("Delete FMFs")) {

    		// Same store-then-list removal as Delete DATs, here for master files.
    		for( int i=0; i<_jwm._fmfFile.size(); i++ ){
    			if(_jwm._fmfFile.isSelected( i )){
    				RecordStoreController.deleteFocalMasterRecord( _jwm._fmfFile.getString( i ) );
    				_jwm._fmfFile.delete( i );
    				// the next entry has moved into this position
    				i--;
    			}
    			
    		}
    		
    		showAlert("FMFs deleted", "FMFs deleted");

    	} else if (label.equals("Ok") && _jwm._display.getCurrent() instanceof Alert){
			_jwm.showEditDataPath();
    	} else if(_jwm._menu.equals("Main")){
    		List list = (List) _jwm._display.getCurrent();
    		switch (list.getSelectedIndex()){
    		  case 0:
    		  list = null;
    		  _jwm.showDataCaptureDataPath();
    		  break;
    		  case 1:
    		  list = null;
    		  _jwm.showEditDataPath();
    		  break;
    		  case 2:
    		  list = null;
    		  _jwm.showManageTransferFiles();
    		  break;
    		  case 3:
    		  list = null;
    		  _jwm.showConfigureHost();
    		  break;
    		  case 4:
    		  list = null;
    		  _jwm.showDeleteFiles();
    		  break;
    		}
    	} else if(_jwm._menu.equals("Manage & Transfer Files")){
    		List list = (List) _jwm._display.getCurrent();
    		switch (list.getSelectedIndex()){
    		  case 0:
    		  list = null;
    		  _jwm.showExportDAT();
    		  break;
    		  case 1:
    		  list = null;
    		  _jwm.showDeleteDAT();
    		  break;
    		  case 2:
    		  list = null;
    		  _jwm.showImportFMF();
    		  break;
    		  case 3:
    		  list = null;
    		  _jwm.showDeleteFMF();
    		  break;
    		  case 4:
    		  list = null;
    		  _jwm.showConfigureHost();
    		  break;
    		}
        } else if(_jwm._menu.equals("After Capture")){
    		List list = (List) _jwm._display.getCurrent();
    		switch (list.getSelectedIndex()){
    		
    		  case 0:
    		  list = null;
    		  //open the dat to edit
    		  _jwm.showEditDataPathAfterCapture();
  
    		  break;
    		  case 1:
    		  list = null;
    		  _jwm.mainMenu();
    		  break;
    		
    		}
    	}
    }
	
	/**
	 * Only starts the thread; the names arrive later in processFinished, which replaces the whole
	 * FMF choice list.
	 */
	public void updateFMFList(){
		HTTPThreadedCon con = null;

		con = new HTTPThreadedCon("importFMFNames", this);
		con.start();
		
	}
	
  	 /**
  	  * Maps each screen name to its parent screen; any name not listed does nothing. The key-codes
  	  * screen asks for confirmation first, and the alert's Ok and Cancel come back through
  	  * commandAction.
  	  */
  	 private void handleBack(){
  		if (_jwm._menu.equals("Data Capture - Data File")) {
  			_jwm.mainMenu();
  		}	
  		else if (_jwm._menu.equals("Data Capture \u2013 Questions")) {
  			_jwm.showDataCaptureDataPath();
  		}
  		else if (_jwm._menu.equals("Data Capture - Capture Data")) {
  			// Leaving mid-capture is refused while the watch runs or is paused; the user must Stop
  			// first.
  			if (isWatchRunning() || _inPause == true){
  				return;
  			}
  	    	_jwm.showDataCaptureQuestionsAndAnswers();
  		}
  		else if (_jwm._menu.equals("Edit Data - Data File")) {
  			_jwm.mainMenu();
  		}
  		else if (_jwm._menu.equals("Edit Data - Key Codes")) {

  			// Saved before the alert replaces it, so Cancel can return to exactly this screen.
  			tempDisplayable = _jwm._display.getCurrent();
           	Alert confirmation = new Alert("Confimation", "No changes will be saved. Are you sure?", null, AlertType.CONFIRMATION);
           	confirmation.addCommand(new Command("Ok", Command.OK, 1));
           	confirmation.addCommand(new Command("Cancel", Command.CANCEL, 2));
        	confirmation.setCommandListener(this);
        	_jwm._display.setCurrent(confirmation);
  		}
  		else if (_jwm._menu.equals("Edit Data - Answers")) {
  			_jwm.showJWEditDataKeyCodes();
  		}
  		else if (_jwm._menu.equals("Configure Host")) {
  			_jwm.showManageTransferFiles();
  	    }
  		else if (_jwm._menu.equals("Delete Files")) {
  			_jwm.mainMenu();
  	    }
  		else if (_jwm._menu.equals("Manage & Transfer Files")) {
  			_jwm.mainMenu();
  	    }
  		else if (_jwm._menu.equals("Delete DAT")) {
  			_jwm.showManageTransferFiles();
  	    }
  		else if (_jwm._menu.equals("Delete FMF")) {
  			_jwm.showManageTransferFiles();
  	    }
  		else if (_jwm._menu.equals("Export DAT")) {
  			_jwm.showManageTransferFiles();
  	    }
  		else if (_jwm._menu.equals("Import FMF")) {
  			_jwm.showManageTransferFiles();
  	    }
   		
  	 }
	  	 	  	 
  	 /**
  	  * Moves forward one step, building state on the way: Data File to Questions creates the
  	  * capture record, Questions to Capture stores the answers, and Data File to Key Codes loads
  	  * the record to edit.
  	  */
  	 private void handleNext(){
  		if (_jwm._menu.equals("Data Capture - Data File")) {
  			//Fetch input from the data entry form.
  			String dat = _jwm._datFile.getString();
  			//Reference and Get selected in the choicegroup
  	    	String fmf = _jwm._fmfFile.getString(_jwm._fmfFile.getSelectedIndex());
  		
  	    	// With an empty name, a modal warning shows over the current form, and no record is
  	    	// created.
  	    	if (dat.equals("")){
  	    		Alert alert = new Alert("Alert");
  	    		alert.setTimeout(Alert.FOREVER);
  	    		alert.setType(AlertType.WARNING);
  	    		alert.setString("Please enter name of the data file in order to proceed with data capture.");
  	    		_jwm._display.setCurrent(alert, _jwm._display.getCurrent());
  	    		dat = null;
  	    		fmf = null;
  	    		return;
  	    	}
  	    	
  			if (dat.endsWith(".dat") != true){
  	    		dat = dat + ".dat";
  	    	}

  			// With no master file chosen, the record is made bare and the user enters the number
  			// of key codes instead of answering questions. Otherwise "birds" becomes "birds.fmf"
  			// and that master record is loaded from the store.
  			if (fmf.equals("")){
  				_jwm._dat = new FocalDataRecord(dat);
  	    		NumberOfCodesForm form = new NumberOfCodesForm("Number of Key Codes", _jwm);
  	    		_jwm._display.setCurrent(form);
  				return;
  	    	}
  			else if (fmf.endsWith(".fmf") != true){
  	    		fmf = fmf + ".fmf";
  	    	}
  			
  	    	_jwm._dat = new FocalDataRecord(dat, 
  	           	   RecordStoreController.getFocalMasterRecord(fmf));
  	    	
  			_jwm.showDataCaptureQuestionsAndAnswers();
  		}
  		else if (_jwm._menu.equals("Data Capture \u2013 Questions")) {

  			// The six answer fields, in order _qa0 to _qa5, become the record's answers array.
  			_jwm._dat.setAnswers(new String[] {_jwm._qa0.getString(),
					_jwm._qa1.getString(),
					_jwm._qa2.getString(),
					_jwm._qa3.getString(),
					_jwm._qa4.getString(),
					_jwm._qa5.getString()});
  			_jwm.showDataCapture();
  		}
  		else if (_jwm._menu.equals("Edit Data - Data File")) {
  	    	String edit = _jwm._fdfFile.getString(_jwm._fdfFile.getSelectedIndex());
  	    	_jwm._edit =RecordStoreController.getFocalDataRecord(edit);
  	    	// Answer fields of an earlier record or capture are not this record's.
  	    	_jwm._qa0 = null;
  	    	// Runs after _qa0 is cleared, so even a refused selection leaves handleSave unable to
  	    	// write the previous record's answers.
  	    	if (edit == null || _jwm._edit == null){
  	    		Alert alert = new Alert("Alert");
  	    		alert.setTimeout(Alert.FOREVER);
  	    		alert.setType(AlertType.WARNING);
  	    		alert.setString("You must select a data file from the list.");
  	    		_jwm._display.setCurrent(alert, _jwm._display.getCurrent());
  	    		edit = null;
  	    		return;
  	    	}
    		_jwm.showJWEditDataKeyCodes();
  		}
  		else if (_jwm._menu.equals("Edit Data - Key Codes")) {
  			_jwm.showEditDataAnswers();
  		}
  	 }

  	 /**
  	  * Each edit branch first rebuilds the duration and entries from the on-screen fields, so
  	  * unsaved table edits are included. The failure alert comes after the screen is reshown,
  	  * because a later setCurrent would replace it.
  	  */
  	 private void handleSave(){
  		if (_jwm._menu.equals("Edit Data - Key Codes")) {
  			// Rebuilds the record from the table and duration field. Answers are set only if this
  			// record's Answers screen has been built.
  			_jwm._edit.setDuration(MillisecondFormatter.getTimeInMiliSecs(_jwm._editDuration.getText()));
    		_jwm._edit.setEntries(convertToVector(_jwm._keyCodesJWTable.getModel()));
    		// _qa0 is null until this record's Answers screen has been built (handleNext clears
    		// it), so saving from Key Codes alone keeps the record's stored answers.
    		if(_jwm._qa0 != null){
            String[] answers = {_jwm._qa0.getString(),
    				_jwm._qa1.getString(),
    				_jwm._qa2.getString(),
    				_jwm._qa3.getString(),
    				_jwm._qa4.getString(),
    				_jwm._qa5.getString()};
    		_jwm._edit.setAnswers(answers);
    		}
    		boolean saved = RecordStoreController.saveFocalDataRecord(_jwm._edit);
    		_jwm.showJWEditDataKeyCodes();
    		alertIfNotSaved(saved);
  		}
  		else if (_jwm._menu.equals("Edit Data - Answers")) {
  			// Here the answer fields are on screen, so answers are always taken from them.
  			_jwm._edit.setDuration(MillisecondFormatter.getTimeInMiliSecs(_jwm._editDuration.getText()));
        	_jwm._edit.setEntries(convertToVector(_jwm._keyCodesJWTable.getModel()));
        	String[] answers = {_jwm._qa0.getString(),
        			_jwm._qa1.getString(),
        			_jwm._qa2.getString(),
        			_jwm._qa3.getString(),
        			_jwm._qa4.getString(),
        			_jwm._qa5.getString()};

    		_jwm._edit.setAnswers(answers);
    		boolean saved = RecordStoreController.saveFocalDataRecord(_jwm._edit);
    		_jwm.showEditDataAnswers();
    		alertIfNotSaved(saved);
  		}
  		else if (_jwm._menu.equals("Configure Host")) {
  			try{
  				// The "Host" store holds the host in record 1 and the port in record 2. The first
  				// save adds both, which on a new store get ids 1 and 2; later saves overwrite them
  				// in place. Store errors are only printed, and the screen returns either way.
  				RecordStore store = RecordStore.openRecordStore("Host", true);
  				byte[] host = JWatchMidlet._hostIP.getString().getBytes();
  				byte[] port = JWatchMidlet._hostPort.getString().getBytes();
  				if(store.getNumRecords() > 0) {
  					store.setRecord(1, host, 0, host.length);
  					store.setRecord(2, port, 0, port.length);
  				}
  				else{
  					store.addRecord(host, 0, host.length);
  					store.addRecord(port, 0, port.length);
  				}
  				store.closeRecordStore();
  			} catch (RecordStoreFullException e) {
  				e.printStackTrace();
 			} catch (RecordStoreNotFoundException e) {
 				e.printStackTrace();
 			} catch (RecordStoreException e) {
 				e.printStackTrace();
 			}
 			_jwm.showManageTransferFiles();

  		}
  		
  		
  	 }
  	 	  	 
  	 /**
  	  * Switching _menu to a Save As name lets OK and Cancel know which edit screen to return to.
  	  */
  	 private void handleSaveAs(){
  		if (_jwm._menu.equals("Edit Data - Key Codes")) {
    		_jwm._menu = "Save As - Key Codes";
  			Form form = new Form("Save As");
  	    	// 24 characters hold every name capture makes (20 and ".dat"); a longer current name
  	    	// makes the TextField constructor throw IllegalArgumentException.
  	    	TextField saveAsEdit = new TextField("Focal data: ", _jwm._edit.getName(), 24, TextField.ANY);
  	    	form.append(saveAsEdit);
  	    	form.setCommandListener(this);
  	    	form.addCommand(CMD_OK);
  	    	form.addCommand(CMD_CANCEL);
  			_jwm._display.setCurrent(form);
  		}
  		else if (_jwm._menu.equals("Edit Data - Answers")) {
  			_jwm._menu = "Save As - Answers";
  			Form form = new Form("Save As");
  	    	TextField saveAsEdit = new TextField("Focal data: ", _jwm._edit.getName(), 24, TextField.ANY);
  	    	form.append(saveAsEdit);
  	    	form.setCommandListener(this);
  	    	form.addCommand(CMD_OK);
  	    	form.addCommand(CMD_CANCEL);
  			_jwm._display.setCurrent(form);
  	    }
  		
  	 }
  	   	  	 
  	 /**
  	  * Shows the master file's behaviors as a two-column table. A missing master file or a null
  	  * list gives an empty vector, and convertToArray then returns a 0-row array with no header.
  	  * The form's OK takes the last branch of the OK handler.
  	  */
  	 private void showBehaviors(FocalDataRecord dat) {
  		FocalMasterRecord fmf = dat.getFocalMasterFile();
  		Vector behaviors = null;
  		if (fmf.exists()){
  	    	behaviors = fmf.getBehaviors();
  	    }
  		
  		if (behaviors == null) {
  	    	behaviors = new Vector(0);
  	    }
  	    fmf = null;
  	    
  	    String[][] array = convertToArray(behaviors, "Behavior");
  	    BehaviorModifierTable behavior = new BehaviorModifierTable(null, _jwm._display, array, array.length, 2, _jwm._jWatchForm);
  	    Form form = new Form("Behaviors");
  	    form.append(behavior);
  	    form.addCommand(CMD_OK);
  	    form.setCommandListener(this);
  	    _jwm._display.setCurrent(form);
  	}

	 /**
	  * Same as showBehaviors, but for the master file's modifiers.
	  */
	 private void showModifiers(FocalDataRecord dat) {
  		FocalMasterRecord fmf = dat.getFocalMasterFile();
  		Vector modifiers = null;
  		if (fmf.exists()){
  	    	modifiers = fmf.getModifiers();
  	    }
  		
  		if (modifiers == null){ 
  	    	modifiers = new Vector(0);
  	    }
  	    fmf = null;
  	    
  	    String[][] array = convertToArray(modifiers, "Modifier");
  	    BehaviorModifierTable modifier = new BehaviorModifierTable(null, _jwm._display, array, array.length, 2, _jwm._jWatchForm);
  	    Form form = new Form("Modifiers");
  	    form.append(modifier);
  	    form.addCommand(CMD_OK);
  	    form.setCommandListener(this);
  		_jwm._display.setCurrent(form);
  	}
	 
	 /**
	  * The last entry is the EOF row. For 5 entries (EOF at index 4), selected row 2 and 3 new
	  * rows: "above" inserts at 2, "below" inserts at 3, and "end" inserts at 4, so EOF moves to
	  * index 7 and stays last. "Below" on the EOF row is refused.
	  */
	 private void doInsertRows(int currentRow, int numberToInsert, int choice) {
	    FocalDataRecord edit = _jwm._edit;
	    // The table's edits since the last Save go into the record first, as it is rebuilt from it.
	    edit.setEntries(convertToVector(_jwm._keyCodesJWTable.getModel()));
		//Create blank rows
	    Vector additions = new Vector(numberToInsert);
		for (int i = 0; i < numberToInsert; i++){
			// Blank rows have an empty code and time 0.
			additions.addElement(new CodeEntry(new Code(""), 0L));
		}
		//Add rows according to user preference;
		if (choice == 0) {
			edit.insertEntriesAt(currentRow, additions);
		} else if (choice == 1 && currentRow != edit.getEntries().size() - 1){
			edit.insertEntriesAt(currentRow + 1, additions);
		} else if (choice == 2) {
			edit.insertEntriesAt(edit.getEntries().size() - 1, additions);
		} else {
	    	Alert alert = new Alert("Alert");
	    	alert.setTimeout(Alert.FOREVER);
	    	alert.setType(AlertType.INFO);
	    	alert.setString("You cannot enter rows after the last row (EOF).");
	    	_jwm._display.setCurrent(alert, _jwm._display.getCurrent());
	    	return;
		}
		//Show resulting table;
		_jwm.showJWEditDataKeyCodes();
	 }
	 	 
	 /**
	  * Table edits are folded in before deleting. The EOF row can never be deleted: with 5
	  * entries, selecting index 4 shows the alert.
	  */
	 private void doDeleteRows(int currentRow) {
 		FocalDataRecord edit = _jwm._edit;
 		edit.setEntries(convertToVector(_jwm._keyCodesJWTable.getModel()));
		//Check the row is not the last;
 		if  (currentRow != edit.getEntries().size() - 1){
			edit.removeEntry(currentRow);
			_jwm.showJWEditDataKeyCodes();
		} else {
	    	Alert alert = new Alert("Alert");
	    	alert.setTimeout(Alert.FOREVER);
	    	alert.setType(AlertType.INFO);
	    	alert.setString("You cannot delete the last row (EOF).");
	    	_jwm._display.setCurrent(alert, _jwm._display.getCurrent());
		}
	 }
	 
	  /**
	   * Row 0 holds the headers "Key Code" and the type, and each Code fills one later row with
	   * its key and description, so 2 codes give a 3-row array. An empty vector gives a 0x2 array
	   * with no header row.
	   */
	  private String[][] convertToArray(Vector v, String type) {
	  	String[][] array = new String[0][2];
	  	if (v.size() > 0) {
	  		array = new String[v.size() + 1][2];
	  		array[0][0] = "Key Code";
	  		array[0][1] = type;
	  		Code c = null;
	  		
	  		for (int i = 0; i < v.size(); i++) {
	  			c = (Code) v.elementAt(i);
	  			array[i + 1][0] = c.getKey();
	  			array[i + 1][1] = c.getDescription(); 
	  		}
	  		c = null;
	  		return array;
	  	}
	  	return array;
	  }
	  
	  /**
	   * Each table row is read as a time in column 0 and a key in column 1, in table order, EOF
	   * row included.
	   */
	  private Vector convertToVector(String[][] array){
		  Vector v = new Vector(array.length);
		  for( int i=0; i<array.length; i++ ){
			  v.addElement(getCodeEntry(array[i][0], array[i][1]));
		  }
		  
		  return v;
	  }
	  
	  /**
	   * Converts the time text to milliseconds. An "EOF" key also sets the record's stop time to
	   * its start time plus that offset, so editing the EOF row's time moves the stop time.
	   */
	  private CodeEntry getCodeEntry(String time, String key) {
			boolean eof = false;
			if(key.equals("EOF")){
				eof = true;
			}
			
			long newTime = MillisecondFormatter.getTimeInMiliSecs(time);
			if(eof){
				long stopTime = _jwm._edit.getStartTime() + newTime;
				_jwm._edit.setStopTime(stopTime);
			}
			return new CodeEntry(new Code(key), newTime);
		}

	  /**
	   * Copies answers, entries, master file, and start and stop times from the record being
	   * edited into a new record with the given name.
	   */
	  private FocalDataRecord createWith(String name) {
			FocalDataRecord newDat = new FocalDataRecord(name);
			
			newDat.setAnswers(_jwm._edit.getAnswers());
	    	newDat.setEntries(_jwm._edit.getEntries());
	    	
	    	newDat.setFocalMasterFile(_jwm._edit.getFocalMasterFile());
	    	
	    	newDat.setStartTime(_jwm._edit.getStartTime());
	    	newDat.setStopTime(_jwm._edit.getStopTime());  
			return newDat;
		}
	  
	  // callback for stopwatch
	  public void tick(Stopwatch watch) {
	
	  	// Selection index 0 of _count shows total elapsed time; any other index shows remaining
	  	// time. That chosen value fills both _elapsed and the canvas's elapsed field.
	  	long time = 0;
	  	if(_jwm._count.getSelectedIndex() == 0) {
	  		time = _watch.getTotalElapsed();
	  	} else {
	  		time = _watch.getRemaining();
	  	}
	  	
		String timeString = MillisecondFormatter.getHoursString(time) + ":" +
					MillisecondFormatter.getMinutesString(time) + ":" +
					MillisecondFormatter.getSecondsString(time);
		
		_jwm._elapsed = timeString;
		long elapsedTime = _watch.getTotalElapsed();
		// Remaining time is computed at this moment. When it reaches 0, the watch is stopped and
		// the capture is saved from inside this callback.
		long remainingTime = _watch.getRemainingAt(System.currentTimeMillis());
		_jwm._masterCaptureCanvas.setTimeElapsed(MillisecondFormatter.getTimeString(time, true));
		_jwm._masterCaptureCanvas.setTimeRemaining(MillisecondFormatter.getTimeString(remainingTime, true));
		_jwm._masterCaptureCanvas.repaint();
		if (remainingTime == 0) {
			watch.doStop();
			tidyupOnStop();
		}
			
	  }
	  
	  /**
	   * Refuses a zero duration, and ignores Start while running or paused. Each empty hour,
	   * minute or second field counts as 0; if all three are empty, MAX_DURATION_MS is used.
	   * Otherwise the fields are combined through HOUR_UNIT, MINUTE_UNIT and MILLISECOND_UNIT.
	   */
	  private void doStart(){     
		  if(_jwm._datDuration.getText().equals("00:00:00")) {
			  showAlert("Duration error", "Duration must be higher then 00:00:00");
		  } else {
	      if (_inPause == true || isWatchRunning()){
	    	  return;
	      }

	      _lastElapsed = 0;
	      _jwm._dat.setStartTime(System.currentTimeMillis());
	      
	      String duration = _jwm._datDuration.getText();
	
	      String hourField = MillisecondFormatter.getHours(duration);
	      String minsField = MillisecondFormatter.getMinutes(duration);
	      String secsField = MillisecondFormatter.getSeconds(duration);
	  
	      boolean durationEmpty = true;
	      int hours = 0;
	      int minutes = 0;
	      int seconds = 0;
	      if (hourField.equals("")) {
	    	  hours = 0;
	      }
	      else {
	    	  hours = Integer.parseInt(hourField);
	    	  durationEmpty = false;
	      }
	      
	      if (minsField.equals("")) {
	    	  minutes = 0;
	      }
	      else {
	    	  minutes = Integer.parseInt(minsField);
	    	  durationEmpty = false;
	      }
	      
	      if (secsField.equals("")) {
	    	  seconds = 0;
	      }
	      else {
	    	  seconds = Integer.parseInt(secsField);
	    	  durationEmpty = false;
	      }
	      
	      if(durationEmpty) {
	    	  setDuration(MAX_DURATION_MS);
	      } else {
		      int hoursInSecs = (hours * HOUR_UNIT);
		      int minutesInSecs = minutes * MINUTE_UNIT;
		      setDuration((hoursInSecs + minutesInSecs + seconds) * MILLISECOND_UNIT);
	      }
	      
		  // The duration must be set on the record before this line, because the watch takes it
		  // from getDuration.
		  _watch = new Stopwatch(this, TICK_INTERVAL, getDuration());
		  _watch.start();
		  
		  // keep the record's start time in line with the watch
	      _jwm._dat.setStartTime(_watch.getStart());
		  
		  // With _lastElapsed at 0, the canvas's start time equals the watch's start time.
		  setLastStarted(_watch.getStart());
		  setWatchRunning(true);
	  
		  _jwm.showCapture();
		  }
	  }
	  
	  /**
	   * Toggles between states: running goes to paused, and paused goes back to running. Before
	   * the first Start, or after a stop, it does nothing.
	   */
	  private void doPause(){

		  if (_watch == null){
			  System.out.println("watch is null");
			  return;
		  }
		  else if (isWatchRunning() == false && _inPause == false){
			  System.out.println("second");
			  return;
		  }
		  
		  System.out.println("in pause");
		  	if(isWatchRunning() == true){
		  		System.out.println("start pause");
		  		// The pause moment goes to the watch, and the canvas shows the frozen elapsed
		  		// time. tidyupOnPause then stores the watch's elapsed total in _lastElapsed.
		  		long startPause = System.currentTimeMillis();
		  		_watch.doPause(startPause);
		  		_inPause = true;
				_jwm._masterCaptureCanvas.setPause(_inPause, MillisecondFormatter.getTimeString(_watch.getTotalElapsed(), true));
		  		_jwm._masterCaptureCanvas.repaint();
		  		tidyupOnPause(startPause);
	  		  
		  		_jwm._display.setCurrent(_jwm._masterCaptureCanvas);
	  	}
		  	else {
		  		System.out.println("stop pause");
		  		// Resuming sets the last-started time to this moment. The canvas start becomes
		  		// stopPause minus _lastElapsed: after a 30 s run, it starts 30000 ms earlier, so
		  		// the clock continues from 30 s.
		  		long stopPause = System.currentTimeMillis();
		  		_watch.outPause(stopPause);
		  		_inPause = false;
		  		_jwm._masterCaptureCanvas.setPause(_inPause, null);
		  		_jwm._masterCaptureCanvas.repaint();
		  		doStartAfterPause(stopPause);
		  		
		  		_jwm._display.setCurrent(_jwm._masterCaptureCanvas);
		  	}
	  }
	  
	  /**
	   * Stops from running or paused, and saves the capture.
	   */
	  private void doStop(){
		  if (_watch == null) {
			  return;
		  }
		  else if (isWatchRunning() == false && !_inPause) {	  
			  return;
		  }
		  if (isWatchRunning() || _inPause){
			  _watch.doStop();
		  }
		  // Saving runs only after the watch has been stopped from a running or paused state.
		  tidyupOnStop();

	  }
	  
	  /**
	   * Setting _menu to "Insert Rows" routes the form's OK and Cancel. OK reads this form's items
	   * by position: item 0 is the count and item 1 is the choice.
	   */
	  private void showInsertRows() {
		  _jwm._menu = "Insert Rows";
		  Form form = new Form("Insert Rows");
		  TextField noRows = new TextField("Number of rows: ", "1", 3, TextField.NUMERIC);
  	      String[] position = {"Above selection", "Below selection", "At end of table"};
  	      ChoiceGroup choice = new ChoiceGroup(null, Choice.EXCLUSIVE, position, null);
  	      form.append(noRows);
  	      form.append(choice);
  		  form.setCommandListener(this);
  	      form.addCommand(CMD_OK);
  	      form.addCommand(CMD_CANCEL);
  	      
  		  _jwm._display.setCurrent(form);
	  }

	  /**
	   * Selection callbacks are unused; row selection is read from the table when Insert Rows or
	   * Delete Rows needs it.
	   */
	  public void rowSelected( int row ) { }
	  public void cellSelected( int row, int col ) { }
	  
	  private void tidyupOnPause(long startPause) {
		  // The value that remains is the watch's own elapsed total, which the lines after it
		  // assign.
		  _lastElapsed = startPause;
	      setWatchRunning(false);
	      _lastElapsed = _watch.getLastElapsed();
	  }
		  
	  private void doStartAfterPause(long stopPause) {
		  setWatchRunning(true);
	      setLastStarted(stopPause);
	  }
	  
	  // Tidy up after the watch has stopped and save the captured data.
	  private void tidyupOnStop() {
		  	// The stop time is an offset from the start. When paused, the elapsed total at the
		  	// pause is used. Otherwise the bracket on nowStopTime is time spent paused: start 0,
		  	// pause at 10 s, resume at 15 s and stop at 20 s give 20000 - (15000 - 0 - 10000) =
		  	// 15000, capped at the planned duration.
		  	long stopTime = 0;
		  	long startTime = _jwm._dat.getStartTime();
		  	System.out.println("tidyupOnStop startTime: " + startTime);
	      if(_inPause) {
	    	  stopTime = _lastElapsed;
	    	  _inPause = false;
	      } else {
			  long now = System.currentTimeMillis();
			  setWatchRunning(false);
			  long plannedStopTime = startTime  + getDuration();
			  long nowStopTime = now - (_jwm._lastStarted - startTime - _lastElapsed);
			  stopTime = nowStopTime < plannedStopTime ? nowStopTime : plannedStopTime;
			  stopTime = stopTime - startTime;
		  	System.out.println("tidyupOnStop nowStopTime: " + nowStopTime);
		  	System.out.println("tidyupOnStop stopTime: " + stopTime);
	      }

	      // If sound option 0 is selected, the ERROR alert sound signals the end of capture.
	      if (_jwm._sound.isSelected(0)) {
	    	  AlertType.ERROR.playSound(_jwm._display);
	      }
	      
	      _jwm._dat.setDuration(MillisecondFormatter.getTimeInMiliSecs(_jwm._datDuration.getText()));
	      _jwm._dat.setEntries(_jwm._masterCaptureCanvas.getEntries());
	      // The EOF entry is appended after the canvas's entries, so it is always last; the insert
	      // and delete guards rely on this.
	      _jwm._dat.addEntry(new CodeEntry(new Code("EOF"), stopTime));
	      _jwm._dat.setStopTime(stopTime);
		  System.out.println("Saving file");
	      boolean saved = RecordStoreController.saveFocalDataRecord(_jwm._dat);
		  System.out.println("Finished saving file");
	      _jwm.showMenuAfterCapture();
	      alertIfNotSaved(saved);
	  }

	  // A save the record store refused is told over the screen just shown.
	  private void alertIfNotSaved(boolean saved) {
		  if (!saved)
			  _jwm._display.setCurrent(new Alert("Not saved", "The record store could not save the data.", null, AlertType.ERROR));
	  }
		  
	  private void setDuration(long time) {
		  // The duration is stored on the capture record, so handleNext must have created
		  // _jwm._dat before Start.
		  if(_jwm == null)
			  System.out.println("jwm is null");
		  if(_jwm._dat == null)
			  System.out.println("dat is null");
	      _jwm._dat.setDuration(time);
	  }
	  
	  private long getDuration() {
		  return _jwm._dat.getDuration();
	  }
	  
	  private void setWatchRunning(boolean flag) {
		  _watchRunning = flag;
	  }
	  
	  private boolean isWatchRunning() {
		  return _watchRunning;	  
	  }
	  
	  /**
	   * Shifting the canvas start back by _lastElapsed makes its displayed time include what ran
	   * before the last pause.
	   */
	  private void setLastStarted(long time) {
			_jwm._lastStarted = time;
			_jwm._masterCaptureCanvas.setStartTime(time - _lastElapsed);
	  }
		
	  /**
	   * The action is the name the connection was created with. For the name import, available()
	   * bytes is only an upper bound on the number of names; the list is cleared and one UTF
	   * string is read per name until no bytes are available. For a master file import, one record
	   * is read, saved, and the result reported.
	   */
	  public void processFinished( HTTPThreadedCon con, String action ){
		  if("importFMFNames".equals(action)){
			  try {
				String fmfNames[] = new String[ con.dataInputStream.available() ];
				_jwm._fmfFile.deleteAll();
				
				  for(int i=0; i<fmfNames.length && con.dataInputStream.available() > 0; i++){
					  _jwm._fmfFile.append( con.dataInputStream.readUTF(), null );
				  }
			  } catch (Exception e1) {
			  e1.printStackTrace();
			  // A stream that never opened was reported when the connection failed.
			  if(con.dataInputStream != null) exceptionThrowed(con, e1);
			  }
		  } else if( "importFMF".equals( action ) ){
			  try {
				FocalMasterRecord fmf = new FocalMasterRecord();
				fmf.readObject( con.dataInputStream );
				
				if (RecordStoreController.saveFocalMasterRecord( fmf ))
					showAlert( "Imported", "Imported" );
				else
					showAlert( "Not saved", "The record store could not save " + fmf.getName() + "." );
				
			  } catch (Exception e1) {
				e1.printStackTrace();
				if(con.dataInputStream != null) exceptionThrowed(con, e1);
			  }
		  }
	  }

	  /**
	   * The alert always returns to _jWatchForm when dismissed, whatever screen was current
	   * before.
	   */
	  public void showAlert( String title, String text ){
		  _jwm._display.setCurrent( new Alert( title ,text, null, AlertType.INFO ), _jwm._jWatchForm );
	  }

		/**
		 * The exception's message becomes the alert text, shown over _jWatchForm.
		 */
		public void exceptionThrowed( HTTPThreadedCon con , Exception ex ){
			showAlert("HTTP Connection error", ex.getMessage() );
		}

}//end class
