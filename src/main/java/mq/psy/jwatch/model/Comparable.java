package mq.psy.jwatch.model;

/**
 * Ordering contract used here: Code sorts by key, CodeEntry by observation time.
 */
public interface Comparable {

//! Compare this object with another.
//! Returns less than zero if this Element sorts before other,
//! greater than zero if it sorts after other, and zero if they sort 
//! equally.
//! @param other Object to compare this object to.
//! @return Less than, equal to, or greater than zero.
	int 	compareTo(Object other);   
}
