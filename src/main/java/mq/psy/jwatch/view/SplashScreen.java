/*
 * Shows a splash image and waits for OK, which sends the midlet to its main menu; the canvas
 * listens for its own commands.
 */
package mq.psy.jwatch.view;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements CommandListener {

  private JWatchMidlet midlet;

  public SplashScreen(JWatchMidlet  midlet) {
    this.midlet = midlet;
    try {
            jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  private void jbInit() throws Exception {
    setCommandListener(this);
    addCommand(new Command(" OK ",Command.OK,1));
  }

  public void paint(Graphics g) {
    try {
      // The image is loaded again on every repaint; if loading fails, the exception is swallowed
      // and the canvas stays blank.
      g.drawImage(Image.createImage("/images/JWatchSplash_small.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
    } catch (IOException e) {}
  }

  public void commandAction(Command c, Displayable d) {
    // Matches by command type, so any OK command brings up the menu.
    if (c.getCommandType() == Command.OK) {
      midlet.mainMenu();
    }
  }

}
