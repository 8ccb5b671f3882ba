/*
 * A MIDP lcdui CustomItem that draws data[row][column] as a grid and lets the arrow keys move a
 * highlighted current cell. The constructor sizes the cells from the default font: height is the
 * font height plus 2, and the preferred width is the widest text plus 4. Paint then resets the
 * width to an equal share of whatever width the form gives. Traverse and traverseOut track whether
 * focus is inside the table, and traverse reports the current cell's rectangle so the form scrolls
 * it into view. The array passed in is kept, not copied, so setText changes the caller's data too.
 */
package mq.psy.jwatch.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * A grid of text cells shown in a form, data[row][column]. The arrow keys move the current cell;
 * the subclass says what its commands do with it.
 */
public abstract class Table extends CustomItem implements ItemCommandListener {

    public static final Command CMD_EDIT = new Command("Edit", Command.ITEM, 1);

    /**
     * Kept for subclasses, which act on the current cell through the commands they add.
     */
    protected Display display;
    protected String[][] data;
    /**
     * Column and row of the current cell; setText and traverse index data as [currentY][currentX].
     */
    protected int currentX, currentY;

    private int _rows, _cols, _cellWidth, _cellHeight;
    /**
     * True while focus is inside the table, so the first traverse call only enters and the later
     * ones move.
     */
    private boolean _inside;

    public Table(String title, Display d, String[][] data, int rows, int cols) {
        super(title);
        display = d;
        this.data = data;
        _rows = rows;
        _cols = cols;
        Font f = Font.getDefaultFont();
        _cellHeight = f.getHeight() + 2;
        _cellWidth = 0;
        // Every one of the rows by cols cells must be present here, because each one is measured;
        // for example, a widest text of 30 pixels gives a preferred cell width of 34.
        for (int i = 0; i < _rows; i++) {
            for (int j = 0; j < _cols; j++) {
                _cellWidth = Math.max(_cellWidth, f.stringWidth(data[i][j]) + 4);
            }
        }
        setItemCommandListener(this);
    }

    public void setText(String text) {
        data[currentY][currentX] = text;
        repaint();
    }

    protected int getMinContentWidth() {
        // Twenty pixels per column, so three columns need at least 60.
        return _cols * 20;
    }

    protected int getMinContentHeight() {
        // At least 1 pixel, so a table with no rows still has a non-zero height.
        return Math.max(_rows * _cellHeight, 1);
    }

    protected int getPrefContentWidth(int height) {
        return _cols * _cellWidth;
    }

    protected int getPrefContentHeight(int width) {
        return getMinContentHeight();
    }

    protected void paint(Graphics g, int w, int h) {
        // The columns share the width the form gives; a long text is cut at its cell's edge.
        _cellWidth = w / Math.max(_cols, 1);
        // Clears the whole area first, since the cells are later drawn one by one over it.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < _rows; i++) {
            for (int j = 0; j < _cols; j++) {
                int x = j * _cellWidth, y = i * _cellHeight;
                g.setClip(x, y, _cellWidth, _cellHeight);
                // The highlight is filled before the border and the text, so both are drawn on top
                // of it.
                if (i == currentY && j == currentX) {
                    g.setColor(0xFFE664);
                    g.fillRect(x, y, _cellWidth, _cellHeight);
                }
                g.setColor(0x9B9B9B);
                // One less than the cell size, because drawRect covers width + 1 by height + 1
                // pixels and would otherwise spill into the next cell.
                g.drawRect(x, y, _cellWidth - 1, _cellHeight - 1);
                g.setColor(0x000000);
                if (data[i][j] != null) {
                    g.drawString(data[i][j], x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
        // With no rows there is no cell to focus, so focus passes on to the next item.
        if (_rows == 0) {
            return false;
        }
        // Coming into the table keeps the current cell; after that the keys move it, and up on the
        // first row or down on the last one leaves the table.
        if (_inside) {
            if (dir == Canvas.UP) {
                if (currentY == 0) {
                    // Returning false hands focus to the item above; currentY stays 0, so coming
                    // back starts on the same cell.
                    return false;
                }
                currentY--;
            } else if (dir == Canvas.DOWN) {
                if (currentY == _rows - 1) {
                    return false;
                }
                currentY++;
            } else if (dir == Canvas.LEFT && currentX > 0) {
                currentX--;
            } else if (dir == Canvas.RIGHT && currentX < _cols - 1) {
                currentX++;
            }
        }
        _inside = true;
        // Given in content coordinates, using the _cellWidth set by the last paint, or the
        // preferred width if paint has not run yet.
        visRect_inout[0] = currentX * _cellWidth;
        visRect_inout[1] = currentY * _cellHeight;
        visRect_inout[2] = _cellWidth;
        visRect_inout[3] = _cellHeight;
        repaint();
        return true;
    }

    protected void traverseOut() {
        // Cleared so that the next entry into the table keeps the current cell instead of moving
        // it.
        _inside = false;
    }

}
