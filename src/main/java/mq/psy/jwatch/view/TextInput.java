/*
 * Shows a labelled text value as a button-style item; Edit opens a small text box where OK checks
 * the entry as hh:mm:ss and Cancel restores the previous text. On an invalid entry an alert is
 * shown and the box stays open for correction. The nested box reaches the outer item's form and
 * display to switch screens.
 */
package mq.psy.jwatch.view;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// ---------------------------------------------------------------------------
public final class TextInput
    extends StringItem
    implements ItemCommandListener {
    private static final Command CMD_OK = new Command("OK", Command.OK, 1);
    private static final Command CMD_CANCEL = new Command("Cancel", Command.CANCEL, 1);
    private static final Command CMD_EDIT = new Command("Edit", Command.SCREEN, 1);

    private Form parent;
    private Display display;
    public TextInput(String label, String text, Form parent, Display display) {
        super(label, text, Item.BUTTON);

        this.parent = parent;
        this.display = display;

        // Edit is the item's default command, so selecting the button opens the editor.
        setDefaultCommand(CMD_EDIT);
        setItemCommandListener(this);
        // MicroEmulator never focuses a StringItem, so Edit is offered on the form as well.
        parent.addCommand(CMD_EDIT);

    }

    public void commandAction(Command command, Item item) {
        if (command == CMD_EDIT) {
            // A fresh editor is built on every Edit, seeded with the current label and text.
            display.setCurrent(new CellInput(this, getLabel(), getText()));
        }
    }

    // ---------------------------------------------------------------------------
    private static final class CellInput
        extends TextBox
        implements CommandListener {
        private String text;
        final TextInput textInput;

        public CellInput(TextInput textInput, String label, String text) {
            // Eight characters fit exactly one hh:mm:ss value, such as 01:30:00.
            super(label, text, 8, TextField.ANY);

            this.textInput = textInput;
            // Keeps the text as it was when the box opened, for Cancel to restore.
            this.text = text;

            addCommand(CMD_OK);
            addCommand(CMD_CANCEL);
            setCommandListener(this);
        }

        public void commandAction(Command command, Displayable disp) {
            if (command == CMD_OK) {
                textInput.setText(getString());

                //Validates input
                boolean failed = false;
                try{
                	// The result is discarded; any exception thrown here counts as invalid input.
                	MillisecondFormatter.getTimeInMiliSecs( getString() );
                }
                catch( Exception e ){
                	failed = true;
                }
                //Advises if the input was not valid
                if( failed ){
                	// After the alert is dismissed, the display returns to this box, not to the
                	// form.
                	textInput.display.setCurrent(
                			new Alert( "Input exception", "Input must be hh:mm:ss",null, AlertType.INFO ),
                			this );
                }
                else{
                	textInput.display.setCurrent(textInput.parent);
                }                
            } else if (command == CMD_CANCEL) {
                // Also undoes the setText done by any earlier OK that failed the check.
                textInput.setText(text);
                textInput.display.setCurrent(textInput.parent);
            }
        }

    }
}
