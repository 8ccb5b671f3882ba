/*
 * Builds six tabs, placed at the bottom, over one subject: the states matrix, three flag tables
 * and two conditional lists. The flag tabs share one panel class and differ by their flag names,
 * and only Exclusions also shows the out-of-sight picker; the two conditional tabs differ only by
 * their events flag. Each tooltip is read from the tooltip properties under
 * "TabbedPaneFocalAnalysisMasterFile." plus the field name.
 */
package mq.psy.jwatch.ui.tabpanel.focalanalysismaster;

import javax.swing.SwingConstants;

import mq.psy.jwatch.ui.TabbedTabletPane;

/**
 * The inner tabs the validation messages of PanelFocalAnalysisMasterFile name, each editing the
 * subject directly.
 */
public class TabbedPaneFocalAnalysisMasterFile extends TabbedTabletPane {
    PanelStates statesPN = new PanelStates();
    PanelBehaviorFlags eventsPN = new PanelBehaviorFlags(new String[] { "Event" }, false);
    PanelBehaviorFlags modifiersPN = new PanelBehaviorFlags(new String[] { "Modified" }, false);
    /**
     * Two flag columns, Subtracted and Ignored, and true adds the out-of-sight key picker.
     */
    PanelBehaviorFlags exclusionsPN = new PanelBehaviorFlags(new String[] { "Subtracted", "Ignored" }, true);
    PanelConditionals conditionalStatesPN = new PanelConditionals(false);
    PanelConditionals conditionalEventsPN = new PanelConditionals(true);

    public TabbedPaneFocalAnalysisMasterFile() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setTabPlacement(SwingConstants.BOTTOM);
        this.addTab("States", null, statesPN,
            getTooltips().getProperty("TabbedPaneFocalAnalysisMasterFile.statesPN"));
        this.addTab("Events Analysis", null, eventsPN,
            getTooltips().getProperty("TabbedPaneFocalAnalysisMasterFile.eventsPN"));
        this.addTab("Modifiers", null, modifiersPN,
            getTooltips().getProperty("TabbedPaneFocalAnalysisMasterFile.modifiersPN"));
        this.addTab("Exclusions", null, exclusionsPN,
            getTooltips().getProperty("TabbedPaneFocalAnalysisMasterFile.exclusionsPN"));
        this.addTab("Conditional States", null, conditionalStatesPN,
            getTooltips().getProperty("TabbedPaneFocalAnalysisMasterFile.conditionalStatesPN"));
        this.addTab("Conditional Events", null, conditionalEventsPN,
            getTooltips().getProperty("TabbedPaneFocalAnalysisMasterFile.conditionalEventsPN"));
        // The States tab is shown first.
        setSelectedIndex(0);
    }
}
