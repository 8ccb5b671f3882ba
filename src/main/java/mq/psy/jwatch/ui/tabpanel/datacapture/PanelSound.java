/*
 * Stacks two grouped radio buttons in two rows, with On selected at start. The getters hand out
 * the buttons so other code can read or set the choice and listen to it.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Whether a sound is played when a capture ends.
 */
public class PanelSound extends JPanel
{
	JRadioButton soundOnRB = new JRadioButton("On", true);
	JRadioButton soundOffRB = new JRadioButton("Off");

	public PanelSound()
	{
		// The group makes the buttons exclusive, so selecting one deselects the other.
		ButtonGroup group = new ButtonGroup();
		group.add(soundOnRB);
		group.add(soundOffRB);
		setLayout(new GridLayout(2, 1));
		add(soundOnRB);
		add(soundOffRB);
	}

	public JRadioButton getSoundOnButton()
	{
		return soundOnRB;
	}

	public JRadioButton getSoundOffButton()
	{
		return soundOffRB;
	}
}
