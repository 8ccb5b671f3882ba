package mq.psy.jwatch.admin;

import java.io.File;

import mq.psy.jwatch.ui.FrameJWatch;

/**
 * Starts the desktop application and remembers the folder last chosen in a file chooser.
 */
public class JWatchApp
{
    private static JWatchApp current = new JWatchApp();

    private String selectionPath = System.getProperty("user.dir");

    public static JWatchApp getCurrent()
    {
        return current;
    }

    public String getSelectionPath()
    {
        return selectionPath;
    }

    /**
     * Remembers the folder of file, or file itself when it is a folder.
     */
    public void setSelectionPath(File file)
    {
        selectionPath = file.isDirectory() ? file.getPath() : file.getParent();
    }

    public static void main(String[] args)
    {
        new FrameJWatch(JWatchApp.class.getResource("/JWatchSettings.properties"),
                JWatchApp.class.getResource("/JWatchTooltips.properties")).display();
    }
}
