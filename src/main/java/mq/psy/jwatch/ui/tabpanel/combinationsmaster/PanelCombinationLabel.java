/*
 * Swing tab panel for editing a combinations master file that is built from a chosen focal master
 * file. The New action asks the user for an existing focal master and loads it. It wraps the
 * result in a new combinations master, makes that the panel's subject and marks it unsaved. Save
 * and Save As also write a derived focal master to the path the combinations master supplies. The
 * four table buttons share one listener that marks the subject dirty and refreshes action states.
 * Next is enabled only for a saved, clean subject and moves to the following tab.
 */
package mq.psy.jwatch.ui.tabpanel.combinationsmaster;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.action.NewAction;
import mq.psy.jwatch.ui.action.OpenAction;
import mq.psy.jwatch.ui.action.SaveAction;
import mq.psy.jwatch.ui.action.SaveAsAction;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.FileFormatFilter;

  public class PanelCombinationLabel extends TabletPanelImpl implements TabletPanel 
  {
	JLabel combinationST = new JLabel();
	PanelCombinationTable   combinationTablePN = new PanelCombinationTable();

	GridBagLayout gridBagLayout1 = new GridBagLayout();
	
  
	public String getLabel()
	{
		return( ((JWatchTabletRootPanel)getTabletRoot()).getLabel());
	}
	
	public PanelCombinationLabel() 
	{
		try 
		{
			jbInit();
		
		}
		catch( Exception ex ) 
		{
				ex.printStackTrace();
		}
   }

   void jbInit() throws Exception
   {
		// The label stays at its natural size at the top; only the table row below takes the extra
		// space.
		combinationST.setText("Please define combinations ensuring an entry in each combined key code cell.");
		this.setLayout( gridBagLayout1);
		
		this.add(combinationST,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
										   ,GridBagConstraints.WEST, GridBagConstraints.NONE
										   , new Insets(5, 0, 0, 0), 0, 0));
		
		// Weights of 1.0 and fill BOTH let the table take all spare width and height, and the 50
		// pixels of internal padding add to its minimum height.
		this.add(combinationTablePN,
					new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
										   , GridBagConstraints.WEST, GridBagConstraints.BOTH
										   , new Insets(6, 0, 0, 0), 0, 50));
	}

  
	protected void createNewCMF()
	{
		// The chooser opens in the last used directory, and the chosen file becomes the new
		// selection path even if it does not exist.
		String selectionDir = JWatchApp.getCurrent().getSelectionPath();
		JFileChooser fc = new JFileChooser( selectionDir );
		fc.setDialogTitle("Select an existing FMF for a new CMF");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter( new FileFormatFilter(LoadSaveBroker.getFormatFor(FocalMasterFile.class)));

		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File fmfFile = fc.getSelectedFile();
			JWatchApp.getCurrent().setSelectionPath(fmfFile);
			if( !fmfFile.exists() )
			{
				showWarningDialog();
			}
			else
			{
				// load returns null when loading fails, after showing the error; the current
				// subject then stays.
				FocalMasterFile fmf = load(fmfFile);
				if (fmf == null)
					return;
				// The new combinations master is marked dirty at once, so Next stays disabled
				// until it has been saved.
				CombinationsMasterFile cmf = new CombinationsMasterFile(fmf);
				setSubject(cmf);
				cmf.setDirty(true);
			}
		}
	}

	protected FocalMasterFile load(File fmfFile)
	{
		// The handle is set before loading so the loaded file knows its own path; the format comes
		// from the object's class through the broker.
		FocalMasterFile fmf = new FocalMasterFile();
		fmf.setFileHandle(fmfFile);
		LoadSaveOption option = new LoadSaveOption(fmf, LoadSaveBroker.getFormatFor(fmf),fmfFile );
		try
		{
			LoadSaveBroker.load( option );
		}
		catch( LoadSaveException e )
		{
			showLoadSaveException(e,"Loading Focal Master File");
			return null;
		}
		return(fmf);
	}

	protected void showWarningDialog()
	{
		JOptionPane.showMessageDialog(this
									   ,"Please select an existing Focal Master File."
									   , "Creating New Combinations Master"
									   , JOptionPane.ERROR_MESSAGE);
	}

	protected boolean validateCombinationsMaster(CombinationsMasterFile cmf)
	{
		boolean result = true;
		// The result is never set to false, so opening always goes ahead; the dialog only tells
		// the user the related focal master is missing.
		if(!cmf.getFocalMasterFile().exists())
		{
			String message = new StringBuffer().append("Unable to find related focal master:\n")
							.append(cmf.getFocalMasterFile().getCurrentAbsolutePath())
							.append("\nYou may view but cannot edit.")
							.toString();
			String title = "Opening Combinations Master File";
			JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
		}
		return(result);
	}

	protected void doSaveFMF()
	{
		CombinationsMasterFile cmf = (CombinationsMasterFile)getSubject();
		// The focal master is derived from the current subject and written to the path the subject
		// provides, not to the file it was created from.
		FocalMasterFile fmf = cmf.toFocalMasterFile();

		File fmfFile = new File(cmf.combinedFocalMasterPath());
		LoadSaveOption option = new LoadSaveOption(fmf, LoadSaveBroker.getFormatFor( fmf ),fmfFile );
		try
		{
			LoadSaveBroker.save( option);
		}
		catch( LoadSaveException e )
		{
			showLoadSaveException(e,"Error saving new Focal Master File");
		}

	}
	protected void doNext()
	{
		CombinationsMasterFile cmf = (CombinationsMasterFile)getSubject();
		// On No the method returns and puts focus back on the table; on Yes it writes the derived
		// focal master through doSaveFMF and then moves to the next tab.
		if(cmf.isDirty())
		{
			int  result = JOptionPane.showConfirmDialog(this
													  ,"The Combinations Master File has not been saved.\n Do you want to save it now?"
													  , "Saving Combinations Master File"
													  , JOptionPane.YES_NO_OPTION
													  , JOptionPane.QUESTION_MESSAGE );
			if( result != JOptionPane.YES_OPTION )
			{
				combinationTablePN.requestFocus();
				return;
			}
			doSaveFMF();
		}
		doNextTabbedSibling();
	}

	

 	/**
 	 * Evaluated as a field initializer, so it runs during construction before jbInit; the
 	 * anonymous actions read from it each time a long label is asked for.
 	 */
 	Properties tooltips = getTabletFrame().getTooltips();
  
 	public void createDefaultActions()
	{
		// The subclass actions are added after the default ones from the superclass, so they
		// follow them in the actions list.
		super.createDefaultActions();

		Action action = null;

		action = new NewAction(this)
			{
				protected void doNew()
				{
					createNewCMF();
				}

				public String getLongLabel()
				{
					return(tooltips.getProperty("PanelCombinationMasterFile.NewAction"));
				}
			};

		actions.add(action);

			action = new OpenAction(this)
			{
				public boolean isValidOnOpen(JWatchFile file)
				{
					 // The subject passed in is cast directly, so this action expects only
					 // combinations master files.
					 return(validateCombinationsMaster((CombinationsMasterFile) file) );
				}
				public String getLongLabel()
					{
						return(tooltips.getProperty("PanelCombinationMasterFile.OpenAction"));
					}

			};

			actions.add(action);

		action = new SaveAction(this)
			{
				// Runs after the combinations master itself is saved, so the derived focal master
				// is always written together with it.
				public boolean postSave()
				{
					doSaveFMF();
					return(true);
				}

				public String getLongLabel()
					{
						return(tooltips.getProperty("PanelCombinationMasterFile.SaveAction"));
					}
			};

		actions.add(action);

		action = new SaveAsAction(this)
			{
				public boolean postSave()
				{
					doSaveFMF();
					return(true);
				}
				public String getLongLabel()
					{
						return(tooltips.getProperty("PanelCombinationMasterFile.SaveAsAction"));
					}
			};

		actions.add(action);

		action = new Action(this)
			{
				public String getLabel()
				{
					return("Next >");
				}

				public String getLongLabel()
					{
						return(tooltips.getProperty("PanelCombinationMasterFile.NextAction"));
					}

				// A subject that does not exist yet, or has unsaved changes, keeps Next disabled;
				// each dirty change calls fireActionsChanged so this is checked again.
				public boolean canExecute()
				{
					CombinationsMasterFile subject = (CombinationsMasterFile)PanelCombinationLabel.this.getSubject();
					if(!subject.exists())
					{
						return(false);
					}
					
					if(subject.isDirty())
					{
						return(false);
					}

					return(true);
				}

				public void run()
				{
					doNext();
				}

			};
		actions.add(action);


	}


	private ActionListener dirtyActionListener;
	
	public void setupForEvents()
	{
		super.setupForEvents();
		
		// All four buttons get the same listener instance from getDirtyActionListener, so any of
		// them marks the subject dirty.
		combinationTablePN.addPB.addActionListener(getDirtyActionListener());
		combinationTablePN.deletePB.addActionListener(getDirtyActionListener());
		combinationTablePN.behaviorPB.addActionListener(getDirtyActionListener());
		combinationTablePN.modifierPB.addActionListener(getDirtyActionListener());

		// Edits in the code description table only refresh the action states here; the table
		// model marks the subject dirty itself.
		JTable table =  combinationTablePN.combinePN.getCodeDescriptionTable();
		// The listener is attached to the model the table has at this moment; it does not follow a
		// model that is swapped in later.
		TableModel tm = table.getModel();
		tm.addTableModelListener( new TableModelListener()
			{
				public void tableChanged(TableModelEvent e) { fireActionsChanged(); } }
		);
	}
	
	
	private ActionListener getDirtyActionListener()
	{
		// Created on first use and then cached, so repeated calls return the one shared instance.
		if(dirtyActionListener == null )
		{
			dirtyActionListener = new ActionListener()
				{
					public void actionPerformed(ActionEvent e) { setDirty(); }
				};
		}
		return(dirtyActionListener);
	}

	private void setDirty()
	{
		// The subject must be a combinations master; the state of the actions is refreshed after
		// the flag is set so that Next and the save actions show it.
		CombinationsMasterFile cmf = (CombinationsMasterFile)getSubject();
		cmf.setDirty(true);
		fireActionsChanged();
	}
}
