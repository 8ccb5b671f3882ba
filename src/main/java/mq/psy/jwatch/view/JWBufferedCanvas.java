/*
 * A base canvas that sends all drawing to the subclass's bufferedPaint, either straight to the
 * screen or into an off-screen image that is then copied over with one drawImage. The constructor
 * adds an image only when the platform lacks its own double buffering. setDoubleBuffered turns the
 * image on or off, and sizeChanged rebuilds it at the new size with the old contents kept at the
 * top-left.
 */
package mq.psy.jwatch.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class JWBufferedCanvas extends Canvas {

	private Image offscreen;
	private Graphics offG;

	public JWBufferedCanvas() {
		if (!isDoubleBuffered()) {
			offscreen = Image.createImage(getWidth(),getHeight());
			offG=offscreen.getGraphics();
		}
	}

	public void setDoubleBuffered (boolean on) {
		if (on) {
			offscreen = Image.createImage(getWidth(),getHeight());
			offG=offscreen.getGraphics();
		} else {
			offscreen = null;
			offG=null;
		}
	}

	public void paint (Graphics g) {
		if (offscreen == null) {
			bufferedPaint(g);
		}
		else {
			bufferedPaint(offG);
			g.drawImage(offscreen,0,0,Graphics.TOP|Graphics.LEFT);
		}
	}

	public abstract void bufferedPaint(Graphics g);

	protected void sizeChanged(int w, int h) {
		super.sizeChanged(w,h);
		if (offscreen != null) {
			Image newOffscreen  = Image.createImage(w,h);
			Graphics newOffG = newOffscreen.getGraphics();
			// The old frame is copied across so the area outside the next paint keeps its earlier
			// pixels.
			newOffG.drawImage(offscreen,0,0,Graphics.TOP|Graphics.LEFT);
			offscreen = newOffscreen;
			offG = newOffG;
		}
	}

	public void dbg(String msg) {
		System.out.println(msg);
	}
}
