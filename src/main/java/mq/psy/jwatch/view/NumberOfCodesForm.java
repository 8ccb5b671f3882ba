package mq.psy.jwatch.view;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The number of key codes is entered on this screen.
 */
public class NumberOfCodesForm extends Form 
	implements CommandListener {

	private static final Command CMD_OK = new Command("OK", Command.OK, 1);
	private static final Command CMD_CANCEL = new Command("Cancel", Command.CANCEL, 1);
	private JWatchMidlet parent;
	private TextField tf;
	
	public NumberOfCodesForm(String name, JWatchMidlet parent) {
		super(name);
		this.parent = parent;
		
		// Numeric input of at most two characters, so parseInt gets a short value.
		tf = new TextField("Enter number of desired key codes: ", "", 2, 
				TextField.NUMERIC);
		this.append(tf);
		
		this.addCommand(CMD_OK);
		this.addCommand(CMD_CANCEL);
		this.setCommandListener(this);
	}	// end Constructor

	
	public void commandAction(Command c, Displayable d) {
		if(c == CMD_OK){
			// Empty input, a lone minus sign and counts outside 0 to 30 (the default keys) do
			// nothing and leave this form on screen.
			if(tf.getString().equals("") || tf.getString().equals("-")
					|| Integer.parseInt(tf.getString()) < 0 || Integer.parseInt(tf.getString()) > 30){
				return;
			}
			parent.setNumberOfCodes(Integer.parseInt(tf.getString()));
			parent.showDataCaptureQuestionsAndAnswers();
		}
		else if(c == CMD_CANCEL){
			// Cancel goes back to the data path screen without storing a count.
			parent.showDataCaptureDataPath();
		}
	}
	
	
}	// end class
