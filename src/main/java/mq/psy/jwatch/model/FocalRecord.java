package mq.psy.jwatch.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import mq.psy.jwatch.controller.RecordStoreController;

/**
 * The FocalRecord class is a class that is used to enable RecordStore
 * operations to work as an envelope which can then be sent to a master record
 * or a data record to do any necessary processing.  This is only used
 * to provide concreteness to the operations that need to take place
 * for these two types of records.
 *
 */
public class FocalRecord implements Serializable {
    
    private String name;

    public FocalRecord() {
    }
    
    public FocalRecord(String name) {
        
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * True if a setup record, or failing that a session record, is found under this name.
     */
    public boolean exists() {
        FocalMasterRecord fmf = RecordStoreController.getFocalMasterRecord(this.getName());
        if (fmf != null) {
            return true;
        }
        FocalDataRecord fdr = RecordStoreController.getFocalDataRecord(this.getName());
        if (fdr != null) {
            return true;
        } else {
            return false;
        }
        
    }
    
    /**
     * Reads only the leading name, which setup and session records both write first. Any stored
     * record can thus be classified by name, and later bytes stay unread.
     */
    public void readObject(DataInputStream dis) throws IOException {
        name = dis.readUTF();
        System.out.println("Got to FOCAL RECORD name "+name);
    }
    
    public void writeObject(DataOutputStream dos) throws IOException {
        dos.writeUTF(name);
    }
}
