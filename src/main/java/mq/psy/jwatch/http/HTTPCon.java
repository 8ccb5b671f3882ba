/*
 * Static helpers open Generic Connection Framework links from a URL string. connect returns an
 * HttpConnection already set up as a POST with fixed request headers, while the stream helpers
 * open data streams directly. Each opener returns null for a null URL, and all of them except
 * connectDataStream pass an IOException on to the caller.
 */
package mq.psy.jwatch.http;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HTTPCon {
        
    /**
     * Returns null without opening anything when url is null. Otherwise the headers are set
     * straight after opening, while the connection is still in setup state, which setRequestMethod
     * needs.
     */
    public static HttpConnection connect(final String url) throws IOException  {
        HttpConnection conn = null;
        if (url != null) {
            conn = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
            setRequestHeaders(conn);
        }
        
        return conn;
    }
    
    public static DataInputStream openInputStream(final String url) throws IOException {
        DataInputStream in = null;
        if (url != null) {
            in = Connector.openDataInputStream(url);
        }
        
        return in;
    }
    
    public static DataOutputStream openOutputStream(final String url) throws IOException {
        DataOutputStream out = null;
        if (url != null) {
            out = Connector.openDataOutputStream(url);
        }
        
        return out;
    }
    
    /**
     * Unlike openInputStream, an IOException is printed and swallowed here, so a null result means
     * either a null URL or a failed open.
     */
    public static DataInputStream connectDataStream(final String url) {

        DataInputStream in = null;
        try {
            if (url != null) {
                in = Connector.openDataInputStream(url);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        return in;
        
    }
    
    public static void setRequestHeaders(final HttpConnection conn) throws IOException  {
        String conf = System.getProperty("microedition.configuration");
        String prof = System.getProperty("microedition.profiles");
        String locale = System.getProperty("microedition.locale");
        // A missing system property is joined into this text as the word null.
        String ua = "Profile/" + prof + " Configuration/" + conf;

        conn.setRequestMethod(HttpConnection.POST);
        conn.setRequestProperty("IF-Modified-Since", "20 Jan 2001 16:19:14 GMT");
        conn.setRequestProperty("User-Agent", ua);
        if (locale != null) {
            conn.setRequestProperty("Content-Language", locale);
        }

        conn.setRequestProperty("Content-type", "application/octet-stream");
        conn.setRequestProperty("Connection", "close");
        
    }
    
    /**
     * conn must not be null; a failure while closing is only printed.
     */
    public static void close(final HttpConnection conn)  {
        try {
            conn.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
    }
    
        
}
