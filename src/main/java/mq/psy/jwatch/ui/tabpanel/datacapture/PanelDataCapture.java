/*
 * Runs a timed data-capture session in which the user sets a duration and presses Start, which
 * saves the subject FocalDataFile and starts a Stopwatch with this panel as its client. While the
 * session runs, every plain key press becomes a timestamped code entry in the subject's log, and
 * the file is saved again after each entry and once more at stop. Key handling goes through a
 * custom keyboard focus manager: doStart installs it and tidyupOnStop restores the previous one,
 * so each start must be matched by a stop. The shared fields watchRunning, inPause, lastStarted,
 * lastElapsed and duration decide which actions are enabled. They also set how much paused time is
 * taken off the entry and stop times.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveIncrementalOption;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.ui.PanelScrollableTable;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tablemodel.TableModelDataCapture;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.ui.tabpanel.PanelDataCaptureButtons;
import mq.psy.jwatch.ui.tabpanel.PanelDuration;
import mq.psy.jwatch.view.MillisecondFormatter;
import mq.psy.jwatch.view.Stopwatch;
import mq.psy.jwatch.view.StopwatchClient;

/**
 * Passed as the client when doStart builds the Stopwatch; tick receives that Stopwatch and
 * refreshes the timer fields from it.
 */
public class PanelDataCapture extends TabletPanelImpl implements StopwatchClient 
{
	/**
	 * Seconds per hour; MINUTE_UNIT is seconds per minute and MILLISECOND_UNIT is milliseconds per
	 * second.
	 */
	private final int HOUR_UNIT = 60 * 60;
	private final int MILLISECOND_UNIT = 1000;
	private final int MINUTE_UNIT = 60;
	/**
	 * Integer.MAX_VALUE seconds expressed in milliseconds (2147483647000 ms, about 68 years). It
	 * is cast to long before multiplying so the product does not wrap as int. It is used as the
	 * duration when every duration field is blank.
	 */
	private final long MAX_DURATION_MS = (long) Integer.MAX_VALUE * MILLISECOND_UNIT;
	/**
	 * Passed to the Stopwatch constructor together with the duration.
	 */
	private final long TICK_INTERVAL = 50;

	/**
	 * Session length in milliseconds, set in doStart before the Stopwatch is created and used to
	 * cap the stop time.
	 */
	private long duration;

	/**
	 * Wall-clock milliseconds of the last start or resume; doAddEntry and tidyupOnStop measure
	 * from it.
	 */
	long lastStarted = 0;
	/**
	 * Running time taken from the watch at the last pause; doStart resets it to 0 so an earlier
	 * session's pause does not shift the next one.
	 */
	long lastElapsed = 0;

	PanelScrollableTable codeEntryPN = new PanelScrollableTable();
	PanelDuration durationPN = new PanelDuration();

	PanelBidirectionWatch dynamicTimerPN = new PanelBidirectionWatch();
	/**
	 * Aliases of the timer panel's fields, assigned in jbInit so that tick writes straight into
	 * them.
	 */
	JTextField dynamicHourEF;
	JTextField dynamicMinuteEF;
	JTextField dynamicSecondEF;
	
	/**
	 * Created in doStart and reused for every save of the session; it stays null until the first
	 * start.
	 */
	LoadSaveIncrementalOption saveOption;
	
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TableModelDataCapture tableModel = new TableModelDataCapture();
	private PanelSound soundPN = new PanelSound();
	private PanelDataCaptureButtons viewPN = new PanelDataCaptureButtons();

	private Stopwatch watch;
	private boolean watchRunning;

	/**
	 * True from a pause until resume or stop; watchRunning is false during that time, so the
	 * actions test both flags.
	 */
	private boolean inPause = false;

	/**
	 * Read while fields initialise, so getTabletFrame must already return a frame when the panel
	 * is constructed.
	 */
	private Properties tooltips = getTabletFrame().getTooltips();
	
	/* store the current focus manager */
	private KeyboardFocusManager savedFocusManager;
	/**
	 * Built by setupFocusManager; setActive and installFocusManager both need it to exist first.
	 */
	private KeyboardFocusManager localFocusManager;

	/**
	 * Constructor.
	 */
	public PanelDataCapture() 
	{
		// Any exception from layout or tooltips is printed and swallowed, leaving a partly built
		// panel instead of failing construction.
		try 
		{
			jbInit();
			setToolTips();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Adds Back, Start, Pause, Stop and New in that order. Elsewhere component 2 of the tablet
	 * button panel is cast to JButton and focused as Pause, and components 1 to 4 enter the focus
	 * order, so the button panel's layout must keep those indexes.
	 */
	public void createDefaultActions()
	{
	    super.createDefaultActions();

	    Action action = new Action(this)
		{
			public void run()
			{
				doBack();
			}

			public boolean canExecute()
			{
				// Back is offered only when idle and before any stop time is logged; after a
				// finished session, New is the way out.
				return !isWatchRunning() && !isDataLogged() && !inPause;
			}

			public String getLabel()
			{
				return "< Back";
			}

			public String getLongLabel()
			{
				return tooltips.getProperty("PanelDataCapture.BackAction");
			}

		};
		actions.add(action);


	    action = new Action(this)
		{
			public String getLabel()
			{
				return "Start";
			}

		 	public boolean canExecute()
			{
				// Start needs the same idle state with no stop time logged, so a subject is
				// captured at most once and New must supply a fresh one.
				return !isWatchRunning() && !isDataLogged() && !inPause;
		    }

			public void run()
			{
				doStart();
			}

			public char getMnemonic()
			{
				return 'S';
			}

			public boolean isDefaultCapable()
			{
				return true;
			}
		};
		actions.add(action);


	    action = new Action(this)
		{
			public String getLabel()
			{
				return "Pause";
			}

		 	public boolean canExecute()
			{
				// Pause stays enabled while paused because doPause toggles between pausing and
				// resuming.
				return isWatchRunning() || inPause;
		    }

			public void run()
			{
				doPause();
			}

			public char getMnemonic()
			{
				return 'P';
			}
		};
		actions.add(action);


	    action = new Action(this)
		{
			public String getLabel()
			{
				return "STop";
			}

		 	public boolean canExecute()
			{
				// Stop works from both the running and the paused state; doStop and tidyupOnStop
				// handle the two cases differently.
				return isWatchRunning() || inPause;
		    }

			public void run()
			{
				doStop();
			}

			public char getMnemonic()
			{
				return 'T';
			}

			public boolean isDefaultCapable()
			{
				return true;
			}
		};
		actions.add(action);


		action = new Action(this)
		{
		 	public boolean canExecute()
			{
				// New ignores isDataLogged, so it is available both before and after a finished
				// session, but never during one.
				return !isWatchRunning() && !inPause;
		    }

		   	public void run()
		    {
				doNew();
		   	}

			public String getLabel()
			{
				return "New";
			}

			public String getLongLabel()
			{
				return tooltips.getProperty("PanelDataCapture.NewAction");
			}
	    };
		actions.add(action);

	}


	/**
	 * Shows total elapsed time when count-up is selected and remaining time otherwise. The radio
	 * button is read on every tick, so F2/F3 take effect at the next tick.
	 */
	public void tick(Stopwatch watch)
	{
		long time;

		if (dynamicTimerPN.countsUpRB.isSelected())
			time = watch.getTotalElapsed();
		else
			time = watch.getRemaining();

		dynamicHourEF.setText(MillisecondFormatter.getHoursString(time));
		dynamicMinuteEF.setText(MillisecondFormatter.getMinutesString(time));
		dynamicSecondEF.setText(MillisecondFormatter.getSecondsString(time));

		watch.getTotalElapsed();
		long currentTime = System.currentTimeMillis();
		// Remaining time is taken at the current wall clock. Reaching zero ends the session just
		// as Stop does, and fireActionsChanged then updates the buttons.
		long remainingTime = watch.getRemainingAt(currentTime);
		if (remainingTime == 0)
		{
		  // watchRunning is still true at this point, so tidyupOnStop takes its not-paused branch
		  // and caps the stop time at start plus duration.
		  watch.doStop();
		  tidyupOnStop();
		  fireActionsChanged();
		}
	}

	public String getLabel()
	{
	    return ((JWatchTabletRootPanel) getTabletRoot()).getLabel();
	}

	/*
	 * handle Back button.
	 */
	public void doBack()
	{
	   	// Moves to the previous tabbed sibling before hiding the view toggle panel.
	   	doBackTabbedSibling();

		// hide toggle button
	    viewPN.doHide();
	}


	public void doBackDataCapturePathSibling()
	{
		// selection is path sibling of DataCapture
		TabbedPaneDataCapture tp = ((TabbedPaneDataCapture) getTabbedParent());
		// Selects tab 0 and leaves only that tab enabled; doNew uses this after swapping in a
		// fresh subject.
		tp.setSelectedIndex(0);
		tp.enableSelectedTab();
	}

	/*
	 * handle Start button.
	 */
	protected void doStart()
	{
		// Order matters here: set the start time, save, read the duration, lock the UI, switch the
		// focus manager, then start the watch. If the first save fails, the start time is cleared
		// again and nothing else is changed.
		lastElapsed = 0;

		FocalDataFile subject = (FocalDataFile) getSubject();
		Date now = new Date();
		// The start time is set before the first save so that the initial saved file already
		// carries one.
		subject.getLog().setStartTime(now);

		saveOption = new LoadSaveIncrementalOption(subject, LoadSaveBroker.getFormatFor(FocalDataFile.class), subject.getFileHandle(), true);
		try
		{
			LoadSaveBroker.save(saveOption);
		}
		catch (LoadSaveException e)
		{
			showSaveErrorMessage(e);
			subject.getLog().setStartTime(null);
			return;
		}

	    String hourText = durationPN.getHoursTextField().getText();
	    String minuteText = durationPN.getMinutesTextField().getText();
	    String secondText = durationPN.getSecondsTextField().getText();

	    // Each empty field counts as 0; blank stays true only if all three fields are empty.
	    boolean blank = true;

	    int h;
	    if (hourText.equals(""))
	      h = 0;
	    else
	    {
	      h = Integer.parseInt(hourText);
	      blank = false;
	    }
	    int min;
	    if (minuteText.equals(""))
	      min = 0;
	    else
	    {
	      min = Integer.parseInt(minuteText);
	      blank = false;
	    }
	    int s;
	    if (secondText.equals(""))
	      s = 0;
	    else
	    {
	      s = Integer.parseInt(secondText);
	      blank = false;
	    }

	    // With no duration entered, the session counts up against MAX_DURATION_MS.
	    // setEnabledComponents then disables count-down, because the duration is not below that
	    // maximum.
	    if (blank)
	    {
	    	setDuration(MAX_DURATION_MS);
	    	dynamicTimerPN.countsUpRB.setSelected(true);
	    	dynamicTimerPN.countsDownRB.setSelected(false);
	    }
		else
			setDuration((h * (HOUR_UNIT) + min * (MINUTE_UNIT) + s) * MILLISECOND_UNIT);

		// Inputs are disabled before the custom focus manager goes in, so during the session keys
		// reach the capture handler instead of the fields.
		setEnabledComponents(false);
		installFocusManager();

		// Built after setDuration because it takes getDuration() at construction.
		watch = new Stopwatch(this, TICK_INTERVAL , getDuration());
		watch.start();

		// The start time is replaced with the watch's own start, and lastStarted gets the same
		// value. Before any pause, the offset in doAddEntry is therefore 0 and each entry keeps
		// its key timestamp.
		subject.getLog().setStartTime(new Date(watch.getStart()));
		lastStarted = watch.getStart();
		setWatchRunning(true);

		final JButton pauseButton = (JButton) getTabletFrame().getButton().getTabletButtonPanel().getComponent(2);
	    // Deferred with invokeLater so the focus request runs after the current event has been
	    // handled.
	    SwingUtilities.invokeLater(new Runnable()
	    {
	        public void run()
	        {
	          pauseButton.requestFocusInWindow();
	        }
	    });
		//HACK issue default button. Issuing default focus don't result
		//appropriate default button behaviour for some reason.
		getTabletFrame().getRootPane().setDefaultButton(null);
	}

	/**
	 * Show error message when saving fails.
	 */
	private void showSaveErrorMessage(LoadSaveException e)
	{
		// Shows the broker's exception message under a fixed first line in a modal error dialog.
		JOptionPane.showMessageDialog(this, new StringBuffer("Error saving to Focal Data File.\n").append(e.getMessage()).toString(), "Saving Focal Data", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * When disabling, count-down stays usable only if a real duration was entered. Every JButton
	 * in the default button panel is switched along with the duration fields.
	 */
	private void setEnabledComponents(boolean enabled)
	{
		durationPN.getHoursTextField().setEnabled(enabled);
		durationPN.getMinutesTextField().setEnabled(enabled);
		durationPN.getSecondsTextField().setEnabled(enabled);

		if (enabled)
		{
			getTabletRoot().getTabbedParent().enableAllTabs();
			dynamicTimerPN.countsDownRB.setEnabled(true);
		}
		else
		{
			getTabletRoot().getTabbedParent().enableSelectedTab();
			dynamicTimerPN.countsDownRB.setEnabled(getDuration() < MAX_DURATION_MS);
		}

		JPanel defaultButtonPanel = getTabletFrame().getButton().getDefaultButtonPanel();

		for (int i = 0; i < defaultButtonPanel.getComponentCount(); i++)
		{
			Component c = defaultButtonPanel.getComponent(i);
			if (c instanceof JButton)
				((JButton) c).setEnabled(enabled);
		}
	}

	/**
	 * handle Stop button.
	 */
	protected void doStop()
	{
		// The watch is told to stop only while running; from pause, tidyupOnStop derives the stop
		// time from lastElapsed instead.
		if (isWatchRunning())
			watch.doStop();
		tidyupOnStop();
	}

	/*
	 * handle Pause button.
	 */
	protected void doPause()
	{
		// Toggles on watchRunning: running means pause at the current time, otherwise resume. The
		// resume branch uses watch, so callers must only reach it after a start; the Pause action
		// and the F1 key both check this.
		if (isWatchRunning())
		{
			Date startPause = new Date();
			watch.doPause(startPause.getTime());
			inPause = true;
			tidyupOnPause(startPause);
		}
		else
		{
			Date stopPause = new Date();
			watch.outPause(stopPause.getTime());
			inPause = false;
			doStartAfterPause(stopPause);
		}
	}

	/**
	 * Resetting lastStarted to the resume time makes later entries count from here, with
	 * lastElapsed added on top.
	 */
	protected void doStartAfterPause(Date stopPause)
	{
		setWatchRunning(true);
		lastStarted = stopPause.getTime();

		final JButton pauseButton = (JButton) getTabletFrame().getButton().getTabletButtonPanel().getComponent(2);
	    SwingUtilities.invokeLater(new Runnable()
	    {
	        public void run()
	        {
	          pauseButton.requestFocusInWindow();
	        }
	    });

		//HACK issue default button. Issuing default focus don't result
		//appropriate default button behaviour for some reason.
		getTabletFrame().getRootPane().setDefaultButton(null);
	}

	/**
	 * lastElapsed ends up holding watch.getLastElapsed(), which doAddEntry and tidyupOnStop treat
	 * as running time before the pause.
	 */
	private void tidyupOnPause(Date startPause)
	{
		lastElapsed = startPause.getTime();
		setWatchRunning(false);
		lastElapsed = watch.getLastElapsed();
	}

    /*
     * tidy remaining business when finishing a data capture
     */
	private void tidyupOnStop()
	{
		// From pause, the stop time is start plus lastElapsed. Otherwise it is now with paused
		// time removed, capped at start plus duration. Example: start 10000, duration 60000, no
		// pause, tick stopping at 70050 gives min(70050, 70000) = 70000.
		Date stopTime = null;
		FocalDataFile subject = (FocalDataFile) getSubject();

		Date startTime = subject.getLog().getStartTime();

		if (inPause)
		{
			stopTime = new Date(startTime.getTime() + lastElapsed);
			inPause = false;
		}
		else
		{
			Date now = new Date();
			setWatchRunning(false);

			long plannedStopTime = startTime.getTime() + getDuration();
			long nowStopTime = now.getTime() - (lastStarted - startTime.getTime() - lastElapsed);
			stopTime = nowStopTime < plannedStopTime? new Date(nowStopTime) : new Date(plannedStopTime);
		}

		subject.getLog().setStopTime(stopTime);

		// The previous focus manager is restored before the UI is re-enabled, so later typing
		// reaches the fields normally.
		restoreFocusManager();

		//Nice time for add a dummy line
		final JTable table = codeEntryPN.getCodeDescriptionTable();
		TableModelDataCapture tableModel = (TableModelDataCapture) table.getModel();
		// loadFromSubject removes this dummy row on the next load; selecting it marks the end of
		// the captured entries.
		tableModel.addDummyRow();
		final int lastRow = tableModel.getRowCount() - 1;
		table.setRowSelectionInterval(lastRow, lastRow);
		
		setEnabledComponents(true);

		AudioClip audioClip = null;

		if (soundPN.getSoundOnButton().isSelected())
		{
			// The resource path comes from the EOFSound setting and is resolved relative to this
			// class.
			URL soundUrl = getClass().getResource(getTabletFrame().getSettings().getProperty(("EOFSound")));
			audioClip = Applet.newAudioClip(soundUrl);
		}

		// save at the end of data session
		saveOption.setMore(false);		
		// The option is switched to no-more before this last save of the session; a failure only
		// shows the dialog, and the stop time stays set.
		try
		{
			LoadSaveBroker.save(saveOption);
		}
		catch (LoadSaveException e)
		{
			showSaveErrorMessage(e);
		}
		
		// scroll and play the sound later on the AWT thread
		final AudioClip copyClip = audioClip;
		// Copied into a final local so the anonymous Runnable can read it; scrolling waits until
		// the table has taken in the new row.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
							
				scrollToEofRow(table, lastRow, 1);
				
				if (copyClip != null)
					copyClip.play();
			}
		});			
	}
		

	/*
	 * clear current datas and start all over again
	 */
	protected void doNew()
	{
		// Starts over with an empty FocalDataFile. When the old subject reports exists(), its file
		// handle and master file carry over so the next capture uses the same target.
		FocalDataFile newdat = new FocalDataFile();

		FocalDataFile olddat = (FocalDataFile) getTabletRoot().getSubject();
		if (olddat.exists())
		{
			newdat.setFileHandle(olddat.getFileHandle());
			newdat.setFocalMasterFile(olddat.getFocalMasterFile());
		}
		getTabletRoot().setSubject(newdat);
		doBackDataCapturePathSibling();
	}

	private long getDuration()
	{
		return duration;
	}

	private void setDuration(long newDuration)
	{
		duration = newDuration;
	}

	protected void setToolTips()
	{
		// Tooltip texts come from the frame's tooltip properties, keyed by panel and field names.
		codeEntryPN.setToolTipText(tooltips.getProperty("PanelDataCapture.codeEntryPN"));
		codeEntryPN.getCodeDescriptionTable().setToolTipText(tooltips.getProperty("PanelDataCapture.codeEntryPN"));
		codeEntryPN.getCodeDescriptionTable().getTableHeader().setToolTipText(tooltips.getProperty("PanelDataCapture.codeEntryPN.codeDescriptionTA"));
		dynamicTimerPN.setToolTipText(tooltips.getProperty("PanelDataCapture.dynamicTimerPN"));
		durationPN.setToolTipText(tooltips.getProperty("PanelDuration"));
		durationPN.getHoursTextField().setToolTipText(tooltips.getProperty("PanelDuration.hoursEF"));
		durationPN.getMinutesTextField().setToolTipText(tooltips.getProperty("PanelDuration.minutesEF"));
		durationPN.getSecondsTextField().setToolTipText(tooltips.getProperty("PanelDuration.secondsEF"));
	}


	void jbInit() throws Exception {
		// Row 0 holds duration, timer, sound and view; the view panel's gridwidth of 0 is
		// GridBagConstraints.REMAINDER and ends the row. Row 1 is the code table, spanning 4
		// columns and taking all extra space.
		setLayout(gridBagLayout1);
		add(codeEntryPN, new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(8, 0, 4, 1), 0, 0));

		add(durationPN, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 2, 0, 2), 0, 0));
		add(dynamicTimerPN, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 2, 0, 2), 0, 0));
		add(soundPN, new GridBagConstraints(2, 0, GridBagConstraints.RELATIVE, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(8, 2, 0, 2), 0, 0));
		add(viewPN, new GridBagConstraints(
				GridBagConstraints.RELATIVE, 0, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(8, 2, 0, 2), 0, 0));

		durationPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Duration"),	BorderFactory.createEmptyBorder(16, 0, 10, 0)));
		dynamicTimerPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Timer"), BorderFactory.createEmptyBorder(5, 2, 0, 2)));
		soundPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Sound"), BorderFactory.createEmptyBorder(5, 2, 0, 2)));
		viewPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("View"), BorderFactory.createEmptyBorder(0, 2, 6, 2)));
		codeEntryPN.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 2));

		dynamicHourEF = dynamicTimerPN.timerPN.hoursEF;
		dynamicMinuteEF = dynamicTimerPN.timerPN.minutesEF;
		dynamicSecondEF = dynamicTimerPN.timerPN.secondsEF;

		dynamicHourEF.setHorizontalAlignment(JTextField.CENTER);
		dynamicMinuteEF.setHorizontalAlignment(JTextField.CENTER);
		dynamicSecondEF.setHorizontalAlignment(JTextField.CENTER);

		durationPN.getHoursTextField().setHorizontalAlignment(JTextField.CENTER);
		durationPN.getMinutesTextField().setHorizontalAlignment(JTextField.CENTER);
		durationPN.getSecondsTextField().setHorizontalAlignment(JTextField.CENTER);

		// The model is attached here once; loadFromSubject later gives it a subject and registers
		// it for log changes.
		codeEntryPN.getCodeDescriptionTable().setModel(tableModel);
	}


	/**
	 * Copies settings from the master file when it exists, and otherwise sets blank duration,
	 * count-up and sound on. A master-file duration of 0 or less also leaves the fields blank,
	 * which doStart reads as an open-ended count-up session.
	 */
	public void loadFromSubject()
	{
		FocalDataFile subject = (FocalDataFile) getSubject();

		FocalMasterFile fmf = subject.getFocalMasterFile();

		if(fmf.exists())
		{
			if(fmf.getDuration() > 0)
			{
				durationPN.getHoursTextField().setText(MillisecondFormatter.getHoursString(fmf.getDuration()));
				durationPN.getMinutesTextField().setText(MillisecondFormatter.getMinutesString(fmf.getDuration()));
				durationPN.getSecondsTextField().setText(MillisecondFormatter.getSecondsString(fmf.getDuration()));
			}
			else
				clearDurationText();

			dynamicTimerPN.countsUpRB.setSelected(fmf.isCountUp());
	        dynamicTimerPN.countsDownRB.setSelected(!fmf.isCountUp());

			soundPN.soundOnRB.setSelected(fmf.isSoundOn());
	        soundPN.soundOffRB.setSelected(!fmf.isSoundOn());

			String name = fmf.getCurrentBaseName();
			// The view panel title carries the master file's base name, so this border replaces
			// the plain one from jbInit.
			viewPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(new StringBuffer("View - ").append(name).toString()), BorderFactory.createEmptyBorder(0, 2, 6, 2)));
		}
		else
	    {
			clearDurationText();
			dynamicTimerPN.countsUpRB.setSelected(true);
			dynamicTimerPN.countsDownRB.setSelected(false);
			soundPN.soundOnRB.setSelected(true);
			soundPN.soundOffRB.setSelected(false);
			viewPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("View"), BorderFactory.createEmptyBorder(0, 2, 6, 2)));
	    }
		// The timer display shows zeros until the first tick of a new session.
		dynamicHourEF.setText("00");
		dynamicMinuteEF.setText("00");
		dynamicSecondEF.setText("00");

		tableModel.removeDummyRow();
		tableModel.setSubject(subject);

		// Registered so that entries added to the log during capture show up in the table.
		subject.getLog().addEntryChangeListener(tableModel);
	}

	private void clearDurationText()
	{
		durationPN.getHoursTextField().setText("");
		durationPN.getMinutesTextField().setText("");
		durationPN.getSecondsTextField().setText("");
	}

	/**
	 * Save the view back to the subject.
	 */
	public void saveToSubject()
	{
		// not used
	}

	private boolean isDataLogged()
	{
		FocalDataFile dataFile = (FocalDataFile) getSubject();
		// A stop time is set only by tidyupOnStop, so a non-null value means a session has
		// finished for this subject.
		return dataFile.getLog().getStopTime() != null;
	}

	private boolean isWatchRunning()
	{
		return watchRunning;
	}

	private void setWatchRunning(boolean running)
	{
		this.watchRunning = running;
	}

	public void setupForEvents()
	{
		super.setupForEvents();
		// The focus manager is built here, but it is installed only when a session starts.
		setupFocusManager();

		soundPN.soundOnRB.addMouseListener(new MouseListener()
		{
			public void mousePressed(MouseEvent me)
			{
			}

			public void mouseReleased(MouseEvent me)
			{
			}

			public void mouseEntered(MouseEvent me)
			{
			}

			public void mouseExited(MouseEvent me)
			{
			}

			// While paused, clicking a sound radio button hands focus back to the Pause button
			// after the click finishes; the three similar listeners below do the same.
			public void mouseClicked(MouseEvent me)
			{
				final JButton pauseButton = (JButton) getTabletFrame().getButton().getTabletButtonPanel().getComponent(2);
				if (soundPN.soundOnRB.isSelected())
				{
					if (inPause)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
							  pauseButton.requestFocusInWindow();
							}
						});
					}
				}
			}
		});

		soundPN.soundOffRB.addMouseListener(new MouseListener()
		{
			public void mousePressed(MouseEvent me)
			{
			}

			public void mouseReleased(MouseEvent me)
			{
			}

			public void mouseEntered(MouseEvent me)
			{
			}

			public void mouseExited(MouseEvent me)
			{
			}

			public void mouseClicked(MouseEvent me)
			{
				final JButton pauseButton = (JButton) getTabletFrame().getButton().getTabletButtonPanel().getComponent(2);
				if (soundPN.soundOffRB.isSelected())
				{
					if (inPause)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
							  pauseButton.requestFocusInWindow();
							}
						});
					}
				}
			}
		});

		// while paused, give the focus back to the pause button when the view buttons change
		viewPN.addPropertyChangeListener("buttons", new PropertyChangeListener()
		{
			// Fires when viewPN reports a change to its "buttons" property.
			public void propertyChange(PropertyChangeEvent pce)
			{
			    try
			    {
					final JButton pauseButton = (JButton) getTabletFrame().getButton().getTabletButtonPanel().getComponent(2);
					if (inPause)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
							  pauseButton.requestFocusInWindow();
							}
						});
					}
				}
				catch(ArrayIndexOutOfBoundsException aioobe)
				{
					// no pause button present, nothing to do
				}
			}
		});

		dynamicTimerPN.countsUpRB.addMouseListener(new MouseListener()
		{
			public void mousePressed(MouseEvent me)
			{
			}

			public void mouseReleased(MouseEvent me)
			{
			}

			public void mouseEntered(MouseEvent me)
			{
			}

			public void mouseExited(MouseEvent me)
			{
			}

			public void mouseClicked(MouseEvent me)
			{
				final JButton pauseButton = (JButton) getTabletFrame().getButton().getTabletButtonPanel().getComponent(2);
				if (dynamicTimerPN.countsUpRB.isSelected())
				{
					if (inPause)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
							  pauseButton.requestFocusInWindow();
							}
						});
					}
				}
			}
		});

		dynamicTimerPN.countsDownRB.addMouseListener(new MouseListener()
		{
			public void mousePressed(MouseEvent me)
			{
			}

			public void mouseReleased(MouseEvent me)
			{
			}

			public void mouseEntered(MouseEvent me)
			{
			}

			public void mouseExited(MouseEvent me)
			{
			}

			public void mouseClicked(MouseEvent me)
			{
				final JButton pauseButton = (JButton) getTabletFrame().getButton().getTabletButtonPanel().getComponent(2);

				if (dynamicTimerPN.countsDownRB.isSelected())
				{
					if (inPause)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
							  pauseButton.requestFocusInWindow();
							}
						});
					}
				}
			}
		});
	}

	public void setActive()
	{
		super.setActive();
		// A fresh policy is built on each activation, so the button lookups in its constructor run
		// at that point; this needs setupFocusManager to have run already.
		LocalFocusTraversalPolicy lftp = new LocalFocusTraversalPolicy(this);
        localFocusManager.setDefaultFocusTraversalPolicy(lftp);
		setFocusTraversalPolicy(lftp);
	    setFocusCycleRoot(true);
		// The hours field is the first entry of the traversal order.
		durationPN.getHoursTextField().requestFocusInWindow();
	}

	protected void setupFocusManager()
	{
		// Only KEY_PRESSED events with no modifiers are filtered, so shifted or control keys pass
		// through and are never logged. Tab always passes through. Escape is handled whether or
		// not a session runs. Session keys are handled only while running or paused, and every
		// other event goes to the default manager.
		localFocusManager = new DefaultKeyboardFocusManager()
		{
			public boolean dispatchEvent(AWTEvent event)
			{	
				if (event instanceof KeyEvent)
				{	
					KeyEvent ev = (KeyEvent) event;
	
					if (ev.getID() == KeyEvent.KEY_PRESSED && ev.getModifiers() == 0)
					{
						if (ev.getKeyCode() == KeyEvent.VK_TAB)
							return super.dispatchEvent(event);
	
						if (ev.getComponent() instanceof JTextField)
						{
							JTextField jtf = (JTextField) ev.getComponent();
						    // A field wider than 8 columns, or one that is not editable, swallows
						    // the key. A column count of 0 is treated as 1. Example: with 2
						    // columns and text "12", a third digit is swallowed.
						    int fieldLength = jtf.getColumns();

							if (!jtf.isEditable() || fieldLength > 8)
								return true; // consumed

							if (fieldLength <= 0)
								fieldLength++;

							char c = ev.getKeyChar();

							if ((c >= '0' && c <= '9') || (c == KeyEvent.VK_BACK_SPACE) || (c > ' ' && Character.isDigit(ev.getKeyCode())))
							{
								String s = jtf.getText();
								if (c == KeyEvent.VK_BACK_SPACE)
								{
									if (s.length() <= 0)
										return true;	// digest VK_BACK_SPACE when nothing is keyed in yet
								}
								else
									if (s.length() >= fieldLength)
										return true;	// digest KeyEvent of numeric chars exceeding fieldLength
							}
						}
	
						// While running, Escape pauses first so that doStop takes the paused
						// branch and the stop time becomes start plus lastElapsed. When idle, the
						// key is still consumed and does nothing.
						if (ev.getKeyCode() == KeyEvent.VK_ESCAPE)
						{
							if (isWatchRunning())
							{
								doPause();
								doStop();
							}
							else if (inPause)
								doStop();
							fireActionsChanged();
							
							return true;
						}
	
						if (isWatchRunning() || inPause)
						{
							// F1 toggles pause, F2/F3 pick the count direction, F4/F5 switch
							// sound, and F6/F7 switch the view; each of these is consumed.
							if (ev.getKeyCode() == KeyEvent.VK_F1)
							{
								if (isWatchRunning())
									doPause();
								else if (inPause)
									doPause();
								return true;
							}
	
							if (ev.getKeyCode() == KeyEvent.VK_F2)
							{
								dynamicTimerPN.countsUpRB.setSelected(true);
								return true;
							}
	
						    if (ev.getKeyCode() == KeyEvent.VK_F3)
							{
								dynamicTimerPN.countsDownRB.setSelected(true);
								return true;
							}

						    if (ev.getKeyCode() == KeyEvent.VK_F4)
							{
								soundPN.soundOnRB.setSelected(true);
								return true;
							}
	
						    if (ev.getKeyCode() == KeyEvent.VK_F5)
							{
								soundPN.soundOffRB.setSelected(true);
								return true;
							}

							if (ev.getKeyCode() == KeyEvent.VK_F6)
							{
								viewPN.setViewOnButton();
								return true;
							}
	
						    if (ev.getKeyCode() == KeyEvent.VK_F7)
							{
								viewPN.setViewOffButton();
								return true;
							}
	
							// The key's own event time goes in, so entries reflect when the key
							// was pressed and not when it was handled.
							doAddEntry(ev.getKeyChar(), ev.getWhen()); // only applies while the timer runs
							return true;
						}	
					}
				}	
	
				return super.dispatchEvent(event);
			}
		};
	}

	final boolean isInMyFrame(Component c) // accepts a null component
	{
		return getTabletFrame().getContentPane().isAncestorOf(c);
	}

	protected void installFocusManager()
	{
	    // The saved manager is overwritten on each install, so each install must be matched by
	    // restoreFocusManager before the next one.
	    savedFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	    KeyboardFocusManager.setCurrentKeyboardFocusManager(localFocusManager);
	}

	protected void restoreFocusManager()
	{
		// FocusManager inherits this static method from KeyboardFocusManager, so this is the same
		// call that installFocusManager made.
		FocusManager.setCurrentKeyboardFocusManager(savedFocusManager);
	}

	protected void doAddEntry(char key, long timeStamp)
	{
		// The key's own timestamp is used, so an entry reflects when the key was pressed; the time
		// spent paused is taken off it as tidyupOnStop takes it off the stop time. Keys pressed
		// after the remaining time reaches zero are dropped.
		if (isWatchRunning() && watch.getRemainingAt(timeStamp) > 0)
		{
			FocalDataFile subject = (FocalDataFile) getSubject();
			// Example: start 10000, 5000 ms run before the pause, resumed at lastStarted 20000,
			// key at 21000: 21000 - (20000 - 10000 - 5000) = 16000, which is 6000 ms of running
			// time after start.
			subject.getLog().addForCode(new Code(String.valueOf(key)), timeStamp - (lastStarted - subject.getLog().getStartTime().getTime() - lastElapsed));

			// The table row is taken to be the log entry's index, so table rows and log entries
			// must stay one to one.
			int lastRow = subject.getLog().getEntries().size() - 1;
    		JTable table = codeEntryPN.getCodeDescriptionTable();
    		table.setRowSelectionInterval(lastRow, lastRow);

			table.scrollRectToVisible(table.getCellRect(lastRow, 1, true));
			try
			{
				// Every accepted key is saved at once through the same option, which still allows
				// more saves.
				LoadSaveBroker.save(saveOption);
			}
			catch (LoadSaveException e)
			{
				showSaveErrorMessage(e);
			}
		}
	}

	/** Ensure that the given row and column is completely visible  with a little margin
	 *  @see JTable#scrollRectToVisible
	 *  @see JComponent#scrollRectToVisible
	 */
	private static void scrollToEofRow(JTable table, int row, int col)
	{
		// Returns quietly when the table is not inside a JScrollPane.
		JScrollPane sp = getScrollPane (table);
		if (sp == null) return;

		JViewport viewport = sp.getViewport();
		Rectangle r = table.getCellRect (row, col, true);
		Point p = viewport.getViewPosition();
		// The cell rectangle is moved into viewport coordinates and shifted down one row, so a
		// row's height of margin below it also scrolls into view. Example: cell y 400, view y 300,
		// row height 16 gives y 116.
		r.setLocation (r.x - p.x, r.y - p.y + table.getRowHeight());
		viewport.scrollRectToVisible (r);
	}

	private static JScrollPane getScrollPane (Component c)
	{
		// The search starts at the parent, so c itself is never returned.
		while ((c = c.getParent()) != null)
			if (c instanceof JScrollPane)
				return (JScrollPane) c;
		return null;
	}

	private JButton getButton(int buttonIndex)
	{
		// Index into the tablet button panel; an index with no component there makes getComponent
		// throw.
		return (JButton) getTabletFrame().getButton().getTabletButtonPanel().getComponent(buttonIndex);
	}


	class MyFocusListener implements FocusListener
	{
		public MyFocusListener() {}

		/**
		 * Prints the event and a stack trace from a new Exception, showing which call path moved
		 * focus.
		 */
		public void focusGained(FocusEvent e)
		{
			displayMessage("Focus gained", e);
			Exception ex = new Exception();
			ex.printStackTrace();
		}
		public void focusLost(FocusEvent e)
		{
			displayMessage("Focus lost", e);
			Exception ex = new Exception();
			ex.printStackTrace();
		}

		void displayMessage(String prefix, FocusEvent e)
		{
			System.out.println(prefix + ": " + e.getComponent());
			System.out.println("Opposite component: " + e.getOppositeComponent());
		}
	}

	/**  Class for implementing the focus traversal policy. This class maintains
	 *   an explicit order in which the components receive focus.
	 */
	static class LocalFocusTraversalPolicy extends FocusTraversalPolicy
	{
		/**
		 * Holds the fixed traversal order: three duration fields, four radio buttons, then tablet
		 * buttons 1 to 4.
		 */
		private Component [] _components = null;

		public LocalFocusTraversalPolicy(PanelDataCapture owner)
		{
		  _components = new Component[11];

		  _components[0] = owner.durationPN.getHoursTextField();
		  _components[1] = owner.durationPN.getMinutesTextField();
		  _components[2] = owner.durationPN.getSecondsTextField();

		  _components[3] = owner.dynamicTimerPN.countsUpRB;
		  _components[4] = owner.dynamicTimerPN.countsDownRB;
		  _components[5] = owner.soundPN.getSoundOnButton();
		  _components[6] = owner.soundPN.getSoundOffButton();
		  _components[7] = owner.getButton(1);
		  _components[8] = owner.getButton(2);
		  _components[9] = owner.getButton(3);
		  _components[10] = owner.getButton(4);
		}

		/**
		 * Get the component that follows component aComponent
		 * in focus cycle. focusCycleRoot defines the Container to
		 * traverse component.
		 */
		public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
		{
		  // Moves to the next entry and wraps from the last to the first (10 to 0). A component
		  // not in the list gives null.
		  for (int i = 0; i< _components.length; i++)
		  {
		 	  if (aComponent == _components[i])
			  {
				  int j = (i + 1) % _components.length;
				  return (_components[j]);
			  }
		  }
		  return (null);
		}

		/**
		 * Get the component that precedes component aComponent
		 * in focus cycle. focusCycleRoot defines the Container to
		 * traverse component.
		 */
		public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
		{
		  for (int i = 0; i< _components.length; i++)
		  {
		 	  if (aComponent == _components[i])
			  {
			  	  // Adding the length before the modulo keeps the index non-negative: before index
			  	  // 0 comes (0 - 1 + 11) % 11 = 10.
			  	  int j = (i - 1 + _components.length) % _components.length;
				  return (_components[j]);
			  }
		  }
		  return (null);
		}

		/**
		 * Return the default component to focus when traverse to
		 * focus cycle defined by the Container focusCycleRoot.
		 */
		public Component getDefaultComponent(Container focusCycleRoot)
		{
		  // The default, first and initial components are all the hours field.
		  return _components[0];
		}

		/**
		 * Return the first component to focus when traverse to
		 * focus cycle defined by the Container focusCycleRoot.
		 */
		public Component getFirstComponent(Container focusCycleRoot)
		{
		  return _components[0];
		}

		/**
		 * Return the component to focus when traverse into
		 * window.
		 */
		public Component getInitialComponent(Window window)
		{
		  return _components[0];
		}

		/**
		 * Return the last component to focus when traverse to
		 * focus cycle defined by the Container focusCycleRoot.
		 */
		public Component getLastComponent(Container focusCycleRoot)
		{
			return _components[10];
		}
	}

	/**
	 * Inner class for implementing an example to monitor changes in focus.
	 */
	class FocusChangeListener implements PropertyChangeListener {

		/**
		 * Property change handler.
		 * Monitors changes to the focusOwner (for which a component has focus) and
		 * the focusedWindow (for which a window has focus) properties and
		 * prints the names of the old and new values of the property.
		 */
		public void propertyChange(PropertyChangeEvent evt) {

			// Both values are cast to Component; only the focusOwner and focusedWindow properties
			// are printed, and other properties are ignored.
			Component oldComp = (Component) evt.getOldValue();
			Component newComp = (Component) evt.getNewValue();

			if ("focusOwner".equals(evt.getPropertyName()))
			{
				if (oldComp == null)
				{
					System.out.println
					("Old focus: " + "null" +
						" New focus: " + newComp);
				}
				else
				{
					System.out.println
					("Old focus: " + oldComp +
						" New focus: " + newComp);
				}
			}
			else if ("focusedWindow".equals(evt.getPropertyName()))
			{
				if (oldComp == null)
				{
					System.out.println
					("Old focus window: " + "null" +
						" New focus: " + newComp);
				}
				else
				{
					System.out.println
					("Old focus window: " + oldComp +
						" New focus window: " + newComp);
				}
			}
		}
	}
}
