/*
 * A FocalDataRecord whose readObject follows the same layout but keeps the setup record's name in
 * fmfName instead of loading the record, so the inherited setup link is left untouched.
 */
package mq.psy.jwatch.model;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class FocalDataRecordManager extends FocalDataRecord {
    
/************************************************************************
 * class attributes
 ***********************************************************************/
    public String fmfName;    // FocalMasterFile for this session
    
    /**************************************************************
     * class constructors
     **************************************************************/
    public FocalDataRecordManager() {
    }
    
    public FocalDataRecordManager(String fileName) {
        super(fileName);
    }
    
    public FocalDataRecordManager(String fileName, FocalMasterRecord fmf) {
        super(fileName, fmf);
    }

    /**
     * Unlike the parent, this reads the entries into a new Vector, so a read replaces the existing
     * entries rather than appending to them.
     */
    public void readObject(DataInputStream dis) throws IOException {
        
        inputStreamDAT = dis;
        
        // name
        setName(dis.readUTF());
        
        // setup file name -- hold on to it until the setup file is loaded
        fmfName = dis.readUTF();
        
        // start and stop time
        long start = dis.readLong();
        setStartTime(start);
        
        long stop = dis.readLong();
        // setStopTime runs before the new Vector is installed, so its clamp looks at the entries
        // held before this read, which a new instance does not have.
        setStopTime(stop);
        
        // number of entries
        int entryCount = dis.readInt();
        
        // get the entries
        setEntries(new Vector());
        for (int i = 0; i < entryCount; i++) {
            String key = dis.readUTF();
            String desc = dis.readUTF();
            long time = dis.readLong();
            getEntries().addElement(new CodeEntry(new Code(key, desc), time));
        }
        
        
        // answers
        setAnswers(new String[FocalMasterRecord.NUMBER_OF_QUESTIONS]);
        for (int i = 0; i < FocalMasterRecord.NUMBER_OF_QUESTIONS; i++) {
            // setAnswers installed a non-null array just above, so getAnswers returns that same
            // array and each string is stored into it.
            getAnswers()[i] = dis.readUTF();
        }
    }

}
