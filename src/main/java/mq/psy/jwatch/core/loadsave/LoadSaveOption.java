package mq.psy.jwatch.core.loadsave;

import java.io.File;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.util.FileFormat;

/**
 * What to load or save: the subject, its format and the file on disk.
 */
public class LoadSaveOption {
	private JWatchFile subject;

	private FileFormat format;

	private File file;

	public LoadSaveOption(JWatchFile subject, FileFormat format, File file) {
		this.subject = subject;
		this.format = format;
		this.file = file;
	}

	public JWatchFile getSubject() {
		return subject;
	}

	public FileFormat getFormat() {
		return format;
	}

	public File getFile() {
		return file;
	}
}
