package mq.psy.jwatch.filters;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

import mq.psy.jwatch.model.FocalRecord;

/**
 * Accepts records whose leading name ends in "fmf", the suffix marking setup records.
 */
public final class FocalMasterRecordFilter implements RecordFilter {
    
    // record suffix to identify setup data
    public static final String FOCAL_MASTER_RECORD = "fmf";
    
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
            // Decodes only the leading UTF name, which every record layout writes first. A read
            // failure leaves the name null, so the record is rejected.
            fRec.readObject(dis);

            // close streams
            dis.close();
            bais.close();

        } catch (Exception ex) {
            System.out.println("Exception in FocalMasterRecordFiler: "+ex);
            ex.printStackTrace();
        }

        // return condition; an unreadable record has no name
        return fRec.getName() != null && fRec.getName().endsWith(FOCAL_MASTER_RECORD);
    }
}
