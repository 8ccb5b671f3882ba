/*
 * Code is a keyed label whose identity, ordering and hash all come from its key alone. The
 * description and the behavior flag are carried along but never take part in comparison.
 */
package mq.psy.jwatch.model;

public class Code implements Comparable {
    
    protected String key;
    private String description;
    private boolean behavior;
    
    /**
     * The key is stored as given, even when it is null.
     */
    public Code (String aKey) {
        key = aKey;
    }
    
    public Code (String aKey, String description) {
        if (aKey != null) {
            this.key = aKey;
        }
        
        this.description = description;
    }
    
    public Code (String aKey, String description, boolean behavior) {
        if (aKey != null) {
            this.key = aKey;
        }
        this.description = description;
        this.behavior = behavior;
    }
    
    /**
     * Orders codes by the lexical order of their keys; it throws ClassCastException if o is not a
     * Code, and NullPointerException if either key is null.
     */
    public int compareTo(Object o)  {
        return this.getKey().compareTo(((Code)o).getKey());
    }
    
    public boolean equals(Object o)  {
        boolean result = false;
        
        if (o != null && (o instanceof Code)) {
            if (((Code)o).getKey().equals( this.getKey() ) ) result = true;
        }
        
        return result;
    }
    
    public String getKey() {
        return this.key;
    }
    
    /**
     * Stays consistent with equals, since both use only the key.
     */
    public int hashCode() {
        return getKey().hashCode();
    }
    
    public void setKey(String aString) {
        this.key = aString;
    }
    
    public String toString() {
        return getKey();
    }
    
    public String getDescription() {
        if (!isBehavior()) 
            return description;
        else
            return description;
    }
    
    public boolean isBehavior() {
        return behavior;
    }
}
