/*
 * A table whose default edit command opens a TableCellInput on the selected cell. The first two
 * cells of the top row and any cell holding "EOF" are excluded.
 */
package mq.psy.jwatch.view;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Item;

public final class FocalDataKeyCodesTable extends Table {

    
    public FocalDataKeyCodesTable(String title, Display d, String[][] data, int rows, int cols) {
        super(title, d, data, rows, cols);
        setDefaultCommand(Table.CMD_EDIT);
    }

    

    public void commandAction(Command cd, Item i) {

        if (cd == Table.CMD_EDIT) {
            // The header cells at columns 0 and 1 of row 0 stay fixed and are never edited.
            if (currentX <= 1 && currentY == 0) {
                return;
            }

            if (data[currentY][currentX].equals("EOF")) {
                return;
            }
            display.setCurrent(new TableCellInput(data[currentY][currentX], this, display));
        }
    }
}
