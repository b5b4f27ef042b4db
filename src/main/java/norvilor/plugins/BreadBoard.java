/*
 * Draws a PIC16X84 package on a canvas, filling each I/O pin red or dark green from the PORTA and
 * PORTB register bits, with an arrow direction taken from the TRIS bits. updateMonitor reads the
 * four registers from machineState and redraws the pins only when a value differs from the one
 * saved at the last drawPorts. A refresh happens on every processor state change other than
 * running, on each clock event while the checkbox is ticked, when the plugin is shown, and when
 * getAbout is called. As a chained clock listener, it passes each clock event to the next listener
 * before doing its own work. machineState is cast to Processor to add and remove the processor
 * listener.
 */
package norvilor.plugins;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import norvilor.ChainedClockListener;
import norvilor.ClockListener;
import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.PortListener;
import norvilor.Processor;
import norvilor.ProcessorListener;
import norvilor.microchip.PIC16X84;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/** BreadBoard Plugin. Simulates a Breadboard on which the PIC is mounted.
    Each pin is drawn red when the corresponding port bit is set and
    green when it is clear. The arrow drawn on every pin of the PIC
    indicates the processor TRIS register; the direction of the pins -
    input or output.
*/

public class BreadBoard extends Plugin
    implements ItemListener, ProcessorListener, PortListener, ChainedClockListener
{

    /**
     * The plain names hold the values read last; the old names hold the values last drawn, and
     * drawPorts copies them over.
     */
    int porta, trisa, portb, trisb, oldporta, oldtrisa, oldportb, oldtrisb;
    ClockListener nextListener;
    BreadCanvas bread;
    Checkbox update;
    /**
     * Mirrors the checkbox: while true, every clock event refreshes the view.
     */
    boolean atualizar;

    public BreadBoard(Component parent, MachineState ms, RobustReaderIF s,
                      String desc) throws NorviLorException
    {
      super(parent,ms,s,desc);
    }

    public void init(String desc) throws NorviLorException {
        setLayout(new BorderLayout());
        setBackground(Color.white);
        setResizable(false);
        atualizar=false;
        bread = new BreadCanvas(this);
        update = new Checkbox("Update after each instruction",false);
        update.addItemListener(this);
        Panel p = new Panel();
        p.setLayout(new BorderLayout());
        p.add(update, BorderLayout.CENTER);
        add(p, BorderLayout.SOUTH);
        add(bread, BorderLayout.CENTER);
        // Starting the old values at 5 means that a first read differing from 5 in any register
        // leads to a draw.
        oldtrisb = 5;
        oldportb = 5;
        oldtrisa = 5;
        oldporta = 5;
    }

    public void processorStateChange(int state, String text){
        // Every processor state change but to running refreshes the view.
        if(state != Processor.STATE_RUNNING){
            updateMonitor();
        }
    }

    /**
     * Port events are ignored and no bits are requested; all data comes from register reads in
     * updateMonitor.
     */
    public void portEvent(int state, long when, int self){  }

    public int getBitmask(int port){ return 0;  }

    public void setNext(ClockListener next){ nextListener = next;  }

    public ClockListener getNext(){  return nextListener;  }

    public void prepare(long when){ ; }

    public void reset(){ ; }

    /**
     * Forwards first so the rest of the chain always runs, even when no refresh is wanted. setNext
     * must have been called before the first clock event, because nextListener is dereferenced
     * unconditionally.
     */
    public void clockEvent(long when){
        nextListener.clockEvent(when);
        if(atualizar){
            updateMonitor();
        }
    }

    public void updateMonitor(){
        porta = machineState.getReg(PIC16X84.PortA);
        trisa = machineState.getReg(PIC16X84.TrisA);
        portb = machineState.getReg(PIC16X84.PortB);
        trisb = machineState.getReg(PIC16X84.TrisB);
        // Skipping the draw when nothing changed avoids repainting on every instruction while
        // stepping.
        if((portb!=oldportb) ||
           (trisb!=oldtrisb) ||
           (porta!=oldporta) ||
           (trisa!=oldtrisa))
        {
            bread.drawPorts();
        }
    }

    /**
     * Listeners are attached only while visible, so a hidden board costs nothing per clock.
     */
    public void showPlugin(boolean vis) {
        setVisible(vis);
        if (vis){
            machineState.addClockListener(this);
            ((Processor)machineState).addProcessorListener(this);
        } else{
            machineState.removeClockListener(this);
            ((Processor)machineState).removeProcessorListener(this);
        }
        // Pins are drawn unconditionally here, because updateMonitor alone would skip drawing when
        // the registers have not changed since the last draw.
        bread.drawPorts();
        updateMonitor();
    }

    public int configType() { return PLUGIN_NONE; }

    public String getConfig() { return null; }

    public String readConfig(String description) { return null; }

    public String getAbout() {
        updateMonitor();
        return TxtBaseClass.get(Txt.PLG_BREAD_ABOUT);
    }

    public String getHelp() { return null; }

    public void itemStateChanged(ItemEvent ie){
        if(update.getState())
        {
            atualizar = true;
        } else{
            atualizar = false;
        }
    }

    /**
     * Static nested canvas that reads the register values from its owner.
     */
    static class BreadCanvas extends Canvas {
        Graphics gr;
        private final BreadBoard owner;
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        public Dimension getPreferredSize(){
            // Fixed size that fits the body, pins and labels at the coordinates used in paint.
            return new Dimension(305,210);
        }

        public void paint(Graphics g){
            g.setColor(Color.black);
            // The chip body spans x 70 to 190; right pins start at 190, and left pins at 50 so
            // that they end at 70.
            g.fillRect(70,5,120,195);
            // Draws the three fixed right-side pins at y 55, 75 and 95 (OSC1, OSC2 and Vdd), which
            // are never coloured by port bits.
            for(int i=2;i>=0;i--){
                g.fillRect(190,55+(2-i)*20,20,15);
            }
            // Draws the fixed left pins for MCLR and Vss at y 75 and 95.
            for(int i=0;i<2;i++){
                g.fillRect(50,75+i*20,20,15);
            }
            // Legend at the bottom of the chip: red means a bit value of 1, and dark green means
            // 0.
            g.setColor(Color.red);
            g.fillRect(110,180,20,15);
            g.setColor(Color.green.darker());
            g.fillRect(130,180,20,15);
            g.setColor(Color.white);
            g.drawString("PIC16X84",105,105);
            g.setColor(Color.black);
            g.drawString("1",115,190);
            g.drawString("0",135,190);
            g.drawString("RA1",215,25);
            g.drawString("RA0",215,45);
            g.drawString("OSC1/CLKIN",215,65);
            g.drawString("OSC2/CLKOUT",215,85);
            g.drawString("Vdd",215,105);
            g.drawString("RB7",215,125);
            g.drawString("RB6",215,145);
            g.drawString("RB5",215,165);
            g.drawString("RB4",215,185);
            g.drawString("RA2",20,25);
            g.drawString("RA3",20,45);
            g.drawString("RA4",20,65);
            g.drawString("MCLR",10,85);
            g.drawString("Vss",20,105);
            g.drawString("RB0",20,125);
            g.drawString("RB1",20,145);
            g.drawString("RB2",20,165);
            g.drawString("RB3",20,185);
            // The port pins are painted last so that they cover the static drawing with current
            // values. drawPorts takes its own graphics context and does not use g.
            drawPorts();
        }

        public void drawPorts(){
            int bit=0;
            gr = getGraphics();
            // RB7 to RB4 run down the right side from y 115; for example, i = 5 gives y 155, just
            // above the RB5 label at baseline 165.
            for(int i=7;i>=4;i--){
                bit = 1<<i;
                drawPort(gr, 190,115+(7-i)*20,(owner.portb&bit)!=0,(owner.trisb&bit)!=0, true);
            }
            // RB0 to RB3 run down the left side from y 115 in steps of 20.
            for(int i=0;i<4;i++){
                bit = 1<<i;
                drawPort(gr,50,115+i*20,(owner.portb&bit)!=0,(owner.trisb&bit)!=0, false);
            }
            // RA1 and RA0 are the top two right-side pins, at y 15 and 35.
            for(int i=1;i>=0;i--){
                bit = 1<<i;
                drawPort(gr,190,15+(1-i)*20,(owner.porta&bit)!=0,(owner.trisa&bit)!=0, true);
            }
            // RA2, RA3 and RA4 are the top three left-side pins, at y 15, 35 and 55.
            for(int i=2;i<5;i++){
                bit = 1<<i;
                drawPort(gr,50,15+(i-2)*20,(owner.porta&bit)!=0,(owner.trisa&bit)!=0, false);
            }
            // Saving what was drawn lets updateMonitor skip later calls until a register changes.
            owner.oldportb=owner.portb; owner.oldtrisb=owner.trisb; owner.oldporta=owner.porta; owner.oldtrisa=owner.trisa;
        }

        /**
         * The fill comes from val; the arrow points to +x when the TRIS bit differs from dir, and
         * to -x otherwise. Right-side pins pass dir true and left-side pins false, so on both
         * sides a set TRIS bit points toward the chip body and a clear bit points away from it.
         */
        public void drawPort(Graphics g, int x_pos, int y_pos, boolean val, boolean trisb, boolean dir){
            if(val){
                g.setColor(Color.red);
                g.fillRect(x_pos,y_pos,20,15);
                if(trisb!=dir){
                    g.setColor(Color.black);
                    g.drawLine(x_pos+3,y_pos+7,x_pos+17,y_pos+7);
                    g.drawLine(x_pos+17,y_pos+7,x_pos+10,y_pos+2);
                    g.drawLine(x_pos+17,y_pos+7,x_pos+10,y_pos+12);
                } else{
                    g.setColor(Color.black);
                    g.drawLine(x_pos+3,y_pos+7,x_pos+17,y_pos+7);
                    g.drawLine(x_pos+3,y_pos+7,x_pos+10,y_pos+2);
                    g.drawLine(x_pos+3,y_pos+7,x_pos+10,y_pos+12);
                }
            } else{
                g.setColor(Color.green.darker());
                g.fillRect(x_pos,y_pos,20,15);
                if(trisb!=dir){
                    g.setColor(Color.black);
                    g.drawLine(x_pos+3,y_pos+7,x_pos+17,y_pos+7);
                    g.drawLine(x_pos+17,y_pos+7,x_pos+10,y_pos+2);
                    g.drawLine(x_pos+17,y_pos+7,x_pos+10,y_pos+12);
                } else{
                    g.setColor(Color.black);
                    g.drawLine(x_pos+3,y_pos+7,x_pos+17,y_pos+7);
                    g.drawLine(x_pos+3,y_pos+7,x_pos+10,y_pos+2);
                    g.drawLine(x_pos+3,y_pos+7,x_pos+10,y_pos+12);
                }
            }
        }
        public BreadCanvas(BreadBoard o) {owner = o;}
    }


}
