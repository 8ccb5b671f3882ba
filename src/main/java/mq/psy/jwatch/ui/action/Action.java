package mq.psy.jwatch.ui.action;

import javax.swing.JComponent;

/**
 * A command shown as a button of the frame. Subclasses give the label and run; by default an
 * action has no tooltip, no mnemonic, is always executable and is not the default button.
 */
public abstract class Action
{
    private JComponent owner;

    /**
     * @param owner the panel (or button panel) the action belongs to.
     */
    public Action(JComponent owner)
    {
        this.owner = owner;
    }

    public JComponent getOwner()
    {
        return owner;
    }

    public abstract void run();

    public abstract String getLabel();

    public String getLongLabel()
    {
        return null;
    }

    public boolean canExecute()
    {
        return true;
    }

    public char getMnemonic()
    {
        return 0;
    }

    public boolean isDefaultCapable()
    {
        return false;
    }
}
