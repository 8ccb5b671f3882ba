/*
 * Builds a column of labelled, wrapping answer areas, one per question, and moves answers between
 * them and the subject's answer list. loadFromSubject first rebuilds the rows from the master
 * file's questions and then fills them, so it must run before saveToSubject reads the areas.
 * saveToSubject replaces the whole list with one entry per row, blank rows included.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.ui.TabletPanelImpl;

/**
 * One answer field per question of the focal master file, at least six as on the phone. The
 * answers are loaded from and saved to the focal data file.
 */
public class PanelQuestionAnswers extends TabletPanelImpl
{
	/**
	 * Minimum row count; with no question list the panel shows this many rows with empty question
	 * text.
	 */
	static final int NUMBER_OF_QUESTIONS = 6;

	QuestionAnswerPanel[] qaPanels;

	public PanelQuestionAnswers()
	{
		setLayout(new GridBagLayout());
		setQuestions(null);
	}

	private void setQuestions(List questions)
	{
		removeAll();
		// Example: 4 questions give max(6, 4) = 6 rows, the last two labelled "Q5: " and "Q6: "; 9
		// questions give 9 rows.
		int n = questions == null ? NUMBER_OF_QUESTIONS : Math.max(NUMBER_OF_QUESTIONS, questions.size());
		qaPanels = new QuestionAnswerPanel[n];
		for (int i = 0; i < n; i++)
		{
			String question = questions != null && i < questions.size() ? (String) questions.get(i) : "";
			qaPanels[i] = new QuestionAnswerPanel("Q" + (i + 1) + ": " + question);
			// Only the last row gets vertical weight 1.0, so spare height collects below it and
			// the rows stay packed at the top.
			add(qaPanels[i], new GridBagConstraints(0, i, 1, 1, 1.0, i == n - 1 ? 1.0 : 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 6, 2), 0, 0));
		}
		// The rows were replaced after the panel may already be showing, so the layout must be
		// redone.
		revalidate();
	}

	public void loadFromSubject()
	{
		FocalDataFile subject = (FocalDataFile) getSubject();
		setQuestions(subject.getFocalMasterFile().getQuestions());
		List answers = subject.getAnswers();
		// Answers beyond the row count are dropped, and rows past the answer count keep their
		// empty text.
		for (int i = 0; i < answers.size() && i < qaPanels.length; i++)
			qaPanels[i].answerEF.setText((String) answers.get(i));
	}

	public void saveToSubject()
	{
		List answers = ((FocalDataFile) getSubject()).getAnswers();
		// Clearing first makes the saved list length equal the row count, e.g. six entries even if
		// only two were answered.
		answers.clear();
		for (int i = 0; i < qaPanels.length; i++)
			answers.add(qaPanels[i].answerEF.getText());
	}

	static class QuestionAnswerPanel extends JPanel
	{
		JTextArea answerEF = new JTextArea(2, 40);

		QuestionAnswerPanel(String question)
		{
			setLayout(new BorderLayout());
			add(new JLabel(question), BorderLayout.NORTH);
			answerEF.setLineWrap(true);
			answerEF.setWrapStyleWord(true);
			// Tab moves to the next answer instead of typing a tab.
			answerEF.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
			answerEF.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
			answerEF.setBorder(BorderFactory.createEtchedBorder());
			add(answerEF, BorderLayout.CENTER);
		}
	}
}
