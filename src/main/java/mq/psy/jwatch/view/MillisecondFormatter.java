/*
 * Converts between millisecond counts and colon-separated "HH:MM:SS" or "HH:MM:SS:hh" strings,
 * where hh is hundredths. Formatting splits the count with division and modulo and pads each field
 * to two digits. Parsing splits on colons and removes at most one leading zero per field.
 */
package mq.psy.jwatch.view;

public class MillisecondFormatter {
	/**
	 * Pads only values below 10, so 5 becomes "05" and 123 stays "123".
	 */
	private static String zeroPadded(long value) {
		return new StringBuffer().append(value < 10 ? "0" : "").append(String.valueOf(value)).toString();
	}
	public static long getHours(long milliseconds) {
		// Hours are not wrapped at 24, so 90,000,000 ms gives 25.
		return milliseconds/(60*60*1000);
	}
	public static long getMinutes(long milliseconds) {
		return (milliseconds/(  60*1000)) % 60;
	}
	public static long getSeconds(long milliseconds) {
		return (milliseconds/1000) % 60;
	}
	public static long getHundredths(long milliseconds) {
		// Integer division drops the last millisecond digit, so 1,234 ms gives 23.
		return (milliseconds % 1000)/10;
	}
	public static String getHoursString(long milliseconds) {
		return zeroPadded(getHours(milliseconds));
	}
	public static String getMinutesString(long milliseconds) {
		return zeroPadded(getMinutes(milliseconds));
	}
	public static String getSecondsString(long milliseconds) {
		return zeroPadded(getSeconds(milliseconds));
	}
	public static String getHundredthsString(long milliseconds) {
		return zeroPadded(getHundredths(milliseconds));
	}
		
	/**
	 * Example: 3,723,450 ms gives "01:02:03", or "01:02:03:45" with hundredths.
	 */
	public static String getTimeString(long ms, boolean hundredths){
		StringBuffer buf = new StringBuffer();
		buf.append(getHoursString(ms));
		buf.append(":");
		buf.append(getMinutesString(ms));
		buf.append(":");
		buf.append(getSecondsString(ms));
		if(hundredths){
			buf.append(":");
			buf.append(getHundredthsString(ms));
		}
		return buf.toString();
	}
	
	/**
	 * The first two colons must be present, or substring gets index -1 and throws. A fourth field
	 * is read as hundredths, so "01:02:03:45" gives 3,600,000 + 120,000 + 3,000 + 450 = 3,723,450.
	 */
	public static long getTimeInMiliSecs(String time){
		
		int index = time.indexOf(":");
		String hours = time.substring(0, index);
		time = time.substring(index+1);
		
		index = time.indexOf(":");
		String mins = time.substring(0, index);
		time = time.substring(index+1);
		
		index = time.indexOf(":");
		String secs = "0";
		if(index > -1){
			secs = time.substring(0, index);
			time = time.substring(index+1);
		}
		else{
			secs = time;
			time = "";
		}
		
		String msecs = "0";
		if(time.length() > 0){
			msecs = time;
			time = "";
		}
		
		if(hours.startsWith("0") && hours.length() != 1){
			hours = hours.substring(1);
		}
		
		if(mins.startsWith("0") && mins.length() != 1){
			mins = mins.substring(1);
		}
		
		if(secs.startsWith("0") && secs.length() != 1){
			secs = secs.substring(1);
		}
		
		if(msecs.startsWith("0") && msecs.length() != 1){
			msecs = msecs.substring(1);
		}
		
        return (Long.parseLong(hours) * 1000 * 60 * 60) + (Long.parseLong(mins) * 1000 * 60) +
             (Long.parseLong(secs) * 1000) + (Long.parseLong(msecs) * 10);
		
	}
	
	public static String getHours(String time){
		
		int index = time.indexOf(":");
		String hours = time.substring(0, index);
		
		if(hours.startsWith("0") && hours.length() != 1){
			hours = hours.substring(1);
		}
		
		return hours;
	}
	
	/**
	 * Both colons must be present, because the minutes are the text between the first and second
	 * colon.
	 */
	public static String getMinutes(String time){
		
		int first = time.indexOf(":");
		int second = time.indexOf(":", first + 1);
		String mins = time.substring(first + 1, second);
		
		if(mins.startsWith("0") && mins.length() != 1){
			mins = mins.substring(1);
		}
		
		return mins;
	}
	
	/**
	 * Returns the third field, or everything after the second colon when there is no third. Unlike
	 * the other string getters, it keeps a leading zero, so "01:02:03" gives "03".
	 */
	public static String getSeconds(String time){
		
		int index = time.indexOf(":");
		
		String secs = time.substring(index+1);
		
		index = secs.indexOf(":");
		
		secs = secs.substring(index+1);
		
		index = secs.indexOf(":");
		
		if(index > -1){
			secs = secs.substring(0, index);
		}
		
	
		return secs;
	}
}
