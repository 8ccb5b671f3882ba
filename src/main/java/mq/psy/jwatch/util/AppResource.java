package mq.psy.jwatch.util;

import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.Ostermiller.util.Browser;

/**
 * Images and help pages shipped as class path resources: /icons/NAME.png and /help/PAGE.
 */
public class AppResource
{
    public static ImageIcon iconFor(Object requester, String name)
    {
        return new ImageIcon(AppResource.class.getResource("/icons/" + name + ".png"));
    }

    public static Icon smallIconFor(Object requester, String name)
    {
        return iconFor(requester, name);
    }

    public static boolean isRunningOnMac()
    {
        return System.getProperty("os.name").startsWith("Mac");
    }

    /**
     * @return the URL of the help page named page.
     */
    public static String helpFilePathFor(String page)
    {
        return AppResource.class.getResource("/help/" + page).toString();
    }

    public static void openBrowserOn(String path)
    {
        System.out.println("Opening " + path);
        try {
            Browser.displayURL(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
