/*
 * Renders a monochrome video picture from two port pins and turns key presses into port bit
 * changes. Edges on Port A bit 0 count lines, and a low period longer than 17 cycles counts as a
 * frame sync. Edges on Port B bit 0 mark when the picture signal is high, and each high run is
 * drawn as a white line on the current line. Frames alternate between the upper and lower half of
 * a double-height offscreen image, and each sync shows the half just finished. setListener(true)
 * must be called before port events or key presses, because it looks up both ports.
 */
package norvilor.plugins;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import norvilor.MachineState;
import norvilor.Port;
import norvilor.PortListener;

/**
 * Monochrome only on a canvas object.
 * It uses an image rather than drawing directly onto the
 * canvas, but this is transparent to the programmer.
 */
public class TVCanvas extends Canvas implements PortListener,
          KeyListener, MouseListener {
   /**
    * Visible size; the offscreen image is twice as high, with one half per frame.
    */
   static final int iWidth  = 340;
   static final int iHeight = 256;
   /**
    * Default key for each entry of bitMasks and ports, matched by index.
    */
   static final char[] defaultKeys =
                      { 'q','a','e','r','x','u','j','o','p','m' };
   static final int[] bitMasks =
                      {      8, 4, 32,     16,  2, 128, 64, 4, 8, 2 };
   /**
    * An entry of 0x62 selects Port B and anything else selects Port A. E.g. key 'o' at index 7
    * works bit mask 4 on Port A.
    */
   static final int[] ports =
                      { 0x62, 0x62, 0x62, 0x62, 0x62, 0x62, 0x62, 0x61,
                        0x61, 0x61 };

   private Image theImage;
   private Graphics imgG;
   private Port portA, portB;
   private int portAId;
   private int colour;
   private int lineNum;
   private char[] keys;
   /**
    * Cycle counts of the last Port A edge and the last Port B edge; line positions are timed from
    * syncStart.
    */
   private long syncStart, bitStart;
   /**
    * Previous level of each watched pin, 0 or 1.
    */
   private int syncState, bitState;

   private MachineState machineState;

   /**
    * Which of the two interlaced frames is shown
    */
   private boolean evenFrame;


   public void setListener( boolean toSet ) {
      if( toSet ) {
         portA = machineState.getPort( "Port A" );
         portB = machineState.getPort( "Port B" );
         portA.addPortListener( this );
         portB.addPortListener( this );
         portAId = portA.getIdentifier();
      }
      else
         machineState.removePortListener( this );
   }



   public void portEvent( int pState, long newCycles, int portIdent ) {


      // Port A carries sync; any other port's event is treated as the picture signal.
      if( portIdent == portAId ) {
         if( syncState == 0x00 ) { // Rising Edge
            // A low period longer than 17 cycles ends a frame; a shorter one just advances to the
            // next line.
            if( (newCycles-syncStart) > 17 ) {// VSync Pulse
               evenFrame = !evenFrame;
               // An even frame shows the lower half drawn during the odd frame and restarts
               // drawing at row 0. An odd frame shows the upper half and draws from row 256 into
               // the lower half.
               if( evenFrame ) {
                  Graphics g = this.getGraphics();
                  g.drawImage( theImage, 0, 0, iWidth, iHeight,
                               0, iHeight, iWidth, iHeight*2, null );
                  g.dispose();
                  lineNum = 0;
               }
               else {
                  Graphics g = this.getGraphics();
                  g.drawImage( theImage, 0, 0, iWidth, iHeight,
                               0, 0, iWidth, iHeight, null );
                  g.dispose();
                  lineNum = this.getHeight();
               }
               // Clear image areas
               imgG.setColor(Color.black);
               // Clears the half about to be drawn, then restores white for the picture lines.
               imgG.fillRect(0,lineNum,iWidth,iHeight);
               imgG.setColor(Color.white);
            }
            else
               lineNum++;
         }
         // Both edges update the timing and level, so the next event measures from this one.
         syncStart = newCycles;
         syncState = pState;
      }
      else {
         // Draws only when a high run ends. x is twice the cycles since sync minus 32, and y is
         // lineNum minus 32; e.g. high from cycle 30 to 40 after sync draws x 28 to 48.
         if( bitState == 0x01 ) {
            imgG.drawLine( (int)(bitStart-syncStart)*2 - 32, lineNum-32,
                           (int)(newCycles-syncStart)*2 -32, lineNum -32);
         }
         bitStart = newCycles;
         bitState = pState;
      }
   }


   /**
    * Only bit 0 of each port is listened to
    */
   public int getBitmask( int id ) {
         return 0x01;
   }


   /* Keys clear their mapped port bit while held down */
   public void keyPressed( KeyEvent e ) {
      int i;
      char c = e.getKeyChar();
      // Stops at the first match. Keys are active low: a held key clears its bit and release sets
      // it again.
      for( i=0; i < keys.length; i++ ) {

         if( c == keys[i] ) {
            if( ports[i] == 0x62 )
               portB.clearPortBits( bitMasks[i] );
            else
               portA.clearPortBits( bitMasks[i] );
            break;
         }
      }
   }

   public void keyReleased( KeyEvent e ) {
      int i;
      char c = e.getKeyChar();
      for( i=0; i < keys.length; i++ ) {
         if( c == keys[i] ) {
            if( ports[i] == 0x62 )
               portB.setPortBits( bitMasks[i] );
            else
               portA.setPortBits( bitMasks[i] );
            break;
         }
      }
   }

   public void keyTyped( KeyEvent e ) {}

   /**
    * position must be 0 to 9. keys is a copy, so remapping leaves defaultKeys unchanged.
    */
   public void setKey( int position, char value ) {
      keys[position] = value;
   }

   public void mouseClicked( MouseEvent me ) {
      // Clicking gives the canvas focus so that key events reach it.
      requestFocus();
   }
   public void mousePressed( MouseEvent e ){}
   public void mouseReleased( MouseEvent e ){}
   public void mouseEntered( MouseEvent e) {}
   public void mouseExited( MouseEvent e ) {}


   /**
    * Repaints the last finished frame half, chosen the same way as at a sync.
    */
   public void paint( Graphics g ) {

      if( evenFrame )
         g.drawImage( theImage, 0, 0, iWidth, iHeight,
                      0, iHeight, iWidth, iHeight*2, null );
      else
         g.drawImage( theImage, 0, 0, iWidth, iHeight,
                      0, 0, iWidth, iHeight, null );
   }

   public boolean isFocusTraversable() {
      return true;
   }

   /**
    * The size is fixed, so lineNum set from getHeight on odd frames is always 256 whatever the
    * layout.
    */
   public int getWidth() {
      return iWidth;
   }

   public int getHeight() {
      return iHeight;
   }

   public TVCanvas( Component parent, MachineState mstate ) {
      machineState = mstate;
      // Double height, with one half for each interlaced frame.
      theImage =  parent.createImage( iWidth, iHeight*2 );
      imgG = theImage.getGraphics();
      evenFrame = true;
      lineNum = 0;

      // First sort out the keyboard redirection
      keys = new char[defaultKeys.length];
      for( int i=0; i < defaultKeys.length; i++ )
         keys[i] = defaultKeys[i];

      addKeyListener( this );
      addMouseListener(this);
   }    // Canvas constructor
}
