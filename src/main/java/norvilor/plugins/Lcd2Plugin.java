package norvilor.plugins;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.Port;
import norvilor.PortListener;
import norvilor.PortMapper;
import norvilor.Processor;
import norvilor.ProcessorListener;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;

/**
 * LCD 2x20 module.<br>
 * It receives the instrucions only in 1->0 enable signal transicion.<br>
 */
public class Lcd2Plugin extends Plugin implements PortListener,ProcessorListener {

	int stateA,stateB;

	/**
	 * Graphic engine for show the LCD display
	 */
	LcdCanvas LCD;
	 
	/*control pineout*/
	boolean rs,rw,en;
	boolean olden;
	
	/*caracter fifo memory (256 caracters)*/
	int[] ddram;
	int deslocamento_cursor,deslocamento_msg,liga_display,liga_cursor,cursor_piscante,desloca,direcao;
	int cursor_x,cursor_y,ddram_end,aponta,oldx,oldy;
	Port por, portA, portB;
	boolean mod8bits;
	int valor_porta,nibble1;
	boolean instrucao_recebida,flag;

	/**
	 * Utility class for bit/port/name mapping
	 */
	PortMapper portMapper;
	/*store the configuration data*/
	String config;
	/**
	 * Called after class construction to allow the plugin to initialize itself
	 * (creating GUI components, etc).
	 * <p>
	 * The init() method is called automatically
	 * and should never be called explicitly.
	 * 
	 * @param config Plugin configuration string
	 * @exception NorviLorException if a sever error occurs.
	 */
	public void init(String config) throws NorviLorException {
		// Start with enable low, so the first port event with E high cannot count as a falling
		// edge.
		olden=false;
		en=rw=rs=false;
		ddram=new int[256];
		cursor_x=cursor_y=0;
		// DDRAM is indexed directly by LCD address: row 0 starts at 0x80, row 1 at 0xC0, and the
		// highest address 0xff fits the 256 entries.
		aponta=ddram_end=128;

		// Set background
		setBackground(SystemColor.control);
			
		/*creat the LCD module on the GUI*/
		LCD=new LcdCanvas(this);

		LCD.setSize(400,100);
		LCD.setBackground(Color.green.darker());
		add(LCD);


		// Every cell starts with the same fill value that limpa_lcd and the canvas use for empty
		// cells.
		for(int i=0;i<256;i++)
			ddram[i]=160;		

		stateB=stateA=0;
		rw=rs=false;
		mod8bits=false;
		// true means the next 4-bit transfer is taken as the high nibble.
		flag=true;
		
		String error = readConfig(config);
		if (error != null)
			throw new NorviLorException(Txt.EX_CONFIG_ERROR, error);

		// Setup window listener
		addWindowListener(new LcdHider(this));
		pack();
	}

	/**
	 * Hides the LCD window when it is closed
	 */
	static class LcdHider extends WindowAdapter {
		private final Lcd2Plugin plugin;

		  public void windowClosing(WindowEvent e) {
			plugin.setVisible(false);
			// The event source is this plugin window, which is itself the registered PortListener.
			plugin.machineState.removePortListener((PortListener) e.getSource());
		  }

		LcdHider(Lcd2Plugin p) {
			plugin = p;
		}
	}
	
	public void removePortListener()
	{
		machineState.removePortListener(this);
	}
	
	public void addPortListener()
	{
		// Needs a successful readConfig first, since the names come from portMapper.
		machineState.addPortListener(this, portMapper.getPortNames());
	}
	
	/**
	 * Displays the Plugin when a show result is posted by the plugin manager
	 * 
	 * @param show If true then display the plugin, else hide it
	 */
	public void showPlugin(boolean show) {
		setVisible(show);
		if (show) {
			machineState.addPortListener(this, portMapper.getPortNames());
			((Processor)machineState).addProcessorListener(this);
		}
		else {
			machineState.removePortListener(this);
			((Processor)machineState).removeProcessorListener(this);
		}
	}
	
	/**
	 * Setup the plugin window title line with pin configuration
	 */
	public void setPluginTitle(String title)
	{
		setTitle(title);
	}
	
	/**
	 * Returns the current configuration string.
	 * 
	 * @return Configuration string or null if non avaliable
	 */
	public String getConfig() {
		return config;
	}
	
	/**
	 * Gets the type of configuration required for the plugin
	 * 
	 * @return PLUGIN_NONE, PLUGIN_GUI or PLUGIN_SELF
	 */
	public int configType() {
		return PLUGIN_GUI;
	}
	
	/**
	 * Passes a configuration string to the plugin for editing by the user
	 * 
	 * @param config The configuration string that the user wants edited
	 * 
	 * @return Changed configuration string. Must be of same type as 
	 * the one passed to the method.
	 */
	public String editConfig(String config){
		return config;
	}	
	
	public String checkConfig(String config){ return(null); }
	
	/**
	 * Processor state listener
	 */
	public void processorStateChange(int state, String string) {
		// A cleared or halted processor returns the module to 4-bit mode, the same state init sets.
		switch(state) {
		case Processor.STATE_CLEAR:
		case Processor.STATE_HALTED:
			mod8bits = false;
			break;
		}
	}	
	
	public void updateConfig(String c){}
	
	/**
	 * Returns a help text that describes the user how to use the plugin.
	 * 
	 * @return The help text as a <code>String</code>
	 */
	public String getHelp() {
		return (new StringBuffer("LCD 2x20 module.")
				.append("It receives the instrucions only in\n")
				.append(" 1->0 enable signal transicion")
				.toString());
		
	}

	/**
	 * Read config string
	 * 
	 * @return error text if error. null if no errors 
	 */
	public String readConfig(String _config) {	
	
		// Return errors to list in config dialog
		try 
		{
			// The config must map these pin names: R, S and E for control, and 7-4 for data.
			portMapper = new PortMapper(machineState, _config,"RSE7654");			
			config=_config;
			// Listens on the new ports at once when the window is shown.
			if (isVisible())
				addPortListener();
			return(null);
		} 
		catch (NorviLorException mee) 
		{
			return(mee.toString());
		}
	}

	/**
	 * Returns a string describing the plugin including it's purpose.
	 * 
	 * @return Description of the plugin, never null.
	 */
	public String getAbout() {
		return(new StringBuffer("Emulate a 2x20 display LCD\n")
				.append("Deleloped by Ana Pereira")				
				.toString());
	}

	/**
	 * Callback method for port events
	 * 
	 * @param state Port state 
	 * @param cycles Cycle count
	 * @param port Port number
	 */
	public void portEvent(int state, long cycles, int port) {
				
		portMapper.prepare(port,state);
		en=portMapper.readBit('E');
		rw=portMapper.readBit('R');
		rs=portMapper.readBit('S');
	
		stateB=portMapper.read("76543210");

		updateLcd(stateB);
	}
	
	
	/*this is the main function of the LCD module*/
	public void updateLcd(int valor_porta)
	{
		// Commands are taken only on a falling edge of E: E low now, high on the previous event.
		if((!en)&&(olden)){
			// A command 0x30-0x3f is taken as one whole byte even in 4-bit mode, and it resets flag
			// so the next nibble is read as high. Data nibbles always pair up.
			if((!rs)&&(valor_porta>=0x20)&&(valor_porta<=0x3f)&&
			  ((valor_porta&0x10)==0x10)){
				instrucao_recebida=true;
				flag=true;
				this.valor_porta=valor_porta;
			}else{
				if(mod8bits){
					this.valor_porta=valor_porta;
					instrucao_recebida=true;
				}else{//here is the 4 bits data
					if(flag){
						// The first nibble lands in bits 7-4 and the second is ORed into bits 3-0.
						// For example, 0x4 then 0x1 gives 0x41.
						this.valor_porta=(portMapper.read("7654xxxx"));
						instrucao_recebida=false;				
					}else{
						this.valor_porta|=(portMapper.read("7654"));
						instrucao_recebida=true;	
					}
					flag=(!flag);
				}
			}
			if(instrucao_recebida)
			{
				if((!rs)&&(!rw)){
					if(this.valor_porta==0x01){	
						limpa_lcd();
					}else if ((this.valor_porta==0x02)||(this.valor_porta==0x03)){
						cursor_home();
					}else if((this.valor_porta>=0x04)&&(this.valor_porta<=0x07))
						func_mod(this.valor_porta);
					else if((this.valor_porta>=0x08)&&(this.valor_porta<=0x0f))
						controle_lcd(this.valor_porta);
					else if((this.valor_porta>=0x10)&&(this.valor_porta<=0x1f))
						desloca(this.valor_porta);
					else if((this.valor_porta>=0x20)&&(this.valor_porta<=0x3f))
						mod_lcd(this.valor_porta);
					else if((this.valor_porta>=0x80)&&(this.valor_porta<=0xff))
						end_ddram(this.valor_porta);				

				}else if((rs)&&(!rw))//write a caracter on DDRAM
					escreve_ddram(this.valor_porta);					
				else if((!rs)&&rw){//return the address on bits 6-0 and clear the busy flag on bit 7
					// A read puts the current address on the data pins, then clears bit 7 so the
					// program sees the module as not busy.
					Vector list = portMapper.getPortsFor("6543210");
					for(int index=0;index<list.size();index++){
						Port port = (Port)list.elementAt(index);						
						portMapper.writeToPort(port, 
											   "6543210", 
											   ddram_end);
					}
					portMapper.getPortFor('7').clearPortBits(
										  portMapper.getPortBits('7'));					
				}
			}
		}
		// This must run on every event, or the edge test above would fire again.
		olden=en;
		
	}

	public void limpa_lcd()
	{
		for(int y=0;y<2;y++)
			for(int x=0;x<20;x++){
				ddram[0x80+(0x40)*y+x]=160;
			}
		cursor_home();
			
	}

	//return cursor and display on the start position
	public void cursor_home(){
		ddram_end=0x80;
		aponta=0x80;
		map_ddram_lcd();
		cursor_x=0;
		cursor_y=0;
		// Both coordinates are zero here.
		LCD.show_cursor(LCD.getGraphics(),cursor_x,cursor_y);
	}
	
	public void func_mod(int valor)
	{
		// Bit 1 chooses whether writes move the cursor forward or back; bit 0 chooses whether
		// writes shift the display.
		deslocamento_cursor=((valor&0x02)==0x02)?1:0;
		deslocamento_msg=((valor&0x01)==0x01)?1:0;
	}
	

	public void controle_lcd(int valor)
	{
		liga_display=((valor&0x04)==0x04)?1:0;
		liga_cursor=((valor&0x02)==0x02)?1:0;
		cursor_piscante=((valor&0x01)==0x01)?1:0;
	}


	public void desloca(int valor)
	{
		// Bit 3 chooses a display shift over a cursor move; bit 2 gives the direction.
		desloca=((valor&0x08)==0x08)?1:0;
		direcao=((valor&0x04)==0x04)?1:0;
		if(desloca!=0){
			if(direcao==1){
				ddram_end--;

				// Each row moves one column right, and column 0 is refilled from ddram[aponta-1],
				// the address before the window, on that row (row 1 is 0x40 further on).
				for(int linha=1;linha>=0;linha--)
					for(int coluna=19;coluna>=0;coluna--)
						if((coluna-1)<0)
							LCD.lcd[linha][coluna]=ddram[(aponta-1)+linha*(0x40)];
						else
							LCD.lcd[linha][coluna]=LCD.lcd[linha][coluna-1];
				
				LCD.show_lcd(LCD.getGraphics());
				aponta--;

			}else{
				ddram_end++;
				for(int linha=0;linha<2;linha++)
					for(int coluna=0;coluna<20;coluna++)
						if((coluna+1)>19)
							LCD.lcd[linha][coluna]=ddram[(aponta+20)+linha*(0x40)];
						else
							LCD.lcd[linha][coluna]=LCD.lcd[linha][coluna+1];
				
				LCD.show_lcd(LCD.getGraphics());
				aponta++;
			}
		}else{
			if(direcao==1){
				ddram_end++;
				cursor_x++;
				LCD.show_cursor(LCD.getGraphics(),cursor_y,cursor_x);
			}
			else{
				ddram_end--;
				cursor_x--;
				LCD.show_cursor(LCD.getGraphics(),cursor_y,cursor_x);
			}
		}
	}

	public void mod_lcd(int valor)
	{
		if((valor&0x10)==0x10)
			mod8bits=true;
		else{
			mod8bits=false;
		}
	}
	
	
	/*set the RAM position*/
	public void end_ddram(int valor)
	{
		ddram_end=valor;

		// Only visible addresses move the cursor: 0x80-0x93 is row 0 and 0xC0-0xD3 is row 1. For
		// example, 0xC5 gives row 1, column 5. Other addresses change only ddram_end.
		if((ddram_end>=0x80)&&(ddram_end<=0x93)){
			cursor_x=ddram_end-0x80;
			cursor_y=0;
		}
		else if((ddram_end>=0xC0)&&(ddram_end<=0xD3)){
			cursor_x=ddram_end-0xC0;
			cursor_y=1;
		}

		LCD.show_cursor(LCD.getGraphics(),cursor_y,cursor_x);
	}
	


	//must be error trap here
	public void escreve_ddram(int v)
	{
		// Without message shift, the cursor steps by ±1. With it, the cursor stays put and the
		// display shifts instead: 0x18 has the direction bit clear and 0x1c has it set.
		if(deslocamento_msg==0)
		{
			if(deslocamento_cursor==1){
				ddram[ddram_end]=v;
				ddram_end++;
				LCD.draw_character(LCD.getGraphics(),cursor_y,cursor_x,v);
				cursor_x++;
				LCD.show_cursor(LCD.getGraphics(),cursor_y,cursor_x);
			}else if(deslocamento_cursor==0){
				ddram[ddram_end]=v;
				ddram_end--;
				LCD.draw_character(LCD.getGraphics(),cursor_y,cursor_x,v);
				cursor_x--;
				LCD.show_cursor(LCD.getGraphics(),cursor_y,cursor_x);
			}
		}else if(deslocamento_msg==1){
			if(deslocamento_cursor==1){
				ddram[ddram_end]=v;
				LCD.draw_character(LCD.getGraphics(),cursor_y,cursor_x,v);
				desloca(0x18);
			}else if(deslocamento_cursor==0){
				ddram[ddram_end]=v;
				LCD.draw_character(LCD.getGraphics(),cursor_y,cursor_x,v);
				desloca(0x1c);
			}
		}
	}


	/**
	 * Shows the unshifted view: row 0 from 0x80 and row 1 from 0xC0.
	 */
	public void map_ddram_lcd(){
		//return the message contained at the address pointed
		for(int y=0;y<2;y++)
			for(int x=0;x<20;x++){
				LCD.lcd[y][x]=ddram[0x80+(0x40)*y+x];
			}
				LCD.show_lcd(LCD.getGraphics());	
	}

	public void print_ddram()
	{
		for(int y=0;y<2;y++){
			for(int x=0;x<20;x++){
					System.out.print(
						Integer.toHexString(ddram[0x80+(0x40)*y+x])+'\t');
			}
			System.out.println();
		}
		System.out.println("#####     ddram_end = " +
			Integer.toHexString(ddram_end) + "    #####");
	}



	static class LcdCanvas  extends Canvas {
		/*matrix LCD*/
		int[][] lcd;
		/**
		 * Each glyph is 7 rows of 5 characters. A space is drawn as background, '.' as a dot, and
		 * any other character leaves the pixel unchanged.
		 */
		Lcd2Font fontlcd;
		private final Lcd2Plugin plugin;

		int X;
		/*________________________ draw the maxtrix LCD_____________*/

		public void show_lcd(Graphics g)
		{

			for(int y=0;y<2;y++)
				for(int x=0;x<20;x++)
					draw_character(g,y,x,lcd[y][x]);				
							 
		}
		
		/**
		 * The cursor is five dots under the glyph, 5.6*X px below the row top. The previous cursor
		 * is erased only when the position changed.
		 */
		public void show_cursor(Graphics g,int y,int x)
		{

			g.setColor(Color.black);
			
			for(int cont=0;cont<5;cont++){
				/*cycled the fontes*/

				g.fillRect((int)Math.round(20+(3.7*(X)*(x)+(cont)*(0.65*(X)))),
						   (int)Math.round(20+(7*(X))*(y)+(5.6*(X))),
						   (int)Math.round((0.6*(X))),
						   (int)Math.round((0.65*(X))));
				}
			g.setColor(Color.green.darker());		
			/*erase the trace of the anterior cursor*/		
			if((plugin.oldx!=x)||(plugin.oldy!=y))
				for(int cont=0;cont<5;cont++){
					/*cycled the fontes*/
					
					g.fillRect((int)Math.round(20+(3.7*(X)*(plugin.oldx)+(cont)*(0.65*(X)))),
							(int)Math.round(20+(7*(X))*(plugin.oldy)+(5.6*(X))),
							(int)Math.round((0.6*(X))),
							(int)Math.round((0.65*(X))));
				}
				

			plugin.oldx=x;
			plugin.oldy=y;
		}

		
		/*_______________________ write the char at the LCD_______________*/
		public void draw_character(Graphics g,int y,int x,int v)
		{			
			// A cursor outside the 20 columns writes only to ddram; nothing is drawn.
			if((x<0)||(x>19)) return;
			// The canvas matrix is updated too, so paint() can redraw what was drawn.
			lcd[y][x]=v;
			for(int cont=0;cont<7;cont++){
				/*cycled the fontes*/
				for(int e=0;e<5;e++){
					if(fontlcd.getFont(v,cont).charAt(e)==' '){
						g.setColor(Color.green.darker());
						// Dots are 2.6 px apart across and 2.8 px down. Each dot is round(2.4)=2
						// px wide and round(2.6)=3 px tall.
						g.fillRect((int)Math.round(20+(3.7*(X)*(x)+(e)*(0.65*(X)))),
								   (int)Math.round(20+(7*(X))*(y)+(cont)*(0.7*(X))),
								   (int)Math.round((0.6*(X))),
								   (int)Math.round((0.65*(X))));
					}else if(fontlcd.getFont(v,cont).charAt(e)=='.'){
						g.setColor(Color.black);
						g.fillRect((int)Math.round(20+(3.7*(X)*(x)+(e)*(0.65*(X)))),
								   (int)Math.round(20+(7*(X))*(y)+(cont)*(0.7*(X))),
								   (int)Math.round((0.6*(X))),
								   (int)Math.round((0.65*(X))));
					}
				}
			}
		}

		public void paint(Graphics g) { 
			super.paint(g);
		
			// Repaints come from the canvas matrix, not from ddram.
			show_lcd(g);
		}
		
		LcdCanvas(Lcd2Plugin p) {
			plugin = p;
			lcd=new int[2][20];
			for(int i=0;i<2;i++)
				for(int j=0;j<20;j++)
					lcd[i][j]=160;	
			
			fontlcd=new Lcd2Font();
			// X is the pixel scale for all drawing coordinates.
			X=4;
		}
	}

	public int getBitmask(int port){ 
		// Port A exposes 5 bits (0x1f) and the other ports expose 8.
		return((port==Port.PortAId)?0x1f:0xff);
	}

	/**
	 * Java Plugin System constructor.
	 */
	public Lcd2Plugin(Component parent, MachineState machine, RobustReaderIF reader, String initConfig) throws NorviLorException {
		super(parent, machine, reader, initConfig);
	}
} // Plugin class
