package mq.psy.jwatch.ui;

/**
 * A panel shown in a tab of a TabletFrame.
 */
public interface TabletPanel
{
    /**
     * @return the root panel of the tab this panel sits in.
     */
    public TabletPanel getTabletRoot();

    /**
     * @return the settings key whose value names the help page of this panel.
     */
    public String getHelpLabel();
}
