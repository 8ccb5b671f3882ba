package mq.psy.jwatch.core.files;

import java.util.ArrayList;
import java.util.List;

/**
 * One observation: the focal master file it was made with, the answers to its questions and the
 * log of codes.
 */
public class FocalDataFile extends JWatchFile {
	private FocalMasterFile focalMasterFile = new FocalMasterFile();

	private List answers = new ArrayList();

	private FocalDataLog log = new FocalDataLog();

	public String getTypeName() {
		return "Focal Data File";
	}

	public FocalMasterFile getFocalMasterFile() {
		return focalMasterFile;
	}

	public void setFocalMasterFile(FocalMasterFile focalMasterFile) {
		this.focalMasterFile = focalMasterFile;
	}

	/**
	 * The answers as Strings, in question order.
	 */
	public List getAnswers() {
		return answers;
	}

	public FocalDataLog getLog() {
		return log;
	}
}
