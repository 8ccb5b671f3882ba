/*
 * Gathers three option panels into a column and adds a Summarize action to the tab's actions.
 * doSummarize reads the folder and file fields, checks them in order and stops at the first
 * failure with a warning that puts focus on that field; only then does it build a
 * ResultsSummarizer from the two check boxes and run it. The folder buttons wired in
 * setupForEvents fill their fields from a directory chooser that shares the app's remembered
 * selection path.
 */
package mq.psy.jwatch.ui.tabpanel.summarizeresults;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.processor.ResultsSummarizer;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

/**
 * Root panel of the Summarize Results tab: the result files folder, the summary file and the
 * layout of the summary, and the Summarize action.
 */
public class PanelSummarizeResults extends JWatchTabletRootPanel {
    /**
     * Title of each dialog this panel shows.
     */
    public static final String TITLE = "Summarize Results";

    PanelSummarizeFiles filesPN = new PanelSummarizeFiles();
    PanelAnalysisResults analysisResultsPN = new PanelAnalysisResults();
    PanelCodesResults codesResultsPN = new PanelCodesResults();
    /**
     * Read in a field initialiser, before the constructor body runs, so getTabletFrame must
     * already work while the panel is being built.
     */
    Properties tooltips = getTabletFrame().getTooltips();

    public PanelSummarizeResults() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getHelpLabel() { return "SummarizeResults"; }

    private void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());
        // Only the files row stretches across; the last row takes all spare height, keeping the
        // three rows at the top.
        this.add(filesPN, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        this.add(analysisResultsPN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        this.add(codesResultsPN, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    }

    public void createDefaultActions() {
        super.createDefaultActions();
        Action action = new Action(this) {
            public void run() {
                doSummarize();
            }
            public String getLabel() { return "Summarize"; }
            // The long label is read from the tooltips each time it is asked for, not when the
            // action is made.
            public String getLongLabel() { return tooltips.getProperty("PanelSummarizeResults.SummarizeAction"); }
        };
        actions.add(action);
    }

    public void setupForEvents() {
        super.setupForEvents();
        // Both folder buttons reuse doSelectFolder, each with its own field.
        filesPN.cdresFolderPB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSelectFolder(filesPN.cdresFolderEF);
            }
        });
        filesPN.summaryFolderPB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSelectFolder(filesPN.summaryFolderEF);
            }
        });
    }

    /**
     * Writes the summary of the result files folder, after checking every field; an existing
     * summary file is overwritten only after OK, and a name without extension gets ".txt".
     */
    public void doSummarize() {
        String results = filesPN.cdresFolderEF.getText().trim();
        String name = filesPN.summaryFileEF.getText().trim();
        String folder = filesPN.summaryFolderEF.getText().trim();
        File resultsFolder = new File(results);
        File summaryFolder = new File(folder);
        // Checks run in field order, results folder, summary name, summary folder, and only the
        // first failure is reported.
        if (results.length() == 0) {
            refuse(filesPN.cdresFolderEF, "Please enter the result files folder.");
            return;
        }
        if (!resultsFolder.isDirectory()) {
            refuse(filesPN.cdresFolderEF, "The result files folder " + resultsFolder.getPath() + " does not exist.");
            return;
        }
        // A folder that exists but holds no file with the result extension is refused before any
        // output is made.
        if (ResultsSummarizer.resultFilesIn(resultsFolder).length == 0) {
            refuse(filesPN.cdresFolderEF, "There is no result file (" + ResultsSummarizer.RESULT_EXTENSION + ") in " + resultsFolder.getPath() + ".");
            return;
        }
        if (name.length() == 0) {
            refuse(filesPN.summaryFileEF, "Please enter the summary file name.");
            return;
        }
        if (folder.length() == 0) {
            refuse(filesPN.summaryFolderEF, "Please enter the summary file folder.");
            return;
        }
        if (!summaryFolder.isDirectory()) {
            refuse(filesPN.summaryFolderEF, "The summary file folder " + summaryFolder.getPath() + " does not exist.");
            return;
        }
        // Any dot counts as an extension, e.g. "week1" gets the summary extension added but
        // "week.1" is kept as typed.
        if (name.indexOf('.') < 0)
            name = name + ResultsSummarizer.SUMMARY_EXTENSION;
        File summaryFile = new File(summaryFolder, name);
        // Cancel or closing the dialog leaves the old file in place and returns focus to the name
        // field.
        if (summaryFile.exists()) {
            int retval = JOptionPane.showConfirmDialog(this, "OK to overwrite existing " + summaryFile.getName() + " file in \n" +
                    summaryFolder.getAbsolutePath() + " ?", "Confirm Overwrites", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (retval != JOptionPane.OK_OPTION) {
                filesPN.summaryFileEF.requestFocus();
                return;
            }
        }
        try {
            // The two check boxes choose the layout: results in columns, and full code names.
            new ResultsSummarizer(resultsFolder, summaryFile, analysisResultsPN.inColumnsBox.isSelected(),
                    codesResultsPN.fullNamesBox.isSelected()).summarize();
        }
        catch (LoadSaveException e) {
            // A load or save failure is shown, and the success message is skipped.
            showLoadSaveException(e, TITLE);
            return;
        }
        JOptionPane.showMessageDialog(this, "Summary written to " + summaryFile.getAbsolutePath(), TITLE, JOptionPane.INFORMATION_MESSAGE);
    }

    private void refuse(JTextField field, String message) {
        JOptionPane.showMessageDialog(this, message, TITLE, JOptionPane.WARNING_MESSAGE);
        field.requestFocus();
    }

    private void doSelectFolder(JTextField field) {
        // The chooser opens at the app's remembered path, and an approved choice becomes the new
        // remembered path.
        JFileChooser fc = new JFileChooser(JWatchApp.getCurrent().getSelectionPath());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            JWatchApp.getCurrent().setSelectionPath(fc.getSelectedFile());
            // The absolute path is written so the field does not depend on the working folder.
            field.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }
}
