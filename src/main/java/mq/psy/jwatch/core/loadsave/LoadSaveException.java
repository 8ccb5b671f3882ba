/*
 * Carries a load or save failure message, usually naming the line.
 */
package mq.psy.jwatch.core.loadsave;

public class LoadSaveException extends Exception {
	public LoadSaveException(String message) {
		super(message);
	}
}
