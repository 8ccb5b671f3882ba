/*
 * Constants for the mobile client: the record store name, file extensions, the end-of-recording
 * sound resource, time unit factors, the longest duration and the tick interval.
 */
package mq.psy.jwatch;

public interface JWatcherConstants {
	public static final String RECORD_STORE_NAME = "JWatcher-VM00";

	public static final String EXTENSION_DAT = ".dat";

	public static final String EXTENSION_FMF = ".fmf";

	public static final String EOF_SOUND = "/jwatcher.wav";

	public static final int HOUR_UNIT = 3600;

	public static final int MINUTE_UNIT = 60;

	public static final int MILLISECOND_UNIT = 1000;

	// The maximum recordable duration
	public static final long MAX_DURATION_MS = 1000L * Integer.MAX_VALUE;

	public static final long TICK_INTERVAL = 50;
}
