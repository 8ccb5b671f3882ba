package mq.psy.jwatch.filters;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

import mq.psy.jwatch.model.FocalRecord;

/**
 * Accepts records whose leading name ends in "dat". Only the name is decoded, so this works on
 * setup and session records alike.
 */
public final class FocalDataRecordFilter implements RecordFilter {
    
    // record suffix to identify session data
    public static final String FOCAL_DATA_RECORD = "dat";
    
    /**************************************************************
     * method: matches(byte[])
     **************************************************************/
    public boolean matches(byte[] candidate) {
        
        // if the record is empty, return false
        if (candidate == null) return false;
        
        FocalRecord fRec = null;
        
        // deserialization goes here
        try {
            // unwrap byte arrays
            ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
            DataInputStream dis = new DataInputStream(bais);
            
            // read object
            fRec = new FocalRecord();
            // Reads just the leading UTF name, which both record layouts write first. The
            // remaining bytes are left unread.
            fRec.readObject(dis);
            
            // close streams
            dis.close();
            bais.close();
            
        } catch (Exception ex) {
            System.out.println("Exception in FocalDataRecordFiler: "+ex);
            ex.printStackTrace();
        }
        
        // return condition; an unreadable record has no name
        return fRec.getName() != null && fRec.getName().endsWith(FOCAL_DATA_RECORD);
    }
}
