/*
 * Shows the value of Port B on one or two seven-segment digits drawn on a canvas. Each port event
 * stores the new byte in currentState and repaints. The canvas paint turns that byte into segment
 * patterns, either using it directly or looking up one or two nibbles in hexFor, and fills one
 * rectangle per segment. The config string picks the mode and digit count and can change at any
 * time, which triggers a repaint. The canvas reads digit, digits and bDirect straight from its
 * owner, so those fields are shared state.
 */
package norvilor.plugins;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.PortListener;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * 7 segment display showing the port bits directly or as one or two
 * hex digits.  The mode and number of digits is configurable.
 */

public class SegmentPlugin extends Plugin implements PortListener {
   // Hex values for patterns
   protected static final int [] hexFor = {
      0x3f,0x06,0x5b,0x4f,0x66,0x6d,0xfd,0x07,
      0x7f,0x67,0x77,0x7c,0x39,0x5e,0x79,0x71 };

   /**
    * Last value received from Port B, 0 until the first event.
    */
   private int currentState;
   /**
    * Number of digits drawn, 1 or 2.
    */
   private int digits;
   /**
    * When true, the port bits switch segments directly instead of being shown as hex.
    */
   private boolean bDirect;
   /**
    * Segment pattern per digit, with index 0 as the left digit. It has room for two even in
    * one-digit mode.
    */
   private int[] digit;
   private SegCanvas seg;
   private String config;

   public void init( String initConfig ) throws NorviLorException {
      setLayout( new BorderLayout() );
      setResizable( true );
      // The canvas must exist before readConfig, which may repaint it.
      seg = new SegCanvas(this,80,80);
      setBackground( Color.black );
      add( seg,BorderLayout.CENTER );
      digit = new int[2];
      digits = 1;
      bDirect = true;
      currentState = 0x00;
      readConfig( initConfig );
   }      // init

   public void showPlugin( boolean state ) {
      setVisible( state );
      if( state ) {
         // The port is always Port B, whatever the config says.
         machineState.addPortListener( this, "Port B" );
      }
      else {
         machineState.removePortListener( this );
      }
   }


   public int configType() {
      return PLUGIN_GUI;
   }

   public String getConfig() {
      return config;
   }

   public String readConfig( String newConfig ) {
      // Matching ignores case, so D2 is taken as d2.
      newConfig = newConfig.toLowerCase();
      if( newConfig.equals("b") || newConfig.equals("d1")
                                || newConfig.equals("d2")) {
         config = newConfig;
         if( config.equals("b") ) {
            digits = 1;
            bDirect = true;
         }
         else if( config.equals("d1") ) {
            digits = 1;
            bDirect = false;
         }
         else if( config.equals("d2") ) {
            digits = 2;
            bDirect = false;
         }
         // getGraphics gives null while the canvas is not yet displayable, so the repaint is
         // skipped during init.
         if( seg.getGraphics() != null )
            seg.paint( seg.getGraphics() );
         return null;  // OK, no error
      }
      else {
         // Any other string leaves the current mode unchanged and returns the help text as the
         // error.
         return getHelp();
      }
   }

   /**
    * Plugins need to implement this to give information on the author,
    * version number, date etc.
    */
   public String getAbout() {
      return TxtBaseClass.get( Txt.PLG_SEG_ABOUT );
   }


    /**
     * Plugins need to implement this to give information on the
     * Config string required to set up the plugin, or to identify
     * the type of device emulated.
     */
      public String getHelp() {
      return TxtBaseClass.get( Txt.PLG_SEG_HELP );
   }

   public void portEvent( int newState, long cycles, int portIdent ) {
      currentState = newState;
      seg.paint( seg.getGraphics() );
   }


   public int getBitmask( int portIdent ) {
      // All eight bits are wanted, because two-digit hex mode uses the high nibble.
      return 0xff;
   }

   public SegmentPlugin( java.awt.Component parentframe, MachineState mstate, RobustReaderIF props, String config )
          throws norvilor.NorviLorException {
      super( parentframe, mstate, props, config);
   }

   /** 
    * A custon Canvas to draw 7-segment type characters on the screen
    */
   static class SegCanvas extends Canvas {
      /**
       * Edge coordinates in grid units of a 15 by 24 digit cell. Each pair, such as x2l and x2r,
       * bounds a segment on one axis.
       */
      private static final int x1l = 2;
      private static final int x1r = 4;
      private static final int x2l = 4;
      private static final int x2r = 11;
      private static final int x3l = 11;
      private static final int x3r = 13;
      private static final int y1u =  2;
      private static final int y1d = 4;
      private static final int y2u = 4;
      private static final int y2d = 11;
      private static final int y3u = 11;
      private static final int y3d = 13;
      private static final int y4u = 13;
      private static final int y4d = 20;
      private static final int y5u = 20;
      private static final int y5d = 22;
      /**
       * Segment i spans segsX[2i] to segsX[2i+1] and segsY[2i] to segsY[2i+1], in the order of the
       * diagram below.
       */
      int[] segsX;
      int[] segsY;
      private Color segOn, segOff;
      private int myWidth, myHeight;
      private final SegmentPlugin owner;

      /**
       * Co-ordinates needed in order to draw uniform sized rectangles of
       * correct size, for the segments below where each value is the co-ordinate
       * where the corresponding segment goes from 'hi' to 'lo'
       *
       *      0
       *     ---
       * 5  |   | 1
       *     -6-
       * 4  |   | 2
       *     ---
       *      3
       */

      private void init( int width, int height, Color c) {
         myWidth = width;
         myHeight = height;
         // Lit and unlit colours are both derived from one base colour.
         segOn = c.brighter().brighter().brighter();
         segOff = c.darker().darker().darker();
      }    // init

      public void paint( Graphics g ) {
         super.paint(g);

         Rectangle bounds = getBounds();
         int x = bounds.width -2;
         int y = bounds.height;
         // The scale is the largest whole number of pixels per grid unit that fits both axes. E.g.
         // 82 by 80 pixels with two digits gives (80/2)/15 = 2 and 80/24 = 3, so scale 2.
         int xScale = (x / owner.digits)/15;
         int yScale = y/24;
         int scale = Math.min(xScale,yScale);

         // Calculate the contents of the hex digit(s)
         if( owner.bDirect )
            owner.digit[0] = owner.currentState;
         else {
            // In hex mode one digit shows the low nibble. Two digits put the high nibble on the
            // left, so 0x3A shows 3 then A.
            if( owner.digits == 1)
               owner.digit[0] =
                      hexFor[owner.currentState & 0xf];
            else {
               owner.digit[1] =
                      hexFor[owner.currentState & 0xf];
               owner.digit[0] =
                      hexFor[(owner.currentState >> 4) & 0xf];
            }
         }
         for( int j = 0; j < owner.digits; j++ ) {
            // Only bits 0 to 6 are tested, so bit 7 of a pattern never lights a segment.
            for( int i = 0; i < 7; i++ ) {
               if( (owner.digit[j] & (1 << i )) == 0)
                  g.setColor( segOff);
               else
                  g.setColor( segOn );
               // c indexes the start coordinate of segment i, and c+1 its end.
               final int c = 2* i;
               // Each digit is shifted right by an equal share of the canvas width.
               g.fillRect( scale*segsX[c] + j*(bounds.width/owner.digits),
                           scale*segsY[c],
                           scale*(segsX[c+1]-segsX[c]),
                           scale*(segsY[c+1]-segsY[c])) ;
            }
         }
      }

      public Dimension getMinimumSize() {
         return getPreferredSize();
      }

      public Dimension getPreferredSize() {
         return new Dimension(myWidth, myHeight);
      }


       /**
        * Uses red as the base colour.
        */
       public SegCanvas( SegmentPlugin owner, int width, int height) {
          super();
          this.owner = owner;
          segsX = new int[]{
            x2l,x2r,x3l,x3r,x3l,x3r,x2l,x2r,x1l,x1r,
            x1l,x1r,x2l,x2r};
          segsY = new int[]{
            y1u,y1d,y2u,y2d,y4u,y4d,y5u,y5d,y4u,y4d,
            y2u,y2d,y3u,y3d};
          init(width,height,Color.red);
       } // SegCanvas constructor

      public SegCanvas( SegmentPlugin owner, int width, int height, Color c) {
          super();
          this.owner = owner;
          segsX = new int[]{
            x2l,x2r,x3l,x3r,x3l,x3r,x2l,x2r,x1l,x1r,
            x1l,x1r,x2l,x2r};
          segsY = new int[]{
            y1u,y1d,y2u,y2d,y4u,y4d,y5u,y5d,y4u,y4d,
            y2u,y2d,y3u,y3d};
          init(width,height,c);
       }
   }
}
