package mq.psy.jwatch.ui.action;

import java.io.File;

import javax.swing.JComponent;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.TabletRootPanel;

/**
 * Save: the panels push their edits into the subject, preSave may stop it (or change the
 * subject), then the subject is written to its file (a never-saved one asks for a file) and
 * postSave runs. The panels reload afterwards.
 */
public class SaveAction extends Action
{
    public SaveAction(JComponent owner)
    {
        super(owner);
    }

    public String getLabel()
    {
        return "Save";
    }

    public boolean canExecute()
    {
        JWatchFile file = (JWatchFile) ((TabletPanelImpl) getOwner()).getSubject();
        return file != null && file.isDirty();
    }

    public boolean preSave()
    {
        return true;
    }

    public boolean postSave()
    {
        return true;
    }

    protected File targetFile(JWatchFile file)
    {
        return file.exists() ? file.getFileHandle() : OpenAction.chooseFile(getOwner(), file, false);
    }

    public void run()
    {
        TabletPanelImpl panel = (TabletPanelImpl) getOwner();
        TabletRootPanel root = panel.getTabletRoot();
        JWatchFile file = (JWatchFile) root.getSubject();
        root.fireUpdateSubject();
        if (!preSave())
            return;
        File target = targetFile(file);
        if (target != null)
        {
            try
            {
                LoadSaveBroker.save(new LoadSaveOption(file, LoadSaveBroker.getFormatFor(file), target));
                postSave();
            }
            catch (LoadSaveException e)
            {
                panel.showLoadSaveException(e, "Saving " + file.getTypeName());
            }
        }
        root.fireSubjectReset(null);
    }
}
