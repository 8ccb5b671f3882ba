/*
 * Builds a grid of states against the states not already used, letting one pair of states be
 * ticked as simultaneous. The constructor lists every behavior key plus one variant per modifier
 * for modified behaviors, drops keys named in the given "state|state..." string, and then calls
 * setSubject, which derives the column names from those lists. Each row keeps its ticks in a
 * ConditionalState, setValueAt keeps the single pending pair in _newState, and checkEditable locks
 * pairs excluded by the analysis file's settings or by one state switching the other off.
 */
package mq.psy.jwatch.ui.tablemodel;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import mq.psy.jwatch.core.analysis.BehaviorAnalysisDetail;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;

/**
 * supports exclusion of "simultaneous" states;
 * if a state switches another off, then they should be both excluded
 */

public class TableModelViewConditionalStates extends TableModelFocalAnalysisMasterFile {

	private ArrayList _usedStates = new ArrayList();	
	private ArrayList _states = new ArrayList();
	private ArrayList _notUsedStates = new ArrayList();
	private ArrayList _condStates = new ArrayList();
	private List _rows = null;
	/**
	 * When null there is one row per unused state and the columns mirror the rows; otherwise a
	 * single row for the given string.
	 */
	private String _currentState = null;
	/**
	 * Pending pair as "state|state"; a second tick is refused until unticking clears it.
	 */
	private String _newState = null;

	/**
	 * Row holder: a state name and one tick per unused-state column, indexed by column minus one.
	 */
	class ConditionalState {
		private String _state = null;
		private int _columns = 0;
		private boolean[] _values;

		ConditionalState(String state, int columns) {
			_state = state;
			_columns = columns;
			_values = new boolean[columns];
		}

		public String getState() {
			return _state;
		}

		public boolean getValue(int column) {
			return _values[column];
		}

		public void setValue(int column, boolean b) {
			_values[column] = b;
		}
	}

	public TableModelViewConditionalStates(FocalAnalysisMasterFile faf, String state) {
		// With no analysis file or no existing master file the constructor stops here, leaving the
		// subject unset and the lists empty.
		if (faf == null)
			return;

		FocalMasterFile fmf = faf.getFocalMasterFile();
		if (!fmf.exists())
			return;

		_currentState = state;
		if (state == null || state.length() == 0) {
			// fall through -- use defaults
		} else {
			// Each token counts as a used state, e.g. "a|b" removes both a and b from the columns.
			StringTokenizer tok = new StringTokenizer(state, "|");
			while (tok.hasMoreTokens()) {
				_usedStates.add(tok.nextToken());
			}
		}

		List codes = fmf.getCodeMaps(true);
		List mods = fmf.getCodeMaps(false);

		for (int i = 0; i < codes.size(); i++) {
			CodeMap code = (CodeMap) codes.get(i);
			Code c = code.getCode();
			String key = c.getKey();
			_states.add(key);
			BehaviorAnalysisDetail bad = faf.getBehaviorDetail(key);
			if (bad.isModified()){
				for (int j = 0; j < mods.size(); j++) {
					CodeMap mod = (CodeMap) mods.get(j);
					Code m = mod.getCode();
					_states.add(key + m.getKey());
				}
			}
		}

		for (int i = 0; i < _states.size(); i++) {
			if (!_usedStates.contains(_states.get(i))) {
				_notUsedStates.add(_states.get(i));
			}
		}

		if (_currentState == null) {
			for (int i = 0; i < _notUsedStates.size(); i++) {
				_condStates
					.add(
						new ConditionalState(
							(String) _notUsedStates.get(i),
							_notUsedStates.size()));
			}
		} else {
			_condStates.add(new ConditionalState(_currentState, _notUsedStates.size()));
		}

		// Must follow list building, since setSubject derives the column names from these lists.
		this.setSubject(faf);
	}

	protected String[] defaultColumnNames() {
		if (subject == null || getRows() == null) {
			String[] result = new String[1];
			result[0] = "State";
			return result;
		}
		String[] result = new String[_notUsedStates.size() + 1];
		result[0] = "State";
		for (int i = 1; i < result.length; i++) {
			result[i] = (String) _notUsedStates.get(i - 1);
		}
		return result;
	}

	protected List getRows() {
		if (!getRowsCached()) {
			if (getSubject() != null) {
				FocalMasterFile fmf = ((FocalAnalysisMasterFile) subject).getFocalMasterFile();
				if (fmf.exists()) {
					_rows = _condStates;
					setRowsCached(true);
				}
			}
		}
		return (_rows);
	}

	public Object getValueAt(int row, int col) {
		ConditionalState item = (ConditionalState) _condStates.get(row);
		if (item == null)
			return null;

		Object value;
		switch (col) {
			case 0 :
				value = item.getState();
				break;
			default :
				value = new Boolean(item.getValue(col - 1));
				break;
		}

		return (value);
	}


	public void setValueAt(Object o, int row, int col) {
		if (!this.isCellEditable(row, col)) {
			return;
		}
		ConditionalState item = (ConditionalState) getItemAt(row);
		if (item == null)
			return;

		// The name column (0) commits text and has nothing to set.
		Boolean b = col == 0 ? Boolean.FALSE : (Boolean) o;
		if (_newState != null && b.booleanValue()) {
			// only one added at a time
			return;
		}

		switch (col) {
			case 0 :
				break;
			default :
				item.setValue(col - 1, b.booleanValue());
				if (b.booleanValue()) {
					_newState = item.getState() + "|" + _notUsedStates.get(col - 1);
				} else {
					_newState = null;
				}
				fireTableCellUpdated(row, col);

		}
	}

	public boolean isCellEditable(int row, int col) {
			String colValue = this.getColumnName(col);//key of the selected cell
			String s = null;
			if (_currentState == null) {
				// Rows and columns list the same states, so row r faces column r+1; this diagonal
				// pairs a state with itself and stays locked.
				if (row >= 0 && col >= 1 && row == col - 1) {
					return false;
				} else {
					s = (String) this.getValueAt(row, 0);
					if (checkEditable(s, colValue)){
						return true;			
					} else { 
						return false;
					}
				}
			} else {
				// With a current state, each token of it must pass against the column.
				StringTokenizer toks = new StringTokenizer(_currentState, "|");
				while (toks.hasMoreTokens()) {
					s = toks.nextToken();
					if (!checkEditable(s, colValue)){
						return false;
					}
				}
			}
	return true;
	}


	public Class getColumnClass(int columnIndex) {
		return (columnIndex >= 1) ? Boolean.class : String.class;
	}

	public void setSubject(Object s) {
		super.setSubject(s);
		columnNames = this.defaultColumnNames();
			fireTableStructureChanged();
	}

	private boolean checkEditable(String rowValue, String colValue) {
		String useRow = null;
		String useCol = null;
		
		// A two-character key is reduced to its first character, its base behavior, e.g. "ax"
		// becomes "a".
		if (rowValue.length() == 2 ) {
			useRow = rowValue.substring(0, 1);
		}
		else {
			useRow = rowValue;
		}

		if (colValue.length() == 2 ) {
			useCol = colValue.substring(0, 1);
		}
		else {
			useCol = colValue;
		}
		
		// For the same base behavior, a row starting with the column key, such as "ax" against
		// "a", is editable at once and skips the checks below; "a" against "ax" is not.
		if (useCol.equals(useRow) && !rowValue.startsWith(colValue)) {
			return false;
		}else{
		if (useCol.equals(useRow) && rowValue.startsWith(colValue)){return true;}
		}//a state and its own modified form stay editable
		
		// Once all codes are mutually exclusive, no other pair can be chosen.
		if ( ((FocalAnalysisMasterFile)subject).areAllCodesMutuallyExclusive()) { 
			return false; 
		}
		Code oos = ((FocalAnalysisMasterFile)subject).getOutOfSight();
		if (oos != null) {
			if (useRow.equals(oos.getKey())) { return false; }
			if (useCol.equals(oos.getKey())) { return false; }
		}
		
		if ( ((FocalAnalysisMasterFile)subject).isSubtracted(useRow)) { 
			return false; 
		}
		if ( ((FocalAnalysisMasterFile)subject).isSubtracted(useCol)) { 
			return false; 
		}
		if ( ((FocalAnalysisMasterFile)subject).isIgnored(useRow)) { 
			return false; 
		}
		if ( ((FocalAnalysisMasterFile)subject).isIgnored(useCol)) { 
			return false; 
		}
			
		// A pair is locked when the row's base behavior lists the column's base key among the
		// behaviors it switches off.
		BehaviorAnalysisDetail detail = ((FocalAnalysisMasterFile)subject).getBehaviorDetail(useRow);
		List mes = detail.getSwitchedOffBehaviors();
		if (mes.contains(useCol)) {
			return false;
		}
		return true;
	}
}
