package mq.psy.jwatch.ui.tabpanel.analysis;

import java.awt.BorderLayout;

import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

/**
 * Root panel of the Analysis tab: it holds the reliability analysis.
 */
public class PanelAnalysis extends JWatchTabletRootPanel {
    PanelReliabilityAnalysis reliabilityPN = new PanelReliabilityAnalysis();

    public PanelAnalysis() {
        setLayout(new BorderLayout());
        add(reliabilityPN, BorderLayout.NORTH);
    }

    public String getHelpLabel() { return "Analysis"; }
}
