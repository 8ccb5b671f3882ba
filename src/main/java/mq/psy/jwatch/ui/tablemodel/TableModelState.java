package mq.psy.jwatch.ui.tablemodel;

import mq.psy.jwatch.core.analysis.BehaviorAnalysisDetail;
import mq.psy.jwatch.core.code.Behavior;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.ui.TabletPanel;

/**
 * symmetric matrix of behaviors that switch each other off
 *
 */

public class TableModelState extends TableModelFocalAnalysisMasterFile {

	private TabletPanel _panel;

	public TableModelState (TabletPanel panel) {
		_panel = panel;
	}

    /**
     * Column count follows the rows: two fixed columns, then one per behavior key in row order, so
     * column c names the behavior of row c-2. With no subject or rows only the two fixed headers
     * exist.
     */
    protected String[] defaultColumnNames() {
		if (subject == null || getRows() == null) {
			String[] result = new String[2];
			result[0] = "Behavior";
			result[1] = "Key  Code";
			return result;
		}
		String[] result = new String[getRows().size() +2];
		result[0] = "Behavior";
		result[1] = "Key  Code";
		for (int i = 2; i < result.length; i++) {
			result[i] = ((CodeMap)getRows().get(i-2)).getCode().getKey();
		}
		return result;
	}

    public Object getValueAt(int row, int col) {
        CodeMap item = (CodeMap) getItemAt(row);
        if (item == null) return null;
        Object value;
        switch(col) {
            case 0:
				value = ((Behavior)item.getValue()).getName();
                break;
            case 1:
				value = item.getCode().getKey();
                break;
            default:
				BehaviorAnalysisDetail detail = ((FocalAnalysisMasterFile)subject).getBehaviorDetail(item.getCode());
				// The column's key is read back from a freshly built header array and wrapped in a
				// new Code, so this relies on the header order matching getRows().
				value = new Boolean(detail.switchesOff(new Code(this.defaultColumnNames()[col])));
        }
        return(value);
    }

    public void setValueAt(Object o, int row, int col) {
        if (!isCellEditable(row,col)) return;
        CodeMap item = (CodeMap) getItemAt(row);
        if (item == null) return;
        switch(col) {
            case 0:
            case 1:
                break;
            default:
				Boolean b = (Boolean) o;
				// Unchecking a pair while every code is flagged mutually exclusive drops that flag
				// first, before the single pair below is cleared.
				if ((!b) && ((FocalAnalysisMasterFile)subject).areAllCodesMutuallyExclusive() ) {
					((FocalAnalysisMasterFile)subject).setAllCodesMutuallyExclusive(false);
					((FocalAnalysisMasterFile)subject).setMutuallyExclusiveBehaviorDetails();
				}
                Code rowCode = item.getCode();
                Code colCode = ((CodeMap)getRows().get(col-2)).getCode();
                BehaviorAnalysisDetail rowDetail = ((FocalAnalysisMasterFile)subject).getBehaviorDetail(rowCode);
                BehaviorAnalysisDetail colDetail = ((FocalAnalysisMasterFile)subject).getBehaviorDetail(colCode);

                // Both directions are written so the matrix stays symmetric: if A switches off B,
                // B switches off A.
                rowDetail.setSwitchesOff(colCode, b);
                colDetail.setSwitchesOff(rowCode, b);

				// Checking a pair may complete the set again; the flag is restored only when
				// getMutuallyExclusiveBehaviorDetails reports it.
				if (b && !((FocalAnalysisMasterFile)subject).areAllCodesMutuallyExclusive()
					&& ((FocalAnalysisMasterFile)subject).getMutuallyExclusiveBehaviorDetails() ) {
					((FocalAnalysisMasterFile)subject).setAllCodesMutuallyExclusive(true);
				}
				fireTableCellUpdated(row, col);
				// The opposite pair changed too, so a second cell computed by fireMirror is
				// repainted.
				fireMirror(row,col);
        }
    }

    public boolean isCellEditable(int row, int col) {
		// The diagonal (row == col-2) pairs a behavior with itself and is never editable.
		if (row >=0 && col >= 2 && row == col-2) {return false;}else{
		FocalAnalysisMasterFile faf = (FocalAnalysisMasterFile)this.getSubject();
		}
        return(true);
    }

		public void setSubject(Object s) {
			super.setSubject(s);
			// The number of columns depends on the rows of the new subject, so headers are rebuilt
			// and the table is told its structure changed.
			columnNames = this.defaultColumnNames();
		  fireTableStructureChanged();
		}

		private void fireMirror(int row, int col) {
			// The column and row that are allowed to change.
			int minRow = 0;
			int minCol = 2;
			// These values are the indices of the last row/column
			int maxRow = minRow + getRowCount() - 1;
			int maxCol = minCol + getRowCount() - 1;
	
			// This number checks how far the cell is from the diagonal, so that the mirror cell
			// of row-col is (col-2)-(row+2). In the cell 1-5 this value would be 2.
			int diff = Math.abs(row + minCol - col);
	
			// Apply mirror cell to the top-right of the grid
			if (row + 2 > col) {
				fireTableCellUpdated(row - diff, col + diff);
	
				// Apply mirror cell to the bottom-left of the grid
			} else if (row + 2 < col) {
				fireTableCellUpdated(row + diff, col - diff);
	
				// Dead center of the grid, do nothing
			} else {
				// row + 2 == col is the diagonal, which isCellEditable never lets through, so
				// there is no second cell.
				return;
			}
		}

		private boolean checkMirror(int row, int col, int me) {
			// The column and row that are allowed to change.
			int minRow = 0;
			int minCol = 2;
			// These values are the indices of the last row/column
			int maxRow = minRow + getRowCount() - 1;
			int maxCol = minCol + getRowCount() - 1;
	
			// This number checks how "far along" the square the cell is.  In the cell
			// 7-1 on a grid going from 0-2 to 8-10 this value would be 6.
			int diff =
				Math.min(
					row + col - (minRow + minCol),
					maxRow + maxCol - (row + col));
	
			// Mirror cell in the top-right of the grid
			if (row + 2 > col) {
				return !(me == (row - diff));
	
				// Mirror cell in the bottom-left of the grid
			} else if (row + 2 < col) {
				return !(me == (row + diff));
	
				// Dead center of the grid
			} else {
				return false;
			}
		}
}
