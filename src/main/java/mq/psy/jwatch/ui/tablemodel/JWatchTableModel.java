package mq.psy.jwatch.ui.tablemodel;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import mq.psy.jwatch.core.code.EntryChangeListener;

/**
 * A table of the rows a subclass derives from its subject. getRows is asked again for every
 * count, so subclasses may cache the rows and use the rowsCached flag.
 */
public abstract class JWatchTableModel extends AbstractTableModel implements EntryChangeListener
{
	protected Object subject;
	protected String[] columnNames = defaultColumnNames();
	private boolean rowsCached;

	protected abstract String[] defaultColumnNames();

	/**
	 * @return the rows, or null for none.
	 */
	protected abstract List getRows();

	public Object getSubject()
	{
		return subject;
	}

	public void setSubject(Object subject)
	{
		this.subject = subject;
		setRowsCached(false);
		fireTableStructureChanged();
	}

	public boolean getRowsCached()
	{
		return rowsCached;
	}

	public void setRowsCached(boolean rowsCached)
	{
		this.rowsCached = rowsCached;
	}

	/**
	 * @return the row object, or null past the last row.
	 */
	public Object getItemAt(int row)
	{
		List rows = getRows();
		return rows == null || row >= rows.size() ? null : rows.get(row);
	}

	public int getRowCount()
	{
		List rows = getRows();
		return rows == null ? 0 : rows.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public void entryAdded(Object o)
	{
		setRowsCached(false);
		fireTableDataChanged();
	}

	public void entryRemoved(Object o)
	{
		setRowsCached(false);
		fireTableDataChanged();
	}
}
