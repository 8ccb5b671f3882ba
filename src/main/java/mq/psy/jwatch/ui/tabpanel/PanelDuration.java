/*
 * Lays out three text fields in a row, separated by colons, for hours, minutes and seconds. The
 * fields are public and also returned by getters. Two columns set only their width, not how many
 * characters they take, and no input is checked.
 */
package mq.psy.jwatch.ui.tabpanel;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Hours, minutes and seconds fields, two digits each.
 */
public class PanelDuration extends JPanel
{
	public JTextField hoursEF = new JTextField(2);
	public JTextField minutesEF = new JTextField(2);
	public JTextField secondsEF = new JTextField(2);

	public PanelDuration()
	{
		add(hoursEF);
		add(new JLabel(":"));
		add(minutesEF);
		add(new JLabel(":"));
		add(secondsEF);
	}

	public JTextField getHoursTextField()
	{
		return hoursEF;
	}

	public JTextField getMinutesTextField()
	{
		return minutesEF;
	}

	public JTextField getSecondsTextField()
	{
		return secondsEF;
	}
}
