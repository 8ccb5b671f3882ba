package mq.psy.jwatch.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * The panel added as one tab of the frame. It holds the subject that all panels under it show and
 * edit.
 */
public abstract class TabletRootPanel extends TabletPanelImpl
{
    private Object subject;

    /**
     * @return the tab icon, or null for none.
     */
    public ImageIcon getIcon()
    {
        return null;
    }

    public abstract String getLabel();

    public abstract String getLongLabel();

    public abstract String getHelpLabel();

    public abstract Object getNewSubject();

    public Object getSubject()
    {
        return subject;
    }

    /**
     * Replaces the subject and reloads every panel of this tab.
     */
    public void setSubject(Object subject)
    {
        this.subject = subject;
        fireSubjectReset(null);
    }

    public void setNewSubject()
    {
        setSubject(getNewSubject());
    }

    /**
     * The subject's contents changed: every panel of this tab except those of class source
     * (the one that made the change) loads from it again.
     */
    public void fireSubjectReset(Class source)
    {
        List panels = getTabletPanels();
        for (int i = 0; i < panels.size(); i++)
        {
            TabletPanelImpl p = (TabletPanelImpl) panels.get(i);
            if (p.getClass() != source)
                p.loadFromSubject();
        }
        fireActionsChanged();
    }

    /**
     * Every panel of this tab saves its edits into the subject.
     */
    public void fireUpdateSubject()
    {
        List panels = getTabletPanels();
        for (int i = 0; i < panels.size(); i++)
            ((TabletPanelImpl) panels.get(i)).saveToSubject();
    }

    /**
     * @return this panel and every TabletPanelImpl inside it, parents first.
     */
    public List getTabletPanels()
    {
        List result = new ArrayList();
        addTabletPanels(this, result);
        return result;
    }

    static void addTabletPanels(Component c, List result)
    {
        if (c instanceof TabletPanelImpl)
            result.add(c);
        if (c instanceof Container)
        {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++)
                addTabletPanels(children[i], result);
        }
    }
}
