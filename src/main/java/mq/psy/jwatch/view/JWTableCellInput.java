/*
 * Edits one table cell in a text box limited to 50 characters. OK returns to the table and passes
 * the text, with the row and column fixed at construction, to its setFieldValue, which stores only
 * column 0 or a one-character column 1. Cancel just returns to the table.
 */
package mq.psy.jwatch.view;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class JWTableCellInput extends TextBox implements CommandListener {

	private static final Command CMD_OK = new Command("OK", Command.OK, 1);
	private static final Command CMD_CANCEL = new Command("Cancel", Command.CANCEL, 1);
	private JWTable parent;
	private Display display;
	private int row = 0, col = 0;
	
	public JWTableCellInput(String text, JWTable parent, Display display, int row, int col) {
		// MIDP's TextBox throws IllegalArgumentException when the initial text is longer than the
		// maximum size, so cell text over 50 characters cannot be opened here.
		super("Enter Text", text, 50, TextField.ANY);
		this.parent = parent;
		this.display = display;
		this.row = row;
		this.col = col;
		
		this.addCommand(CMD_OK);
		this.addCommand(CMD_CANCEL);
		this.setCommandListener(this);
	}	// end Constructor
	
	
	public void commandAction(Command c, Displayable d) {
		if(c == CMD_OK) {
			// The table first, so the alert of a refused key comes after it and shows.
			display.setCurrent(parent);
			parent.setFieldValue(this.getString(), row, col);
		} else if(c == CMD_CANCEL) {
			display.setCurrent(parent);
		}
	}

}
