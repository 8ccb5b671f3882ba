/*
 * Shows an instruction label above a scrollable PanelQuestionAnswers, with Back and Next actions
 * for moving between the capture tabs. Both actions first ask the root panel to fire a subject
 * update and only then switch to the neighbouring tab. When it becomes active, the panel scrolls
 * back to the top and focuses the first answer field.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

public class PanelFocalQuestionAnswers extends TabletPanelImpl {
    JLabel answersLabelST = new JLabel();
    BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    PanelQuestionAnswers questionAnswersPN = new PanelQuestionAnswers();
    JScrollPane questionAnswersSP = new JScrollPane();
    Properties tooltips = getTabletFrame().getTooltips();


    /**
     * Exceptions from jbInit are only printed, leaving the panel partly laid out.
     */
    public PanelFocalQuestionAnswers() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

	public void createDefaultActions() {
		super.createDefaultActions();
        
        Action action= new Action( this ) {
	            public void run() {
	                doBack();
	            }

	            public String getLabel() { return "< Back"; }
	            
	            public String getLongLabel() { return tooltips.getProperty( "PanelFocalQuestionAnswers.BackAction" ); }
        };

        actions.add(action);

		action = new Action( this ) {
            public void run() {
                doNext();
            }

            public String getLabel() { return "Next >"; }
            
            public String getLongLabel() { return tooltips.getProperty( "PanelFocalQuestionAnswers.NextAction" ); }
        };

        actions.add(action);
    }//createDefaultActions

    /**
     * The subject update is fired before the tab switch, so it completes before the next panel
     * becomes active.
     */
    public void doNext() {
        getTabletRoot().fireUpdateSubject();
		doNextTabbedSibling();
    }

    /**
     * Works like doNext but moves back; the update still runs, so answers are handed on even when
     * leaving backwards.
     */
    public void doBack() {
        getTabletRoot().fireUpdateSubject();
		doBackTabbedSibling();
    }

	public String getLabel() {
		return ((JWatchTabletRootPanel)getTabletRoot()).getLabel();
	}
    
    void jbInit() throws Exception {
        answersLabelST.setText("Please answer the following questions:");
        setLayout(gridBagLayout1);
        add(answersLabelST,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                       , GridBagConstraints.WEST,
                                       GridBagConstraints.NONE,
                                       new Insets(2, 2, 10, 0), 0, 0));
        // Weights of 1.0 with BOTH fill make the scroll pane take all the extra space below the
        // label.
        add(questionAnswersSP,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                       , GridBagConstraints.CENTER,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 2, 2, 2), 0, 0));
        questionAnswersSP.setViewportView(questionAnswersPN);
        questionAnswersSP.getViewport().setViewPosition(new Point(0,0));
        questionAnswersSP.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    public void setActive() {
        super.setActive();
        // Deferred until after the activating event. It requires qaPanels to hold at least one
        // panel, because it focuses the answer field of element 0.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                questionAnswersSP.getViewport().setViewPosition(new Point(0,0));
                questionAnswersPN.qaPanels[0].answerEF.requestFocusInWindow();
            }
        });
    }

}
