package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import java.io.File;

import mq.psy.jwatch.core.processor.SequentialAnalyzer;
import mq.psy.jwatch.util.ProgressDialogListener;

/**
 * Lag-1 sequential analysis of the focal data file, or of every one in the folder, in the data
 * field; one result file per data file goes into the results folder.
 */
public class PanelLagSequentialAnalysis extends SequentialAnalysisPanelProcessor {

    public PanelLagSequentialAnalysis() {
        try {
            jbInit();
            setToolTips();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void doAnalyze() {
        File data = new File(_dataFileTF.getText().trim());
        // A folder is analysed whole; anything else must be a focal data file.
        if (!data.isDirectory())
            data = getFocalDataFile(_dataFileTF.getText());
        if (data == null) {
            _dataFileTF.requestFocus();
            return;
        }
        // The default "results" subfolder is made on first use.
        new File(_resFolderTF.getText().trim()).mkdir();
        File resultFolder = getOutputFolder(_resFolderTF.getText());
        if (resultFolder == null) {
            _resFolderTF.requestFocus();
            return;
        }
        _processor = new SequentialAnalyzer(data, resultFolder);
        _processor.addProgressListener(new ProgressDialogListener(getTabletFrame(), "Sequential analysis"));
        _processor.start();
    }
}
