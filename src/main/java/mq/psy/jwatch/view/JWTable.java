package mq.psy.jwatch.view;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable grid of string cells drawn on a buffered canvas. Each data row is read for
 * headers.length columns, so every row needs at least that many entries. The selection is one
 * cell, or a whole row when rowSelectOnly is set. A value of -1 means nothing is selected.
 */
public class JWTable extends JWBufferedCanvas {	
	// Values to control the display
	private String title;
	private int TITLE_ARC = 8;		// Roundrect
	
	private String[] headers;
	private int[] hdrWdths;
	private String[][] data;
	private int[] hdrStrWdths;
	private int[] hdrStrDisplayWdths;
	private int currX = 0, currY = 0;
	private int lastX = 0, lastY = 0;
	private int hSpac = 4, vSpac = 0;
	private int lineHeight = 8;
	private int titleOffset = 0;
	/**
	 * dragLine is the column whose right divider is being dragged. It is -1 when no drag is in
	 * progress.
	 */
	private int dragLine = -1, dragLineX = -1;
	private int lineColor;
	private int dragLineColor;
	private int textColor;
	private int headerFGColor;
	private int headerBGColor;
	private int bgColor;
	private int cellSelColor;
	private int minColWidth = 20;
	private Font cFont;
	private int selRow = -1;
	private int selCol = -1;
	private int lastSelRow = -1;
	private int lastSelCol = -1;
	private int rowStartIdx = 0;
	private int rowEndIdx = -1;
	private int colStartIdx = 0;
	private int colEndIdx = -1;
	private boolean rowSelectOnly = false;
	
	private JWTableListener tl = null;
	/**
	 * Pixels on either side of a divider that still count as a hit on it.
	 */
	private int COLUMN_SELECT_BUFFER = 5;	// Margin for clicking on the column delims
	/**
	 * Reference character used to turn a column's pixel width into a character count.
	 */
	private static final String SPAC_CHAR = "a";
	private int categoryIdx = -1;
	
	protected Display display;
	private boolean showDuration = false;
	
	/**
	 * Column resizing by dragging the column dividers is disabled.
	 */
	private boolean columnResize = false;
	
	
	/**
	 * Constructor first assigns the defaults and then calls the setData method to store the data to be presented
	 * on the table at the outset.
	 * @param title - The title for the dataTable.
	 * @param headers - Column headers for the table
	 * @param data - Data entries for the table.
	 */
	public JWTable(String title, String[] headers, String[][] data, Display disp) {		
		// Set title from parameter
		this.title = title;
		
		display = disp;
		
		// Setup Default values
		this.setTextColor(0, 0, 0);
		this.setLineColor(50, 50, 50);
		this.setHeaderFGColor(0, 0, 0);
		this.setHeaderBGColor(225, 225, 225);
		this.setBgColor(255, 255, 255);
		this.setCellSelColor(220, 250, 200);
		// The font has to be set before setHeaders, because calcHeadersWidth measures the headers
		// with cFont.
		this.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if(data != null) {
			selRow = 0;	// set the row to select first; if no data then default is no selected row.
			selCol = 0;
		}
		
		this.setHeaders(headers);
		this.setData(data);
	}	// end Constructor
	
	
	/**
	 * Same as the main constructor, with no title.
	 */
	public JWTable(String[] headers, String[][] data, Display disp) {
		this(null, headers, data, disp);
	}
	
	
	/**
	 * Sets the font to be used by the dataTable table.
	 * 
	 */
	public void setFont(Font cFont) {
		this.cFont = cFont;
		// Row height follows the font. Header widths are not remeasured here.
		this.lineHeight = cFont.getHeight();
		this.repaint();
	}	// end setFont
	
	
	/**
	 * Sets the TableListener
	 * @param tl
	 */
	public void setTableListener(JWTableListener tl) {
		this.tl = tl;
	}
	
	
	/**
	 * Sets the main Text Color for the table to be drawn.
	 */
	public void setTextColor(int r, int g, int b) {
		// Packs the channels as 0xRRGGBB. Each channel keeps only its low 8 bits, so 256 becomes
		// 0.
		textColor = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0);		
	}	// end setTextColor
	
	/**
	 * Sets the line color for the table lines; the drag line uses full red with the same green and blue
	 */
	public void setLineColor(int r, int g, int b) {
		lineColor = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0);
		// With the default (50, 50, 50) lines are 0x323232 and the drag line is 0xFF3232.
		dragLineColor = (0xFF << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0);
	}	// end setLineColor
	
	/**
	 * Sets the foreground color of the headers to be displayed in table
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setHeaderFGColor(int r, int g, int b) {
		headerFGColor = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0);
	}
	
	
	/**
	 * Sets the background color of the headers to be displayed in the table
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setHeaderBGColor(int r, int g, int b) {
		headerBGColor = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0);
	}
	
	
	/**
	 * Sets the background color of the table
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setBgColor(int r, int g, int b) {
		bgColor = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0);
	}
	
	
	/**
	 * Sets the color of the selected cell to be displayed
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setCellSelColor(int r, int g, int b) {
		cellSelColor = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0);
	}
	
	
	public void setRowSelectOnly(boolean rowSelectOnly) {
		this.rowSelectOnly = rowSelectOnly;
	}
	
	
	/** 
	 * The bufferedPaint method paints the whole table structure.  All row and column data is calculated here, in the paint method
	 * instead of at various points through out the app.
	 */
	public void bufferedPaint(Graphics g) {
		// Reset view
		int width = getWidth();
		int height = getHeight();		
		g.setFont(cFont);
		g.setColor(bgColor);
		g.fillRect(0, 0, width, height);
		currX = hSpac;
		currY = vSpac;

		// Display Title
		if(title != null) {
			Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			int titleWidth = titleFont.stringWidth(title);
			int titleHeight = titleFont.getHeight();
			g.setFont(titleFont);
			
			// Draw fill
			g.setColor(0, 0, 150);
			g.fillRoundRect(0, currY, titleWidth + hSpac, titleHeight * 2, TITLE_ARC, TITLE_ARC);			
						
			// Draw bottom shadow line
			g.drawLine(0, titleHeight + 2, width, titleHeight + 2);
			
			// Draw lower bottom line
			g.drawLine(0, titleHeight + 3, width, titleHeight + 3);
			
			// Print text
			g.setColor(255, 255, 255);
			g.drawString(title, currX, currY + 1, Graphics.TOP|Graphics.LEFT);
			
			// Moves below the two rules at titleHeight + 2 and + 3. titleOffset lets the pointer
			// handlers measure rows from below the title.
			currY += titleHeight + 4;
			titleOffset = currY;
			g.setFont(cFont);
		}
		
		String field = null;
		
		// With no data only the background and the title are drawn, not the headers.
		if(data == null) return;
				
		// Display the response duration
		if(showDuration && data.length > 0) {
			Font timeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			int timeHeight = timeFont.getHeight();
			g.setColor(bgColor);
			g.fillRect(0, currY, width, timeHeight);
			g.setColor(0,0,0);
			field = new StringBuffer().append("Duration = ")
					.append(data[data.length-1][0]).toString();
			g.drawString(field, currX, currY + 1, Graphics.TOP|Graphics.LEFT);
			currY += timeHeight;
			titleOffset =  currY;
		}		

		// Draw Headers
		// Draw background for headers first and then draw actual headers
		g.setColor(headerBGColor);
		g.fillRect(0, currY, width, lineHeight);
		
		// Check for selected column, which could have changed the header column views
		if((selCol >= colEndIdx && selCol < headers.length) ||
		    (selCol > -1 && selCol < colStartIdx)) {
			colStartIdx = selCol;
			colEndIdx = headers.length;
		}
		
		// Now actually draw Headers
		for(int col = colStartIdx; col < headers.length; col++) {
			// Headers text
			g.setColor(headerFGColor);
			
			// We have to draw only a portion of the header due to the size of the display and all the headers that are present.
			int hdrTextStride = currX + hdrWdths[col] + hSpac;
			field = headers[col];
			
			// hdrStrDisplayWdths is a character count, so text is cut by characters, not clipped
			// by pixels. Wide glyphs can still run past the divider.
			if(field.length() > hdrStrDisplayWdths[col]) {
				g.drawString(field.substring(0, hdrStrDisplayWdths[col]), currX, currY, 0);
			} else {
				g.drawString(field, currX, currY, 0);
			}
						
			currX = hdrTextStride;
			
			// Column draggings if dragLine is present
			if(col == dragLine) {
				g.setColor(dragLineColor);
			} else {
				g.setColor(lineColor);
			}
			
			g.setStrokeStyle(Graphics.SOLID);
			g.drawLine(currX, currY, currX, height);
			currX += hSpac;
			
			// colEndIdx becomes the first column whose divider passed the right edge.
			if(currX > width) {
				colEndIdx = col;
				break;
			}
		}
		
		currY += lineHeight;
		
		// Draw header bottom line
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(lineColor);
		g.drawLine(0, currY, width, currY);
		
		currY += vSpac;
		
		// Now draw the rows of data
		if(data == null) { return; }		

		// Check the case when the selected row was pulled off the drawable screen
		// and scroll the first drawn row to it.
		if((selRow != -1 && selRow < rowStartIdx) || 
		   (selRow != -1 && selRow == rowEndIdx && selRow < data.length)) {
			rowStartIdx = selRow;
		}
		
		for(int row = rowStartIdx; row < data.length; row++) {
			// Reset the columns
			currX = hSpac;
			
			// Color the selected row
			if(selRow == row && rowSelectOnly) {
				g.setColor(cellSelColor);
				g.fillRect(0, currY + 1, width, lineHeight + vSpac);
			}
			
			for(int col = colStartIdx; col < headers.length; col++) {
				field = data[row][col];
				
				// Color the selected cell first, then print text inside of it
				if(selRow == row && selCol == col && !rowSelectOnly) {
					g.setColor(cellSelColor);
					// (currX - 1) = To move the selected row a little further to fully cover the first entry
					g.fillRect(currX - 1, currY + 1, hdrWdths[col] + hSpac - 1, lineHeight - 1);
				}
				
				// All text is the same color, so no test is really needed here
				g.setColor(textColor);
				
				// Cell text				
				if(field != null) {
					// We have to draw only the portion of the cell text that fits into the column width.
					if(field.length() > hdrStrDisplayWdths[col]) {
						g.drawString(field.substring(0, hdrStrDisplayWdths[col]), currX, currY, 0);
					} else {
						g.drawString(field, currX, currY, 0);
					}
				}
					
				// Same two-hSpac stride as the headers, so the cells line up under their dividers.
				currX = currX + hdrWdths[col] + hSpac + hSpac;
			}
			// Move down one row
			currY = currY + lineHeight + vSpac;
			
			// Check for bottom of the screen
			if(currY > height) {
				// The row just drawn overflowed, so rowEndIdx is the last row that fit fully.
				rowEndIdx = row - 1;
				break;
			}
			
			// Draw separator line
			g.setColor(lineColor);
			g.drawLine(0, currY, width, currY);
			currY += vSpac;
		}
		
		// Set old selections
		lastSelRow = selRow;
		lastSelCol = selCol;
		
	}	// end bufferedPaint
	
	
	public void setHeaders(String[] headers) {
		this.headers = headers;
		calcHeadersWidth();
		this.repaint();
	}	// end setHeaders
	
	
	/**
	 * Calculates the widths of each header and the number of characters
	 * that fit into each column.
	 */
	private void calcHeadersWidth() {
		// Runs on every setHeaders, so widths set by setHeaderWidth or by dragging go back to the
		// header text widths.
		hdrWdths = new int[headers.length];
		hdrStrWdths = new int[headers.length];
		hdrStrDisplayWdths = new int[headers.length];
		for(int i = 0; i < headers.length; i++) {
			hdrWdths[i] = cFont.stringWidth(headers[i]);
			hdrStrWdths[i] = hdrWdths[i];
			hdrStrDisplayWdths[i] = headers[i].length();
			StringBuffer hdrLength = new StringBuffer();
			hdrLength.append(SPAC_CHAR);
			// Adds "a" until the string is wider than the column, so the count is one more than
			// fits. Example: with a 5-pixel "a" and a 12-pixel header, "aaa" is 15 > 12, giving 3.
			while(cFont.stringWidth(hdrLength.toString()) <= hdrWdths[i]) {
				hdrLength.append(SPAC_CHAR);
			}
			hdrStrDisplayWdths[i] = hdrLength.length();
		}
		// All columns count as visible until the next paint finds the screen edge.
		colEndIdx = headers.length;
	}	// end calcHeadersWidth method
	
	
	
	/**
	 * Sets column i to width pixels and recomputes its character limit the same way as
	 * calcHeadersWidth.
	 */
	public void setHeaderWidth(int i, int width) {		
		hdrWdths[i] = width;
		hdrStrWdths[i] = hdrWdths[i];
		hdrStrDisplayWdths[i] = headers[i].length();
		StringBuffer hdrLength = new StringBuffer();
		hdrLength.append(SPAC_CHAR);
		while(cFont.stringWidth(hdrLength.toString()) <= hdrWdths[i]) {
			hdrLength.append(SPAC_CHAR);
		}
		hdrStrDisplayWdths[i] = hdrLength.length();
		this.repaint();
	}	// end setHeaderWidth
	
	
	/**
	 * Sets the data in the table; calls the repaint method to display it.
	 * @param data
	 */
	public void setData(String[][] data) {
		this.data = data;
		this.repaint();
	}	// end setData
	
	
	/**
	 * A call to this method will overwrite a specific cell value in the data array.
	 * data[row][col]
	 */
	public void setFieldValue(String value, int row, int col) {
		// Key field check.  If the col value equals 1, then we updating the key field.
		if(col == 1) {
			// Column 1 takes at most one character. A longer value shows an error alert and leaves
			// the cell unchanged. Of the other columns only column 0 is written.
			if(value.length() > 1) {
				// Queued like the table set by the cell editor, so it shows after it and returns to it.
				display.setCurrent(new Alert("Key field error", 
						"Key field must have one character only.", null, AlertType.ERROR));
			} else {
				data[row][col] = value;
				this.repaint();				
			}
		} else {
			// No need to check key field here, just update the data.
			if(col == 0) {
				data[row][col] = value;
				this.repaint();
			}
		}
	}
	
	
	/**
	 * Allows a new row to be added to the data table.
	 * 
	 * @param rowData (the new row) should be of the same length as all the remaining and resulting rows of data.
	 */
	public void addRow(String[] rowData) {
		
		// New rows take the width of data[0]. A longer rowData fails in arraycopy, and a shorter
		// one leaves trailing nulls.
		if(data == null || data.length == 0) {
			data = new String[1][rowData.length];
			System.arraycopy(rowData, 0, data[0], 0, rowData.length);
		} else {
			String[][] newData = new String[data.length + 1][data[0].length];
			
			// Copy all old data
			int i;
			for(i = 0; i < data.length; i++) {
				System.arraycopy(data[i], 0, newData[i], 0, data[i].length);
			}
			
			// Append the new row
			System.arraycopy(rowData, 0, newData[i], 0, rowData.length);
			
			data = newData;			
		}
		this.repaint();
	}	// end addRow
	
	
	/**
	 * Allows a row to be inserted into the data table
	 * 
	 * @param idx - The place to insert the new row.
	 * @param rowData - the new row to insert
	 */
	public void insertRow(int idx, String[] rowData) {
		if(data != null) {				
			// Copy old data, insert new row, and then copy the old data that was not modified at the end.
			String[][] newData = new String[data.length + 1][data[0].length];
			int n = 0;
			for(int i = 0; i < newData.length; i++) {
				if(i == idx) {
					// Insert the new row at idx.
					System.arraycopy(rowData, 0, newData[i], 0, rowData.length);					
				} else if(n < data.length) {
					// Copy the next old data row.
					System.arraycopy(data[n], 0, newData[i], 0, data[n].length);
					n++;
				}									
			}			
			data = newData;
		} else {
			data = new String[1][rowData.length];
			System.arraycopy(rowData, 0, data[0], 0, rowData.length);
		}
		this.repaint();
	}	// end insertRow
	
	
	/**
	 * Removes a row from the table.
	 * 
	 * @param idx - Index to remove
	 */
	public void deleteRow(int idx) {
		// Out-of-range indexes are ignored. Deleting the only row leaves a zero-length array,
		// which addRow treats as empty.
		if(idx <= -1 || idx >= data.length)
			return;
		
		// Place holder to copy all old data to new array
		String[][] newData = new String[data.length - 1][data[0].length];
		// mod becomes 1 past idx, so every later row shifts up one slot.
		int mod = 0;
		for(int i = 0; i < data.length; i++) {
			if(i != idx) {
				// Copy old data to new container/array.
				System.arraycopy(data[i], 0, newData[i-mod], 0, data[i].length);
			} else {
				mod = 1;
			}
		}
		data = newData;
		
		this.repaint();
	}	// end deleteRow
	
	
	/**
	 * Returns the current value of a data cell.
	 * @param row
	 * @param col
	 * @return
	 */
	public String getFieldValue(int row, int col) {
		return data[row][col];
	}	// end getFieldValue
	
	
	/**
	 * Sets the value of the cell whose column 0 equals row and whose header equals col.
	 * The header is only searched once a match in column 0 has been found.
	 */
	public void setFieldValue(String value, String row, String col) {
		// Go through col 0 to find row
		for(int i = 0; i < data.length; i++) {
			// Only rows whose column 0 matches are searched for the header. If no header matches,
			// the scan goes on with later rows.
			if(data[i][0].equals(row)) {
				for(int n = 0; n < headers.length; n++) {
					if(headers[n].equals(col)) {
						data[i][n] = value;
						this.repaint();
						return;
					}
				}
			}
		}
	}	// end setFieldValue
	
	
	/**
	 * Handles pointer drags: resizes the dragged column if a divider is being dragged,
	 * otherwise moves the selection to the cell under the pointer.
	 */
	protected void pointerDragged(int x, int y) {
		// If dragLine is not found (-1), then the new row will be checked
		// for selection. First let's check for a column drag
		if(dragLine != -1) {
			// Adjust the line if it's dragged and the column is greater than 0
			if(dragLine > 0) {
				// We used this forumla to get the right results in the changing of the line
				hdrWdths[dragLine] = Math.max(this.minColWidth, hdrWdths[dragLine] + (x - lastX));				
			} else {
				// if line is zero then this is a total width change
				hdrWdths[dragLine] = x;
			}
			// dragLine column width has been changed, so recalculate display length
			hdrStrDisplayWdths[dragLine] = headers[dragLine].length();
			// The width changes by the pointer movement since the last event and never drops below
			// minColWidth. Column 0 is instead set to the absolute x.
			StringBuffer hdrLength = new StringBuffer();
			hdrLength.append(SPAC_CHAR);
			while(cFont.stringWidth(hdrLength.toString()) < hdrWdths[dragLine]) {
				hdrLength.append(SPAC_CHAR);
			}
			hdrStrDisplayWdths[dragLine] = hdrLength.length();
			
			dragLineX = x;
			this.repaint();
			this.serviceRepaints();
		} else {
			// We use this checkX value to determine where the next column divider resides
			int checkX = hSpac;	// the first line + the space in a cell
			 
			int colIdx;
			
			// Start looking at the first column and calculate the column dividers
			for(colIdx = colStartIdx; colIdx < hdrWdths.length; colIdx++) {
				
				// We have calculated the position of x plus the width of the column
				checkX = checkX + hdrWdths[colIdx] + hSpac;
				
				
				// A hit near a divider counts only when columnResize is true.
				if(x > checkX - COLUMN_SELECT_BUFFER && x < checkX + COLUMN_SELECT_BUFFER && columnResize) {
					break;
				}
				else {
					// We did not find a drag line, so let's add the left half of the span we added before
					checkX += hSpac;
				}
				// Here we check to see if the current x position is greater than the divider position
				// as we know the x value is located before the clicked position, if it is then the checkX 
				// was offset to the right so let's break and mark this colIdnx
				if(x < checkX - COLUMN_SELECT_BUFFER) {
					break;
				}
			}
			
			// Y position of the click dependent on the size of both the row and the in between space
			// and the size of the points size plus the vertical position
			if(dragLine == -1 && rowCount() > 0) {				
				// Select first row on click event
				selRow = (y - titleOffset) / (lineHeight + vSpac * 2);
				
				// Due to the fact that the start of the table can be scrolledc this normalizes selRow variable to the 
				// cell row displayed at index
				selRow += rowStartIdx; 
								
				// We need to going back up one to find the correct row, because on the first save we catch
				// the top in between data space, which we actually are interested in.
				selRow--;				
				
				if(selRow < 0) {
					selRow = 0;
				} else if(selRow > data.length - 1) {
					selRow = data.length - 1;
				}
				
				if(!rowSelectOnly) {
					selCol = colIdx;
					if(selCol > headers.length - 1) {
						selCol = headers.length - 1;
					}
				}
			}
			
			this.repaint();
			this.serviceRepaints();
		}
		
		// Save old values into the last values variables
		lastX = x;
		lastY = y;
		
	}	// end pointerDragged
	
	
	/**
	 * Handles pointer presses: starts a column drag or selects the cell under the pointer.
	 * Pressing the already selected cell opens it for editing.
	 */
	protected void pointerPressed(int x, int y) {
		
		// We use this checkX value to determine where the next column divider resides
		int checkX = hSpac;
		
		int colIdx;
		
		// Start looking at the first column and calculate the column dividers
		for(colIdx = colStartIdx; colIdx < hdrWdths.length; colIdx++) {
			
			// We have calculated the position of x plus the width of the column
			checkX = checkX + hdrWdths[colIdx] + hSpac;
			
			
			if(x > checkX - COLUMN_SELECT_BUFFER && x < checkX + COLUMN_SELECT_BUFFER && columnResize) {
				// This drag start is only reachable when columnResize is true.
				dragLine = colIdx;
				dragLineX = x;
				break;
			}
			else {
				// We did not find a drag line, so let's add the left half of the span we added before
				checkX += hSpac;
			}
			// Here we check to see if the current x position is greater than the divider position
			// as we know the x value is located before the clicked position, if it is then the checkX 
			// was offset to the right so let's break and mark this colIdnx
			if(x < checkX - COLUMN_SELECT_BUFFER) {
				break;
			}
		}
			
		// With no rows there is nothing to select.
		if(dragLine == -1 && rowCount() > 0) {
			int newSelRow = (y - titleOffset) / (lineHeight + vSpac * 2);
			
			// Due to the fact that the start of the table can be scrolledc this normalizes selRow variable to the 
			// cell row displayed at index
			newSelRow += rowStartIdx; 
				
			// We need to going back up one to find the correct row, because on the first save we catch
			// the top in between data space, which we actually are interested in.
			newSelRow--;
			
						
			if(newSelRow < 0) {
				newSelRow = 0;
			} else if(newSelRow > data.length - 1) {
				newSelRow = data.length - 1;
			}
			
			if(!rowSelectOnly) {
				int newSelCol = colIdx;
				// A press on the already selected cell notifies tl and opens an editor on that
				// cell; as with FIRE, neither happens without tl.
				if(tl != null && newSelCol == selCol && newSelRow == selRow) {										
					// Trigger the listener
					tl.cellSelected(selRow, selCol);	
					
					// If a textbox display it and get values from it.
					display.setCurrent(new JWTableCellInput(data[selRow][selCol], this, display, selRow, selCol));
				}
				
				selCol = newSelCol;
				if(selCol < 0) {
					selCol = 0;
				} else if(selCol > headers.length - 1) {
					selCol = headers.length - 1;
				}				
			} else {
				// Listen for second select on same row to activate keyboard
				if(tl != null && selRow == newSelRow) {
					// Trigger the listener
					tl.rowSelected(selRow);
				}
			}
			selRow = newSelRow;
		}
		
		this.repaint();
		this.serviceRepaints();
		
		// Save old values into the last values variables
		lastX = x;
		lastY = y;
	}	// end pointerPressed
	
	
	/**
	 * This method is invoked when the pointer stops being held down. (Released)
	 * 
	 */
	protected void pointerReleased(int x, int y) {
		// Applies the final pointer position before the drag is ended.
		this.pointerDragged(x, y);		
		if(dragLine != -1) {		
			dragLine = -1;
			dragLineX = -1;
			this.repaint();
		}
	}	// end pointerReleased
	
	
	/**
	 * UP does nothing while nothing is selected, while DOWN from -1 selects row 0. Moves stop at
	 * the edges and never wrap.
	 */
	protected void keyPressed(int code) {
		// Check for selection of previous row
		if(this.getGameAction(code) == Canvas.UP) {
			// UP
			if(selRow > -1) {
				selRow--;
				if(selRow < 0) {
					selRow = 0;
				}				
				this.repaint();
			}
		} else if(this.getGameAction(code) == Canvas.DOWN) {
			// DOWN
			selRow++;
			if(selRow > data.length - 1) {
				selRow = data.length - 1;
			}
			this.repaint();
		} else if(this.getGameAction(code) == Canvas.LEFT) {
			// LEFT
			selCol--;
			if(selCol < 0) {
				selCol = 0;
			}
			this.repaint();
		} else if(this.getGameAction(code) == Canvas.RIGHT) {
			// RIGHT
			selCol++;
			if(selCol > headers.length - 1) {
				selCol = headers.length - 1;
			}
			this.repaint();
		} else if(this.getGameAction(code) == Canvas.FIRE) {
			// FIRE (typically enter key)
			// Simulate a mouse selection
			if(tl != null && selRow != -1) {
				if(rowSelectOnly) {
					tl.rowSelected(selRow);
				} else {
					tl.cellSelected(selRow, selCol);
					
					// If a textbox display it and get values from it.
					display.setCurrent(new JWTableCellInput(data[selRow][selCol], this, display, selRow, selCol));
				}
			}
		}
	}	// end keyPressed
	
	
	protected void keyRepeated(int code) {
		// A held key repeats the single-step move.
		this.keyPressed(code);
	}	// end keyRepeated
	
	
	/**
	 * Returns the data array.
	 * @return
	 */
	public String[][] getModel() {
		return data;
	}
	
	
	/**
	 * Returns the currently selected row.
	 * @return
	 */
	public int getSelectedRow() {
		return selRow;
	}	// end getSelectedRow method
	

	/**
	 * Returns the currently selected column.
	 * @return
	 */
	public int getSelectedCol() {
		return selCol;
	}	// end getSelectedCol method
	
	
	/**
	 * Returns the count of the number of rows contained in the data table
	 * 
	 * @return total row number within the data table.
	 */
	public int rowCount() {
		if(data == null) {
			return 0;
		}
		
		return data.length;
	}	// end rowCount method
	
	
	public int colCount() {
		if(data == null || data.length == 0) {
			return 0;
		}
		
		// The column count is taken from the first row.
		return data[0].length;
	}	// end colCount method

	
	public void setCategoryIndex(int categoryIdx) {
		this.categoryIdx = categoryIdx;
	}	// end setCategoryIndex method

	
	public void setShowDuration(boolean hasDuration) {
		showDuration = hasDuration;
		if(rowCount() > 0) {
			// Widens column 0 to its first cell's text plus 3 pixels, when there is a row.
			setHeaderWidth(0, cFont.stringWidth(data[0][0]) + 3);
		}
	}
}
