package mq.psy.jwatch.core.code;

/**
 * Told when an entry (a code map or a logged entry) is added to or removed from what it listens to.
 */
public interface EntryChangeListener {
	public void entryAdded(Object o);

	public void entryRemoved(Object o);
}
