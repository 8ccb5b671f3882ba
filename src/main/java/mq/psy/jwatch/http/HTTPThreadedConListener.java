/*
 * Callbacks through which an HTTPThreadedCon reports either a finished action or the exception
 * that stopped it.
 */
package mq.psy.jwatch.http;

import mq.psy.jwatch.controller.HTTPThreadedCon;

public interface HTTPThreadedConListener {
    
    public void processFinished(HTTPThreadedCon conn, String action); 
    public void exceptionThrowed(HTTPThreadedCon conn, Exception exc);
      
}
