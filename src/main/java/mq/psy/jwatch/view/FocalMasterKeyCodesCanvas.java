/*
 * Draws a grid of code buttons between an elapsed-time band at the top and a last-entry line at
 * the bottom, and records each key or pointer press as a CodeEntry timed from the value given to
 * setStartTime. The constructor lays the labels row by row into a fixed 6-by-5 grid. paint,
 * keyPressed and pointerPressed all walk the first _numKeys cells in that same order, so drawn
 * positions, hit tests and new cells line up. Each press is appended to _entries, which getEntries
 * hands out. setPause blocks new entries and greys the drawing, and the time strings are pushed in
 * through the setters.
 */
package mq.psy.jwatch.view;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.model.CodeEntry;

public class FocalMasterKeyCodesCanvas extends Canvas {

    protected Display _display;
    protected String[][] _cellValue;
    private Vector _entries;
    private long _start;
    /**
     * _keyPressed holds the label currently held down; paint highlights the cell whose text equals
     * it, and a release clears it.
     */
    protected String _timeLeft, _totalTime, _timeElapsed, _lastKeyPressed = "No Entry  ", _keyPressed = "";
    protected Image _offscreen = null;
    /**
     * _maxDataDisplay is 30 cells, and _numKeys, the count of filled cells, never exceeds it.
     */
    protected int _screenWidth, _screenHeight, _numKeys, _numCols = 5, _numRows = 6, _maxDataDisplay = _numCols * _numRows,
            _buttonBorder = 3,  // visual space between buttons
            _buttonHeight, _buttonWidth;
    /**
     * The height is split into three bands: the top 10% for the timer, the next 80% for buttons
     * and the last 10% for the last-entry line.
     */
    protected double _timerPercentage = .1,  // percentage of the screen height occupied by the timer
            _keysPercentage = .8; // percentage of the screen height occupied by key area
    protected boolean _inPause = false;
    protected String _timerPaused = "00:00:00";

    public FocalMasterKeyCodesCanvas(Display d, String[] keyLabels) {

        int i, row = 0, col = 0,
                buttonVoidsCol,
                buttonVoidsRow;

        this._display = d;
        this._entries = new Vector();
        this._timeElapsed = "00:00:00";
        this._totalTime = "00:00:00";
        this._timeLeft = "00:00:00";

        this._screenWidth = this.getWidth();
        this._screenHeight = this.getHeight();
        this._numKeys = keyLabels.length;

        //check to ensure we do not over index the displayed key buttons
        if (_numKeys > _maxDataDisplay) {
            _numKeys = _maxDataDisplay;
        }

        // On a 240x320 screen the gaps are 3*6=18 and 3*7=21 px, so each button is (240-18)/5=44
        // wide and (256-21)/6=39 high, after the int cast truncates 39.17.
        buttonVoidsCol = _buttonBorder * (_numCols + 1);
        buttonVoidsRow = _buttonBorder * (_numRows + 1);
        _buttonWidth = (_screenWidth - buttonVoidsCol) / _numCols;
        _buttonHeight = (int) ((((_screenHeight * _keysPercentage) - buttonVoidsRow)) / _numRows);
        _cellValue = new String[_numRows][_numCols];


        row = 0;
        col = 0;
        //fill the grid with the key labels, leaving the remaining cells blank
        for (i = 0; i < _maxDataDisplay; i++) {
            if (i < _numKeys) {
                _cellValue[row][col] = keyLabels[i];
            } else {
                _cellValue[row][col] = "";
            }

            if (col == _numCols - 1) {
                col = 0;
                row++;
            } else {
                col++;
            }
        }

        //off-screen buffer used for double buffering in paint
        _offscreen = Image.createImage(_screenWidth, _screenHeight);

    }

    protected void paint(Graphics realG) {

        Graphics g;
        int fontHeight, row = 0, col = 0, i, currentX = _buttonBorder,
                currentY,
                keyPressedStringComp = 1;
        // Sizes are refreshed from whichever Displayable is current, and pointerPressed reuses
        // this _screenHeight for its hit tests.
        _screenWidth = _display.getCurrent().getWidth();
        _screenHeight = _display.getCurrent().getHeight();
        // The first button row starts one border below the timer band.
        currentY = _buttonBorder + (int) (_screenHeight * _timerPercentage);

        g = realG;
        //do only if we are in buffered graphics mode
        if (_offscreen != null) {
            // When the buffer exists, every drawing call goes to the image, which is copied to the
            // screen in one step at the end.
            g = _offscreen.getGraphics();
        }

        // Time area clear screen
        if (_inPause) {
            //draw highlighted background
            g.setColor(150, 150, 150);
        } else {
            g.setColor(200, 200, 200);
        }

        g.fillRect(0, 0, _screenWidth, _screenHeight);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        fontHeight = g.getFont().getHeight();

        if (_inPause) {
            g.setColor(80, 80, 80);
        } else {
            g.setColor(0, 0, 0);
        }
        // The string is anchored at its bottom, half a font height below the band's midpoint,
        // which centres it vertically in the timer band.
        g.drawString("Time Elapsed:" + this._timeElapsed, _screenWidth / 2,
                (int) (((_screenHeight * _timerPercentage / 2) + (fontHeight / 2))),
                Graphics.HCENTER | Graphics.BOTTOM);

        //draw time area line separator
        if (_inPause) {
            g.setColor(150, 150, 150);
        } else {
            g.setColor(100, 100, 100);
        }
        g.drawLine(0, (int) (_screenHeight * (_timerPercentage)),
                (_screenWidth), (int) (_screenHeight * (_timerPercentage)));


        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        fontHeight = g.getFont().getHeight();

        for (i = 0; i < _numKeys; i++) {

            if (_inPause) {
                g.setColor(155, 55, 50);
            } else {
                g.setColor(255, 155, 100);
            }
            //draw button border
            g.drawRoundRect(currentX, currentY, _buttonWidth, _buttonHeight, 4, 4);


            // A button whose label equals the held key is filled red instead of blue or grey.
            keyPressedStringComp = this._keyPressed.compareTo(this._cellValue[row][col]);
            if (keyPressedStringComp == 0) {
                //draw highlighted button
                g.setColor(200, 100, 100);
            } else if (_inPause) {
                //draw highlighted background
                g.setColor(100, 100, 100);
            } else {
                g.setColor(100, 100, 200);
            }
            //fill button with filled rounded rect
            g.fillRoundRect(currentX, currentY, _buttonWidth, _buttonHeight, 4, 4);

            if (_inPause) {
                g.setColor(80, 80, 80);
            } else {
                g.setColor(0, 0, 0);
            }
            //place text in center of button
            g.drawString(this._cellValue[row][col], currentX + (_buttonWidth / 2), currentY + (_buttonHeight / 2) + (fontHeight / 2), Graphics.HCENTER | Graphics.BOTTOM);

            //update the next x,y position
            if (col == _numCols - 1) {
                col = 0;
                currentX = _buttonBorder;
                row++;
                currentY = currentY + _buttonHeight + _buttonBorder;
            } else {
                col++;
                currentX = currentX + _buttonWidth + _buttonBorder;
            }
        }//for

        //draw keys area line separator
        if (_inPause) {
            g.setColor(150, 150, 150);
        } else {
            g.setColor(100, 100, 100);
        }
        g.drawLine(0, (int) (_screenHeight * (_timerPercentage + _keysPercentage)),
                (_screenWidth), (int) (_screenHeight * (_timerPercentage + _keysPercentage)));

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        fontHeight = g.getFont().getHeight();

        if (_inPause) {
            g.setColor(80, 80, 80);
        } else {
            g.setColor(0, 0, 0);
        }

        // The last-entry text sits 8 px plus half a font height below the line that ends the key
        // area.
        g.drawString("Last Entry: " + this._lastKeyPressed, _screenWidth / 2, 8 + (int) ((_screenHeight * (_timerPercentage + _keysPercentage)) + (fontHeight / 2)), Graphics.HCENTER | Graphics.BOTTOM);

        //Pause shadow
        if (_inPause) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.setColor(255, 0, 0);
            g.drawString("PAUSED", _screenWidth / 2, (_screenHeight / 2) + (fontHeight / 2), (Graphics.HCENTER | Graphics.BOTTOM));
        }


        //copy the off-screen buffer onto the screen graphics
        if (g != realG) {
            realG.drawImage(_offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    //do not repaint when the timer is paused
    protected void keyPressed(int key) {

        int i, row = 0, col = 0, keyPressedStringComp = 1;
        boolean keyFound = false;
        long time;
        CodeEntry code;



        // Only positive key codes are logged, as the character they encode; other codes just store
        // their game-action number as the held key and add no entry.
        if (key > 0 && !this._inPause) {

            _keyPressed = String.valueOf((char) key);


            //handle typed key as tabulated
            time = System.currentTimeMillis() - _start;
            code = new CodeEntry(new Code(_keyPressed), time);
            System.out.println("keyPressed Code Tine: " + code.getObservationTimeString());

            _entries.addElement(code);

            this._lastKeyPressed = code.toString();

            // The scan leaves row and col at the cell just past the last filled one, which is
            // where an unseen key goes; with 7 keys it ends at row 1, column 2.
            for (i = 0; i < _numKeys; i++) {

                keyPressedStringComp = this._keyPressed.compareTo(this._cellValue[row][col]);
                //make sure to highlight the proper key
                if (keyPressedStringComp == 0) {
                    keyFound = true;
                }

                //update the next x,y position
                if (col == _numCols - 1) {
                    col = 0;
                    row++;
                } else {
                    col++;
                }
            }//for

            //no match so far so add the key data to the display
            if (!keyFound && (this._numKeys < this._maxDataDisplay)) {
                this._numKeys++;
                this._cellValue[row][col] = this._keyPressed;

            }

            //need to repaint after updating last key pressed etc.
            repaint();

        } else if (!_inPause) {

            // The stored text is the game-action number, so a button lights up only if a cell
            // holds that same number text.
            _keyPressed = Integer.toString(this.getGameAction(key));


            //need to repaint after updating last key pressed etc.
            repaint();
        }
    }

    protected void keyReleased(int key) {

        // Only positive codes clear the highlight; text stored from a non-positive key stays until
        // a later press replaces it.
        if (key > 0) {
            this._keyPressed = "";
        }
    }
    //do not repaint when the timer is paused

    protected void pointerPressed(int x, int y) {
        // Hit testing starts at the same origin paint uses, so the button rectangles match what
        // was drawn.
        int row = 0, col = 0, i, currentX = _buttonBorder,
                currentY = _buttonBorder + (int) (_screenHeight * _timerPercentage);
        CodeEntry code;
        long time;
        
        if (!this._inPause) {

            for (i = 0; i < _numKeys; i++) {

                
                //check for a button selection
                if (x > currentX && x < (currentX + _buttonWidth) && y > currentY && y < (currentY + _buttonHeight)) {
                          
                    this._keyPressed = this._cellValue[row][col];
                    time = System.currentTimeMillis() - _start;
                    code = new CodeEntry(new Code(_keyPressed), time);

                    _entries.addElement(code);

                    this._lastKeyPressed = code.toString();
                   

                    //need to repaint after updating last key pressed etc.
                    repaint();
                    // serviceRepaints draws the highlight at once, before pointerReleased clears
                    // _keyPressed.
                    serviceRepaints();
                }


                //update the next x,y position
                if (col == _numCols - 1) {
                    col = 0;
                    currentX = _buttonBorder;
                    row++;
                    currentY = currentY + _buttonHeight + _buttonBorder;
                } else {
                    col++;
                    currentX = currentX + _buttonWidth + _buttonBorder;
                }
            }
        }
    }

    protected void pointerReleased(int x, int y) {

        // Releasing anywhere clears the highlight; no repaint is requested, so the change shows at
        // the next paint.
        this._keyPressed = "";
    }

    public void setStartTime(long when) {
        this._start = when;
    }

    public void setTimeElapsed(String aTimeElapsed) {
        this._timeElapsed = aTimeElapsed;
    }

    public void setTimeRemaining(String aTimeLeft) {
        this._timeLeft = aTimeLeft;
    }

    public void setTotalTime(String aTotalTime) {
        this._totalTime = aTotalTime;
    }

    /**
     * Returns the field itself, so entries added later appear in the Vector the caller already
     * holds.
     */
    public Vector getEntries() {
        return _entries;
    }

    /**
     * While pause is true, keyPressed and pointerPressed add no entries and paint uses the grey
     * colours and the PAUSED banner.
     */
    public void setPause(boolean pause, String pausedTime) {
        this._inPause = pause;
        this._timerPaused = pausedTime;
    }
}
