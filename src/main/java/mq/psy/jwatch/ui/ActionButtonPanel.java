package mq.psy.jwatch.ui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import mq.psy.jwatch.ui.action.Action;

/**
 * A row of buttons, one per action: the defaults first, then the replaceable ones. Its children
 * are exactly these buttons, in order.
 */
public class ActionButtonPanel extends JPanel
{
    private List defaults = new ArrayList();
    private List shown = new ArrayList();

    public ActionButtonPanel()
    {
        setLayout(new FlowLayout(FlowLayout.LEFT));
    }

    public void addDefault(Action action)
    {
        defaults.add(action);
    }

    /**
     * Shows the defaults followed by the given actions (none when null).
     */
    public void addReplaceButtons(List actions)
    {
        removeAll();
        shown = new ArrayList(defaults);
        if (actions != null)
            shown.addAll(actions);
        JButton defaultButton = null;
        for (int i = 0; i < shown.size(); i++)
        {
            final Action action = (Action) shown.get(i);
            JButton button = new JButton(action.getLabel());
            button.setToolTipText(action.getLongLabel());
            if (action.getMnemonic() != 0)
                button.setMnemonic(action.getMnemonic());
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    action.run();
                    updateButtons();
                }
            });
            if (defaultButton == null && action.isDefaultCapable())
                defaultButton = button;
            add(button);
        }
        if (TabletFrame.getCurrent() != null)
            TabletFrame.getCurrent().getRootPane().setDefaultButton(defaultButton);
        updateButtons();
        revalidate();
        repaint();
    }

    /**
     * Enables each button as its action's canExecute says.
     */
    public void updateButtons()
    {
        for (int i = 0; i < getComponentCount() && i < shown.size(); i++)
            getComponent(i).setEnabled(((Action) shown.get(i)).canExecute());
    }
}
