package mq.psy.jwatch.ui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import mq.psy.jwatch.core.loadsave.LoadSaveException;

/**
 * Base of the panels in the tabs. The panels of one tab share the subject of their root panel.
 * The framework calls createDefaultActions and setupForEvents once, then loadFromSubject whenever
 * the subject is reset, and setActive when the panel is selected; its actions then show as the
 * buttons of the frame.
 */
public abstract class TabletPanelImpl extends JPanel implements TabletPanel
{
    protected List actions = new ArrayList();

    /**
     * The frame being built or shown, so it can be used while fields are initialised.
     */
    public TabletFrame getTabletFrame()
    {
        return TabletFrame.getCurrent();
    }

    public TabletRootPanel getTabletRoot()
    {
        Component c = this;
        while (c != null && !(c instanceof TabletRootPanel))
            c = c.getParent();
        return (TabletRootPanel) c;
    }

    public TabbedTabletPane getTabbedParent()
    {
        return (TabbedTabletPane) SwingUtilities.getAncestorOfClass(TabbedTabletPane.class, this);
    }

    public Object getSubject()
    {
        return getTabletRoot().getSubject();
    }

    public void setSubject(Object subject)
    {
        getTabletRoot().setSubject(subject);
    }

    public String getLabel()
    {
        return getTabletRoot().getLabel();
    }

    public String getHelpLabel()
    {
        return getTabletRoot().getHelpLabel();
    }

    /**
     * Adds this panel's actions; overrides call super first.
     */
    public void createDefaultActions()
    {
    }

    public void setupForEvents()
    {
    }

    public void loadFromSubject()
    {
    }

    public void saveToSubject()
    {
    }

    /**
     * Shows this panel's actions on the frame's button panel.
     */
    public void setActive()
    {
        getTabletFrame().setActive(this, getLabel(), actions);
    }

    /**
     * Re-evaluates each action's canExecute, on the event thread.
     */
    public void fireActionsChanged()
    {
        final ActionButtonPanel p = getTabletFrame().getButton().getTabletButtonPanel();
        if (SwingUtilities.isEventDispatchThread())
            p.updateButtons();
        else
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    p.updateButtons();
                }
            });
    }

    public void doNextTabbedSibling()
    {
        selectTabbedSibling(1);
    }

    public void doBackTabbedSibling()
    {
        selectTabbedSibling(-1);
    }

    private void selectTabbedSibling(int step)
    {
        TabbedTabletPane tp = getTabbedParent();
        tp.setSelectedIndex(tp.getSelectedIndex() + step);
        tp.enableSelectedTab();
    }

    public void showLoadSaveException(LoadSaveException e, String title)
    {
        JOptionPane.showMessageDialog(this, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
    }
}
