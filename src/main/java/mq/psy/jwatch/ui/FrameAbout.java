/*
 * Shows a help page in a read-only scrolling window centred on the screen; create it, then call
 * setupHomePage to load the page named by the HomePage setting.
 */
package mq.psy.jwatch.ui;

import java.io.IOException;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import mq.psy.jwatch.util.AppResource;

/**
 * Shows the home page (the help page named by the setting "HomePage").
 */
public class FrameAbout extends JFrame
{
    private JEditorPane homePageEP = new JEditorPane();

    public FrameAbout(int width, int height)
    {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        homePageEP.setEditable(false);
        getContentPane().add(new JScrollPane(homePageEP));
        setSize(width, height);
        setLocationRelativeTo(null);
    }

    public void setupHomePage(Properties settings, Properties tooltips)
    {
        try {
            homePageEP.setPage(AppResource.helpFilePathFor(settings.getProperty("HomePage")));
        } catch (IOException e) {
            // When the page cannot be loaded, the exception text is shown in the pane in its
            // place.
            homePageEP.setText(e.toString());
        }
    }
}
