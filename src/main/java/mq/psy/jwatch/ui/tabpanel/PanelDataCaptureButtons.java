/*
 * Two grouped radio buttons toggle a dialog listing the key codes and descriptions of the
 * subject's focal master file, the maps of getCodeMaps(true) first, then those of
 * getCodeMaps(false). Both buttons share one listener, and the public setters select a button and
 * then call the same showCodes step themselves, since setSelected fires no action event. Each call
 * closes any open dialog first and builds a fresh one from the current subject.
 */
package mq.psy.jwatch.ui.tabpanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.ui.TabletFrame;
import mq.psy.jwatch.ui.TabletRootPanel;

/**
 * On shows the key codes of the focal master file in a window that never takes the focus, Off
 * hides it. A change fires the property "buttons".
 */
public class PanelDataCaptureButtons extends JPanel
{
	JRadioButton viewOnRB = new JRadioButton("On");
	JRadioButton viewOffRB = new JRadioButton("Off", true);
	/**
	 * Null while hidden; a new dialog replaces it on every call that turns the codes on.
	 */
	JDialog codesWindow;

	public PanelDataCaptureButtons()
	{
		ButtonGroup group = new ButtonGroup();
		group.add(viewOnRB);
		group.add(viewOffRB);
		add(viewOnRB);
		add(viewOffRB);
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showCodes(viewOnRB.isSelected());
			}
		};
		viewOnRB.addActionListener(l);
		viewOffRB.addActionListener(l);
	}

	public void setViewOnButton()
	{
		viewOnRB.setSelected(true);
		showCodes(true);
	}

	public void setViewOffButton()
	{
		viewOffRB.setSelected(true);
		showCodes(false);
	}

	public void doHide()
	{
		setViewOffButton();
	}

	private void showCodes(boolean on)
	{
		// Disposing before building keeps at most one dialog open, also when On is chosen again.
		if (codesWindow != null)
			codesWindow.dispose();
		codesWindow = null;
		if (on)
		{
			// This panel must sit under a root panel whose subject is a FocalDataFile when On is
			// chosen.
			TabletRootPanel root = (TabletRootPanel) SwingUtilities.getAncestorOfClass(TabletRootPanel.class, this);
			FocalMasterFile fmf = ((FocalDataFile) root.getSubject()).getFocalMasterFile();
			StringBuffer text = new StringBuffer();
			addCodes(text, fmf.getCodeMaps(true));
			addCodes(text, fmf.getCodeMaps(false));
			JTextArea codesTA = new JTextArea(text.toString());
			codesTA.setEditable(false);
			codesWindow = new JDialog(TabletFrame.getCurrent(), "Key codes - " + fmf.getCurrentBaseName());
			// A window that cannot take focus leaves the keyboard focus where it was while the
			// codes are shown.
			codesWindow.setFocusableWindowState(false);
			codesWindow.getContentPane().add(new JScrollPane(codesTA));
			codesWindow.setSize(250, 300);
			codesWindow.setLocationRelativeTo(this);
			codesWindow.setVisible(true);
		}
		// Old and new values always differ, so listeners are told on every call, even when the
		// state repeats.
		firePropertyChange("buttons", !on, on);
	}

	private void addCodes(StringBuffer text, List maps)
	{
		for (int i = 0; i < maps.size(); i++)
		{
			CodeMap map = (CodeMap) maps.get(i);
			// Each line is the key, two spaces, then the description: key "a" with description
			// "Walk" gives "a  Walk".
			text.append(map.getCode().getKey()).append("  ").append(map.getValue().getDescription()).append('\n');
		}
	}
}
