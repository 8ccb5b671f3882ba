/*
 * Builds a grid of events (rows) against the states not already used (columns) so one state can be
 * ticked to condition an event on. The constructor sorts the master file's code maps into events
 * and states by their analysis details, adds a modified variant per modifier for modified
 * behaviors, and drops keys named in the given "event|state|..." string. It then calls setSubject,
 * which reads those lists to build the column names. Ticks live in each row's ConditionalEvent,
 * setValueAt keeps the single pending choice in _newEvent, and checkEditable locks cells using the
 * analysis file's out-of-sight, subtracted and ignored settings.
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
 * events (rows) against the states they can be conditioned on (columns)
 *
 */

public class TableModelViewConditionalEvents extends TableModelFocalAnalysisMasterFile {

	private ArrayList _usedStates = new ArrayList();
	private ArrayList _usedEvents = new ArrayList();
	private ArrayList _states = new ArrayList();
	private ArrayList _events = new ArrayList();
	private ArrayList _notUsedStates = new ArrayList();
	private ArrayList _notUsedEvents = new ArrayList();
	private ArrayList _condEvents = new ArrayList();
	private List _rows = null;
	/**
	 * When null there is one row per unused event; otherwise a single row for the given string.
	 */
	private String _currentEvent = null;
	/**
	 * Pending choice as "event|state"; while set, no further cell can be ticked, and unticking
	 * clears it.
	 */
	private String _newEvent = null;

	/**
	 * Row holder: an event name and one tick per unused-state column, indexed by column minus one.
	 */
	class ConditionalEvent {
		private String _event = null;
		private int _columns = 0;
		private boolean[] _values;

		ConditionalEvent(String event, int columns) {
			_event = event;
			_columns = columns;
			_values = new boolean[columns];
		}

		public String getEvent() {
			return _event;
		}

		public boolean getValue(int column) {
			return _values[column];
		}

		public void setValue(int column, boolean b) {
			_values[column] = b;
		}
	}

	public TableModelViewConditionalEvents(FocalAnalysisMasterFile faf, String event) {
		// With no analysis file or no existing master file the constructor stops here, leaving the
		// subject unset and the lists empty.
		if (faf == null)
			return;

		FocalMasterFile fmf = faf.getFocalMasterFile();
		if (!fmf.exists())
			return;

		_currentEvent = event;
		if (event == null || event.length() == 0) {
			// fall through -- use defaults
		} else {
			// For "A|b|c" the first token A is a used event and b and c are used states.
			StringTokenizer tok = new StringTokenizer(event, "|");
			if (tok.hasMoreTokens()){
				_usedEvents.add(tok.nextToken());
			}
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
			BehaviorAnalysisDetail bad = faf.getBehaviorDetail(key);
			if (bad.isEvent()) {
				_events.add(key);
				if (bad.isModified()){
					// A modified behavior also yields one key per modifier by appending the
					// modifier key, e.g. "a" with modifier "x" gives "ax".
					for (int j = 0; j < mods.size(); j++) {
						CodeMap mod = (CodeMap) mods.get(j);
						Code m = mod.getCode();
						_events.add(key + m.getKey());
					}
				}
			}else{
				_states.add(key);
				if (bad.isModified()){
					for (int j = 0; j < mods.size(); j++) {
						CodeMap mod = (CodeMap) mods.get(j);
						Code m = mod.getCode();
						_states.add(key + m.getKey());
					}
				}
			}
		}

		for (int i = 0; i < _states.size(); i++) {
			if (!_usedStates.contains(_states.get(i))) {
				_notUsedStates.add(_states.get(i));
			}
		}
		
		for (int i = 0; i < _events.size(); i++) {
			if (!_usedEvents.contains(_events.get(i))) {
				_notUsedEvents.add(_events.get(i));
			}
		}

		if (_currentEvent == null) {
			for (int i = 0; i < _notUsedEvents.size(); i++) {
				_condEvents
					.add(
						new ConditionalEvent(
							(String) _notUsedEvents.get(i),
							_notUsedStates.size()));
			}
		} else {
			_condEvents.add(new ConditionalEvent(_currentEvent, _notUsedStates.size()));
		}

		// Must follow list building, since setSubject derives the column names from these lists.
		this.setSubject(faf);
	}

	protected String[] defaultColumnNames() {
		if (subject == null || getRows() == null) {
			String[] result = new String[1];
			result[0] = "Event";
			return result;
		}
		String[] result = new String[_notUsedStates.size() + 1];
		result[0] = "Event";
		for (int i = 1; i < result.length; i++) {
			result[i] = (String) _notUsedStates.get(i - 1);
		}
		return result;
	}

	protected List getRows() {
		// Caches only once the master file exists; _rows is the same list object as _condEvents.
		if (!getRowsCached()) {
			if (getSubject() != null) {
				FocalMasterFile fmf = ((FocalAnalysisMasterFile) subject).getFocalMasterFile();
				if (fmf.exists()) {
					_rows = _condEvents;
					setRowsCached(true);
				}
			}
		}
		return (_rows);
	}

	public Object getValueAt(int row, int col) {
		ConditionalEvent item = (ConditionalEvent) _condEvents.get(row);
		if (item == null)
			return null;

		Object value;
		switch (col) {
			case 0 :
				value = item.getEvent();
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
		ConditionalEvent item = (ConditionalEvent) getItemAt(row);
		if (item == null)
			return;

		// The name column (0) commits text and has nothing to set.
		Boolean b = col == 0 ? Boolean.FALSE : (Boolean) o;
		if (_newEvent != null && b.booleanValue()) {
			// only one added at a time
			return;
		}

		switch (col) {
			case 0 :
				break;
			default :
				item.setValue(col - 1, b.booleanValue());
				if (b.booleanValue()) {
					_newEvent = item.getEvent() + "|" + _notUsedStates.get(col - 1);
				} else {
					_newEvent = null;
				}
				
				fireTableCellUpdated(row, col);
		}
	}

	public boolean isCellEditable(int row, int col) {
			String colValue = this.getColumnName(col);//key of the selected cell
			String s = null;
			// Without a current event only the row's own event is checked; with one, each token of
			// the current event string must pass for the column.
			if (_currentEvent == null) {
				s = (String) this.getValueAt(row, 0);
				if (checkEditable(s, colValue)){
					return true;			
				} else { return false;
				}
			} else {
				StringTokenizer toks = new StringTokenizer(_currentEvent, "|");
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
		
		// A two-character key is reduced to its first character, its base behavior, for the checks
		// below, e.g. "ax" becomes "a".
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
		
		Code oos = ((FocalAnalysisMasterFile)subject).getOutOfSight();
		if (oos != null) {
			if (useRow.equals(oos.getKey())) { return false; }
			if (useCol.equals(oos.getKey())) { return false; }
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
		
		// Row "ax" with column "a" passes, while row "a" with column "ax" fails because "a" does
		// not start with "ax".
		if (useCol.equals(useRow) && !rowValue.startsWith(colValue)) {
			return false;
		}
			
		return true;
	}
}
