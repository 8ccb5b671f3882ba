package mq.psy.jwatch.core.processor;

/**
 * Told by a Processor when its run starts, at each line it logs, and when it ends.
 */
public interface ProgressListener {
	public void processStarted(Processor processor);

	public void processProgress(Processor processor, String note);

	public void processEnded(Processor processor);
}
