/*
 * Callback that receives each tick from a Stopwatch, which passes itself in.
 */
package mq.psy.jwatch.view;

public interface StopwatchClient {	
	public void tick( Stopwatch stopwatch );
}
