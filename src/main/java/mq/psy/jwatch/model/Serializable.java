package mq.psy.jwatch.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implementers must read fields in exactly the order they write them, since the stream carries no
 * field tags or lengths.
 */
public interface Serializable {
    
    /**
     * Writes an object to an output stream.
     * @param dos The output stream.
     * @exception IOException if there is an I/O error.
     */
    void writeObject(DataOutputStream dos) throws IOException;

    /**
     * Reads an object from an input stream.
     * @param dis The input stream.
     * @exception IOException if there is an I/O error.
     */    
    void readObject(DataInputStream dis) throws IOException;
    
}
