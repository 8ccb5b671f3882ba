package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import java.awt.BorderLayout;

import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

/**
 * Root panel of the Sequential Analysis tab: it holds the lag-1 sequential analysis.
 */
public class PanelSequentialAnalysis extends JWatchTabletRootPanel {
    PanelLagSequentialAnalysis sequentialPN = new PanelLagSequentialAnalysis();

    public PanelSequentialAnalysis() {
        setLayout(new BorderLayout());
        add(sequentialPN, BorderLayout.NORTH);
    }

    public String getHelpLabel() { return "SequentialAnalysis"; }
}
