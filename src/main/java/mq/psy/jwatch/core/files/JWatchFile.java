package mq.psy.jwatch.core.files;

import java.io.File;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.util.FileFormat;

/**
 * A file the user works on: where it lives on disk and whether it has unsaved changes. A file
 * that was never saved has an empty handle.
 */
public abstract class JWatchFile {
	private File fileHandle = new File("");

	private boolean dirty;

	public abstract String getTypeName();

	public boolean exists() {
		return fileHandle.exists();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public File getFileHandle() {
		return fileHandle;
	}

	public void setFileHandle(File fileHandle) {
		this.fileHandle = fileHandle;
	}

	public String getCurrentAbsolutePath() {
		return fileHandle.getAbsolutePath();
	}

	public String getCurrentBaseName() {
		return fileHandle.getName();
	}

	public FileFormat getFormat() {
		return LoadSaveBroker.getFormatFor(this);
	}
}
