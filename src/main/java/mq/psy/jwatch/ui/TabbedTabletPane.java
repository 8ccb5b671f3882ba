package mq.psy.jwatch.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tabbed pane of tablet panels. Once change-active events are no longer ignored, selecting a tab
 * activates the panel whose actions the tab shows: the first panel with actions found in it (in
 * a nested tabbed pane, its selected tab), or else the nearest enclosing panel with actions.
 */
public class TabbedTabletPane extends JTabbedPane
{
    private boolean ignoreChangeActive = true;

    public TabbedTabletPane()
    {
        addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (!ignoreChangeActive)
                    activateSelectedTab();
            }
        });
    }

    public Properties getTooltips()
    {
        return TabletFrame.getCurrent().getTooltips();
    }

    public void setIgnoreChangeActive(boolean ignore)
    {
        ignoreChangeActive = ignore;
    }

    /**
     * Selects the first tab and activates it (selecting it again would fire no change).
     */
    public void activateDefaultTab()
    {
        if (getTabCount() == 0)
            return;
        setSelectedIndex(0);
        activateSelectedTab();
    }

    protected void activateSelectedTab()
    {
        if (activate(getSelectedComponent()))
            return;
        TabletPanelImpl p = (TabletPanelImpl) SwingUtilities.getAncestorOfClass(TabletPanelImpl.class, this);
        while (p != null && p.actions.isEmpty())
            p = (TabletPanelImpl) SwingUtilities.getAncestorOfClass(TabletPanelImpl.class, p);
        if (p == null && getSelectedComponent() instanceof TabletPanelImpl)
            p = (TabletPanelImpl) getSelectedComponent();
        if (p != null)
            p.setActive();
    }

    private static boolean activate(Component c)
    {
        if (c instanceof TabletPanelImpl && !((TabletPanelImpl) c).actions.isEmpty())
        {
            ((TabletPanelImpl) c).setActive();
            return true;
        }
        if (c instanceof TabbedTabletPane)
            return activate(((TabbedTabletPane) c).getSelectedComponent());
        if (c instanceof Container)
        {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++)
                if (activate(children[i]))
                    return true;
        }
        return false;
    }

    /**
     * @return every TabbedTabletPane nested in this one.
     */
    public List getTabbedChildren()
    {
        List result = new ArrayList();
        addTabbedChildren(this, result);
        return result;
    }

    private static void addTabbedChildren(Container c, List result)
    {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof TabbedTabletPane)
                result.add(children[i]);
            if (children[i] instanceof Container)
                addTabbedChildren((Container) children[i], result);
        }
    }

    /**
     * Creates the actions and event handlers of every panel in the tabs, then gives each root
     * panel its first subject.
     */
    public void setupPanels()
    {
        List panels = new ArrayList();
        TabletRootPanel.addTabletPanels(this, panels);
        for (int i = 0; i < panels.size(); i++)
        {
            TabletPanelImpl p = (TabletPanelImpl) panels.get(i);
            p.createDefaultActions();
            p.setupForEvents();
        }
        for (int i = 0; i < panels.size(); i++)
            if (panels.get(i) instanceof TabletRootPanel)
                ((TabletRootPanel) panels.get(i)).setNewSubject();
    }

    /**
     * Only the selected tab stays enabled.
     */
    public void enableSelectedTab()
    {
        for (int i = 0; i < getTabCount(); i++)
            setEnabledAt(i, i == getSelectedIndex());
    }

    public void enableAllTabs()
    {
        for (int i = 0; i < getTabCount(); i++)
            setEnabledAt(i, true);
    }
}
