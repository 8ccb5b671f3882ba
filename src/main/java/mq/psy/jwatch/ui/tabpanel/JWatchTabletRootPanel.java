package mq.psy.jwatch.ui.tabpanel;

import mq.psy.jwatch.ui.TabletRootPanel;

/**
 * Root panel of a JWatcher tab. Its label is the setting "<class name>.Label", its long label the
 * tooltip "<class name>".
 */
public abstract class JWatchTabletRootPanel extends TabletRootPanel
{
    /**
     * Return the user defined label associated to this Class
     */
    public String getLabel()
    {
        return getTabletFrame().getSettings().getProperty(getShortClassName() + ".Label");
    }

    public String getLongLabel()
    {
        return getTabletFrame().getTooltips().getProperty(getShortClassName());
    }

    /**
     * A tab without a subject of its own keeps null.
     */
    public Object getNewSubject()
    {
        return null;
    }

    /**
     * @return false to keep the application open.
     */
    public boolean canClose()
    {
        return true;
    }

    private String getShortClassName()
    {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
