package mq.psy.jwatch.core.code;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The behaviors and modifiers of a focal master file, each a list of CodeMap in file order.
 */
public class CodeMapSet {
	private ArrayList behaviors = new ArrayList();

	private ArrayList modifiers = new ArrayList();

	private List listeners = new ArrayList();

	public Collection getBehaviorList() {
		return behaviors;
	}

	public Collection getModifierList() {
		return modifiers;
	}

	public void add(CodeMap map, boolean behavior) {
		(behavior ? behaviors : modifiers).add(map);
		for (int i = 0; i < listeners.size(); i++)
			((EntryChangeListener) listeners.get(i)).entryAdded(map);
	}

	public void addEntryChangeListener(EntryChangeListener listener) {
		listeners.add(listener);
	}
}
