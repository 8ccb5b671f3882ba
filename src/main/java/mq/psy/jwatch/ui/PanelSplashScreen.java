/*
 * Shows an undecorated window holding the splash image, sized to the image and centered on screen,
 * until closeSplashWindow disposes it.
 */
package mq.psy.jwatch.ui;

import javax.swing.JLabel;
import javax.swing.JWindow;

import mq.psy.jwatch.util.AppResource;

/**
 * The splash image shown while the frame is built.
 */
public class PanelSplashScreen
{
    private JWindow splashWindow = new JWindow();

    public void showSplashWindow()
    {
        splashWindow.getContentPane().add(new JLabel(AppResource.iconFor(this, "splash")));
        splashWindow.pack();
        // A null argument centers the window on the screen.
        splashWindow.setLocationRelativeTo(null);
        splashWindow.setVisible(true);
    }

    public void closeSplashWindow()
    {
        splashWindow.dispose();
    }
}
