package mq.psy.jwatch.core.loadsave;

import java.io.File;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.util.FileFormat;

/**
 * A save that is repeated while a file grows; more is false for the last one.
 */
public class LoadSaveIncrementalOption extends LoadSaveOption {
	private boolean more;

	public LoadSaveIncrementalOption(JWatchFile subject, FileFormat format, File file, boolean more) {
		super(subject, format, file);
		this.more = more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}
}
