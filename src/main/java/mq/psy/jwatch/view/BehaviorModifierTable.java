/*
 * A table whose default OK command sends the display back to the parent form given at
 * construction, while the inherited edit command is ignored.
 */
package mq.psy.jwatch.view;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public final class BehaviorModifierTable extends Table {

    private Form _parent;

    public BehaviorModifierTable(String title, Display d, String[][] data, int rows, int cols, Form parent) {
        super(title, d, data, rows, cols);
        _parent = parent;
        setDefaultCommand(CMD_OK);
    }

    

    public void commandAction(Command cd, Item i) {
        if (cd == Table.CMD_EDIT) {
            // Returning here means no cell editor is opened from this table.
            return;
        }

        if (cd == CMD_OK) {
            display.setCurrent(_parent);
        }


    }
    private static final Command CMD_OK = new Command("OK", Command.OK, 0);
}
