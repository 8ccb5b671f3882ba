package mq.psy.jwatch.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The button row of the frame: the active panel's buttons on the left, the default buttons (Help,
 * About) on the right.
 */
public class ButtonPanel extends JPanel
{
    private ActionButtonPanel tabletButtonPN = new ActionButtonPanel();
    private ActionButtonPanel defaultButtonPN = new ActionButtonPanel();

    public ButtonPanel()
    {
        setLayout(new BorderLayout());
        add(tabletButtonPN, BorderLayout.CENTER);
        add(defaultButtonPN, BorderLayout.EAST);
    }

    public ActionButtonPanel getTabletButtonPanel()
    {
        return tabletButtonPN;
    }

    public ActionButtonPanel getDefaultButtonPanel()
    {
        return defaultButtonPN;
    }
}
