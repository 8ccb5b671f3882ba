/*
 * Opens the desktop frame from the shipped settings with every tab but Data Capture switched off.
 * It then checks the title, the tab, the tablet and default buttons, the Help page and the About
 * frame. openFrame builds and shows the frame on the Swing event thread and waits for it. close
 * disposes every open frame after each test.
 */
package mq.psy.jwatch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import mq.psy.jwatch.util.AppResource;

import org.junit.After;
import org.junit.Test;

/**
 * Starting the desktop app: it starts with its Data Capture tab and buttons; Help finds the tab's page,
 * About opens. Needs a display.
 */
public class FrameJWatchTest
{
    private FrameJWatch frame;

    /**
     * Opens the frame with the shipped settings, with only the Data Capture tab shown.
     */
    public static FrameJWatch openFrame() throws Exception
    {
        Properties settings = new Properties();
        // Loaded from the classpath root, so the shipped settings file must be on the test
        // classpath.
        InputStream in = FrameJWatchTest.class.getResourceAsStream("/JWatchSettings.properties");
        settings.load(in);
        in.close();
        String[] tabs = { "PanelEditData", "PanelAnalysis", "PanelSummarizeResults", "PanelGlobalDefinitionFile",
                "PanelFocalMasterFile", "PanelFocalAnalysisMasterFile", "PanelCombinationsMasterFile",
                "PanelSequentialAnalysis" };
        // Each of the eight listed tabs is set to false, which leaves Data Capture as the only
        // tab.
        for (int i = 0; i < tabs.length; i++)
            settings.setProperty(tabs[i], "false");
        File file = File.createTempFile("settings", ".properties");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        settings.store(out, null);
        out.close();
        // The array lets the Runnable, which can only reach final locals, hand the frame back out
        // of the event thread.
        final FrameJWatch[] result = new FrameJWatch[1];
        final URL settingsURL = file.toURI().toURL();
        // invokeAndWait blocks until the frame has been built and displayed, so the returned frame
        // is ready to check.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                result[0] = new FrameJWatch(settingsURL, FrameJWatchTest.class.getResource("/JWatchTooltips.properties"));
                result[0].display();
            }
        });
        return result[0];
    }

    @After
    public void close()
    {
        // getFrames also returns the About frame a test opened, so it is disposed as well.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            frames[i].dispose();
    }

    private String buttonText(ActionButtonPanel p, int i)
    {
        return ((JButton) p.getComponent(i)).getText();
    }

    @Test
    public void startsWithDataCaptureTabHelpAndAbout() throws Exception
    {
        frame = openFrame();
        assertTrue(frame.isVisible());
        assertEquals("JWatcher - Data Capture", frame.getTitle());
        assertEquals(1, frame.tabTP.getTabCount());
        assertEquals("Data Capture", frame.tabTP.getTitleAt(0));
        ActionButtonPanel tablet = frame.getButton().getTabletButtonPanel();
        assertEquals(2, tablet.getComponentCount());
        assertEquals("Clear", buttonText(tablet, 0));
        assertEquals("Next >", buttonText(tablet, 1));
        // Next starts disabled.
        assertTrue(!tablet.getComponent(1).isEnabled());
        ActionButtonPanel defaults = frame.getButton().getDefaultButtonPanel();
        assertEquals("Help", buttonText(defaults, 0));
        assertEquals("About", buttonText(defaults, 1));

        // Help: the page the browser is given exists.
        assertEquals("DataCapture.html", frame.activeHelpPath());
        String page = AppResource.helpFilePathFor(frame.activeHelpPath());
        assertTrue(page.endsWith("/help/DataCapture.html"));
        // openStream throws if the page does not exist, which fails the test.
        new URL(page).openStream().close();

        // The About button is index 1 of the default panel, and it is clicked on the event thread.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                ((JButton) frame.getButton().getDefaultButtonPanel().getComponent(1)).doClick();
            }
        });
        Frame about = null;
        Frame[] frames = Frame.getFrames();
        // Picks a visible FrameAbout, the last one if several are open.
        for (int i = 0; i < frames.length; i++)
            if (frames[i] instanceof FrameAbout && frames[i].isVisible())
                about = frames[i];
        assertNotNull(about);
        assertEquals("About JWatcher", about.getTitle());

        // Ctrl-Q closes only when every tab agrees.
        assertTrue(frame.canClose());

        // A settings file with no look-and-feel entry falls back to Metal.
        frame.getSettings().remove("LNF");
        frame.setupLNF();
        assertEquals("Metal", UIManager.getLookAndFeel().getID());
    }
}
