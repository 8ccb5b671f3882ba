/*
 * CodeEntry pairs a Code with the time at which it was observed, sorts by that time and renders it
 * as colon-separated two-digit fields. The time is split with the JWatcherConstants units, and the
 * key of its code drives both hashing and toString.
 */
package mq.psy.jwatch.model;

import mq.psy.jwatch.JWatcherConstants;
import mq.psy.jwatch.view.MillisecondFormatter;

public final class CodeEntry implements Comparable {

    private Code code;
    private long observationTime;
    
    public CodeEntry(Code c, long t) {
        this.code = c;
            System.out.println("CodeEntry code: " + c.key);
        this.observationTime = t;
            System.out.println("CodeEntry observationTime: " + observationTime);
     
    }

    /**
     * Orders entries by observation time alone, so two entries with different codes at the same
     * time compare as 0.
     */
    public int compareTo(Object o)  {
    	if (this.observationTime < ((CodeEntry)o).getObservationTime()) return -1;
	if (this.observationTime == ((CodeEntry)o).getObservationTime()) return 0;
	return 1;
    }
    
    public Code getCode() {
    	return this.code;
    }
    
    public String getCodeKey() {
        return this.code.getKey();
    }
    
    /**
     * A null code gives ""; getCodeKey, toString and hashCode have no such guard.
     */
    public String getCodeDescription() {

        if (this.code != null) {
            return this.code.getDescription();
        } else {
            return "";
        }
       
    }
    
    public long getObservationTime() {
    	
            System.out.println(" getObservationTime: "+observationTime );

    		
	return this.observationTime;
    }
    
    /**
     * Each field is left-padded to two digits, so 7 becomes "07" and 12 stays "12". Hours are not
     * wrapped, so 100 hours or more give three digits.
     */
    public String getObservationTimeString() {
        
	long hour;
        long minute;
        long second;
        long hundredth;
        
        String hourString, minuteString, secondString, hundredthString;
        
            System.out.println(" observationTime: "+observationTime );
        
	hour = getHour(observationTime);
        minute = getMinute(observationTime);
        second = getSecond(observationTime);
        hundredth = getHundredth(observationTime);
        
        System.out.println(" Hour: "+hour);
        System.out.println(" minute: "+minute);
        System.out.println(" second: "+second);
        System.out.println(" hundredth: "+hundredth);
	
        hourString = (hour < 10 ? "0" : "") + String.valueOf(hour);
        minuteString = (minute < 10 ? "0" : "") + String.valueOf(minute);
        secondString = (second < 10 ? "0" : "") + String.valueOf(second);
        hundredthString = (hundredth < 10 ? "0" : "") + String.valueOf(hundredth);
        
            System.out.println(" hourString: "+hourString );
            System.out.println(" minuteString: "+minuteString );
            System.out.println(" secondString: "+secondString );
            System.out.println(" hundredthString: "+hundredthString );
        
        return hourString + ":" + minuteString + ":" + secondString + ":" + hundredthString;
        
    }

    public void setCode(Code c){
	this.code = c;
    }
    
    public void setObservationTime(long milsec){
            System.out.println(" setObservationTime: "+observationTime );
        this.observationTime = milsec;
    }
    
    private long getHour(long duration)  {
        return duration / (JWatcherConstants.HOUR_UNIT * JWatcherConstants.MILLISECOND_UNIT);
    }
    
    /**
     * The part below one MILLISECOND_UNIT is divided by 10 with integer division, which drops the
     * last digit of the remainder.
     */
    private long getHundredth(long duration)  {
        return duration % JWatcherConstants.MILLISECOND_UNIT / 10;
    }
    
    /**
     * Minutes wrap modulo 60 because getHour reports the whole hours; getSecond wraps in the same
     * way.
     */
    private long getMinute(long duration)  {
        return (duration / (JWatcherConstants.MINUTE_UNIT * JWatcherConstants.MILLISECOND_UNIT)) % 60;
    }
    
    private long getSecond(long duration)  {
        return (duration / JWatcherConstants.MILLISECOND_UNIT) % 60;
    }
    
    public String toString() {
        return this.code.getKey() + " " + 
                MillisecondFormatter.getTimeString(this.observationTime, true)
        ;
    }
    
    /**
     * Built from the code key only, so entries with the same code hash alike whatever their times.
     */
    public int hashCode() {
        return this.code.getKey().hashCode();
    }
    
}
