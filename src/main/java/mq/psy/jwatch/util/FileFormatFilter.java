package mq.psy.jwatch.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files of one format in a file chooser.
 */
public class FileFormatFilter extends FileFilter
{
    private FileFormat format;

    public FileFormatFilter(FileFormat format)
    {
        this.format = format;
    }

    public boolean accept(File f)
    {
        return f.isDirectory() || f.getName().endsWith(format.getExtension());
    }

    public String getDescription()
    {
        return format.getDescription() + " (*" + format.getExtension() + ")";
    }
}
