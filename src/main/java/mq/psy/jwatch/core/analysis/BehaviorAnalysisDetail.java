package mq.psy.jwatch.core.analysis;

import java.util.ArrayList;
import java.util.List;

import mq.psy.jwatch.model.Code;

/**
 * How one behavior of the focal master file is analysed: the behaviors it switches off (keys),
 * and whether it is an event (otherwise a state), modified, subtracted or ignored.
 */
public class BehaviorAnalysisDetail {
	private List switchedOff = new ArrayList();

	private boolean event;

	private boolean modified;

	private boolean subtracted;

	private boolean ignored;

	public boolean switchesOff(Code code) {
		return switchedOff.contains(code.getKey());
	}

	/**
	 * Only this side is written; the caller writes the other behavior's side.
	 */
	public void setSwitchesOff(Code code, boolean on) {
		switchedOff.remove(code.getKey());
		if (on)
			switchedOff.add(code.getKey());
	}

	/**
	 * The keys of the behaviors this one switches off; the live list.
	 */
	public List getSwitchedOffBehaviors() {
		return switchedOff;
	}

	public boolean isEvent() {
		return event;
	}

	public void setEvent(boolean event) {
		this.event = event;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isSubtracted() {
		return subtracted;
	}

	public void setSubtracted(boolean subtracted) {
		this.subtracted = subtracted;
	}

	public boolean isIgnored() {
		return ignored;
	}

	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}
}
