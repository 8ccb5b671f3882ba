package mq.psy.jwatch.core.processor;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;

/**
 * A run over focal data files on its own thread. It keeps a log while it runs and tells its
 * progress listeners when it starts, logs and ends.
 */
public abstract class Processor extends Thread {
	private List listeners = new ArrayList();

	private StringBuffer log = new StringBuffer();

	public void addProgressListener(ProgressListener listener) {
		listeners.add(listener);
	}

	public void run() {
		for (int i = 0; i < listeners.size(); i++)
			((ProgressListener) listeners.get(i)).processStarted(this);
		try {
			process();
		} catch (LoadSaveException e) {
			log("Failed: " + e.getMessage());
		} finally {
			for (int i = 0; i < listeners.size(); i++)
				((ProgressListener) listeners.get(i)).processEnded(this);
		}
	}

	/**
	 * The work of the run; a LoadSaveException ends it with its message in the log.
	 */
	protected abstract void process() throws LoadSaveException;

	protected void log(String line) {
		log.append(line).append('\n');
		for (int i = 0; i < listeners.size(); i++)
			((ProgressListener) listeners.get(i)).processProgress(this, line);
	}

	public String getLog() {
		return log.toString();
	}

	protected FocalDataFile loadFocalDataFile(File file) throws LoadSaveException {
		log("Reading " + file.getAbsolutePath());
		FocalDataFile fdf = new FocalDataFile();
		LoadSaveBroker.load(new LoadSaveOption(fdf, LoadSaveBroker.getFormatFor(FocalDataFile.class), file));
		log("  " + fdf.getLog().getEntries().size() + " entries");
		return fdf;
	}

	/**
	 * value rounded to the given number of decimal places, e.g. 66.67.
	 */
	protected static String round(double value, int places) {
		double scale = Math.pow(10, places);
		return String.valueOf(Math.round(value * scale) / scale);
	}

	public void doViewLog(Image icon) {
		JTextArea text = new JTextArea(getLog());
		text.setEditable(false);
		JFrame frame = new JFrame("Log");
		frame.setIconImage(icon);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(new JScrollPane(text));
		frame.setSize(600, 400);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
