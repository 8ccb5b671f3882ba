/*
 * Callbacks JWTable makes when an already selected cell or row is activated.
 */
package mq.psy.jwatch.view;

public interface JWTableListener {
	public void cellSelected(int row, int col);
	public void rowSelected(int row);
}
