/*
 * Builds the Combinations Master tab: a root panel whose subject starts as a new
 * CombinationsMasterFile and whose inner tabbed pane holds the combinations panel under a
 * "Combinations" tab, with that tab's tooltip read from the frame's tooltips.
 */
package mq.psy.jwatch.ui.tabpanel.combinationsmaster;

import java.awt.BorderLayout;

import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.ui.TabbedTabletPane;
import mq.psy.jwatch.ui.TabletFrame;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

/**
 * Root panel of the Combinations Master tab. Its subject is always a CombinationsMasterFile.
 */
public class PanelCombinationMasterFile extends JWatchTabletRootPanel
{
	BorderLayout borderLayout1 = new BorderLayout();
	// Next on the last tab stays on it.
	TabbedTabletPane combinationsMasterPN = new TabbedTabletPane()
		{
			public void setSelectedIndex(int index)
			{
				// Indexes at or past the tab count never reach the superclass; lower ones pass
				// unchanged.
				if (index < getTabCount())
					super.setSelectedIndex(index);
			}
		};
	PanelCombinationLabel combinationLabelPN = new PanelCombinationLabel();

	public PanelCombinationMasterFile()
	{
		try
		{
			jbInit();
		}
		catch( Exception ex )
		{
			// A failure while building is printed and the panel is left partly built.
			ex.printStackTrace();
		}
	}

	public String getHelpLabel()
	{
		return "CombinationsMaster";
	}

	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		this.add(combinationsMasterPN, BorderLayout.CENTER);
		combinationsMasterPN.setFont(TabletFrame.TAB_PAGE_FONT);
		combinationsMasterPN.addTab("Combinations", null, combinationLabelPN,
			combinationsMasterPN.getTooltips().getProperty("PanelCombinationMasterFile.combinationLabelPN"));
	}

	public Object getNewSubject()
	{
		// Each call returns a fresh file, so New and Open each start from an empty one.
		return new CombinationsMasterFile();
	}
}
