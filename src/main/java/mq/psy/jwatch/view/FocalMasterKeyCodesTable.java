/*
 * A table in which each edit command on the selected cell records that cell's text as a CodeEntry
 * timed from setStartTime. The entry is added to the list that getEntries returns and shown as a
 * ticker on the parent form. setParent must be called before the first edit, because commandAction
 * sets the ticker on _parent.
 */
package mq.psy.jwatch.view;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Ticker;

import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.model.CodeEntry;

public final class FocalMasterKeyCodesTable extends Table {
    private Form _parent;
    private Vector _entries;
    private long _start;
    
    public FocalMasterKeyCodesTable(String title, Display d, String[][] data, int rows, int cols) {
        super(title, d, data, rows, cols);
        setDefaultCommand(Table.CMD_EDIT);
        _entries = new Vector();
    }

    public void setParent(Form _parent) {
        this._parent = _parent;
    }

    public void setStartTime(long when) {
        _start = when;
    }
    

    public void commandAction(Command cd, Item i) {

        if (cd == Table.CMD_EDIT) {
            long time = System.currentTimeMillis() - _start;
            CodeEntry code = new CodeEntry(new Code(data[currentY][currentX]), time);
            
            _entries.addElement(code);
            
            _parent.setTicker(new Ticker(code.toString()));
            // Focus is put back on this table, so coding can go on straight after each entry.
            display.setCurrentItem(this);
        }
    }

    public Vector getEntries() {
        return _entries;
    }

}
