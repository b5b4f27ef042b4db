/*
 * Shows the set breakpoints as disassembled lines in address order, and takes edits from its own
 * buttons and from a popup debug menu. Both kinds of control are dispatched by comparing their
 * labels with the localized text. Single edits go through setBreakpoint, which keeps the flag
 * array, the view's markers, the count, the list and the clock-listener registration in step.
 * During a run, clockEvent first forwards to the next listener in the chain and then checks pc.
 * setProcessor resizes the flags when the program size changes.
 */
package norvilor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import norvilor.util.GUIUtils;
import norvilor.util.LogListener;
import norvilor.util.SimpleDialog;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * Keeps one flag per address in breakpoints, sized by the program memory, with breakpointCount
 * kept equal to the number of set flags. The manager sits on the processor's clock chain only
 * while that count is above zero. It stops a run by throwing EmulationException when pc reaches a
 * flagged address.
 */
public class BreakpointManager extends Frame implements ActionListener,
        ItemListener, ChainedClockListener {
    
    private Processor processor;
    private ProcessorView view;
    private LogListener logging;
    private Component owner;
    
    private List breakList;
    private Button btnShow;
    private Button btnAdd;
    private Button btnRemove;
    private Button btnClear;
    
    private MenuItem mnuGoto;
    private MenuItem mnuAdd;
    private MenuItem mnuRemove;
    private MenuItem mnuEdit;
    private MenuItem mnuClear;
    
    /**
     * Indexed by address; the length is the PARAM_PROG_SIZE of the current processor.
     */
    private boolean[] breakpoints;
    private int breakpointCount;
    
    /**
     * Set through setNext; clockEvent calls it with no null check.
     */
    private ClockListener nextListener;
    /**
     * Recorded by prepare so a break can report the clocks elapsed since the run began.
     */
    private long startClocks;
    
    /**
     * Hides the frame on a window close, so its list and state survive for the next
     * editBreakpoints.
     */
    static class BreakHider extends WindowAdapter {
        
        private final BreakpointManager manager;
        
        public void windowClosing(WindowEvent we){
            manager.setVisible(false);
        }
        
        BreakHider(BreakpointManager m) {
            super();
            manager = m;
        }
    }
    
    /**
     * The mnu fields are only assigned here, and updateButtons uses them, so this must run before
     * any edit, list update or item event.
     */
    public PopupMenu createDebugMenu(){
        PopupMenu menu = new PopupMenu(TxtBaseClass.get(Txt.BTN_DEBUG));
        mnuGoto =        GUIUtils.addMenuItem(menu, Txt.MNU_GOTO, this);
        mnuAdd =         GUIUtils.addMenuItem(menu, Txt.MNU_ADD_BREAK, this);
        mnuRemove =      GUIUtils.addMenuItem(menu, Txt.MNU_REMOVE_BREAK, this);
        mnuEdit =        GUIUtils.addMenuItem(menu, Txt.MNU_BREAKPOINTS, this);
        mnuClear =       GUIUtils.addMenuItem(menu, Txt.MNU_CLEAR_BREAK, this);
        return menu;
    }
    
    /** Switches to a new processor, keeping any breakpoints that are still valid */
    public void setProcessor(Processor proc){
        // The processor is replaced first, so the size comparison and the validity checks below
        // use the new one.
        processor = proc;
        // Any old breakpoints?
        if(processor.getParameter(MachineState.PARAM_PROG_SIZE)!=
                breakpoints.length){
            boolean[] newBreaks = new boolean[
                    processor.getParameter(MachineState.PARAM_PROG_SIZE)];
            breakpointCount = 0;
            // Copy old addresses if we can
            for(int addr=0; addr<newBreaks.length; addr++){
                // The assignment inside the condition copies a flag only if the address existed in
                // the old array, was set, and is valid on the new processor; the count is rebuilt
                // from zero. For example, an old flag at 3 is dropped when the new size is 2.
                if(newBreaks[addr] = addr<breakpoints.length &&
                        breakpoints[addr] &&
                        processor.isAddressValid(addr)) breakpointCount++;
            }
            breakpoints = newBreaks;
            updateList();
        } else validateBreakpoints();
        // Do we need to listen
        if(breakpointCount>0) processor.addClockListener(this);
    }
    
    /**
     * Only pushes set flags to the view; it does not clear markers for unset addresses.
     */
    public void showBreakpoints(){
        for(int i=0; i<breakpoints.length; i++){
            if(breakpoints[i]) view.setBreakpoint(i, true);
        }
    }
    
    /**
     * The Add button prompts for an address, while the Add and Remove menu items act on the view's
     * selected address without a dialog.
     */
    public void actionPerformed(ActionEvent ae){
        if(ae.getSource() instanceof Button){
            String label = ((Button)ae.getSource()).getLabel();
            if(label.equals(TxtBaseClass.get(Txt.BTN_CLOSE)))
                setVisible(false);
            if(label.equals(TxtBaseClass.get(Txt.BTN_SHOW)))
                selectBreakpoint();
            if(label.equals(TxtBaseClass.get(Txt.BTN_ADD)))
                updateBreakpoint(true, true);
            if(label.equals(TxtBaseClass.get(Txt.BTN_REMOVE)))
                removeBreakpoint();
            if(label.equals(TxtBaseClass.get(Txt.BTN_CLEAR_ALL)))
                clearAllBreakpoints();
        } else if(ae.getSource() instanceof MenuItem){
            String label = ((MenuItem)ae.getSource()).getLabel();
            if(label.equals(TxtBaseClass.get(Txt.MNU_GOTO)))
                gotoAddress();
            if(label.equals(TxtBaseClass.get(Txt.MNU_ADD_BREAK)))
                updateBreakpoint(true, false);
            if(label.equals(TxtBaseClass.get(Txt.MNU_BREAKPOINTS)))
                editBreakpoints();
            if(label.equals(TxtBaseClass.get(Txt.MNU_REMOVE_BREAK)))
                updateBreakpoint(false, false);
            if(label.equals(TxtBaseClass.get(Txt.MNU_CLEAR_BREAK)))
                clearAllBreakpoints();
        }
    }
    
    public void itemStateChanged(ItemEvent ie){
        updateButtons();
    }
    
    public void updateButtons(){
        // Editing controls are enabled only while the processor is loaded, stopped or halted.
        boolean active = processor.getState()==Processor.STATE_LOADED ||
                processor.getState()==Processor.STATE_STOPPED ||
                processor.getState()==Processor.STATE_HALTED;
        
        btnAdd.setEnabled(active);
        // Show and Remove need a list selection; Clear needs at least one listed line.
        btnShow.setEnabled(active && breakList.getSelectedIndex()>=0);
        btnRemove.setEnabled(active && breakList.getSelectedIndex()>=0);
        btnClear.setEnabled(active && breakList.getItemCount()>0);
        
        mnuGoto.setEnabled(active);
        mnuClear.setEnabled(active && breakpointCount>0);
        // The default of -1 means nothing is selected, which disables both Add and Remove in the
        // menu.
        int addr = view.getSelectedAddress(-1);
        mnuAdd.setEnabled(active && addr>=0 && !breakpointAt(addr));
        mnuRemove.setEnabled(active && addr>=0 && breakpointAt(addr));
    }
    
    /** Checks the active breakpoint settings
     @param addr the address to check for a breakpoint
     @return whether or not an active breakpoint exists at the address */
    public boolean breakpointAt(int addr){
        // Out-of-range addresses give false rather than an exception.
        if(addr<0 || addr>=breakpoints.length) return false;
        else return breakpoints[addr];
    }
    
    /**
     * List index k maps to the (k+1)th set flag, counting up from address 0, because updateList
     * adds lines in that order. With flags at 2, 5 and 9 and index 1 selected, sIdx becomes 0 at 2
     * and -1 at 5, so address 5 is chosen.
     */
    private void selectBreakpoint(){
        int sIdx = breakList.getSelectedIndex();
        if(sIdx<0) return;
        for(int bIdx=0; bIdx<breakpoints.length; bIdx++){
            if(breakpoints[bIdx] && --sIdx<0){
                view.selectAddress(bIdx);
                return;
            }
        }
    }
    
    private void gotoAddress(){
        SimpleDialog dlgInput = new SimpleDialog(this,
                TxtBaseClass.get(Txt.VIEW_ADDRESS), SimpleDialog.USER_INPUT);
        dlgInput.setText(Util.wordString(view.getSelectedAddress(0)));
        if(dlgInput.showDialog()){
            String res = dlgInput.getResult();
            try{
                // The text is read as hexadecimal, so "1F" gives 31; a prefix such as "0x" raises
                // NumberFormatException.
                int addr = Integer.parseInt(res, 16);
                processor.setPC(addr);
                logging.announce(TxtBaseClass.get(Txt.VIEW_GONE,
                        Util.wordString(addr)));
                view.selectAddress(addr);
            } catch(NorviLorException e){
                logging.announce(e.toString());
            } catch(NumberFormatException nfe){
                logging.report(TxtBaseClass.get(Txt.ERR_INVALID_NUMBER, res));
            }
        }
    }
    
    /**
     * When byButton is false, the short-circuit skips showDialog, and getResult is read right
     * after setText.
     */
    public void updateBreakpoint(boolean set, boolean byButton){
        // The default of 0 is used when the view has no selection.
        int addr = view.getSelectedAddress(0);
        SimpleDialog dlgInput = new SimpleDialog(this,
                TxtBaseClass.get(Txt.BREAK_UPDATE), SimpleDialog.USER_INPUT);
        dlgInput.setText(Util.wordString(addr));
        if(!byButton || dlgInput.showDialog()){
            String res = dlgInput.getResult();
            try{
                addr = Integer.parseInt(res, 16);
                setBreakpoint(addr, set);
            } catch(NorviLorException e){
                logging.announce(e.toString());
            } catch(NumberFormatException nfe){
                logging.report(TxtBaseClass.get(Txt.ERR_INVALID_NUMBER, res));
            }
        }
    }
    
    /**
     * The validity check runs before the array is indexed. Setting an address that is already set,
     * or removing one that is not, throws instead of changing the count.
     */
    private void setBreakpoint(int addr, boolean set)
            throws NorviLorException {
        if(!processor.isAddressValid(addr))
            throw new NorviLorException(Txt.EX_INVALID_ADDRESS,
                    Util.wordString(addr));
        if(set && breakpoints[addr])
            throw new NorviLorException(Txt.EX_BREAKPOINT_EXISTS);
        if(!set && !breakpoints[addr])
            throw new NorviLorException(Txt.EX_BREAKPOINT_MISSING);
        breakpoints[addr] = set;
        view.setBreakpoint(addr, set);
        breakpointCount += set?1:-1;
        // The listener is added only on the step from 0 to 1 and removed on the step from 1 to 0,
        // so it is registered once at most.
        if(set && breakpointCount==1) processor.addClockListener(this);
        else if(breakpointCount==0) processor.removeClockListener(this);
        if(set) logging.announce(TxtBaseClass.get(Txt.BREAK_SET,
                Util.wordString(addr)));
        else logging.announce(TxtBaseClass.get(Txt.BREAK_REMOVED,
                Util.wordString(addr)));
        updateList();
    }
    
    public void editBreakpoints(){
        validateBreakpoints();
        setVisible(true);
    }
    
    /**
     * Clears flags and view markers for addresses the processor now rejects, keeping
     * breakpointCount equal to the number of set flags.
     */
    private void validateBreakpoints(){
        // Prune any breakpoints that are not valid
        for(int i=0; i<breakpoints.length; i++){
            if(breakpoints[i] && !processor.isAddressValid(i)){
                breakpoints[i] = false;
                view.setBreakpoint(i, false);
                breakpointCount--;
            }
        }
        if(breakpointCount==0) processor.removeClockListener(this);
        updateList();
    }
    
    /**
     * Rebuilds the list with one processor.disassemble line per set flag, in address order, and
     * then refreshes the controls' enabled states.
     */
    private void updateList(){
        breakList.removeAll();
        for(int i=0; i<breakpoints.length; i++){
            if(breakpoints[i]) breakList.add(processor.disassemble(i));
        }
        updateButtons();
    }
    
    /**
     * Maps the selected list index to an address the same way as selectBreakpoint, then removes
     * the breakpoint through setBreakpoint so the count and listener stay in step.
     */
    private void removeBreakpoint(){
        // Translate the list to find the correct breakpoint
        int sIdx = breakList.getSelectedIndex();
        if(sIdx<0) return;
        // Turn off the breakpoint corresponding to selected position
        for(int bIdx=0; bIdx<breakpoints.length; bIdx++){
            if(breakpoints[bIdx] && --sIdx<0){
                try{
                    setBreakpoint(bIdx, false);
                } catch(NorviLorException e){
                    logging.announce(e.toString());
                }
                return;
            }
        }
    }
    
    /**
     * After confirmation it clears the flags directly rather than through setBreakpoint, so one
     * BREAK_CLEARED message replaces the per-address announcements.
     */
    public void clearAllBreakpoints(){
        SimpleDialog dlgOK = new SimpleDialog(this,
            TxtBaseClass.get(Txt.BREAK_CLEAR_OK), SimpleDialog.USER_CONFIRM);
        if(!dlgOK.showDialog()) return;
        for(int i=0; i<breakpoints.length; i++){
            if(breakpoints[i]) view.setBreakpoint(i, false);
            breakpoints[i] = false;
        }
        breakList.removeAll();
        processor.removeClockListener(this);
        breakpointCount = 0;
        logging.announce(TxtBaseClass.get(Txt.BREAK_CLEARED));
        updateButtons();
    }
    
    /**
     * Validates before the run, so flags on addresses the processor no longer accepts cannot stop
     * it.
     */
    public void prepare(long clocks){
        startClocks = clocks;
        validateBreakpoints();
    }
    
    public void reset(){
        validateBreakpoints();
    }
    
    /**
     * The flag is indexed by processor.pc with no bounds check, so pc must be below the program
     * size. With prepare(1000) and a break at clocks 1042, the message reports pc and 42.
     */
    public void clockEvent(long clocks) {
        nextListener.clockEvent(clocks);
        if(breakpoints[processor.pc]){
            throw new EmulationException(TxtBaseClass.get(Txt.EX_BREAKPOINT,
                    new String[]{Util.wordString(processor.pc),
                    Long.toString(clocks-startClocks)}));
        }
    }    
    
    public void setNext(ClockListener ncl) {
        nextListener = ncl;
    }
    
    public ClockListener getNext(){
        return nextListener;
    }
    
    /**
     * The flag array is sized from the processor; the mnu fields stay null until createDebugMenu
     * is called.
     */
    public BreakpointManager(Processor proc, ProcessorView pv,
            LogListener log, Color bgColour){
        processor = proc;
        view = pv;
        logging = log;
        breakpoints = new boolean[processor.getParameter(MachineState.PARAM_PROG_SIZE)];
        breakpointCount = 0;
        setBackground(bgColour);
        setTitle(TxtBaseClass.get(Txt.BREAK_TITLE));
        setLayout(new BorderLayout(4, 4));
        add(new Label(TxtBaseClass.get(Txt.BREAK_HEAD), Label.CENTER),
                BorderLayout.NORTH);
        // Eight visible rows with single selection, so getSelectedIndex names at most one line.
        breakList = new List(8, false);
        breakList.setFont(new Font("Courier", Font.PLAIN, 12));
        add(breakList, BorderLayout.CENTER);
        // Selection changes rerun updateButtons, enabling Show and Remove.
        breakList.addItemListener(this);
        Panel btnPanel = new Panel();
        btnShow =   GUIUtils.addButtonToPanel(btnPanel, Txt.BTN_SHOW, this);
        btnAdd =    GUIUtils.addButtonToPanel(btnPanel, Txt.BTN_ADD, this);
        btnRemove = GUIUtils.addButtonToPanel(btnPanel, Txt.BTN_REMOVE, this);
        btnClear =  GUIUtils.addButtonToPanel(btnPanel, Txt.BTN_CLEAR_ALL,
                this);
        // The close button is not stored; actionPerformed recognises it by its label.
        GUIUtils.addButtonToPanel(btnPanel, Txt.BTN_CLOSE, this);
        add(btnPanel, BorderLayout.SOUTH);
        addWindowListener(new BreakHider(this));
        pack();
    }
    
}
