package mq.psy.jwatch.view;

import java.util.Vector;

/**
 * Data and logic for JWatch. Uses thread to
 * count on a discrete time while allowing
 * multiple displays or callbacks.
 */

public class Stopwatch extends Thread {
  public JWatchMidlet _jwm;
//These fields are used to manage the thread that controls the clock's timing functions
  private boolean doStop = false, doPause = false;
  private Object monitor = new Object();

  private Vector clients = new Vector();

  private long start;
  private long now;
  private long elapsed;
  private long elapsed0;
  private long remaining, tickInterval, duration;

  private boolean isStartSet = false;

  /**
   * Class constructor. Sets the tick interval and
   * duration and registers the first client.
   */
  public Stopwatch( StopwatchClient client, long tick, long howLongFor )
  {
    setTickInterval( tick );
    setDuration( howLongFor );
    addClient( client );
    doStop = false;
    doPause = false;
  }

  public void addClient( StopwatchClient client )
  {
    clients.addElement( client );
  }

  public void setTickInterval( long milliseconds )
  {
    tickInterval = milliseconds;
  }

  public void setDuration( long milliseconds )
  {
    duration = milliseconds;
  }

  private void update()
  {
    now      = System.currentTimeMillis();
    // Elapsed is the time since the current start plus the time banked before earlier pauses. For
    // example, 5000 ms banked and 2000 ms since resuming gives 7000.
    elapsed  = now - start      + elapsed0;
    // Remaining never goes below 0, and the run loop ends once it reaches 0.
    remaining = Math.max( 0, duration - elapsed );
  }

  /**
   * Method to run the whole show.
   */
  public void run()
  {
    setStart( System.currentTimeMillis() );
    do
    {
      try
      {
        // While paused, the tick thread blocks here until outPause notifies the monitor or
        // doStop interrupts it.
        synchronized( monitor )
        {
          //pause
          while ( doPause )
          {
            monitor.wait();
          }
          // Under the monitor, so a pause or resume cannot change start and elapsed0 mid-read.
          update();
        }
        for ( int i = 0; i < clients.size(); i++ )
        {
          ( (StopwatchClient) clients.elementAt( i ) ).tick( this );
        }
        // An interrupt during the wait or the sleep is swallowed, and the loop then rechecks its
        // exit condition.
        Thread.sleep( tickInterval );
      }
      catch ( InterruptedException ie )
      {
      }
    } while ( !doStop && remaining > 0 );
  }

  /**
   * Cancel this thread forever.
   */
  public void doStop()
  {
    doStop = true;
    // A paused thread waits on the monitor; the interrupt ends the wait, and then the loop.
    if ( doPause ) interrupt();
  }

  public void doPause( long pauseTime )
  {
    synchronized (monitor)
    {
      doPause = true;                  //must turn on pause
      // Time run so far is banked. For example, start 1000, pause at 4000 and 0 banked gives 3000.
      elapsed0 = pauseTime - start + elapsed0;      //elapsed time accumulated before pausing
    }
  }

  public void outPause( long newStart )
  {
    synchronized (monitor)           //must turn off pause
    {
      doPause = false;
      // Resetting start keeps the paused interval out of the elapsed time.
      setStart( newStart );
      monitor.notifyAll();           //fully resume our thread
    }
  }

  public long getLastElapsed()
  {
    return elapsed0;
  }

  public long getTotalElapsed()
  {
    return elapsed;
  }

  public long getRemaining()
  {
    return remaining;
  }

  public long getRemainingAt( long time )
  {
    // This is the same formula as update, but for a given time and without changing any state.
    long currentElapsed   = time - start + elapsed0;
    return Math.max( 0, duration - currentElapsed );
  }

  synchronized public long getStart()
  {
    // Blocks until setStart has run, from run or outPause, checking again every 1 ms.
    while ( !isStartSet )
    {
      try
      {
        wait( 1L );
      }
      catch ( InterruptedException ie )
      {
      }
    }
    notifyAll();
    return start;
  }

  public void setStart( long timeStamp )
  {
    start     = timeStamp;
    isStartSet = true;
  }

//-- utilities ---------------------------------
  private static String zeroPadded( long value )
  {
    // Only values below 10 get padded: 5 gives "05", and 123 stays "123".
    return "" + ( value < 10 ? "0" : "" ) + value;
  }

  public static long getHours( long milliseconds )
  {
    // Hours do not wrap at a day: 90000000 ms gives 25.
    return milliseconds / 3600000;
  }

  public static long getMinutes( long milliseconds )
  {
    return ( milliseconds / 60000 ) % 60;
  }

  public static long getSeconds( long milliseconds )
  {
    return ( milliseconds / 1000 ) % 60;
  }

  public static long getHundredths( long milliseconds )
  {
    // For example, 1234 ms gives 23.
    return ( milliseconds % 1000 ) / 10;
  }

  public static String getHoursString( long milliseconds )
  {
    return zeroPadded( getHours( milliseconds ) );
  }

  public static String getMinutesString( long milliseconds )
  {
    return zeroPadded( getMinutes( milliseconds ) );
  }

  public static String getSecondsString( long milliseconds )
  {
    return zeroPadded( getSeconds( milliseconds ) );
  }

  public static String getHundredthsString( long milliseconds )
  {
    return zeroPadded( getHundredths( milliseconds ) );
  }

}
