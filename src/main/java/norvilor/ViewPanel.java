package norvilor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.util.Hashtable;
import java.util.Vector;

import norvilor.asm.AsmLine;
import norvilor.asm.AssemblyParser;
import norvilor.asm.TokenListing;
import norvilor.editor.EditorPrefs;
import norvilor.editor.TextFile;
import norvilor.editor.TextPanel;
import norvilor.editor.Token;
import norvilor.util.GUIUtils;
import norvilor.util.LogListener;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * This class provides a GUI interface to view the simulation state of the
 * processor.  It uses a TextFile and TextPanel to show one of the 
 * simulation views. When the object is constructed the view is 
 * disassembly.
 */

public class ViewPanel extends java.awt.Panel
  implements java.awt.event.ActionListener,
  			 java.awt.event.TextListener,
             java.awt.event.ItemListener,
  			 ProcessorView{
    
  private Processor processor;
  private LogListener logging; 

  private BreakpointManager breakpointManager;    
 
  //GUI components
  private TextPanel dissPanel;
  private TextFile dissFile;
  private Button btnSet, btnGet;
  private TextField flagTF, flagValueTF;
  private Label addrLab, wLab, statusLab;

  // transfer from program counter address to line of text
  private Hashtable addressHash, lineHash;
  private EditorPrefs prefs; 
  

  public void setProcessor(Processor p){
  	// Compares with the old processor before it is replaced; the parser is rebuilt only when the
  	// instruction set differs.
  	if (processor.getInstructionSet() != p.getInstructionSet())
	  dissFile.setParser(new AssemblyParser(prefs,p));
  	processor = p;
  	// The breakpoint manager must follow the same processor as this panel.
  	breakpointManager.setProcessor(p);   
  }
  
  /**
  * Creates a new menu with Debug options such as
  * Run, Step Into, Step Over, etc. Caller would
  * normally add this to an existing menu.
  */
  public PopupMenu createDebugMenu(){
  	return breakpointManager.createDebugMenu();
  }

  /** 
  * Returns the current TextFile which is being used by this ViewPanel.
  */
  public TextFile getFile(){
  	return dissFile;
  }


  public void updateButtons(){
    breakpointManager.updateButtons();        
  }
  
  public void actionPerformed(java.awt.event.ActionEvent ae) { 
    // Respond to GUI actions.
    if (ae.getSource() == this.flagTF) display(false);
    if (ae.getSource() == this.btnSet) setReg();
    if (ae.getSource() == this.btnGet){
      display(false);
    }  
  }
  
  public void textValueChanged(java.awt.event.TextEvent e) {
    int r;
    if (e.getSource() == flagValueTF){
      try{
        // The value is compared as text with the two-digit uppercase form, so typing "a" for a
        // register holding 0x0A still enables Set. An unparsable register number disables it.
        r = Integer.parseInt(flagTF.getText(),16);
        if( flagValueTF.getText().length()!=0 && 
            !Util.byteString(processor.getReg(r)).equals(flagValueTF.getText())){
          this.btnSet.setEnabled(true);  
        }else{
          this.btnSet.setEnabled(false);  
        }
        
      }catch (NumberFormatException ex){
        this.btnSet.setEnabled(false);  
      }
    }
  }

  public void itemStateChanged(ItemEvent e){
    breakpointManager.updateButtons();
  }
  
  /**
  * Displays the PC, W, Status and specified Registers in the
  * status bar of the DissPanel. If selectPC is true the current
  * PC is also shown in the Disassembly.
  */
  public void display(boolean selectPC){
    addrLab.setText( TxtBaseClass.get( Txt.VIEW_PC,Util.wordString(processor.getPC()) ) );
    wLab.setText( TxtBaseClass.get( Txt.VIEW_W, Util.byteString(processor.getW())) );
    statusLab.setText( TxtBaseClass.get( Txt.VIEW_STATUS, processor.regString(Regs.Status) ) );    
    
    if (selectPC)
      selectAddress(processor.getPC());
      
    // "???" marks a register number that failed to parse. Reading stops until the user replaces
    // it.
    if (!flagTF.getText().equals("") && 
        !flagTF.getText().equals("???")){
      try{
        int r = Integer.parseInt(flagTF.getText().trim(),16);
        flagValueTF.setText(Util.byteString(processor.getReg(r)));
      }catch (NumberFormatException e){
        flagTF.setText("???");
      }
    }              
    breakpointManager.updateButtons();
  }
  
  /**
  * Finds the Disassembly line which corresponds to
  * the Program Counter address given and chooses to show that
  * line in the Disassembly panel.
  *
  * @see #lineForAddress(int)
  */
  public void selectAddress(int addr){
    dissPanel.gotoLine( lineForAddress(addr), true );
  }
  
  
  /**
  * Returns the Program Counter address which corresponds
  * to the current selected Line in the Disassembly. If the
  * Disassembly does not have any line selected, the address
  * given by the parameter is returned.
  *
  * @see AssemblyParser#parse(Token)
  */
  public int getSelectedAddress(int addr){
    // A negative line means nothing is selected. A selected line with no address in lineHash also
    // falls back to addr.
    if (dissPanel.getSelectedLine()>=0){
      Integer lineNo= new Integer(dissPanel.getSelectedLine());
      if( lineHash.containsKey(lineNo))
        return ((Integer)lineHash.get(lineNo)).intValue();
    }
    return addr;
  }

  private int lineForAddress(int addr){
    Integer addrInt = null;
    // find corresponding line for the given address
    while (addr>=0 && !(addressHash.containsKey(addrInt=new Integer(addr)))) addr--;
    if(addr<0) return 0;
    return ((Integer)addressHash.get(addrInt)).intValue();
  }
  
  /**
  * Places a break point in Disassembly tree for both
  * true values and removes breakpoint for false.
  */
  public void setBreakpoint(int addr, boolean set){
    int line = lineForAddress(addr);
    ((AsmLine)dissFile.getLine(line)).setBreakpoint(set);
    dissPanel.refresh();
  }
  

  /** Sets the value of the specified register in the NorviLor Processor
    * according to the value entered in the register value TextField
    */
  public void setReg(){
    int r,v;
    
    try{
      r = Integer.parseInt(flagTF.getText(),16);
    }catch (NumberFormatException e){
      // Both fields must parse as hex before anything is written. On failure the register is left
      // unchanged.
      logging.announce("Can't read Register Number!");
      return;
    }
    try{
      v = Integer.parseInt(flagValueTF.getText(),16);
    }catch (NumberFormatException e){
      logging.announce("Can't read Register Value!");
      return;
    }
  
    processor.setReg(r, v);
    btnSet.setEnabled(false);        
  }
  

  /**
  * Displays the given TextFile in the Disassembly panel.
  * If noAddressMap is true, then the PC address and 
  * Disassembly line are NOT synchronized.
  */
  public void loadListing(TextFile listFile, boolean noAddressMap){
    // New tables for each listing. If several lines share an address, the last one wins in
    // addressHash.
    addressHash = new Hashtable();
    lineHash = new Hashtable();
    dissFile.removeAllLines(); 
    dissFile.setFilename(listFile.getFilename());
    dissFile.setParser(listFile.getParser());
    for (int i=0;i<listFile.lines();i++){
      AsmLine lt = (AsmLine)listFile.getLine(i);
      Integer adr = new Integer(lt.getAddress());      
      Integer line = new Integer(i);
      dissFile.addLine(i, lt);
      if (!noAddressMap){
        addressHash.put(adr, line);
        lineHash.put(line, adr);        
      }
    }
    // Runs after all lines are added. display(true) then moves to the PC using the new address
    // map.
    breakpointManager.showBreakpoints();
    display(true);
  }
  
  /**
  * Displays a disassembly of the current processor's 
  * program memory in the Disassembly.
  */
  public void disassemble(){
    addressHash = new Hashtable();
    lineHash = new Hashtable();
    dissFile.removeAllLines(); 
    dissFile.setFilename("disasm.lst");
    // Runs through getMemSize inclusive, so line number and address are always equal.
    for (int i=0;i<=processor.getMemSize();i++){
      Instruction inst = processor.readInstruction(i);
      Token t = new Token(processor.addressName(i,12,true)+inst.toString(), prefs);
      Vector tokens = dissFile.getParser().parse(t);
      // Prefixes the address and opcode columns: address 0x10 with opcode 0x3FFF gives "0010
      // 3FFF  ".
      tokens.insertElementAt(new TokenListing(Util.wordString(i)+"   "+Util.wordString(inst.getOpcode())+"  ", prefs),0);
      dissFile.addLine(i, new AsmLine(tokens));
      
      Integer it= new Integer(i);
      addressHash.put(it, it);
      lineHash.put(it, it);
    }
    breakpointManager.showBreakpoints();
    display(true);
  }
  
  
  /**
  * Constructor. Creates and instantiates the DissPanel
  * object.
  */
  public ViewPanel(Processor processor, EditorPrefs prefs,
                   boolean readOnly, LogListener logging, Color backColor) {
    
    //initialize data
    this.processor=processor;
    this.logging = logging;
    this.prefs = prefs;

    addressHash = new Hashtable(); //transfer from program counter address to line of text
    lineHash = new Hashtable();
    // Created before the GUI and shared with it. display and the item listener both call into it.
    breakpointManager = new BreakpointManager(processor, this, logging, backColor);    
    
    // build GUI
    Panel p1 = new Panel();      
    this.setLayout(new BorderLayout());
    
    dissFile = new TextFile("List",readOnly);
    // The parser is set before the TextPanel is built on this file.
    dissFile.setParser(new AssemblyParser(prefs,processor));
    try{
      dissPanel= new TextPanel(dissFile, prefs, logging);
    }catch(java.io.IOException e){}

    dissPanel.selectLine(true);
    dissPanel.setBackground(backColor);
    dissPanel.showErrors(true);
    add("Center", dissPanel);    
    dissPanel.addItemListener(this);
    
    // These initial texts are placeholders. The first display call replaces them.
    p1.add( addrLab = new Label("PC=0000"));
    p1.add( wLab = new Label("W=00"));
    p1.add( statusLab = new Label("Status="+ processor.regString(Regs.Status)));
    p1.add(new Label("Register"));
    p1.add(flagTF= new TextField(3));
    flagTF.addActionListener(this);
    btnGet= GUIUtils.addButtonToPanel(p1,Txt.BTN_GET, this);    
    p1.add(flagValueTF= new TextField(3));
    flagValueTF.addTextListener(this);
    btnSet= GUIUtils.addButtonToPanel(p1,Txt.BTN_SET, this);
    // Stays disabled until textValueChanged sees a value that differs from the register.
    btnSet.setEnabled(false);    
    add("South", p1);    
  }  
  
}
