package mq.psy.jwatch.ui.action;

import java.awt.Component;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.FileFormatFilter;

/**
 * Open: preOpen may stop it; the chosen file is loaded into a new subject of the root panel, which
 * replaces the current one only when isValidOnOpen and postOpen both accept it.
 */
public class OpenAction extends Action
{
    public OpenAction(JComponent owner)
    {
        super(owner);
    }

    public String getLabel()
    {
        return "Open";
    }

    public boolean preOpen()
    {
        return true;
    }

    public boolean isValidOnOpen(JWatchFile file)
    {
        return true;
    }

    public boolean postOpen(JWatchFile file)
    {
        return true;
    }

    public void run()
    {
        if (!preOpen())
            return;
        TabletPanelImpl panel = (TabletPanelImpl) getOwner();
        JWatchFile file = (JWatchFile) panel.getTabletRoot().getNewSubject();
        File chosen = chooseFile(panel, file, true);
        if (chosen == null)
            return;
        try
        {
            LoadSaveBroker.load(new LoadSaveOption(file, LoadSaveBroker.getFormatFor(file), chosen));
        }
        catch (LoadSaveException e)
        {
            panel.showLoadSaveException(e, "Opening " + file.getTypeName());
            return;
        }
        if (isValidOnOpen(file) && postOpen(file))
            panel.getTabletRoot().setSubject(file);
    }

    /**
     * A chooser in the remembered folder showing only files of the subject's format. A saved
     * name gets the format's extension if it lacks it. Null when cancelled.
     */
    static File chooseFile(Component parent, JWatchFile file, boolean open)
    {
        FileFormat format = LoadSaveBroker.getFormatFor(file);
        JFileChooser fc = new JFileChooser(JWatchApp.getCurrent().getSelectionPath());
        fc.setDialogTitle((open ? "Open " : "Save ") + file.getTypeName());
        fc.setFileFilter(new FileFormatFilter(format));
        int returnVal = open ? fc.showOpenDialog(parent) : fc.showSaveDialog(parent);
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return null;
        File chosen = fc.getSelectedFile();
        JWatchApp.getCurrent().setSelectionPath(chosen);
        if (!open && !chosen.getName().endsWith(format.getExtension()))
            chosen = new File(chosen.getPath() + format.getExtension());
        return chosen;
    }
}
