package mq.psy.jwatch.core.files;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import mq.psy.jwatch.core.analysis.BehaviorAnalysisDetail;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.model.Code;

/**
 * How the data files of one focal master file are analysed: one BehaviorAnalysisDetail per
 * behavior the file was made for, the out-of-sight key, whether all behaviors are mutually
 * exclusive, and the conditional states ("state|state...") and events ("event|state...").
 */
public class FocalAnalysisMasterFile extends JWatchFile {
	private FocalMasterFile focalMasterFile = new FocalMasterFile();

	private List behaviorKeys = new ArrayList();

	private Hashtable details = new Hashtable();

	private Code outOfSight;

	private boolean allCodesMutuallyExclusive;

	private List conditionalStates = new ArrayList();

	private List conditionalEvents = new ArrayList();

	public FocalAnalysisMasterFile() {
	}

	public FocalAnalysisMasterFile(FocalMasterFile fmf) {
		focalMasterFile = fmf;
		updateBehaviorsFromFocalMaster();
	}

	public String getTypeName() {
		return "Focal Analysis Master File";
	}

	public FocalMasterFile getFocalMasterFile() {
		return focalMasterFile;
	}

	public void setFocalMasterFile(FocalMasterFile focalMasterFile) {
		this.focalMasterFile = focalMasterFile;
	}

	/**
	 * The keys of the behaviors this file was made for, in focal master order.
	 */
	public List getBehaviorKeys() {
		return behaviorKeys;
	}

	public void addBehavior(String key) {
		behaviorKeys.add(key);
		details.put(key, new BehaviorAnalysisDetail());
	}

	public BehaviorAnalysisDetail getBehaviorDetail(Code code) {
		return getBehaviorDetail(code.getKey());
	}

	public BehaviorAnalysisDetail getBehaviorDetail(String key) {
		return (BehaviorAnalysisDetail) details.get(key);
	}

	public Code getOutOfSight() {
		return outOfSight;
	}

	public void setOutOfSight(Code outOfSight) {
		this.outOfSight = outOfSight;
	}

	public boolean isOutOfSight(Code code) {
		return code.equals(outOfSight);
	}

	public boolean isModified(Code code) {
		BehaviorAnalysisDetail detail = getBehaviorDetail(code);
		return detail != null && detail.isModified();
	}

	public boolean isSubtracted(Code code) {
		return isSubtracted(code.getKey());
	}

	public boolean isSubtracted(String key) {
		BehaviorAnalysisDetail detail = getBehaviorDetail(key);
		return detail != null && detail.isSubtracted();
	}

	public boolean isIgnored(Code code) {
		return isIgnored(code.getKey());
	}

	public boolean isIgnored(String key) {
		BehaviorAnalysisDetail detail = getBehaviorDetail(key);
		return detail != null && detail.isIgnored();
	}

	public boolean areAllCodesMutuallyExclusive() {
		return allCodesMutuallyExclusive;
	}

	public void setAllCodesMutuallyExclusive(boolean all) {
		allCodesMutuallyExclusive = all;
	}

	/**
	 * Writes every pair of behaviors as switching each other off.
	 */
	public void setMutuallyExclusiveBehaviorDetails() {
		for (int i = 0; i < behaviorKeys.size(); i++) {
			BehaviorAnalysisDetail detail = getBehaviorDetail((String) behaviorKeys.get(i));
			for (int j = 0; j < behaviorKeys.size(); j++)
				if (i != j)
					detail.setSwitchesOff(new Code((String) behaviorKeys.get(j)), true);
		}
	}

	/**
	 * True when every behavior switches off every other one.
	 */
	public boolean getMutuallyExclusiveBehaviorDetails() {
		for (int i = 0; i < behaviorKeys.size(); i++) {
			BehaviorAnalysisDetail detail = getBehaviorDetail((String) behaviorKeys.get(i));
			for (int j = 0; j < behaviorKeys.size(); j++)
				if (i != j && !detail.switchesOff(new Code((String) behaviorKeys.get(j))))
					return false;
		}
		return true;
	}

	public List getConditionalStates() {
		return conditionalStates;
	}

	public void setConditionalStates(List conditionalStates) {
		this.conditionalStates = conditionalStates;
	}

	public List getConditionalEvents() {
		return conditionalEvents;
	}

	public void setConditionalEvents(List conditionalEvents) {
		this.conditionalEvents = conditionalEvents;
	}

	private List focalMasterKeys() {
		List keys = new ArrayList();
		List maps = focalMasterFile.getCodeMaps(true);
		for (int i = 0; i < maps.size(); i++)
			keys.add(((CodeMap) maps.get(i)).getCode().getKey());
		return keys;
	}

	/**
	 * True when the focal master file still has the behaviors this file was made for.
	 */
	public boolean matchesFocalMasterBehaviors() {
		List keys = focalMasterKeys();
		return keys.containsAll(behaviorKeys) && behaviorKeys.containsAll(keys);
	}

	/**
	 * Takes the behaviors of the focal master file: new ones get a fresh detail, the settings of
	 * those that went are dropped (and an out-of-sight key that went is cleared). Conditional
	 * states and events naming them are left for the save validation to remove.
	 */
	public void updateBehaviorsFromFocalMaster() {
		List keys = focalMasterKeys();
		for (int i = behaviorKeys.size() - 1; i >= 0; i--) {
			String key = (String) behaviorKeys.get(i);
			if (!keys.contains(key)) {
				behaviorKeys.remove(i);
				details.remove(key);
				for (int j = 0; j < behaviorKeys.size(); j++)
					getBehaviorDetail((String) behaviorKeys.get(j)).getSwitchedOffBehaviors().remove(key);
			}
		}
		for (int i = 0; i < keys.size(); i++)
			if (!behaviorKeys.contains(keys.get(i)))
				addBehavior((String) keys.get(i));
		behaviorKeys.clear();
		behaviorKeys.addAll(keys);
		if (outOfSight != null && !keys.contains(outOfSight.getKey()))
			outOfSight = null;
	}

	public String getSummaryText() {
		StringBuffer buf = new StringBuffer();
		buf.append("Focal master file: ").append(focalMasterFile.getCurrentAbsolutePath()).append("\n");
		buf.append("All behaviors mutually exclusive: ").append(allCodesMutuallyExclusive ? "yes" : "no")
				.append("\n");
		buf.append("Out-of-sight key code: ").append(outOfSight == null ? "none" : outOfSight.getKey())
				.append("\n\nBehaviors:\n");
		for (int i = 0; i < behaviorKeys.size(); i++) {
			String key = (String) behaviorKeys.get(i);
			BehaviorAnalysisDetail detail = getBehaviorDetail(key);
			buf.append(key).append(": ").append(detail.isEvent() ? "event" : "state");
			if (detail.isModified())
				buf.append(", modified");
			if (detail.isSubtracted())
				buf.append(", subtracted");
			if (detail.isIgnored())
				buf.append(", ignored");
			if (detail.getSwitchedOffBehaviors().size() > 0)
				buf.append(", switches off ").append(join(detail.getSwitchedOffBehaviors(), ", "));
			buf.append("\n");
		}
		buf.append("\nConditional states: ").append(join(conditionalStates, ", "));
		buf.append("\nConditional events: ").append(join(conditionalEvents, ", ")).append("\n");
		return buf.toString();
	}

	public static String join(List list, String separator) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			buf.append(i == 0 ? "" : separator).append(list.get(i));
		return buf.toString();
	}
}
