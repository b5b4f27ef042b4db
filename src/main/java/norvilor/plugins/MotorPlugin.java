/*
 * Emulates a four-wire stepper motor as a window with a needle on a dial. On each port event the
 * four mapped signals are read into x, nx, y and ny. The canvas paint then compares that pattern
 * with the state counter est to decide whether the angle grau moves one step forward or back. A
 * text field sets the step angle. The plugin listens to its ports only while shown, using the
 * names held by the mapper that readConfig builds during init.
 */
package norvilor.plugins;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.PortListener;
import norvilor.PortMapper;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;

public class MotorPlugin extends Plugin implements PortListener,ActionListener {
   int portState;
   MotorCanvas motor;
   boolean x,nx,y,ny;
   // x e nx,y e ny S(+)/N(-)
   int est;
   /**
    * Needle angle in degrees, clockwise from the top of the dial. Together with est (-1 until the
    * first port event, then 1 to 4) it forms the state that the canvas updates.
    */
   double grau;
   /**
    * Direction of the last step, true for forward. It decides the sign when an A or C pattern
    * follows a B or D.
    */
   boolean flag;
   String config;
   /**
    * Degrees added or subtracted per recognised transition; 7.5 until the text field changes it.
    */
   double step;
   TextField tfstep;



   /**
    * Maps the signal names 3, 2, 1 and 0 to port pins. It is replaced only when readConfig
    * succeeds.
    */
   PortMapper portMapper;


  public void init( String config ) throws NorviLorException {
      // The start pattern matches A, but est of -1 keeps the canvas from counting a step until the
      // first port event sets it to 1.
      x = false; nx = true; y = false; ny = true; grau = 0.0; est =-1;
      flag = true;

      setBackground( Color.white);
      setLayout( new BorderLayout() );
      setSize(400,400);
      motor = new MotorCanvas(this);
      motor.setSize(250,250);
      setResizable(true);
      add( motor, BorderLayout.CENTER );
      step=7.5;
      tfstep = new TextField("7.5",15);
      Panel infoPanel = new Panel();

      infoPanel.add(new Label("Step Angle (degrees)"));
      infoPanel.add(tfstep);
      add(infoPanel,BorderLayout.SOUTH);
      tfstep.addActionListener( this );

      // The GUI is built first, so a bad config aborts init with the message from readConfig
      // wrapped in a NorviLorException.
      String configError = readConfig( config );
      if( configError != null ) {
          throw new NorviLorException( Txt.EX_CONFIG_ERROR, configError );
      }

      pack();
   }      // init

   public void showPlugin( boolean visibility) {
      setVisible( visibility );
      if( visibility ) {
         // Registers only for the ports named in the mapping, and only while the window is
         // visible.
         machineState.addPortListener( this, portMapper.getPortNames() );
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

   public String readConfig( String config ) {
      try {
         // A config the mapper rejects is returned as text instead of thrown; the previous mapping
         // and config then stay in place.
         portMapper = new PortMapper(machineState,config,"3210");
         this.config = config;

         return null; // No error
      }
      catch( NorviLorException e ) {
         return e.toString();
      } // catch
   }

   public String editConfig( String config ) {
          return config;
   }

   public String getHelp() {
      return new StringBuffer("The config must map the four motor signals '3210' to ports.\n")
                .append("For instance Port A:3210 maps the four signals onto pins 0-3 of Port A.").toString();
   }


   public String getAbout() {
      return "Emulate a stepper motor. It has 4 port pins(3 2 1 0)";
   }


   public void portEvent( int pState, long pTime, int portIdent ) {

   // The mapper is given the port and its new state before the four readBit calls below.
   portMapper.prepare(portIdent,pState);
   // The first event arms the state machine in state 1, expecting pattern A.
   if (est==-1)
       est= 1;

     // Signal 3 drives ny, 2 drives y, 1 drives nx and 0 drives x.
     ny=portMapper.readBit('3');
     y=portMapper.readBit('2');
     nx=portMapper.readBit('1');
     x=portMapper.readBit('0');

      // Painting is what advances the angle, so each port event both steps the motor and redraws
      // it.
      motor.paint(motor.getGraphics());
   }


   public void actionPerformed(ActionEvent ev)

 {
    // Read when Enter is pressed in the field. Only later transitions use the new step; text
    // that is no number leaves the step as it was.
    try { step = Double.valueOf(tfstep.getText()).doubleValue(); } catch (NumberFormatException nfe) { }

 }



   public int getBitmask( int portIdent ) {
      return portMapper.getBitmask( portIdent );
   }



   public MotorPlugin(java.awt.Component parentframe, MachineState state , RobustReaderIF props, String config )
          throws norvilor.NorviLorException {
      super(parentframe, state, props, config);
   }


   static class MotorCanvas extends Canvas {
     private final MotorPlugin owner;

     public void paint( Graphics g ) {
         // Forward trace with step 7.5, est 1 and flag true: A gives 7.5 and est 2, B gives 15 and
         // est 3, C gives 22.5 and est 4, D gives 30 and est 1. A pattern that matches no branch
         // for the current est changes nothing but is still drawn.
         super.paint(g);



         // Patterns are A=(x0,nx1,y0,ny1), B=(x1,nx0,y0,ny1), C=(x1,nx0,y1,ny0) and
         // D=(x0,nx1,y1,ny0). Forward order A,B,C,D adds step each time and reverse A,D,C,B
         // subtracts it. est is 2 after A, 4 after C, and 1 or 3 after B or D. At A and C, flag
         // gives the direction; an A or C that turns back from B or D reverses it.
         if ((owner.x==false)&(owner.nx==true)&(owner.y==false)&(owner.ny==true)&(owner.est==1))
            { if (owner.flag)
                owner.grau = owner.grau + owner.step;
             else
                owner.grau = owner.grau - owner.step;
              owner.est =2;
            }

         else if ((owner.x==true)&(owner.nx==false)&(owner.y==false)&(owner.ny==true)&(owner.est==2))
            { owner.grau = owner.grau + owner.step;
              // B after A is forward rotation, so the flag is set for the coming C.
              owner.flag = true;
              owner.est = 3;
            }

         else if ((owner.x==true)&(owner.nx==false)&(owner.y==false)&(owner.ny==true)&(owner.est==4))
            { owner.grau = owner.grau - owner.step;
              // B after C is reverse rotation, so the flag is cleared for the coming A.
              owner.flag = false;
              owner.est = 1;
            }

     else     if ((owner.x==true)&(owner.nx==false)&(owner.y==true)&(owner.ny==false)&(owner.est==3))
            { if (owner.flag)
                owner.grau = owner.grau + owner.step;
             else
                owner.grau = owner.grau - owner.step;
              owner.est =4;
            }

     else   if ((owner.x==false)&(owner.nx==true)&(owner.y==true)&(owner.ny==false)&(owner.est==4))
            { owner.grau = owner.grau + owner.step;
              // D after C continues forward.
              owner.flag = true;
              owner.est = 1;
            }

     else   if ((owner.x==false)&(owner.nx==true)&(owner.y==true)&(owner.ny==false)&(owner.est==2))
            { owner.grau = owner.grau - owner.step;
              // D after A is the start of reverse rotation.
              owner.flag = false;
              owner.est = 3;
            }

     else   if ((owner.x==false)&(owner.nx==true)&(owner.y==false)&(owner.ny==true)&(owner.est==3))
            { owner.flag = !owner.flag;
              owner.grau = owner.grau + (owner.flag ? owner.step : -owner.step);
              owner.est = 2;
            }

     else   if ((owner.x==true)&(owner.nx==false)&(owner.y==true)&(owner.ny==false)&(owner.est==1))
            { owner.flag = !owner.flag;
              owner.grau = owner.grau + (owner.flag ? owner.step : -owner.step);
              owner.est = 4;
            }


      // Only an exact 360 or -360 is reset to 0, e.g. after 48 forward steps of 7.5.
      if ((owner.grau==360.0)|(owner.grau == -360))
     owner.grau =0;
      g.setColor( Color.blue );
      // Dial of radius 95 centred on (125,125), matching the 250 by 250 canvas.
      g.drawOval(30, 30,190,190);
      g.setColor( Color.red);
      // x uses sine and y subtracts cosine, so 0 degrees points up and 90 degrees points right.
      double d= owner.grau*Math.PI/180;
      int x1= 125+(int)Math.round(95*Math.sin(d));
      int y1= 125-(int)Math.round(95*Math.cos(d));
      int x2= 125-(int)Math.round(95*Math.sin(d));
      int y2= 125+(int)Math.round(95*Math.cos(d));
      // (x3,y3) is a 4-pixel offset across the needle, giving a bar about 8 pixels wide from
      // (x1,y1) to (x2,y2).
      int x3= (int)Math.round(4*Math.cos(d));
      int y3= (int)Math.round(4*Math.sin(d));
      int tx[]={x1-x3,x1+x3,x2+x3,x2-x3};
      int ty[]={y1-y3,y1+y3,y2+y3,y2-y3};
      g.fillPolygon(tx,ty,4);
      g.setColor(Color.green.darker());
      // The green dot marks the end pointing at grau.
      g.fillOval(x1-4,y1-4,8,8);
   }

     MotorCanvas( MotorPlugin owner) {


       this.owner = owner;
     }
  }
}
