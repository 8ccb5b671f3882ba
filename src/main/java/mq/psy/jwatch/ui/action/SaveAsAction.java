/*
 * Runs the whole Save flow of SaveAction but always asks for the target file, and is offered
 * whenever a subject exists, dirty or not.
 */
package mq.psy.jwatch.ui.action;

import java.io.File;

import javax.swing.JComponent;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.ui.TabletPanelImpl;

/**
 * Save As: a Save that always asks for the file.
 */
public class SaveAsAction extends SaveAction
{
    public SaveAsAction(JComponent owner)
    {
        super(owner);
    }

    public String getLabel()
    {
        return "Save As";
    }

    public boolean canExecute()
    {
        return ((TabletPanelImpl) getOwner()).getSubject() != null;
    }

    protected File targetFile(JWatchFile file)
    {
        // A cancelled chooser returns null, so SaveAction skips writing but still reloads the
        // panels.
        return OpenAction.chooseFile(getOwner(), file, false);
    }
}
