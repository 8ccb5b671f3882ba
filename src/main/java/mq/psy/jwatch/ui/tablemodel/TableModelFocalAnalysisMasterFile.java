package mq.psy.jwatch.ui.tablemodel;

import java.util.List;

import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;

/**
 * A table on a focal analysis master file; by default one row per behavior CodeMap of its focal
 * master file, in file order, with check columns from the third on.
 */
public abstract class TableModelFocalAnalysisMasterFile extends JWatchTableModel {

	protected List getRows() {
		if (subject == null)
			return null;
		return ((FocalAnalysisMasterFile) subject).getFocalMasterFile().getCodeMaps(true);
	}

	public Class getColumnClass(int columnIndex) {
		return (columnIndex >= 2) ? Boolean.class : String.class;
	}
}
