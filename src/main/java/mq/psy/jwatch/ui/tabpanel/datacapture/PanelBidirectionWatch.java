/*
 * Lays out a read-only duration display above two exclusive radio buttons for counting up or down.
 * Nothing here updates the display or reacts to the buttons, so other code must read countsUpRB
 * and fill timerPN.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import mq.psy.jwatch.ui.tabpanel.PanelDuration;

/**
 * The running timer, shown counting up (time elapsed) or down (time left).
 */
public class PanelBidirectionWatch extends JPanel
{
	JRadioButton countsUpRB = new JRadioButton("Counts up", true);
	JRadioButton countsDownRB = new JRadioButton("Counts down");
	PanelDuration timerPN = new PanelDuration();

	public PanelBidirectionWatch()
	{
		ButtonGroup group = new ButtonGroup();
		group.add(countsUpRB);
		group.add(countsDownRB);
		// The three fields are made read-only so the display only shows the time and cannot be
		// typed into.
		timerPN.hoursEF.setEditable(false);
		timerPN.minutesEF.setEditable(false);
		timerPN.secondsEF.setEditable(false);
		// Three rows of equal height: the display first, then the two choices.
		setLayout(new GridLayout(3, 1));
		add(timerPN);
		add(countsUpRB);
		add(countsDownRB);
	}
}
