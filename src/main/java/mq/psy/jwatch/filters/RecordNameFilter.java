package mq.psy.jwatch.filters;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

import mq.psy.jwatch.model.FocalRecord;

/**
 * Accepts records whose stored name equals the given name exactly, case included. A null name set
 * here never matches.
 */
public final class RecordNameFilter implements RecordFilter {
    
    // Name matched to the filter
    private String _name;
    
    /** Creates a new instance of RecordFilter */
    public RecordNameFilter(String name) {
        _name = name;
    }
    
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
            // Only the name is decoded, as FocalRecord reads nothing past it. An empty or
            // truncated record fails here and is rejected.
            fRec.readObject(dis);
            
            // close streams
            dis.close();
            bais.close();

        } catch (Exception ex) {
            System.out.println("Exception in FocalMasterRecordFiler: "+ex);
            ex.printStackTrace();
        }

        // return condition; an unreadable record has no name
        return fRec.getName() != null && fRec.getName().equals(_name);
    }
}
