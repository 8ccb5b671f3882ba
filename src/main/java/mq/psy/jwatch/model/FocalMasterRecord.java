/*
 * Holds a session setup: the behavior and modifier Codes to record against, whether the timer
 * counts up, whether sound is on, a duration, notes, supplementary text and NUMBER_OF_QUESTIONS
 * question strings. readObject and writeObject share one field order. The duration getters split
 * the duration into whole hours plus minutes and seconds that wrap at 60.
 */
package mq.psy.jwatch.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import mq.psy.jwatch.JWatcherConstants;
import mq.psy.jwatch.controller.RecordStoreController;

public final class FocalMasterRecord  implements Serializable {
    
    /****************************************************************************
     * class attributes
     ****************************************************************************/
    private String name;
    private long duration;
    
    private Vector behaviors;   // vector of Code
    private Vector modifiers;   // vector of Code
    /**
     * New records count up with sound on until a read or a setter changes this.
     */
    private boolean countUp = true;
    private boolean soundOn = true;
    
    private String notes;
    
    private String[] questions;
    
    /**
     * Fixes the length of the question array here and of the answer arrays in FocalDataRecord, and
     * how many of these strings each reader consumes.
     */
    public static final int NUMBER_OF_QUESTIONS = 6;
    private String supplementaryInfo;
    
    
    /**************************************************************
     * class constructors
     **************************************************************/
    public FocalMasterRecord() {
        modifiers = new Vector();
        behaviors = new Vector();
    }
    
    public FocalMasterRecord(String name) {
        this.name = name;
        modifiers = new Vector();
        behaviors = new Vector();
    }
    
    /****************************************************************************
     * getter and setter methods
     ****************************************************************************/
    
    public String getName() {
        return name;
    }
    
    public long getDuration() {
        return duration;
    }
    
    /**
     * Hours are not wrapped; the minute and second getters take the remainder modulo 60.
     */
    public long getDurationHours() {
        return getDuration() / (JWatcherConstants.HOUR_UNIT * JWatcherConstants.MILLISECOND_UNIT);
    }

    public long getDurationMinutes() {
        return (getDuration() / (JWatcherConstants.MINUTE_UNIT * JWatcherConstants.MILLISECOND_UNIT)) % 60;
    }

    public long getDurationSeconds() {
        return ((getDuration() / JWatcherConstants.MILLISECOND_UNIT) % 60);
    }
    
    public String getNotes() {
        return notes;
    }
    
    /**
     * Creates NUMBER_OF_QUESTIONS empty strings lazily, so writeObject finds six entries unless
     * setQuestions installed some other array.
     */
    public String[] getQuestions() {
        
        if (questions == null) {
            setupQuestions();
        }
        
        return questions;
    }
    
    /**
     * A null value is replaced with an empty string, which is then kept.
     */
    public String getSupplementaryInfo() {
    	if (supplementaryInfo == null) {
    		supplementaryInfo = new String();
    	}

    	return supplementaryInfo;
    }
    
    public Vector getBehaviors() {

    	return behaviors;
    }

    public Vector getModifiers() {

    	return modifiers;
    }
   
    public boolean isCountUp() {
        return countUp;
    }
    
    public boolean isSoundOn() {
        return soundOn;
    }
    

    public void setBehaviors(Vector behaviors) {
        this.behaviors = behaviors;
    }
    
    public void setModifiers(Vector modifiers) {
        this.modifiers = modifiers;
    }

    public void setCountUp(boolean aBoolean) {
        countUp = aBoolean;
    }
        
    public void setSoundOn(boolean aBoolean) {
        soundOn = aBoolean;
    }
    
    public void setDuration(long aLongint) {
        duration = aLongint;
    }
    
    public void setNotes(String aString) {
        notes = aString;
    }
    
    public void setSupplementaryInfo(String aString){
    	supplementaryInfo = aString;
    }
    
    public void setQuestions(String[] questions) {
        this.questions = questions;
    }
    
    
    /**
     * Set questions to empty strings "".
     *
     */ 
    private void setupQuestions() {
    	questions = new String[NUMBER_OF_QUESTIONS];

        for (int i = 0; i < NUMBER_OF_QUESTIONS; i++) {
        	questions[i] = "";
        }
    }
    
    /**
     * True when the record store lookup by this name finds a record.
     */
    public boolean exists() {
        FocalMasterRecord fmr = RecordStoreController.getFocalMasterRecord(this.getName());
        if (fmr != null) {
            return true;
        } else {
            return false;
        }
        
    }
    
    /****************************************************************************
     * overloaded methods
     ****************************************************************************/
    
    public void readObject(DataInputStream dis) throws IOException {

        // Codes are appended to the current behavior and modifier Vectors, so a freshly built
        // record ends up holding only the stored ones.
        name = dis.readUTF();
        
        // behaviors
        int behLength = dis.readInt();
        for (int i = 0; i < behLength; i++) {
            String key = dis.readUTF();
            String desc = dis.readUTF();
            
            // get rid of any leading spaces and '*'
            for (int j = 0; j < desc.length(); j++) {
                // Only index 0 is tested. Removing the first character and stepping j back makes
                // the loop test the new first character, so every leading space and asterisk is
                // stripped: " *Walk" becomes "Walk", and an all-space description becomes "".
                if (j == 0 && ((desc.charAt(j) == ' ') || (desc.charAt(j) == '*'))) {
                	desc = desc.substring(j+1);
                    j--;
                } 
            }
            behaviors.addElement(new Code(key, desc));
        }
        
        // modifiers
        int modLength = dis.readInt();
        for (int i = 0; i < modLength; i++) {
            String key = dis.readUTF();
            String desc = dis.readUTF();
            // Modifier descriptions are kept exactly as read, with no stripping.
            modifiers.addElement(new Code(key, desc));
        }
        
        // booleans
        countUp = dis.readBoolean();
        soundOn = dis.readBoolean();
        
        // duration
        duration = dis.readLong();
        
        
        // notes
        notes = dis.readUTF();
        
        // Read straight after the notes, which is the order writeObject uses.
        supplementaryInfo = dis.readUTF();
        
        // questions
        questions = new String[NUMBER_OF_QUESTIONS];
        for (int i = 0; i < NUMBER_OF_QUESTIONS; i++) {
            questions[i] = dis.readUTF();
        }
        
    }
    
    public void writeObject(DataOutputStream dos) throws IOException {
        
        // name
        dos.writeUTF(name);
        
        // behaviors
        dos.writeInt(behaviors.size());
        for (int i = 0; i < behaviors.size(); i++) {
            Code c = (Code)behaviors.elementAt(i);
            dos.writeUTF(c.getKey());
            // Descriptions must not be null, since writeUTF rejects null, and a Code built from a
            // key alone has no description.
            dos.writeUTF(c.getDescription());
        }
        
        // modifiers
        dos.writeInt(modifiers.size());
        for (int i = 0; i < modifiers.size(); i++) {
            Code c = (Code)modifiers.elementAt(i);
            dos.writeUTF(c.getKey());
            dos.writeUTF(c.getDescription());
        }
        
        // booleans
        dos.writeBoolean(countUp);
        dos.writeBoolean(soundOn);
        
        // duration
        dos.writeLong(duration);
        
        // notes
        if (notes != null) {
            // Null notes and null supplementary text are written as "", so the reader always finds
            // a string here.
            dos.writeUTF(notes);
        } else {
            dos.writeUTF("");
        }
        
        //supplementary info
        if (supplementaryInfo != null) {
        	dos.writeUTF(supplementaryInfo);
        } else {
        	dos.writeUTF("");
        }
        
        // questions
        dos.writeUTF(getQuestions()[0]);
        dos.writeUTF(getQuestions()[1]);
        dos.writeUTF(getQuestions()[2]);
        dos.writeUTF(getQuestions()[3]);
        dos.writeUTF(getQuestions()[4]);
        dos.writeUTF(getQuestions()[5]);
        
    }

}
