/*
 * Lists the behavior code maps of a focal master file as read-only rows of key and name label,
 * optionally narrowed to those not in a supplied set of used codes. setReplacedCodes fills the
 * not-used list, and getRows chooses the backing list and stores it in _behaviors. getValueAt and
 * getRow read _behaviors, so getRows must run before any cell is read. Each added or removed code
 * entry triggers a full data refresh.
 */
package mq.psy.jwatch.ui.tablemodel;

import java.util.ArrayList;
import java.util.List;

import mq.psy.jwatch.core.code.Behavior;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalMasterFile;

/**
 * keeps track of replace/not replaced 
 *
 */
public class TableModelViewBehavior extends JWatchTableModel {

	private ArrayList _usedBehaviors = new ArrayList();
	private ArrayList _notUsedBehaviors = new ArrayList();
	private ArrayList _behaviors = null;

	public TableModelViewBehavior() {
	}
	
	/**
	 * Used entries are compared against each map's code, not the map; passing null keeps the
	 * previous used list.
	 */
	public void setReplacedCodes(ArrayList usedBehaviors){
		if (usedBehaviors != null) {
			_usedBehaviors = usedBehaviors;
		}
		FocalMasterFile fmf = (FocalMasterFile)getSubject();
		if (fmf != null){
			List allBehaviors = fmf.getCodeMaps(true);
			for (int i=0; i < allBehaviors.size(); i++) {
				CodeMap map = (CodeMap)allBehaviors.get(i);
				if (!_usedBehaviors.contains(map.getCode())){
					_notUsedBehaviors.add(map);
				}
			}
		}
	}

	protected String[] defaultColumnNames() {
		String [] result = {
			"Key  Code", "Behavior" };
		return result;
	}

	protected List getRows() {
		if (this.getSubject() == null) {
			return null;
		}
		FocalMasterFile fmf = (FocalMasterFile)getSubject();
		if (fmf != null){
			List allBehaviors = fmf.getCodeMaps(true);
			// The not-used list is shown only while the counts add up, e.g. 10 behaviors with 3
			// used and 7 not used; otherwise every behavior is shown.
			if (allBehaviors.size() == _usedBehaviors.size() + _notUsedBehaviors.size()){
					_behaviors = _notUsedBehaviors;
					return _behaviors;
			}else{
				_behaviors = (ArrayList)allBehaviors;
				return _behaviors;
			}
		}else{
			return null;
		}
	}

	public Object getValueAt(int row, int col) {
		CodeMap item = (CodeMap) _behaviors.get(row);
		if (item == null)
			return null;

		Object value;
		switch (col) {
			case 0 :
				value = item.getCode().getKey();
				break;
			case 1 :
				value = ((Behavior)item.getValue()).getNameLabel();
				break;
			default :
				value = item.getCode().getKey();
				break;
		}

		return (value);
	}

	public boolean isCellEditable(int row, int col) {
		return (false);
	}
	
	/**
	 * Matches the letter against both key and name label of each row and returns the last match,
	 * or -1 if none.
	 */
	public int getRow(String aLetter) {
		int rowNumber = -1;
		
		for (int i = 0; i < this.getRows().size(); i++) {
			for (int j = 0; j < 2; j++) {
				if (((String)this.getValueAt(i, j)).equals(aLetter)){
					rowNumber = i;
				}
			}
		}
		return rowNumber;
	}
	
	public void setSubject(Object s) {
		super.setSubject(s);
		FocalMasterFile fmf = (FocalMasterFile) s;
		fmf.getCodes().addEntryChangeListener(this);
	}

  public void entryAdded(Object o) {
    int row = getRows().indexOf(o);
    fireTableDataChanged();
  }

  public void entryRemoved(Object o) {
    fireTableDataChanged();
  }

}
