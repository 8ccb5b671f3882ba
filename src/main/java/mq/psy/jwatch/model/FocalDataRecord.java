/*
 * Holds one recorded session: its name, an optional link to the setup record, start and stop
 * times, a Vector of CodeEntry observations and one answer per setup question. Observation times
 * act as offsets from the start, and setStopTime relies on this to keep the stop no earlier than
 * the last entry. writeObject and readObject share one field order, and readObject resolves the
 * setup record by name through RecordStoreController.
 */
package mq.psy.jwatch.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import mq.psy.jwatch.JWatcherConstants;
import mq.psy.jwatch.controller.RecordStoreController;

public class FocalDataRecord implements Serializable {
    
    /****************************************************************************
     * class attributes
     ****************************************************************************/
    private String name;
    
    /* Holds the six (6) answer strings */
    private String[] answers;
    /**
     * The setup record this session belongs to; writeObject stores only its name.
     */
    protected FocalMasterRecord fmf;
    private Vector elements;
    
    private long startTime;
    private long stopTime;
    
    public DataInputStream inputStreamDAT; // input stream this record was last read from
 
    
    /**************************************************************
     * class constructors
     **************************************************************/
    public FocalDataRecord(){
        this.elements = new Vector();
    }
    
    public FocalDataRecord(String name) {
        this.name = name;
        this.elements = new Vector();
    }
    
    public FocalDataRecord(String name, FocalMasterRecord fmf){
        this.name = name;
        if (fmf != null) {
            this.fmf = fmf;
        }
        this.elements = new Vector();
    }
    
    /****************************************************************************
     * Getter methods
     ****************************************************************************/
    
    public String getName() {
        return name;
    }
    
    public Vector getEntries() {
        return elements;
    }
    
    /**
     * Fills the array lazily with one empty string per question, so writeObject finds
     * NUMBER_OF_QUESTIONS answers unless setAnswers supplied some other array.
     */
    public String[] getAnswers() {
        if (answers == null) {
            setupAnswers();
        }
        
        return answers;
    }
    
    /**
     * Returns 0 when the stop is not after the start. Hours are not wrapped, while getMinutes and
     * getSeconds take the remainder modulo 60, so the three together read as one clock time.
     */
    public long getHour() {
        long duration = (stopTime - startTime);
        
        if (duration > 0) {
            return duration / (JWatcherConstants.HOUR_UNIT * JWatcherConstants.MILLISECOND_UNIT);
        } else {
            return 0;
        }
    }

    public long getMinutes() {
        long duration = (stopTime - startTime);
        
        if (duration > 0){
        	long minutes = (duration / (JWatcherConstants.MINUTE_UNIT * JWatcherConstants.MILLISECOND_UNIT));
        	return (minutes % 60);
        } else {
        	return 0;
        }
        
        
    }
    
    public long getSeconds() {
        long duration = (stopTime - startTime);
        
        if (duration > 0){
        	long seconds = (duration / JWatcherConstants.MILLISECOND_UNIT);
        	return (seconds %60);
        } else {
        	return 0;
        }
    }
    
    public FocalMasterRecord getFocalMasterFile() {
        return fmf;
    }
    
    /**
     * Unlike getHour and the other split getters, this can return zero or a negative value when
     * the stop lies at or before the start.
     */
    public long getDuration() {
        
        return (stopTime - startTime);
    }
    
    public long getStartTime() {
        return startTime;
    }
    
    public long getStopTime() {
        return stopTime;
    }
    
    public void addEntry(CodeEntry c) {
        elements.addElement(c);
    }
    
    /**
     * Delegates to addAll; position must lie between 0 and the current size.
     */
    public void insertEntriesAt(int position, Vector entries) {
        addAll(position, entries);
    }
    
    /**
     * Vector.removeElement matches with equals, which CodeEntry does not override, so only the
     * first occurrence of this very object is removed.
     */
    public void removeEntry(CodeEntry c) {
        elements.removeElement(c);
    }
    
    public void removeEntry(int index) {
        elements.removeElementAt(index);
    }
    
    /**
     * True when the record store lookup by this name returns a record, whether or not that record
     * is this object.
     */
    public boolean exists() {

        FocalDataRecord fdr = RecordStoreController.getFocalDataRecord(this.getName());
        if (fdr != null) {
            return true;
        } else {
            return false;
        }
        
    }
    
    /**
     * Set answers to empty strings "".
     *
     */
    private void setupAnswers() {
        answers = new String[FocalMasterRecord.NUMBER_OF_QUESTIONS];

        for (int i = 0; i < FocalMasterRecord.NUMBER_OF_QUESTIONS; i++) {
        	answers[i] = "";
        }
    }
    
    /****************************************************************************
     * Setter methods
     ****************************************************************************/
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setAnswers(String[] answers) {
        this.answers = answers;
    }
    
    public void setStartTime(long start) {
        
        startTime = start;
    }
    

    /**
     * Clamps the stop so the session covers its last entry: with start 1000, a last entry at 5000
     * and a requested stop of 4000, stopTime becomes 6000. Only the final element is checked, and
     * the check uses startTime, so setStartTime has to be called first.
     */
    public void setStopTime(long stop) {
        
        stopTime = stop;
        CodeEntry last = lastEntry();
        
        if ( (last != null) && ( (startTime + last.getObservationTime()) > stopTime)) {
            stopTime = startTime + last.getObservationTime();
        }
        
    }
    
    /**
     * Passes through setStopTime, so the same clamp to the last entry applies.
     */
    public void setDuration(long duration) {
        setStopTime(startTime + duration);
    }
    
    public void setFocalMasterFile(FocalMasterRecord fmf) {
        this.fmf = fmf;
    }
    
    /**
     * Returns the element at the end of the Vector, which is the latest observation only while
     * entries are added in time order.
     */
    public CodeEntry lastEntry(){
        int size = elements.size();
        if (size > 0) {
            return (CodeEntry)elements.elementAt(size-1);
        } else {
            return null;
        }
                
    }
    
    public void setEntries(Vector entries) {
        this.elements = entries;
    }
    
    /**
     * The replacement Code carries only the key, so the entry loses its description.
     */
    public void updateEntryKey(int index, String keyCode) {
        Code c = new Code(keyCode);
        ((CodeEntry)elements.elementAt(index)).setCode(c);
    }
    
    public void updateEntryTimeStamp(int index, long milsec) {
        ((CodeEntry)elements.elementAt(index)).setObservationTime(milsec);
    }
    
    /**
     * Matches by key through Code.equals and returns null when no entry has that key.
     */
    public CodeEntry firstEntryFor(Code c) {
        CodeEntry ce, result = null;
        int i = 0;
        
    	for (; i < elements.size(); i++) {
    		ce = (CodeEntry)elements.elementAt(i);
    		if (ce.getCode().equals(c)) {
                        result = ce ;
                        break;
    		}
    	}
        
        return result;
    }

    /****************************************************************************
     * overloaded methods
     ****************************************************************************/
    public void writeObject(DataOutputStream dos) throws IOException {
        
        // name
        dos.writeUTF(name);
        
        // setup file
        if ((fmf != null) && (fmf.getName() != null)){
            // An unset setup record is written as "", which readObject treats as no link.
            dos.writeUTF(fmf.getName());
        } else {
            dos.writeUTF("");
        }
        
        // session time
        dos.writeLong(startTime); 
        // Layout shared with both readers: name, setup name or "", start, stop, entry count, then
        // per entry a UTF key, UTF description and long time, then the answers. The name must be
        // set, since writeUTF rejects null.
        dos.writeLong(stopTime);
        
        // The count comes before the entries so that a reader knows how many key, description and
        // time triples follow.
        int size = elements.size();
        dos.writeInt(size);

        // get the entries
        CodeEntry ce;
        for (int i = 0; i < size; i++) {
            ce = (CodeEntry)elements.elementAt(i);
            
            dos.writeUTF(ce.getCode().getKey());
            // A code made from a typed key has no description; it is written as "".
            dos.writeUTF(ce.getCode().getDescription() == null ? "" : ce.getCode().getDescription());
            dos.writeLong(ce.getObservationTime());
        }
        
        // answers
        for (int i = 0; i < FocalMasterRecord.NUMBER_OF_QUESTIONS; i++) {
            // The answers array must hold at least NUMBER_OF_QUESTIONS strings; getAnswers
            // supplies empty strings when none were set.
            dos.writeUTF(getAnswers()[i]);
        }

    }
    
    /**
     * Reads fields in the same order writeObject writes them. Entries are appended to the current
     * Vector, so reading into a freshly built record yields exactly the stored entries.
     */
    public void readObject(DataInputStream dis) throws IOException {
        
        inputStreamDAT = dis;
        // name
        name = dis.readUTF();
        
        // setup file
        String fmfName = dis.readUTF();
        if ((fmfName != null) && !(fmfName.equals(""))) {
            // The setup record is looked up by name at once; when the name is "", fmf keeps its
            // earlier value.
            fmf = RecordStoreController.getFocalMasterRecord(fmfName);
        }
        
        // start time and stop time
        long start = dis.readLong();
        setStartTime(start);
        long stop = dis.readLong();
        // The stop time is set after the start but before the entries are read, so for a fresh
        // record setStopTime has no entries to clamp against and the stored stop is kept.
        setStopTime(stop);

        int entryCount = dis.readInt();
        for (int i = 0; i < entryCount; i++) {
            String key = dis.readUTF();
            String desc = dis.readUTF();
            long time = dis.readLong();
            elements.addElement(new CodeEntry(new Code(key, desc), time));
        }
        
        // answers
        answers = new String[FocalMasterRecord.NUMBER_OF_QUESTIONS];
        for (int i = 0; i < FocalMasterRecord.NUMBER_OF_QUESTIONS; i++) {
            answers[i] = dis.readUTF();
        }
        
    }
        
    /**
     * Helper function to just add all the Vector contents to another vector
     * using insertElementAt.
     *
     */ 
    private void addAll(int position, Vector entries) {
    	// Inserting at position + i keeps the inserted order: adding [a, b] at 1 into [x, y] gives
    	// [x, a, b, y].
    	for (int i = 0; i < entries.size(); i++) {
            elements.insertElementAt(entries.elementAt(i), position + i);
    	}
    }

}
