/*
 * Collects the path of a focal data file to create and, optionally, a focal master file to load,
 * then commits both to the current FocalDataFile subject when the user presses Next. Paths come
 * from typing or from the icon buttons' file choosers, and loadFromSubject fills both fields back
 * from the subject. Typing in the data field fires an actions-changed notice, and Next's
 * canExecute requires that field to be non-empty. doNext adds the data format's extension,
 * confirms any overwrite, and loads the master file only when it is new or its path has changed.
 * It then records the file's modified time on the root panel and fires a subject reset before
 * moving to the next tab.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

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
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.FileFormatFilter;

public class PanelFocalDataCapturePath extends TabletPanelImpl {
    JTextField fileNameEF = new JTextField();
    JLabel fileNameST = new JLabel();
    JButton filePathPB = new JButton(AppResource.smallIconFor(this, "document" ));
    JTextField fmfEF = new JTextField();
    JButton fmfPathPB = new JButton(AppResource.smallIconFor(this, "document" ));
    JLabel fmfST = new JLabel();
    JLabel fileButtonTipST = new JLabel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Read once, when the field is initialised, from the tablet frame. Both the action long labels
     * and setToolTips look up their text here.
     */
    Properties tooltips = getTabletFrame().getTooltips();

    /**
     * Any layout exception is only printed, so a failure in jbInit leaves a partly built panel
     * without tooltips.
     */
    public PanelFocalDataCapturePath() {
        try {
            jbInit();
            setToolTips();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

	public void createDefaultActions() {
		super.createDefaultActions();
        
        // Clear is always executable. It hands the subject back to the root panel, which replaces
        // it with a new one.
        Action action= new Action( this ) {
            public void run() {
                doNew();
            }//run

            public boolean canExecute() { return true; }

            public String getLabel() { return "Clear"; }

            public String getLongLabel() { return tooltips.getProperty( "PanelFocalDataCapturePath.NewAction" ); }
        };

        actions.add(action);
		action = new Action( this ) {
            public String getLabel() { return "Next >"; }
            
            public String getLongLabel() { return tooltips.getProperty( "PanelFocalDataCapturePath.NextAction" ); } 
                       
			// This enablement stays current only because the document listener in setupForEvents
			// fires an actions-changed notice on every insert and remove.
			public boolean canExecute() { return fileNameEF.getText().length() > 0; }
			
			public void run() {
			    doNext(getClass());
			}

		};
		
		actions.add(action);
    }//createDefaultActions

    protected void doNew() {
        getTabletRoot().setNewSubject();
    }

    protected void doNext(Class source) {
        // The cast requires the root to supply a FocalDataFile subject.
        FocalDataFile subject = (FocalDataFile)getSubject();
        // data file
        String dataFilePath = fileNameEF.getText(); 
        FileFormat fmt = LoadSaveBroker.getFormatFor(FocalDataFile.class);
        // The check is case-sensitive. A typed name such as "run1" gets the format's extension
        // appended, and the field is updated so the user sees the final name.
        if ( !dataFilePath.endsWith(fmt.getExtension())) {
            dataFilePath += fmt.getExtension();
            fileNameEF.setText(dataFilePath);
        }        
   
        File dataFile = new File(dataFilePath);
        // The handle is set before the overwrite prompt, so the subject keeps the new path even if
        // the user then cancels.
        subject.setFileHandle(dataFile);
       
        if (dataFile.exists()) {
            int result = JOptionPane.showConfirmDialog(
                this, dataFile.getName()+" already exists. OK to overwrite it?",
                "Creating Focal Data File",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Only OK carries on. Cancel, or closing the dialog, stops here.
            if (result != JOptionPane.OK_OPTION) {
                fileNameEF.requestFocus();
                return;
            }
        }
        // focal master file
        if ( fmfEF.getText().length() > 0 ) {
	        File fmfFile = new File(fmfEF.getText());
	        // Reloads only when the subject has no existing master file or when the path strings
	        // differ. The same file spelt relatively in one place and absolutely in the other
	        // therefore counts as a change and is loaded again.
	        if ( !subject.getFocalMasterFile().exists() ||
	             !subject.getFocalMasterFile().getFileHandle().getPath().equals(fmfFile.getPath())) {
	            // 	fmf is unset or the user has changed it
	            if ( !fmfFile.exists()) {
	                // The subject's data file handle is already updated here, but its master file
	                // is left as it was.
	                JOptionPane.showMessageDialog(
	                    this, fmfFile.getName()+" does not exist.",
	                    "Loading Focal Master File", JOptionPane.ERROR_MESSAGE);
	                fmfEF.requestFocus();
	                return;
	            }
	            FocalMasterFile fmf = new FocalMasterFile();
	            fmf.setFileHandle(fmfFile);
	            // The format comes from the broker for the master file class, not from the chosen
	            // file's extension.
	            LoadSaveOption option = new LoadSaveOption(fmf, LoadSaveBroker.getFormatFor(fmf), fmfFile);
	            try {
	                LoadSaveBroker.load(option);
	            }
	            catch (LoadSaveException e) {
	                // On a load failure the new FocalMasterFile is discarded, so the subject keeps
	                // its previous master file.
	                showLoadSaveException(e, "Loading Focal Master File");
	                fmfEF.requestFocus();
	                return;
	            }
	            // Storing the modified time on the root lets validateFocalMasterFile skip
	            // reloading this same version when the tabs change.
	            subject.setFocalMasterFile(fmf);
	            ((PanelFocalDataFile) getTabletRoot())._lastModifiedFmf = fmfFile.lastModified();
	            getTabletRoot().fireSubjectReset(getClass());
	        }
        }
        else {
        	// An empty field replaces the master file with a fresh one and fires a reset on every
        	// Next, even when none was set before.
        	subject.setFocalMasterFile(new FocalMasterFile());
        	 getTabletRoot().fireSubjectReset(getClass());
        }
        // Reached only after every check and load above has succeeded.
        doNextTabbedSibling();
    }

	public String getLabel() {
		return ((JWatchTabletRootPanel)getTabletRoot()).getLabel();
	}

    protected void setToolTips() {
        fileNameEF.setToolTipText( tooltips.getProperty( "PanelFocalDataCapturePath.fileNameEF" ));
        fmfEF.setToolTipText( tooltips.getProperty( "PanelFocalDataCapturePath.fmfEF" ));
        filePathPB.setToolTipText( tooltips.getProperty( "PanelFocalDataCapturePath.filePathPB" ));
        fmfPathPB.setToolTipText( tooltips.getProperty( "PanelFocalDataCapturePath.fmfPathPB" ));
	}

    /**
     * Uses a five-column grid. Row 0 holds the tip, and rows 1 and 2 each hold a label at column
     * 0, a stretching field across columns 2–3 and an icon button at column 4. The negative
     * internal padding of -30 and -6 shrinks each button below its preferred size, and the
     * 15-pixel top inset sets the master row apart.
     */
    public void jbInit() throws Exception {
        fileNameST.setText("Focal data:");
        fmfST.setText("Focal master file:");
        fileButtonTipST.setText("Click on the icons at the end of each field to define file names and paths.");
        setLayout(gridBagLayout1);
        // add tip
        add(fileButtonTipST, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 2), 0, 4));
        // focal data file
        add(fileNameEF, new GridBagConstraints(2, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 4));
        add(fileNameST, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 2), 0, 0));
        add(filePathPB, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 4), -30, -6));

        add(fmfST, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 4, 2, 4), 0, 0));
        add(fmfEF, new GridBagConstraints(2, 2, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 2, 2, 2), 0, 4));
        add(fmfPathPB, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 2, 2, 4), -30, -6));
    }

    /**
     * Focus is requested inside invokeLater so that it runs after the current event, such as a tab
     * switch, has finished.
     */
    public void setActive() {
    	super.setActive();
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                fileNameEF.requestFocusInWindow();
            }
        } );
    }

    /**
     * A path is shown only when the file exists, otherwise the field is empty. The data path uses
     * getPath, while the master path uses its current absolute path.
     */
    public void loadFromSubject() {
        FocalDataFile subject = (FocalDataFile)getSubject();

        String datFileName= !subject.exists()? "":subject.getFileHandle().getPath();
        fileNameEF.setText(datFileName);
        String fmfFileName = !subject.getFocalMasterFile().exists()? "":
            subject.getFocalMasterFile().getCurrentAbsolutePath();
        fmfEF.setText(fmfFileName);
    }

    public void setupForEvents() {
        super.setupForEvents();

        filePathPB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSelectFocalDataFileName();
            }
        });

        // changedUpdate is left empty because it reports attribute changes rather than text
        // changes.
        fileNameEF.getDocument().addDocumentListener(
            new DocumentListener() {
              public void insertUpdate(DocumentEvent e) { fireActionsChanged(); }
              public void removeUpdate(DocumentEvent e) { fireActionsChanged(); }
              public void changedUpdate(DocumentEvent e) { }
            });

        fmfPathPB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSelectFocalMasterFile();
            }
        });

    }

    /**
     * Uses an open dialog even though the data file may not exist yet. The chosen name gets the
     * extension appended if it lacks it, the app's selection path is updated so the next chooser
     * opens there, and the actions are re-evaluated.
     */
    protected void doSelectFocalDataFileName() {
        // Get current selection directory
        String selectionDir = JWatchApp.getCurrent().getSelectionPath();
        //Create a file chooser
        JFileChooser fc = new JFileChooser(selectionDir);
        //In response to a button click:
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        FileFormat datFormat = LoadSaveBroker.getFormatFor(FocalDataFile.class);
        fc.setFileFilter(new FileFormatFilter(datFormat));
        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File result = fc.getSelectedFile();
            if ( !result.getAbsolutePath().endsWith(datFormat.getExtension())) {
                String revisedPath = result.getAbsolutePath()+datFormat.getExtension();
                result = new File( revisedPath );
            }
            JWatchApp.getCurrent().setSelectionPath(result);
            fileNameEF.setText(result.getAbsolutePath());
        	fireActionsChanged();
        }

    }// doSelectFocalDataFileName

    /**
     * No extension is forced here, and no actions-changed notice is fired, because Next's
     * canExecute depends only on the data file field.
     */
    protected void doSelectFocalMasterFile() {
        // Create a file chooser
        String selectionDir = JWatchApp.getCurrent().getSelectionPath();

        JFileChooser fc = new JFileChooser(selectionDir);
        //In response to a button click:
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new FileFormatFilter(
        		LoadSaveBroker.getFormatFor(FocalMasterFile.class)));
        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            JWatchApp.getCurrent().setSelectionPath(file);
            fmfEF.setText(file.getAbsolutePath());
        }
    }  // doSelectFocalMasterFile
}
