package mq.psy.jwatch.ui.action;

import javax.swing.JComponent;

import mq.psy.jwatch.ui.TabletPanelImpl;

/**
 * New: preNew may stop it, doNew makes the new subject (by default the root panel's new subject).
 */
public class NewAction extends Action
{
    public NewAction(JComponent owner)
    {
        super(owner);
    }

    public String getLabel()
    {
        return "New";
    }

    public boolean preNew()
    {
        return true;
    }

    protected void doNew()
    {
        ((TabletPanelImpl) getOwner()).getTabletRoot().setNewSubject();
    }

    public void run()
    {
        if (preNew())
            doNew();
        // doNew may mark the new subject dirty after installing it.
        ((TabletPanelImpl) getOwner()).fireActionsChanged();
    }
}
