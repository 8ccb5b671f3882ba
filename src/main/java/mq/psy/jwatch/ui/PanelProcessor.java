package mq.psy.jwatch.ui;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Base of the panels that run a Processor on focal data files: it checks the paths typed in
 * their fields and suggests where the results go.
 */
public abstract class PanelProcessor extends TabletPanelImpl
{
    /**
     * @return the focal data file at path, or null (after saying why) when there is no such file.
     */
    public File getFocalDataFile(String path)
    {
        File file = new File(path.trim());
        if (!file.exists())
            return refuse("The focal data file\n" + path + "\ndoes not exist.");
        if (file.isDirectory())
            return refuse(path + "\nis a folder, not a focal data file.");
        return file;
    }

    /**
     * @return the folder at path, or null (after saying why) when there is no such folder.
     */
    public File getOutputFolder(String path)
    {
        File folder = new File(path.trim());
        if (!folder.exists())
            return refuse("The folder\n" + path + "\ndoes not exist.");
        if (!folder.isDirectory())
            return refuse(path + "\nis a file, not a folder.");
        return folder;
    }

    private File refuse(String message)
    {
        JOptionPane.showMessageDialog(this, message, getLabel(), JOptionPane.ERROR_MESSAGE);
        return null;
    }

    /**
     * @return path, or its nearest parent that exists (null when none does).
     */
    public String getExistingPath(String path)
    {
        File file = new File(path);
        while (file != null && !file.exists())
            file = file.getParentFile();
        return file == null ? null : file.getPath();
    }

    /**
     * @return the folder of suggestedPath (itself when it is a folder), or its subfolder of the
     *         given name when subfolder is not null.
     */
    public String getDefaultOutputFolder(File suggestedPath, String subfolder)
    {
        File folder = suggestedPath.isDirectory() ? suggestedPath : suggestedPath.getAbsoluteFile().getParentFile();
        if (subfolder != null)
            folder = new File(folder, subfolder);
        return folder.getAbsolutePath();
    }
}
