package mq.psy.jwatch.ui.tablemodel;

import java.util.ArrayList;
import java.util.List;

import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalDataLog;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.model.CodeEntry;

/**
 * One row per entry of the focal data log: the time from the start and the key code. After a
 * capture a last EOF row shows the stop time.
 */
public class TableModelDataCapture extends JWatchTableModel
{
	private CodeEntry dummyRow;

	protected String[] defaultColumnNames()
	{
		String[] result = { "Time", "Key Code" };
		return result;
	}

	protected List getRows()
	{
		if (subject == null)
			return null;
		List rows = new ArrayList(((FocalDataFile) subject).getLog().getEntries());
		if (dummyRow != null)
			rows.add(dummyRow);
		return rows;
	}

	public Object getValueAt(int row, int col)
	{
		CodeEntry entry = (CodeEntry) getItemAt(row);
		return col == 0 ? entry.getObservationTimeString() : entry.getCodeKey();
	}

	/**
	 * Adds the EOF row at the stop time.
	 */
	public void addDummyRow()
	{
		FocalDataLog log = ((FocalDataFile) subject).getLog();
		dummyRow = new CodeEntry(new Code("EOF"), log.getStopTime().getTime() - log.getStartTime().getTime());
		fireTableDataChanged();
	}

	public void removeDummyRow()
	{
		dummyRow = null;
		fireTableDataChanged();
	}
}
