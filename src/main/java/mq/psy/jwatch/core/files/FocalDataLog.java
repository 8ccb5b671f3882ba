package mq.psy.jwatch.core.files;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mq.psy.jwatch.core.code.EntryChangeListener;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.model.CodeEntry;

/**
 * The codes logged during one observation, each a CodeEntry whose time is its offset in
 * milliseconds from the start time. A stop time marks a finished capture.
 */
public class FocalDataLog {
	private Date startTime;

	private Date stopTime;

	private List entries = new ArrayList();

	private List listeners = new ArrayList();

	public boolean isLoggingInProgress() {
		return startTime != null && stopTime == null;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getStopTime() {
		return stopTime;
	}

	public void setStopTime(Date stopTime) {
		this.stopTime = stopTime;
	}

	/**
	 * Logs code at the absolute time when (as KeyEvent.getWhen gives it).
	 */
	public void addForCode(Code code, long when) {
		CodeEntry entry = new CodeEntry(code, when - startTime.getTime());
		entries.add(entry);
		for (int i = 0; i < listeners.size(); i++)
			((EntryChangeListener) listeners.get(i)).entryAdded(entry);
	}

	public List getEntries() {
		return entries;
	}

	public void addEntryChangeListener(EntryChangeListener listener) {
		listeners.add(listener);
	}
}
