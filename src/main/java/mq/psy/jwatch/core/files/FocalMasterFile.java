package mq.psy.jwatch.core.files;

import java.util.ArrayList;
import java.util.List;

import mq.psy.jwatch.core.code.CodeMapSet;
import mq.psy.jwatch.model.FocalMasterRecord;

/**
 * The setup of an observation: the behavior and modifier key codes, how the timer runs, notes and
 * the questions asked before a capture.
 */
public class FocalMasterFile extends JWatchFile {
	private CodeMapSet codes = new CodeMapSet();

	private boolean countUp;

	private boolean soundOn;

	private long duration;

	private String notes = "";

	private String supplementaryInfo = "";

	private List questions = new ArrayList();

	public FocalMasterFile() {
		// As on the phone, there are always six questions; unset ones are empty.
		for (int i = 0; i < FocalMasterRecord.NUMBER_OF_QUESTIONS; i++)
			questions.add("");
	}

	public String getTypeName() {
		return "Focal Master File";
	}

	public CodeMapSet getCodes() {
		return codes;
	}

	/**
	 * The behaviors (true) or the modifiers (false), as CodeMaps in file order.
	 */
	public List getCodeMaps(boolean behaviors) {
		return new ArrayList(behaviors ? codes.getBehaviorList() : codes.getModifierList());
	}

	public boolean isCountUp() {
		return countUp;
	}

	public void setCountUp(boolean countUp) {
		this.countUp = countUp;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	/**
	 * In milliseconds; zero or less is an open-ended run.
	 */
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getSupplementaryInfo() {
		return supplementaryInfo;
	}

	public void setSupplementaryInfo(String supplementaryInfo) {
		this.supplementaryInfo = supplementaryInfo;
	}

	public List getQuestions() {
		return questions;
	}
}
