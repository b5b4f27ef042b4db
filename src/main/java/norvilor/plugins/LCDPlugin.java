package norvilor.plugins;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Vector;

import norvilor.ChainedClockListener;
import norvilor.ClockListener;
import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.Port;
import norvilor.PortListener;
import norvilor.PortMapper;
import norvilor.ResetListener;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * Implements a standard text LCD module.
 **/
public class LCDPlugin extends Plugin implements PortListener, ChainedClockListener,
                                                 ResetListener, ImageObserver {
    /*------- Install-specific constants --------------------------------------*/

    /** Possible configurations (rows, columns). */
    static int[] lcdSizes = { 1,  8, 1, 16, 1, 20,
                              1, 24, 1, 32, 1, 40,
                              2, 16, 2, 20, 2, 24,
                              2, 32, 2, 40, 4, 16,
                              4, 20
                            };
                            
    /** Display-Row-RAM offsets. */
    static int[] rowStarts = { 0x00, 0x40, 0x14, 0x54 };

    /** Number of characters in the font image (typically 5x8-dot characters). */
    public static final int CHAR_COUNT = 200;

    /** Index of the first user-defined character in the font image. */
    public static final int DEFINED_CHARS = 192;

    /** Character pixel width. */
    public static final int PIXEL_WIDTH = 3;

    /** Character pixel height. */
    public static final int PIXEL_HEIGHT = 3;

    /** Gap between character pixels. */
    public static final int PIXEL_GAP = 0;

    /** Character display width (including left and right borders). */
    public static final int CHAR_WIDTH = 6 * PIXEL_WIDTH;

    /** Character display height (including top and bottom borders). */
    public static final int CHAR_HEIGHT = 9 * PIXEL_HEIGHT;
                            
    
    /*------- Static public constants and variables ---------------------------*/
    
    static final byte[] pixelData = {
        // Font data consists of 7-byte sections, containing the pixel-data for
        // 7 rows of 5-bit pixels.
            0,  0,  0,  0,  0,  0,  0,
            4,  4,  4,  4,  0,  0,  4,
           10, 10, 10,  0,  0,  0,  0,
           10, 10, 31, 10, 31, 10, 10,
            4, 15, 20, 14,  5, 30,  4,
           24, 25,  2,  4,  8, 19,  3,
           12, 18, 20,  8, 21, 18, 13,
           12,  4,  8,  0,  0,  0,  0,
            2,  4,  8,  8,  8,  4,  2,
            8,  4,  2,  2,  2,  4,  8,
            0,  4, 21, 14, 21,  4,  0,
            0,  4,  4, 31,  4,  4,  0,
            0,  0,  0,  0, 12,  4,  8,
            0,  0,  0, 31,  0,  0,  0,
            0,  0,  0,  0,  0, 12, 12,
            0,  1,  2,  4,  8, 16,  0,
           14, 17, 19, 21, 25, 17, 14,
            4, 12,  4,  4,  4,  4, 14,
           14, 17,  1,  2,  4,  8, 31,
           31,  2,  4,  2,  1, 17, 14,
            2,  6, 10, 18, 31,  2,  2,
           31, 16, 30,  1,  1, 17, 14,
            6,  8, 16, 30, 17, 17, 14,
           31,  1,  2,  4,  8,  8,  8,
           14, 17, 17, 14, 17, 17, 14,
           14, 17, 17, 15,  1,  2, 12,
            0, 12, 12,  0, 12, 12,  0,
            0, 12, 12,  0, 12,  4,  8,
            2,  4,  8, 16,  8,  4,  2,
            0,  0, 31,  0, 31,  0,  0,
            8,  4,  2,  1,  2,  4,  8,
           14, 17,  1,  2,  4,  0,  4,
           14, 17,  1, 13, 21, 21, 14,
           14, 17, 17, 17, 31, 17, 17,
           30, 17, 17, 30, 17, 17, 30,
           14, 17, 16, 16, 16, 17, 14,
           28, 18, 17, 17, 17, 18, 28,
           31, 16, 16, 30, 16, 16, 31,
           31, 16, 16, 30, 16, 16, 16,
           14, 17, 16, 23, 17, 17, 15,
           17, 17, 17, 31, 17, 17, 17,
           14,  4,  4,  4,  4,  4, 14,
            7,  2,  2,  2,  2, 18, 12,
           17, 18, 20, 24, 20, 18, 17,
           16, 16, 16, 16, 16, 16, 31,
           17, 27, 21, 21, 17, 17, 17,
           17, 17, 25, 21, 19, 17, 17,
           14, 17, 17, 17, 17, 17, 14,
           30, 17, 17, 30, 16, 16, 16,
           14, 17, 17, 17, 21, 18, 13,
           30, 17, 17, 30, 20, 18, 17,
           15, 16, 16, 14,  1,  1, 30,
           31,  4,  4,  4,  4,  4,  4,
           17, 17, 17, 17, 17, 17, 14,
           17, 17, 17, 17, 17, 10,  4,
           17, 17, 17, 21, 21, 21, 10,
           17, 17, 10,  4, 10, 17, 17,
           17, 17, 17, 10,  4,  4,  4,
           31,  1,  2,  4,  8, 16, 31,
           28, 16, 16, 16, 16, 16, 28,
           17, 10, 31,  4, 31,  4,  4,
           14,  2,  2,  2,  2,  2, 14,
            4, 10, 17,  0,  0,  0,  0,

            0,  0,  0,  0,  0,  0, 31,
            8,  4,  2,  0,  0,  0,  0,
            0,  0, 14,  1, 15, 17, 15,
           16, 16, 22, 25, 17, 17, 30,
            0,  0, 14, 16, 16, 17, 14,
            1,  1, 13, 19, 17, 17, 15,
            0,  0, 14, 17, 31, 16, 14,
            6,  9,  8, 28,  8,  8,  8,
            0, 15, 17, 17, 15,  1, 14,
           16, 16, 22, 25, 17, 17, 17,
            4,  0, 12,  4,  4,  4, 14,
            2,  0,  6,  2,  2, 18, 12,
           16, 16, 18, 20, 24, 20, 18,
           12,  4,  4,  4,  4,  4, 14,
            0,  0, 26, 21, 21, 17, 17,
            0,  0, 22, 25, 17, 17, 17,
            0,  0, 14, 17, 17, 17, 14,
            0,  0, 30, 17, 30, 16, 16,
            0,  0, 13, 19, 15,  1,  1,
            0,  0, 22, 25, 16, 16, 16,
            0,  0, 14, 16, 14,  1, 30,
            8,  8, 28,  8,  8,  9,  6,
            0,  0, 17, 17, 17, 19, 13,
            0,  0, 17, 17, 17, 10,  4,
            0,  0, 17, 17, 21, 21, 10,
            0,  0, 17, 10,  4, 10, 17,
            0,  0, 17, 17, 15,  1, 14,
            0,  0, 31,  2,  4,  8, 31,
            2,  4,  4,  8,  4,  4,  2,
            4,  4,  4,  4,  4,  4,  4,
            8,  4,  4,  2,  4,  4,  8,
            0,  4,  2, 31,  2,  4,  0,
            0,  4,  8, 31,  8,  4,  0,
            0,  0,  0,  0,  0,  0,  0,
            0,  0,  0,  0, 28, 20, 28,
            7,  4,  4,  4,  0,  0,  0,
            0,  0,  0,  4,  4,  4, 28,
            0,  0,  0,  0, 16,  8,  4,
            0,  0,  0, 12, 12,  0,  0,
            0, 31,  1, 31,  1,  2,  4,
            0,  0, 31,  1,  6,  4,  8,
            0,  0,  2,  4, 12, 20,  4,
            0,  0,  4, 31, 17,  1,  6,
            0,  0,  0, 31,  4,  4, 31,
            0,  0,  2, 31,  6, 10, 18,
            0,  0,  8, 31,  9, 10,  8,
            0,  0,  0, 14,  2,  2, 31,
            0,  0, 30,  2, 30,  2, 30,
            0,  0,  0, 21, 21,  1,  6,
            0,  0,  0, 31,  0,  0,  0,
           31,  1,  5,  6,  4,  4,  8,
            1,  2,  4, 12, 20,  4,  4,
            4, 31, 17, 17,  1,  2,  4,
            0, 31,  4,  4,  4,  4, 31,
            2, 31,  2,  6, 10, 18,  2,
            8, 31,  9,  9,  9,  9, 18,
            4, 31,  4, 31,  4,  4,  4,
            0, 15,  9, 17,  1,  2, 12,
            8, 15, 18,  2,  2,  2,  4,
            0, 31,  1,  1,  1,  1, 31,
           10, 31, 10, 10,  2,  4,  8,
            0, 24,  0, 25,  1,  2, 28,
            0, 31,  1,  2,  4, 10, 17,
            8, 31,  9, 10,  8,  8,  7,
            0, 17, 17,  9,  1,  2, 12,

            0, 15,  9, 21,  3,  2, 12,
            2, 28,  4, 31,  4,  4,  8,
            0, 21, 21, 21,  1,  2,  4,
           14,  0, 31,  4,  4,  4,  8,
            8,  8,  8, 12, 10,  8,  8,
            4,  4, 31,  4,  4,  8, 16,
            0, 14,  0,  0,  0,  0, 31,
            0, 31,  1, 10,  4, 10, 16,
            4, 31,  2,  4, 14, 21,  4,
            2,  2,  2,  2,  2,  4,  8,
            0,  4,  2, 17, 17, 17, 17,
           16, 31, 16, 16, 16, 16, 15,
            0, 31,  1,  1,  1,  2, 12,
            0,  8, 20,  2,  1,  1,  0,
            4, 31,  4,  4, 21, 21,  4,
            0, 31,  1,  1, 10,  4,  2,
            0, 14,  0, 14,  0, 14,  1,
            0,  4,  8, 16, 17, 31,  1,
            0,  1,  1, 10,  4, 10, 16,
            0, 31,  8, 31,  8,  8,  7,
            8,  8, 31,  9, 10,  8,  8,
            0, 14,  2,  2,  2,  2, 31,
            0, 31,  1, 31,  1,  1, 31,
           14,  0, 31,  1,  1,  2,  4,
           18, 18, 18, 18,  2,  4,  8,
            0,  4, 20, 20, 21, 21, 22,
            0, 16, 16, 17, 18, 20, 24,
            0, 31, 17, 17, 17, 17, 31,
            0, 31, 17, 17,  1,  2,  4,
            0, 24,  0,  1,  1,  2, 28,
            4, 18,  8,  0,  0,  0,  0,
           28, 20, 28,  0,  0,  0,  0,
            0,  0,  9, 21, 18, 18, 13,
           10,  0, 14,  1, 15, 17, 15,
            0,  0, 14, 17, 30, 17, 30,
            0,  0, 14, 16, 12, 17, 14,
            0,  0, 17, 17, 17, 19, 29,
            0,  0, 15, 20, 18, 17, 14,
            0,  0,  6,  9, 17, 17, 30,
            0,  0, 15, 17, 17, 17, 15,
            0,  0,  7,  4,  4, 20,  8,
            0,  2, 26,  2,  0,  0,  0,
            2,  0,  6,  2,  2,  2,  2,
            0, 20,  8, 20,  0,  0,  0,
            0,  4, 14, 20, 21, 14,  4,
            8,  8, 28,  8, 28,  8, 15,
           14,  0, 22, 25, 17, 17, 17,
           10,  0, 14, 17, 17, 17, 14,
            0,  0, 22, 25, 17, 17, 30,
            0,  0, 13, 19, 17, 17, 15,
            0, 14, 17, 31, 17, 17, 14,
            0,  0,  0, 11, 21, 26,  0,
            0,  0, 14, 17, 17, 10, 27,
           10,  0, 17, 17, 17, 19, 13,
           31, 16,  8,  4,  8, 16, 31,
            0,  0, 31, 10, 10, 10, 19,
           31,  0, 17, 10,  4, 10, 17,
            0,  0, 17, 17, 17, 17, 15,
            0,  1, 30,  4, 31,  4,  4,
            0,  0, 31,  8, 15,  9, 17,
            0,  0, 31, 21, 31, 17, 17,
            0,  0,  4,  0, 31,  0,  4,
            0,  0,  0,  0,  0,  0,  0,
           31, 31, 31, 31, 31, 31, 31 };
    
	/** Character data read/written to LCD. */
	private	int[]						charData				;

	/** Graphics data read/written to LCD. */
	private	int[]						cgramData			;

	/** Number of display rows of this LCD device. */
	private	int						lcdRows				;
	
	/** Number of display columns of this LCD device. */
	private	int						lcdCols				;

    /*------- LCDPlugin methods -----------------------------------------------*/

    /** Called at plugin creation time. */
    @Override
    public void init(String props) throws NorviLorException {
        // Make sure out layout is valid, even if we're called with invalid config.
        setLayout(new BorderLayout());
        setResizable(false);

        // Set the plugin's background color.
        setBackground(Color.black);

        // Set up the character data table.
        charData = new int[128];
        // CGRAM holds 8 user glyphs of 8 rows each; charData matches the 7-bit display address.
        cgramData = new int[64];
        
        // Make sure we have the LCD background image loaded.
        lcdImage = reader.getImage("norvilor/lcd_background.gif");
        // prepareImage reports progress to imageUpdate, which builds the font strip once the
        // background is complete.
        prepareImage(lcdImage, this);

        // Parse the configuration
        String msg;
        // The configuration must be applied before the canvas is created, because the canvas sizes
        // itself from lcdRows and lcdCols.
        if ((msg = readConfig(props)) != null) {
            throw new NorviLorException(Txt.EX_CONFIG_ERROR, msg);
        }

        // Create and add the LCD Canvas
        lcdCanvas = new LCDCanvas(this, this);
        // owner and plugin are the same instance here.
        add(lcdCanvas,BorderLayout.CENTER);

        // Set a reset listener.
        machineState.addResetListener(this);

        // Do a reset on the LCD.
        reset(MachineState.RESET_POWER_UP);
    }

    /** Called when the plugin window gets shown or hidden. */
    @Override
    public void showPlugin(boolean show) {
        setVisible(show);
        if (show) {
            // Port traffic is only followed while the window is shown. Hiding it unregisters the
            // listener, so state changes made while hidden are missed.
            lcdCanvas.paint(lcdCanvas.getGraphics());
            machineState.addPortListener(this, portMapper.getPortNames());
        } else {
            machineState.removePortListener(this);
        }
    }

    @Override
    public int configType() {
        return PLUGIN_GUI;
    }

    @Override
    public String getConfig() {
        return config;
    }

    /**
     * Gets called with a configuration String to apply. A null-String
     * means that the configuration is valid and complete. Non-null
     * values describe (configuration) problems. The configuration item
     * specifies the LCD size (rows x columns), and a port-mapping string.
     *
     * @param	props configuration string that needs to be parsed
     *
     * @return	'null' if OK, 'error String' otherwise
     **/
    @Override
    public String readConfig(String props) {
        // Get the configuration items

        int sepIndex = props.indexOf(","),
            xIndex = props.indexOf("x");

        // Test for presence of the "x" and the ","
        if ( sepIndex < 0 || xIndex < 0 || xIndex > sepIndex ) return getHelp();

        // The -1 sentinel shows which of the two numbers failed to parse.
        int rows = -1, cols = -1;
        
        // Read the rows and column counts. Be nice and catch possible
        // exceptions.
        try {
            rows = Integer.parseInt( props.substring(0, xIndex));
            cols = Integer.parseInt( props.substring(xIndex+1, sepIndex));
        } catch (NumberFormatException nfe) {
            if (rows < 0)
                return TxtBaseClass.get(Txt.ERR_INVALID_NUMBER, props.substring(0, xIndex));
            else
                return TxtBaseClass.get(Txt.ERR_INVALID_NUMBER, props.substring(xIndex+1, sepIndex));
        }
        
        // Make sure the specified size is valid.
        boolean sizeMatch = false;
        // lcdSizes holds (rows, columns) pairs, so the loop steps by 2. For example, "2x16"
        // matches entry 6.
        for (int i=0; i<lcdSizes.length; i+=2) {
            if (rows == lcdSizes[i] && cols == lcdSizes[i+1]) {
                sizeMatch = true;
                break;
            }
        }
        if (sizeMatch == false) {
            return TxtBaseClass.get(Txt.PLG_LCD_SIZE);
        }
        
        // Test the port mapping string.
        PortMapper tmpMap;
        try {
            // Parsing into a temporary mapper keeps the current configuration intact if the port
            // string is rejected.
            tmpMap = new PortMapper(machineState,
                                    props.substring(sepIndex+1, props.length()),
                                    "RSE7654");
        } catch (NorviLorException mse) {
            return mse.toString();
        }
        
        // Now that everything looks good, apply the configuration.
        lcdRows = rows;
        lcdCols = cols;
        portMapper = tmpMap;
        config = props;
        // The canvas is still null when init calls readConfig.
        if (lcdCanvas != null)
            lcdCanvas.updateSize();
        // Registers with the new port names when the configuration changes while the window is
        // shown.
        if (isVisible())
            machineState.addPortListener(this, portMapper.getPortNames());
        pack();
        
        return null;
    }

    /** Returns an "about" info-string. */
    @Override
    public String getAbout() { return TxtBaseClass.get(Txt.PLG_LCD_ABOUT); }

    /** Returns usage info about adapting the plugin. */
    @Override
    public String getHelp() { return TxtBaseClass.get(Txt.PLG_LCD_HELP); }

    /** Called by the system when the image has been loaded. */
    public boolean imageUpdate(Image img, int flags,
                               int x, int y, int w, int h) {
        // Returning false once ALLBITS arrives stops further callbacks for this image.
        if (img == lcdImage && (flags & ImageObserver.ALLBITS) != 0) {
            if (isVisible()) {
                this.buildFontImage();
            }
            return false;
        }
        return true;
    }

    /*------- local variables --------------------------------------------*/

    private int currentState;

    private int digits;

    private boolean direct;

    private int[] digit;

    /** The LCD canvas. */
    private LCDCanvas lcdCanvas;

    /** The ClockListener that follows after this instance. */
    private ClockListener nextListener;

    /** The configuration string. */
    private String config;

    /*------- local for LCD-specific configuration --------------------------*/

    /** Maps port-names to our bit-functionality. */
    PortMapper portMapper;

    /*------- local for LCD-specific status --------------------------------*/

    /** Current state of the Enable signal. */
    boolean enableSignal;

    /** Current state of the Select signal. */
    boolean selectSignal;

    /** Current state of the Write/Read signal. */
    boolean readSignal;

    /** Current LCD Data. */
    int portData;

    /** Data is holding upper 4 bits. Only used with 4bit-mode. */
    boolean dataHighBits;

    /** Current address in display-ram. */
    public int cursorAddress;

    /** Current address in CGRAM. */
    public int cgramAddress;

    /** Current offset of the display. */
    public int displayOffset;

    /** Increment current position after a character has been written? */
    boolean incPos;

    /** Shift display as soon as character is written? */
    boolean displayShift;

    /** Is the display turned on? */
    boolean displayOn;

    /** Is the cursor turned on? */
    boolean cursorOn;

    /** Should the cursor blink? */
    boolean cursorBlink;

    /** Should display be shifted right? */
    boolean shiftRight;

    /** 8 bits data? */
    boolean eightBit;

    /** Two-line display mode? (as opposed to a one-line display mode) */
    boolean twoLine;

    /** Big font? (as opposed to small font, i.e. 5x8 or 5x11) */
    boolean bigFont;
    
    /** Is the LCD busy? */
    boolean lcdBusy;
    
    /** Are we writing a character? (or a glyph) */
    boolean writeChar;
    
    /** Time LCD busy till. */
    long lcdBusyTill;
    
    /** Background image for a single LCD character cell. */
    Image lcdImage;
    
    /** Image for individual pixels. */
    Image pixImage;

    /** Image containing the whole LCD font (for speed) */
    Image fontImage;

    /*------- LCDCanvas class -----------------------------------------------*/

    /** The actual LCD panel */
    static class LCDCanvas extends Canvas {

        /** Called when the size of the LCD changes. */
        public void updateSize() {
            // invalidate makes the new preferred size count at the next layout; readConfig packs
            // right after this.
            myWidth = (plugin.lcdCols + 1) * CHAR_WIDTH;
            myHeight = (plugin.lcdRows + 1) * CHAR_HEIGHT;
            invalidate();
        }

        /** Repaints the LCD panel. */
        public void paint (Graphics g) {
            // Draw the border first
            int borderHoriz = CHAR_WIDTH / 2,
                borderVert = CHAR_HEIGHT / 2;
            // The border is half a cell on each side, which is why updateSize adds one cell. For
            // 2x16 the panel is 306x81 with a 9-pixel side border and a 13-pixel top border.
            g.fillRect(0, 0, myWidth, borderVert);
            g.fillRect(0, borderVert, borderHoriz, myHeight - borderVert);
            g.fillRect(0, myHeight - borderVert, myWidth, myHeight);
            g.fillRect(myWidth - borderHoriz, borderVert, myWidth, myHeight - borderVert);
            
            // Bail out if we don't have the character data yet.
            if (owner.fontImage == null) {
                // buildFontImage repaints the canvas itself once the strip exists, so returning
                // here does not lose the frame.
                owner.buildFontImage();
                return;
            }
        
            // Draw character by character
            for (int row=0; row<plugin.lcdRows; row++) {
                for (int col=0; col<plugin.lcdCols; col++) {
                    // Wrap the shifted column within the 40 characters of the line's display RAM
                    // (0x00 or 0x40 on), also for negative offsets.
                    int chrIndex = plugin.charData[(((LCDPlugin.rowStarts[row] & 0x3f) + col + plugin.displayOffset) % 40 + 40) % 40 + (LCDPlugin.rowStarts[row] & 0x40)];
                    int srcChrIndex;
                    // The font strip holds the printable codes first and the user glyphs last.
                    // 0x20-0x7f map to cells 0-95, 0xa0-0xff map to cells 96-191, and
                    // DEFINED_CHARS (192) follows directly. For example, 0xa0 - 0x40 = 96.
                    if (chrIndex < 8) {
                        // One of the 8 user-defined characters
                        srcChrIndex = chrIndex + DEFINED_CHARS;
                    } else if (chrIndex < 0x10) {
                        // Above 0x08 for characters is mapped to 0x00 - 0x07
                        srcChrIndex = chrIndex - 8 + DEFINED_CHARS;
                    } else if(chrIndex < 0x20) {
                        // The other nonprintable range, all blank
                        srcChrIndex = 0;
                    }
                    
                    else if(chrIndex< 0x80) {
                        // 0x20 - 0x7f are the normal characters
                        srcChrIndex = chrIndex - 0x20;
                    } else if (chrIndex < 0xa0) {
                        // 0x80 - 0x9f are again nonprintable
                        srcChrIndex = 0;
                    } else if (chrIndex < 0x100) {
                        // 0xa0 - 0xff are again normal characters
                        srcChrIndex = chrIndex - 0x40;
                    } else {
                        // Values from 0x100 upward have no glyph and show cell 0.
                        srcChrIndex = 0;
                    }
                    
                    // With the display off every cell shows glyph 0, while the border is still
                    // drawn.
                    if (owner.displayOn == false)
                        srcChrIndex = 0;
                    // fontImage is a single strip of CHAR_COUNT cells, so the source x is
                    // srcChrIndex * CHAR_WIDTH.
                    g.drawImage(owner.fontImage,
                                CHAR_WIDTH * col + borderHoriz, CHAR_HEIGHT * row + borderVert,
                                CHAR_WIDTH * (col + 1) + borderHoriz, CHAR_HEIGHT * (row + 1) + borderVert,
                                srcChrIndex * CHAR_WIDTH, 0,
                                (srcChrIndex + 1) * CHAR_WIDTH, CHAR_HEIGHT,
                                null);
                }
            }
        }

        @Override
        public Dimension getMinimumSize() { return getPreferredSize(); }

        @Override
        public Dimension getPreferredSize() { return new Dimension(myWidth, myHeight); }

        /** The LCD Canvas constructor */
        public LCDCanvas (LCDPlugin owner, LCDPlugin plug) {
            // All character and state reads go through these references; both point to the
            // creating plugin.
            this.owner = owner;
            this.plugin = plug;
            updateSize();
        }

        /** Here we hold our own version of the size. */
        private int myWidth, myHeight;

        /** The specific LCD instance we're bound to. */
        private LCDPlugin plugin;
        
        private final LCDPlugin owner;

    } // LCDCanvas (class)

    /*------- LCD logic -----------------------------------------------------*/

    /**
     * Build an image containing the state of the LCD font. Includes
     * the user-defined characters. Note that CGRAM addresses are
     * mapped onto ASCII values!
     **/
    private void buildFontImage() {
        // Get an image we can draw on.
        fontImage = createImage(CHAR_COUNT * CHAR_WIDTH, CHAR_HEIGHT);
        // fontImage must be rebuilt whole; updateChar only redraws single user glyphs into it.
        Graphics graphics = fontImage.getGraphics();
        // Copy all characters, pixel by pixel.
        for (int i=0; i<CHAR_COUNT; i++) {
            // Copy the actual background for speed.
            graphics.drawImage(lcdImage, i * CHAR_WIDTH, 0, (i+1) * CHAR_WIDTH, CHAR_HEIGHT,
                               0, 0, CHAR_WIDTH, CHAR_HEIGHT, null);

            // Draw all pixels. Note that for user-defined characters
            // we get the data from "cgramData", and for the other
            // characters from "pixelData".
            for (int y=0; y<8; y++) {
                // Get our pixeldata in pixelRow
                int pixelRow;
                if (i < DEFINED_CHARS) {
                    // Ignore the last row of the predefined characters.
                    if (y == 7)
                        continue;
                    // Predefined glyphs use 7 bytes each, so glyph i starts at i*7. For example,
                    // glyph 33 starts at byte 231.
                    pixelRow = pixelData[i*7 + y];
                } else {
                    // For user glyphs i runs 192..199, so (i + 8 - CHAR_COUNT) is 0..7 and each
                    // glyph takes 8 CGRAM bytes. For example, i = 195 reads cgramData[24..31].
                    pixelRow = cgramData[(i + 8 - CHAR_COUNT) * 8 + y];
                }
                
                // Pixeldata is held in low-order bits.
                for (int x=0; x<5; x++) {
                    if ((pixelRow & 0x01) != 0) {
                        // Bit 0 is drawn at the rightmost column offset (4 * PIXEL_WIDTH) and bit
                        // 4 at the leftmost (0), so a row value of 16 lights only the left dot.
                        graphics.fillRect(i * CHAR_WIDTH + 1 + PIXEL_WIDTH * (4 - x),
                                          1 + PIXEL_HEIGHT * y,
                                          PIXEL_WIDTH,
                                          PIXEL_HEIGHT);
                    }
                    pixelRow >>= 1;
                }
            }
        }
        graphics.dispose();
        // This repaint is what draws the characters after paint found no font strip.
        lcdCanvas.paint(lcdCanvas.getGraphics());
    }

    /** Updates a single user-defined character. */
    private void updateChar(int address) {
        // If we haven't created the font image yet just skip this.
        if (fontImage == null)
            return;
        // Each user glyph owns 8 consecutive CGRAM bytes, so address / 8 picks the glyph. For
        // example, address 13 redraws cell 193.
        int i = DEFINED_CHARS + (address/8);
        Graphics graphics = fontImage.getGraphics();
        
        // Copy the actual background for speed.
        graphics.drawImage(lcdImage, i * CHAR_WIDTH, 0, (i+1) * CHAR_WIDTH, CHAR_HEIGHT,
                           0, 0, CHAR_WIDTH, CHAR_HEIGHT, null);

        // Draw all pixels from "cgramData".
        for (int y=0; y < 8; y++) {
            // Get our pixeldata in pixelRow
            int pixelRow = cgramData[(i - DEFINED_CHARS) * 8 + y];

            // Pixeldata is held in low-order bits.
            for (int x=0; x<5; x++) {
                if ((pixelRow & 0x01) != 0) {
                    graphics.fillRect(i * CHAR_WIDTH + 1 + PIXEL_WIDTH * (4 - x),
                                      1 + PIXEL_HEIGHT * y,
                                      PIXEL_WIDTH,
                                      PIXEL_HEIGHT);
                }
                pixelRow >>= 1;
            }
        }
        graphics.dispose();
        // The strip is always updated, but the canvas is only repainted when visible.
        if (isVisible())
            lcdCanvas.paint(lcdCanvas.getGraphics());
    }

    @Override
    public void portEvent(int portState, long clocks, int portIdent) {
        int i;
        // Find out what the new signals are.
        portMapper.prepare(portIdent, portState);
        boolean enableSet = portMapper.readBit('E'),
                readSet = portMapper.readBit('R'),
                selectSet = portMapper.readBit('S');

        // Writes are taken on the falling edge of Enable with R low. This depends on enableSignal
        // still holding the value from the previous event.
        if ((enableSet == false) && (enableSignal == true) && (readSet == false)) {
            // enable went down, write request - find data
            if (eightBit) {
                portData = portMapper.read("76543210");
            } else {
                if (dataHighBits)
                    portData = portMapper.read("7654xxxx");
                else
                    // Data 4 bits read in high-order bits.
                    portData |= portMapper.read("7654");
                // After the high nibble this flag becomes false, so the byte is not dispatched
                // until the low nibble is ORed in and the flag flips back to true.
                dataHighBits = !dataHighBits;
            }
            // Make sure we have 8 data bits ready.
            if ((eightBit || dataHighBits) && !lcdBusy) {
                if (selectSet) {
                    writeData(portData);
                } else {
                    processInstruction(portData, clocks);
                }
            }
        } else if ((enableSet == true) && (readSet == true) && !(enableSignal && readSignal)) {
            // A read is served once, on the port event where E and R become both high.
            if (selectSet) {
                if (writeChar) {
                    // Read character data.
                    i = charData[cursorAddress];
                    // Masking with 0x7f keeps the address inside the 128-entry charData.
                    // Decrementing from 0 wraps to 127.
                    cursorAddress = (cursorAddress + (incPos ? 1 : -1)) & 0x7f;
                } else {
                    // Read glyph data.
                    i = cgramData[cgramAddress];
                    // Masking with 0x3f keeps the address inside the 64-byte CGRAM. Decrementing
                    // from 0 wraps to 63.
                    cgramAddress = (cgramAddress + (incPos ? 1 : -1)) & 0x3f;
                }
            } else {
                // Status is being read.
                i = ((writeChar ? cursorAddress : cgramAddress) & 0x7f) + (lcdBusy ? 0x80 : 0x00);
            }
            handleRead(i);
        }
        // Make sure we store the new signals.
        enableSignal = enableSet;
        readSignal = readSet;
        selectSignal = selectSet;
        
        // Repaint the LCD with our changes.
        lcdCanvas.paint(lcdCanvas.getGraphics());
    }

    /**
     * After data has been read, we check what should happen with this
     * data, and input it in that location.
     **/
    private void handleRead(int i) {
        // Find out what needs to be written.
        if (eightBit) {
            Vector v = portMapper.getPortsFor("76543210");
            for (int j=0; j<v.size(); j++) {
                Port tmpPort = (Port) v.elementAt(j);
                portMapper.writeToPort(tmpPort, "76543210", i);
            }
        } else {
            Vector v = portMapper.getPortsFor("7654");
            // In 4-bit mode the high nibble goes out first (0xC5 yields 0xC), then the full value.
            // The phase flag is shared with the write path, so reads and writes must stay paired
            // by nibble.
            if (dataHighBits)
                i = i >> 4;
            dataHighBits = !dataHighBits;
            for (int j=0; j<v.size(); j++) {
                Port tmpPort = (Port) v.elementAt(j);
                portMapper.writeToPort(tmpPort, "7654", i);
            }
        }
    }

    /** Gets the bitmask for a given bitchar. */
    public int getBitmask (int bitchar) {
        return portMapper.getBitmask(bitchar);
    }

    /** Writes data to the LCD. */
    private void writeData(int data) {
        if (writeChar) {
            // Writing a character.
            charData[cursorAddress] = data;
            // With display shift on, the view moves as well as the cursor.
            if (displayShift) {
                displayOffset += incPos ? 1 : -1;
            }
            cursorAddress = (cursorAddress + (incPos ? 1 : -1)) & 0x7f;
        } else {
            // Writing a glyph definition.
            cgramData[cgramAddress] = data;
            // The glyph is redrawn before the address advances, because updateChar uses the
            // address to find the glyph.
            updateChar(cgramAddress);
            cgramAddress = (cgramAddress+(incPos ? 1 : -1)) & 0x3f;
        }
    }

    /** Executes the instruction selected by the highest set bit of the code. */
    public void processInstruction(int code, long clocks) {
        long timer = 0;
        // Only the highest set bit selects the instruction; the lower bits are its parameters. For
        // example, 0x38 has bit 5 highest and runs functionSet. A code of 0 matches no bit and
        // leaves the LCD idle.
        for (int i=7; i>=0; i--) {
            if (((code >> i) & 0x01) != 0) {
                switch(i) {
                    case 0: timer = this.clear();
                            break;
                    case 1: timer = this.returnHome();
                            break;
                    case 2: timer = this.entryModeSet(code);
                            break;
                    case 3: timer = this.displayOnOff(code);
                            break;    
                    case 4: timer = this.cursorShift(code);
                            break;
                    case 5: timer = this.functionSet(code);
                            break;
                    case 6: timer = this.setCGRamAddress(code);
                            break;
                    case 7: timer = this.setCursorAddress(code);
                            break;
                }
                //Don't even want to look at any other bits...
                lcdBusy = true;
                // lcdBusyTill is an absolute clock count. clockEvent compares against it to end
                // the busy period.
                lcdBusyTill = clocks + machineState.getTicks(timer);
                // The listener is needed so clockEvent can clear lcdBusy. It removes itself once
                // nothing is pending.
                machineState.addClockListener(this);
                return;
            }
        }
    }

    @Override
    public void prepare (long clocks) {
        // Not used.
    }

    /**
     * Reset the state of the LCD
     **/
    @Override
    public void reset(int type) {
        // A watchdog reset leaves the LCD state untouched.
        if (type == MachineState.RESET_WATCHDOG)
            return;
        // Initialize the internal state of the lcd.
        cursorBlink = false;
        // clear runs before twoLine is recomputed, so its returned delay is ignored. It also
        // resets the cursor address, display shift and increment direction.
        this.clear();
        twoLine = (lcdRows > 1 ? true : false);
        eightBit = true;
        lcdBusy = false;
        lcdBusyTill = machineState.getClocks();
        // Make sure no data is being placed on the port.
        portMapper.getPortFor('7').clearPortBits(portMapper.getPortBits('7'));
    }

    /** Called on clock ticks while the LCD is busy or the cursor blinks. */
    public void clockEvent (long clocks) {
        // Pass the event on to the next listener in the chain.
        nextListener.clockEvent(clocks);

        // The next listener in the chain is always called first, even when this LCD has nothing to
        // do.
        if (lcdBusy && clocks >= lcdBusyTill) {
            // LCD finished processing
            lcdBusy = false;
            // If the host is still reading status when the busy period ends, the driven data lines
            // are released.
            if (enableSignal && readSignal && !selectSignal) {
                // Remove data once there is no reason to keep it there.
                portMapper.getPortFor('7').clearPortBits(portMapper.getPortBits('7'));
            }
        }
        // The listener stays registered while the cursor blinks, because displayOnOff adds it for
        // that case.
        if (lcdBusy == false && cursorBlink == false) {
            machineState.removeClockListener(this);
        }
    }

    /** Chain next plugin behind this one. */
    public void setNext(ClockListener next) { nextListener = next; }

    /** Returns our next ClockListener part of our Plugin. */
    public ClockListener getNext() { return nextListener; }

    /** Clear screen. Fills all characters with the blank code 0x10 and unshifts the display. */
    public long clear() {
        for (int i=0; i<charData.length; i++) {
           charData[i] = 0x10;
        }
        cursorAddress = 0;
        displayOffset = 0;
        writeChar = true;
        incPos = true;
        // Delays are passed to machineState.getTicks. Two-line mode uses the longer value.
        return (twoLine ? 4100 : 1100);
    }

    /** Returns cursor, and a shifted display, to the home position. */
    public long returnHome() {
        cursorAddress = 0;
        displayOffset = 0;
        writeChar = true;
        return (twoLine ? 120 : 40);
    }

    /** Configures the address increment direction, and if shifting should be done. */
    public long entryModeSet (int code) {
        // Bit 1 sets the increment direction and bit 0 sets display shift on write.
        incPos = ((code & 0x02) != 0);
        displayShift = ((code & 0x01) != 0);
        return (twoLine ? 120 : 40);
    }

    /** Configures if the display should be shown, and if cursor/character should blink. */
    public long displayOnOff(int code) {
        // Bit 2 turns the display on, bit 1 shows the cursor and bit 0 makes it blink.
        displayOn = ((code & 0x04) != 0);
        cursorOn = ((code & 0x02) != 0);
        cursorBlink = ((code & 0x01) != 0);
        if (cursorBlink)
            machineState.addClockListener(this);
        return (twoLine ? 120 : 40);
    }

    /** Should cursor (or display) be shifted? And in which direction? */
    public long cursorShift(int code) {
        // Bit 2 (R/L) selects the direction and bit 3 (S/C) selects between shifting the display
        // and moving the cursor. A display shift left moves the view on by one, as a write with
        // display shift does.
        int shiftBy = (((code & 0x04) != 0) ? 1 : -1);
        if ((code & 0x08) != 0) {
            displayOffset -= shiftBy;
        } else {
            cursorAddress = (cursorAddress + shiftBy) & 0x7f;
        }
        // Any cursor or display shift switches data access back to display RAM.
        writeChar = true;
        return (twoLine ? 120 : 40);
    }

    /** Configure the interface method, number of lines, and font. */
    public long functionSet(int code) {
        // Bit 4 selects 8-bit transfers, bit 3 selects two lines and bit 2 selects the big font.
        eightBit = (((code & 0x10) != 0));
        // A function set with the interface bit clear, arriving while dataHighBits is false, only
        // switches to 4-bit transfers and primes the nibble phase. Its line and font bits are
        // ignored. The 4-bit path only dispatches here with dataHighBits true, so later function
        // sets apply all bits.
        if (eightBit == false && dataHighBits == false) {
            dataHighBits = true;
            return (twoLine ? 120 : 40);
        }
        twoLine = (((code & 0x08) != 0));
        bigFont = (((code & 0x04) != 0));
        return (twoLine ? 120 : 40);
    }

    /** Set the CGRam (Character Generator RAM) address. */
    public long setCGRamAddress(int address) {
        // The code still carries its opcode bit 6; masking leaves the 6-bit CGRAM address. For
        // example, 0x48 gives 0x08, row 0 of glyph 1.
        cgramAddress = (address & 0x3f);
        writeChar = false;
        return (twoLine ? 120 : 40);
    }

    /** Set the Cursor (Display Data RAM) address. */
    public long setCursorAddress(int address) {
        // Masking strips opcode bit 7. For example, 0xC0 gives 0x40, the start of row 2 in
        // rowStarts.
        cursorAddress = (address & 0x7f);
        writeChar = true;
        return (twoLine ? 120 : 40);
    }
    
    /*------- Constructor and instance specific methods ---------------------*/

    private void debug(String msg) { System.out.println(msg); }

    /**
     *  Creates the LCD plugin.
     *
     *  @param	component owner of this object
     *  @param	machine state of the processor
     *  @param	reader for retrieving settings
     *  @param	props configuration string
     **/
    public LCDPlugin(java.awt.Component component, MachineState machine,
                     RobustReaderIF reader, String props) throws NorviLorException {
        super(component,machine,reader,props);
    }

} // class LCDPlugin
