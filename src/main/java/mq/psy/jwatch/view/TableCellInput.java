/*
 * Full-screen text box for editing a table cell: OK copies its text into the parent table, and
 * Cancel leaves the table unchanged; both return the display to the parent item.
 */
package mq.psy.jwatch.view;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// ---------------------------------------------------------------------------
public final class TableCellInput
    extends TextBox
    implements CommandListener
{
    private static final Command CMD_OK     = new Command( "OK",     Command.OK,     1 );
    private static final Command CMD_CANCEL = new Command( "Cancel", Command.CANCEL, 1 );

    private Table parent;
    private Display display;
    public TableCellInput( String text, Table parent, Display display )
    {
        // Input is capped at 50 characters of any kind.
        super( "Enter Text", text, 50, TextField.ANY );
        this.parent = parent;
        this.display = display;
        
        addCommand( CMD_OK );
        addCommand( CMD_CANCEL );
        setCommandListener( this );
    }

    public void commandAction( Command command, Displayable disp )
    {
        if( command == CMD_OK )
        {
            parent.setText( getString() );
            // setCurrentItem shows the screen that holds parent and moves focus back to it.
            display.setCurrentItem( parent );
        }
        else if( command == CMD_CANCEL )
        {
          display.setCurrentItem( parent );
        }
    }

   
}
