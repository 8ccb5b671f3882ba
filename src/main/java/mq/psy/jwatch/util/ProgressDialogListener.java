/*
 * Shows a non-modal dialog with an indeterminate bar over the frame while a Processor runs, and
 * keeps a label set to the last note it logged. Each listener callback hands its Swing work to the
 * event thread through invokeLater, so the Processor may call them from its own thread. The posted
 * tasks run in the order they were posted, so the dialog is shown, then updated, then disposed.
 */
package mq.psy.jwatch.util;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import mq.psy.jwatch.core.processor.Processor;
import mq.psy.jwatch.core.processor.ProgressListener;

/**
 * A progress dialog over the frame while a Processor runs: it shows the line last logged and
 * closes when the run ends.
 */
public class ProgressDialogListener implements ProgressListener {
	private JDialog dialog;

	/**
	 * Starts as a single space rather than empty, so the label already has a text line's height
	 * before the first note arrives.
	 */
	private JLabel noteLA = new JLabel(" ");

	public ProgressDialogListener(Frame frame, String title) {
		// Not modal, so showing it does not block the event thread that must run the later label
		// updates and the dispose.
		dialog = new JDialog(frame, title, false);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		JPanel panel = new JPanel(new BorderLayout(4, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(noteLA, BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		dialog.getContentPane().add(panel);
		dialog.setSize(420, 100);
		dialog.setLocationRelativeTo(frame);
	}

	public void processStarted(Processor processor) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setVisible(true);
			}
		});
	}

	public void processProgress(Processor processor, final String note) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				noteLA.setText(note);
			}
		});
	}

	public void processEnded(Processor processor) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.dispose();
			}
		});
	}
}
