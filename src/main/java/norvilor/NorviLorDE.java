package norvilor;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import norvilor.asm.Assembler;
import norvilor.asm.AssemblyParser;
import norvilor.editor.BasicParser;
import norvilor.editor.EditorPanel;
import norvilor.editor.EditorPrefs;
import norvilor.editor.TextFile;
import norvilor.editor.TextPanel;
import norvilor.util.BrowserControl;
import norvilor.util.FileDetails;
import norvilor.util.GUIUtils;
import norvilor.util.LogListener;
import norvilor.util.RobustReaderIF;
import norvilor.util.SettingsController;
import norvilor.util.SettingsGroup;
import norvilor.util.SimpleDialog;
import norvilor.util.Txt;

/**
 * This is the main program/applet.  It provides the GUI, links together all the
 * components and loads up the settings from the settings file.
 **/

public class NorviLorDE extends Applet
    implements ActionListener, ProcessorListener, LogListener, RobustReaderIF, Runnable {

    /****** UI Elements ******/

    /** Emulation buttons. */
    Button resetBtn, currentBtn, stepBtn, overBtn, runBtn, stopBtn;
    /** Status bar for output of emulation status. */
    Label messageLab;
    /** Waiting text. */
    Label waitLabel;
    /** Card layout used to switch between text panels. */
    CardLayout textCard;
    /** Log area used to display all output. */
    TextPanel logArea;

    // Menu elements

    /** Pop up menu for the file menu. */
    PopupMenu filePopup;
    /** Pop up menu for the edit menu. */
    PopupMenu editPopup;
    /** Pop up menu for the debug menu. */
    PopupMenu debugPopup;

    MenuItem mnuAssemble, mnuSave, mnuSaveAs,
	mnuSaveBin, mnuClose, mnuUndo, mnuRedo,
	mnuCut, mnuCopy, mnuPaste, mnuSearch,
	mnuSearchAgain, mnuGotoLine;

    // The parent Frame that contains the applet

    /** The parent frame which contains this applet/program. */
    Frame owner;

    // Panels

    /** Panels for plugins, the text cards and the card tabs. */
    Panel pluginPanel, textPanel, tabPanel;
    /** This is the fake panel that displays listings and disassembly. */
    ViewPanel viewPanel;

    // Dialog boxes

    /** Dialog box showing the "about" information. */
    About about;
    /** Dialog box showing and setting the preferences/options. */
    OptionsDialog optionsDialog;

    // Colours

    /** Background colour. */
    Color background;

    /**
     * Selects URL or file access and hides the save and quit menu items.
     */
    boolean isApplet = true;

    // Utilities

    Processor processor;
    /** The plugin loader. */
    PluginLoader pluginLoader;
    private int newFileCount;

    /** Hashtable of editor panels, indexed by the card name. */
    private Hashtable editorHash;
    /** Use counts of card names, indexed by the card name. */
    Hashtable cardNamesHash;
    private FileHandler fileHandler;
    private EditorPrefs editorPrefs;
    AssemblyParser asmParser;
    /** Current card that is shown in the text panel area. */
    String currentCard;
    SettingsController settingsController;

    // Settings for the simulation

    int frameHeight = 550, frameWidth = 500;
    String deviceFamily = "norvilor.microchip.PIC16X84", deviceName = "16f84";
    Vector sourceFiles = null, binaryFiles = null;

    // Settings for edit and load/save

    private String settingsFilename = "settings.txt";

    // Constants for the settings
    static final String SETTING_WIDTH = "width";
    static final String SETTING_HEIGHT = "height";
    static final String SETTING_FAMILY = "device_family";
    static final String SETTING_DEVICE = "device_name";
    static final String SETTING_SOURCE = "source";
    static final String SETTING_BINARY = "binary";
    static final String SETTING_INCLUDE = "include";

    static final String SETTINGS_EMULATION = "emulation";
    static final String SETTINGS_EDITOR = "editor";

    /** Language setting. */
    public String language="en";

    /** Special button commands. */
    private static final String CMD_TAB = "===Tab", CMD_MACHINE = "===Mac";

    /** Name of the HTML parameter for the settings file. */
    private static final String SETTINGS_PARAMETER = "settings";

    /** Name of the HTML parameter for the language. */
    private static final String LANGUAGE_PARAMETER = "language";

    /** Filename of the picm logo. */
    private static final String LOGO_FILENAME = "norvilor/misimdelogo.gif";


    /******** Public methods (LogListener) ********/

    /**
     * Appends text to the status bar and to the end of the log window.
     **/
    public void announce(String message){
	// The status bar gets the trimmed text, while the log keeps the message as given plus one
	// newline.
	report(message);
	logArea.append(message);
	logArea.append("\n");
    }


    /**
     * Appends text to the status bar.
     **/
    public void report(String message){
	int len=message.length();
	// Expects at least one character other than a newline. Trailing newlines are trimmed so the
	// one-line label shows only text, e.g. "Saved\n\n" shows as "Saved".
	while (message.charAt(len-1)=='\n')
	    len--;

	messageLab.setText(message.substring(0,len));
    }


    /******** Public methods (ProcessorListener) ********/

    /**
     * This is the main way to change the PIC UI when a processor state changes.
     * Always is called when anything happens to the PIC.
     **/
    public void processorStateChange(int state, String message){
	// A null message means a state change only, and buttons and view are still refreshed.
	if (message != null) announce(message);
	updateButtons();
	viewPanel.display(true);
    }


    /******** Public methods (ActionListener) ********/

    /**
     * Called for button presses and menu selections.
     **/

    public void actionPerformed(ActionEvent e){

	// Machine and tab buttons are told apart by action command. Menu buttons are matched by
	// translated label, so they follow the current language.
	if (e.getSource() instanceof Button){

	    Button button=(Button)e.getSource();
	    String label=button.getLabel();

	    // Machine buttons
	    if (e.getActionCommand().equals(CMD_MACHINE)){

		processMachineCommand(label);

	    // Change text panel tabs.
	    } else if (e.getActionCommand().equals(CMD_TAB)){

		turnToCard(label);

	    }


	    // Menus

	    if (label.equals(Txt.get(Txt.BTN_FILE))){
		// The File menu items are refreshed before the popup is shown.
		updateButtons();
		// The popup opens 5 pixels inside the pressed button's corner, in this applet's
		// coordinates.
		filePopup.show(this,button.getLocation().x+5,button.getLocation().y+5);
	    }

	    if (label.equals(Txt.get(Txt.BTN_EDIT))){
		updateEditbuttons();
		editPopup.show(this,button.getLocation().x+5,button.getLocation().y+5);
	    }

	    if (label.equals(Txt.get(Txt.BTN_DEBUG))){
		debugPopup.show(this,button.getLocation().x+5,button.getLocation().y+5);
	    }

	    if (label.equals(Txt.get(Txt.BTN_ABOUT))){

		about.setVisible(true);

	    }

	} else if (e.getSource() instanceof MenuItem){

	    String arg=((MenuItem)e.getSource()).getLabel();

	    if (arg.equals(Txt.get(Txt.MNU_NEW))){
		newFile();
	    }

	    if (arg.equals(Txt.get(Txt.MNU_OPEN))){
		openFile();
	    }

	    if (arg.equals(Txt.get(Txt.MNU_LOADBIN))){
		loadBinary();
	    }

	    if (arg.equals(Txt.get(Txt.MNU_ASSEMBLE))){
		assemble();
	    }

	    if (arg.equals(Txt.get(Txt.MNU_SAVE))){
		saveFile(false);
	    }

	    if (arg.equals(Txt.get(Txt.MNU_SAVEAS))){
		saveFile(true);
	    }

	    if (arg.equals(Txt.get(Txt.MNU_SAVEBIN))){
		fileHandler.saveBinary(processor);
	    }

	    if (arg.equals(Txt.get(Txt.MNU_CLOSE))){
		closeFile();
	    }

	    if (arg.equals(Txt.get(Txt.MNU_QUIT))){
		doQuit();
	    }

	    if (arg.equals(Txt.get(Txt.MNU_PREF))){
		optionsDialog.show(processor);
	    }

	    // Edit menu
	    if (currentCard!=null &&
		editorHash.containsKey(currentCard)){

		EditorPanel ep=(EditorPanel)editorHash.get(currentCard);

		if (arg.equals(Txt.get(Txt.MNU_UNDO))){
		    ep.doUndo();
		}

		if (arg.equals(Txt.get(Txt.MNU_REDO))){
		    ep.doRedo();
		}

		if (arg.equals(Txt.get(Txt.MNU_CUT))){
		    ep.cutSelection();
		}

		if (arg.equals(Txt.get(Txt.MNU_COPY))){
		    ep.copySelection();
		}

		if (arg.equals(Txt.get(Txt.MNU_PASTE))){
		    ep.pasteClipboard();
		}

		if (arg.equals(Txt.get(Txt.MNU_SEARCH))){
		    ep.promptSearch(false);
		}

		if (arg.equals(Txt.get(Txt.MNU_SEARCH_AGAIN))){
		    ep.promptSearch(true);
		}

		if (arg.equals(Txt.get(Txt.MNU_GOTO_LINE))){
		    ep.promptGotoLine();
		}

	    }

	}

    }


    /**
     * Called when the event was a machine button being pressed.  The command is the text of the pressed button.
     **/
    private void processMachineCommand(String command){
	// Reset, stop and step fall through to the view refresh at the end.
	if (command.equals(Txt.get(Txt.BTN_RESET)))processor.reset(MachineState.RESET_POWER_UP);

	if (command.equals(Txt.get(Txt.BTN_STOP))) processor.stopThread();

	// Run and Over update only the buttons and skip the view refresh below.
	if (command.equals(Txt.get(Txt.BTN_RUN))) {
	    announce(Txt.get(Txt.STATUS_RUNNING));
	    processor.runPic();
	    updateButtons();
	    return;
	}
	if (command.equals(Txt.get(Txt.BTN_OVER)) ) {
	    processor.overPic();
	    updateButtons();
	    return;
	}
	if (command.equals(Txt.get(Txt.BTN_STEP))) processor.stepPic();

	viewPanel.display(true);

    }


    /**
     * Creates a new (unnamed) source code file.  Adds it to a new tab in the tab panel.
     **/
    public void newFile(){

	// Unnamed files are titled "File 1", "File 2" and so on. The counter starts at 1 in init and
	// only grows, so numbers are not reused.
	String filename="File "+newFileCount++;

	try {

	    TextFile newFile=new TextFile(filename,isApplet);

	    createEditorPanel(newFile);

	} catch (java.lang.Exception e){

	    e.printStackTrace();

	    announce("Exception thrown creating panel");

	}

    }


    /**
     * Prompts for a source file and loads it into a new card.
     **/
    public void openFile(){

	TextFile newFile;

	try {

	    newFile=fileHandler.promptToLoad(".asm",
					     Txt.get(Txt.TITLE_LOAD_SRC),
					     sourceFiles,
					     getLocationOnScreen());

	    // A null file leaves the cards unchanged and announces nothing.
	    if (newFile==null) return;

	    // Get a new panel with the file in it

	    createEditorPanel(newFile);

	    announce(Txt.get(Txt.STATUS_LOADED_SRC,newFile.getFilename()));

	} catch (FileNotFoundException e){

	    announce(Txt.get(Txt.ERR_NO_FILE));

	} catch (IOException e){

	    announce(Txt.get(Txt.ERR_FILE_IO));

	} catch (java.lang.Exception e){

	    e.printStackTrace();

	    announce("Exception thrown creating panel");

	}
    }


    /**
     * Creates a new editorPanel with the file being in it.  Adds the panel
     * to the editorHash, textPanel and creates a button for it in the tab panel.
     **/
    private EditorPanel createEditorPanel(TextFile file) throws java.lang.Exception{

	EditorPanel ep;

	// The parser is attached before the panel is built from the file.
	file.setParser(asmParser);

	// Get a new panel with the file in it
	ep=new EditorPanel(file, editorPrefs, this);
	// Error markers stay hidden until an assembly reports errors or warnings.
	ep.showErrors(false);

	// addCard may append " (n)" to a repeated filename, so the returned title, not the filename,
	// is the key in editorHash and the card name.
	String title=addCard(ep,file.getFilename());

	ep.setTitle(title);
	editorHash.put(title,ep);

	turnToCard(title);

	return ep;

    }


    /**
     * This choses the correct file to save to, does the actual saving, and updates
     * all the buttons and menuitems.
     *
     * @param saveAs tells the method to prompt the user for a filename, even if the
     *  file is an old filename.  Otherwise it will save to the original filename.
     *
     **/
    public void saveFile(boolean saveAs){

	TextFile tf=null;
	EditorPanel ep=null;

	String saveTitle=null;

	// Get the file we are saving

	if (currentCard.equals(Txt.get(Txt.CARD_VIEW))){

	    tf=viewPanel.getFile();

	    saveTitle=Txt.get(Txt.TITLE_SAVE_LIST);

	} else if (editorHash.containsKey(currentCard)){

	    ep=(EditorPanel)editorHash.get(currentCard);

	    tf=ep.getFile();

	    saveTitle=Txt.get(Txt.TITLE_SAVE);

	} else return;


	// Save

	try {

	    // New files always prompt for a name, even for a plain Save.
	    if (saveAs || tf.isNewFile()){

		FileDetails fd=fileHandler.promptToSave(tf.getFilename(),
							null,
							saveTitle);


		// Buttons are refreshed before the cancel check, so menu state is current either way.
		updateButtons();

		if (fd==null) return;

		// Changing the filename so change the card name

		if (!tf.getFilename().equals(fd.getFilename())){

		    if (ep!=null){

			editorHash.remove(ep.getTitle());

			String newTitle=moveCard(ep,ep.getPanelName(),ep.getTitle(),fd.getFilename());

			ep.setTitle(newTitle);
			editorHash.put(newTitle,ep);
		    }

		}

		tf.setFilename(fd.getFilename());
		tf.setDirectory(fd.getDirectory());

	    }

	    if (tf==null) return;

	    // Save to the correct place

	    tf.saveFile();

	    // The changed flag is cleared only after the write returned. An IOException leaves it set.
	    if (ep!=null) ep.resetChanged();

	    announce(Txt.get(Txt.STATUS_SAVED,tf.getFilename()));

	} catch (IOException e){
	    announce(Txt.get(Txt.ERR_WRITE_IO,e.toString()));
	}

    }


    /**
     * Closes the current file.  Returns a true value if we should continue with other actions
     * (such as quitting the program) and false if we must stop (such as in a dialog box or the
     * user doesn't want to quit - ie pressed "Cancel").
     **/
    private boolean closeFile(){

	// Non-editor cards return true so doQuit can go on to the next card.
	if (!editorHash.containsKey(currentCard)){
	    announce("Cannot close this window");
	    return true;
	}

	EditorPanel ep=(EditorPanel)editorHash.get(currentCard);

	// Prompt user if file has changed

	if (ep.hasChanged()){

	    SimpleDialog sd = new SimpleDialog(owner,
					       Txt.get(Txt.PICEM_FILECHANGED),
					       SimpleDialog.USER_THREE);

	    Point pos=getLocationOnScreen();

	    pos.translate(200,100);

	    sd.setLocation(pos);

	    // A false result leaves the file open and returns false, so doQuit stops.
	    if (!sd.showDialog()) return false;

	    // Any answer other than No saves before closing; a file that was not saved stays open.
	    if (!sd.wasNo()){
		saveFile(false);
		if (ep.hasChanged()) return false;
	    }

	}

	// A null title removes the card and its tab and turns to the log card.
	editorHash.remove(currentCard);
	moveCard(ep,ep.getPanelName(),ep.getTitle(),null);

	return true;

    }


    /**
     * Quit the program.  Prompts the user to save any modified files.
     **/
    public void doQuit(){

	// editorHash is null when startup failed, and quitting then exits directly.
	if (editorHash!=null){

	    // Loop through all other cards, to turn to and try to close

	    Enumeration en=editorHash.keys();

	    String nextCard;
	    while (en.hasMoreElements()){

		nextCard=(String)en.nextElement();

		// closeFile works on currentCard, so each card is shown before it is closed.
		turnToCard(nextCard);

		// Close it

		if (!closeFile()) return;

	    }

	}

	// Exit

	System.exit(0);

    }


    /**
     * Main loop for calling other methods to do the assembly, turn to the
     * right card, and update any buttons that might be affected.
     **/
    public void assemble(){

	// What are we assembling?

	if (currentCard==null ||
	    !(editorHash.containsKey(currentCard))) {

	    announce(Txt.get(Txt.STATUS_ASM_FILE));
	    return;
	}


	// Assembling while the processor runs first asks to stop it.
	if (!checkRunning()) return;

	// Set up

	announce(Txt.get(Txt.STATUS_ASSEMBLING));

	EditorPanel ep=(EditorPanel)editorHash.get(currentCard);

	TextFile lst=null;

	Assembler assem=new Assembler(processor,
				      asmParser,
				      editorPrefs,
				      fileHandler);

	int  errors = assem.assemble(ep.getFile(), isApplet, this);

	lst=assem.getListFile();


	if (errors==0){

	    // Warnings without errors still mark the source, but the view card is shown.
	    if (assem.getWarnings()>0){
		ep.showErrors(true);
		ep.gotoFirstError(false);
	    }

	    // Assembly success!

	    turnToCard(Txt.get(Txt.CARD_VIEW));

	    viewPanel.loadListing(lst,false);

	    announce(Txt.get(Txt.STATUS_ASSEMBLED,assem.getWarnings()));

	}  else {

	    // With errors the editor card stays visible and moves to the first error.
	    viewPanel.loadListing(lst,true);
	    ep.showErrors(true);
	    ep.gotoFirstError(true);

	    announce(Txt.get(Txt.ASM_WITH_ERRORS,
			     new String[]{Integer.toString(errors),
					  Integer.toString(assem.getWarnings())}));

	}

	// Update

	updateButtons();

    }


    /**
     * Loads a binary file, using a file dialog.  Updates the text panel area
     * and the announce area of the screen.
     **/
    public void loadBinary(){

	if (!checkRunning()) return;

	// The log card is shown while loading, and the view card only on success.
	turnToCard(Txt.get(Txt.CARD_LOG));

	int l=fileHandler.loadBinary(processor,binaryFiles,getLocationOnScreen());

	// Loaded it ok
	if (l>=0){
	    viewPanel.disassemble();
	    turnToCard(Txt.get(Txt.CARD_VIEW));

	    announce(Txt.get(Txt.STATUS_LOADED_BIN,l));
	}

	updateButtons();

    }


    /**
     * This checks if the process is running, and is used for actions that would be prevented by
     * the process running, such as loading a binary file into the memory.  If it is running,
     * a dialog box appears asking the user's permission to stop it.
     * @return true if the program can load, or false if not.
     **/
    private boolean checkRunning(){

	if (processor.getState()==Processor.STATE_RUNNING){

	    SimpleDialog sd = new SimpleDialog(owner,
					       Txt.get(Txt.PICEM_RUNNING),
					       SimpleDialog.USER_CONFIRM);

	    if (sd.showDialog()){
		processor.stopThread();
		updateButtons();
		return true;
	    } else
		return false;
	    // Not running

	} else return true;

    }


    /**
     * Updates the buttons for the Edit menu
     **/
    private void updateEditbuttons(){

	// Set up

	if (currentCard!=null &&
	    editorHash.containsKey(currentCard)){

	    EditorPanel ep=(EditorPanel)editorHash.get(currentCard);

	    boolean hasSelection=ep.hasSelection();

	    mnuUndo.setEnabled(ep.canUndo());
	    mnuRedo.setEnabled(ep.canRedo());

	    // Cut, copy and paste stay disabled in applet mode whatever the selection.
	    mnuCut.setEnabled(!isApplet && hasSelection);
	    mnuCopy.setEnabled(!isApplet && hasSelection);
	    mnuPaste.setEnabled(!isApplet && ep.canPaste());
	    mnuSearch.setEnabled(true);
	    mnuSearchAgain.setEnabled(ep.canSearchAgain());
	    mnuGotoLine.setEnabled(true);

	    // Turned to a card without an editor

	} else {

	    mnuUndo.setEnabled(false);
	    mnuRedo.setEnabled(false);
	    mnuCut.setEnabled(false);
	    mnuCopy.setEnabled(false);
	    mnuPaste.setEnabled(false);
	    mnuSearch.setEnabled(false);
	    mnuSearchAgain.setEnabled(false);
	    mnuGotoLine.setEnabled(false);

	}


    }


    /**
     * This method updates all the buttons to do with the program.
     **/

    private void updateButtons(){

	// A loaded, stopped or halted processor allows the program buttons
	boolean pic_is_program_mode=
	    processor.getState()==Processor.STATE_LOADED ||
	    processor.getState()==Processor.STATE_STOPPED ||
	    processor.getState()==Processor.STATE_HALTED;

	// Main buttons

	resetBtn.setEnabled(pic_is_program_mode);
	currentBtn.setEnabled(pic_is_program_mode);
	stepBtn.setEnabled(pic_is_program_mode);
	overBtn.setEnabled(pic_is_program_mode);
	runBtn.setEnabled(pic_is_program_mode);
	stopBtn.setEnabled(processor.getState()==Processor.STATE_RUNNING);

	// File menus

	mnuClose.setEnabled(currentCard!=null &&
			    editorHash.containsKey(currentCard));
	mnuAssemble.setEnabled(currentCard!=null &&
			       editorHash.containsKey(currentCard));

	// mnuSave, mnuSaveAs and mnuSaveBin exist only outside applet mode, because addFileMenu
	// creates them only then.
	if (!isApplet){

	    mnuSave.setEnabled(currentCard!=null && editorHash.containsKey(currentCard) &&
			       ((EditorPanel)editorHash.get(currentCard)).hasChanged());

	    mnuSaveAs.setEnabled(currentCard!=null &&
				 (currentCard.equals(Txt.get(Txt.CARD_VIEW)) || editorHash.containsKey(currentCard)));

	    mnuSaveBin.setEnabled(pic_is_program_mode);

	}

	// Update the view panel

	viewPanel.updateButtons();

    }


    /**
     * Adds a new card and button to the text panel and button area.
     **/
    private String addCard(Panel newPanel,String name){

	// Counts are kept per base name. Opening "a.asm" three times gives "a.asm", "a.asm (2)" and
	// "a.asm (3)".
	int count=1;

	if (cardNamesHash.containsKey(name)){
	    count=((Integer)cardNamesHash.get(name)).intValue()+1;
	}

	cardNamesHash.put(name,new Integer(count));

	String title=name;

	if (count>1) title+=" ("+count+")";

	textPanel.add(newPanel,title);

	// The tab button's label is the title and its command is CMD_TAB, so clicking it reaches
	// turnToCard with this title.
	GUIUtils.addButtonToPanel(tabPanel,title,CMD_TAB,this);

	tabPanel.validate();

	return title;

    }


    /**
     * This method changes the name of a card in the textCard layout,
     * so that the card is refereced with a new name, and the proper button
     * is changed in the button panel.
     *
     * If the newName value is null, the panel referenced by "card" is
     * removed from the panel.
     *
     * @param card Reference to the panel
     * @param oldName The very first name of the card (the name without the "(1)" concatanated)
     * @param currentTitle The current name of the card and button (the name with the "(1)" concatanated)
     * @param newTitle The new current name of the card and button (the name with the "(1)" concatanated)
     *
     * @return The new name of the card, possibly with the "(1)" concatanated onto  it.
     **/
    private String moveCard(Container card, String oldName, String currentTitle, String newTitle){

	int i,count;
	Component[] comps;
	Button b;

	// Fix up the cardNamesHash

	if (cardNamesHash.containsKey(oldName)){

	    // Drops one use of the base name and removes it at zero, so the next card with that name
	    // gets no number.
	    count = ((Integer)cardNamesHash.get(oldName)).intValue()-1;

	    if(count>=1)
		cardNamesHash.put(oldName,new Integer(count));
	    else
		cardNamesHash.remove(oldName);
	}

	// The new title is numbered the same way addCard does it.
	if (newTitle!=null){

	    count=1;

	    if (cardNamesHash.containsKey(newTitle))
		count=((Integer)cardNamesHash.get(newTitle)).intValue()+1;

	    cardNamesHash.put(newTitle,new Integer(count));

	    if (count>1) newTitle += " ("+count+")";

	}

	// Fix the cards

	if (newTitle!=null){

	    // On a rename the panel stays in textPanel and only its CardLayout name changes.
	    textCard.removeLayoutComponent(card);
	    textCard.addLayoutComponent(card,newTitle);

	} else {

	    // On a close the panel is removed from the container as well as the layout.
	    textPanel.remove(card);
	    textCard.removeLayoutComponent(card);

	    // Turn to log window

	    turnToCard(Txt.get(Txt.CARD_LOG));

	}

	// Fix the button panel

	comps = tabPanel.getComponents();

	for(i=0;i<comps.length;i++){

	    if (!(comps[i] instanceof Button)) continue;

	    b = (Button)comps[i];

	    // Only the first tab button labelled currentTitle is changed.
	    if (b.getActionCommand().equals(CMD_TAB) &&
		b.getLabel().equals(currentTitle)){

		if (newTitle!=null){
		    b.setLabel(newTitle);
		    b.invalidate();


		    // Refresh if this was the displayed one

		    if (currentTitle.equals(currentCard)){
			turnToCard(newTitle);
		    }

		} else {
		    tabPanel.remove(b);
		}

		break;
	    }

	}

	tabPanel.doLayout();

	return newTitle;

    }


    /**
     * Flips between cards on the text panel.
     **/
    public void turnToCard(String cardName){

	// CardLayout.show does nothing for an unknown name, but currentCard is still set to it.
	textCard.show(textPanel,cardName);

	// Set the current visible card, and request input

	currentCard=cardName;

	if (editorHash.containsKey(currentCard)){

	    ((EditorPanel)editorHash.get(currentCard)).requestFocus();

	}

	// Paint the correct button

	Component[] comps=tabPanel.getComponents();

	int i;

	for(i=0;i<comps.length;i++){

	    // Not a button, loop

	    if (!(comps[i] instanceof Button)) continue;

	    Button b=(Button)comps[i];

	    // Correct button - make it a special colour
	    // Other buttons - make them the normal colour

	    if (b.getActionCommand().equals(CMD_TAB) && b.getLabel().equals(cardName))
		b.setBackground(background);
	    else
		b.setBackground(SystemColor.control);

	}

	updateButtons();

    }


    /**
     * Simple bit to get the GUI set up.  Returns the main panel
     * for inclusion in the whole program.
     **/
    public Panel initUI(Vector preMessages){

	// Panels

	Panel northPanel, mainPanel, southPanel, tmpPanel;

	// Elements...

	northPanel = new Panel();
	southPanel = new Panel();
	mainPanel = new Panel();

	tabPanel = new Panel();
	tabPanel.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));

	textPanel = new Panel();

	// This colour is shared by the text panel, log, view panel and the selected tab.
	background = new Color(230,224,208);

	add("North",northPanel);
	add("South",southPanel);

	mainPanel.setLayout(new BorderLayout());
	mainPanel.add("North",tabPanel);
	mainPanel.add("Center",textPanel);

	// North panel

	northPanel.setLayout(new BorderLayout());

	tmpPanel = new Panel();

	GUIUtils.addButtonToPanel(tmpPanel,Txt.BTN_FILE,this);
	GUIUtils.addButtonToPanel(tmpPanel,Txt.BTN_EDIT,this);
	GUIUtils.addButtonToPanel(tmpPanel,Txt.BTN_DEBUG,this);

	northPanel.add("West",tmpPanel);

	tmpPanel = new Panel();

	GUIUtils.addButtonToPanel(tmpPanel,Txt.BTN_ABOUT,this);

	northPanel.add("East",tmpPanel);

	tmpPanel = new Panel();

	northPanel.add("Center",tmpPanel);

	// Program buttons
	resetBtn  =GUIUtils.addButtonToPanel(tmpPanel,Txt.BTN_RESET,CMD_MACHINE,this);
	currentBtn=GUIUtils.addButtonToPanel(tmpPanel,Txt.BTN_CURRENT,CMD_MACHINE,this);
	stepBtn   =GUIUtils.addButtonToPanel(tmpPanel,Txt.BTN_STEP,CMD_MACHINE,this);
	overBtn   =GUIUtils.addButtonToPanel(tmpPanel,Txt.BTN_OVER,CMD_MACHINE,this);
	runBtn    =GUIUtils.addButtonToPanel(tmpPanel,Txt.BTN_RUN,CMD_MACHINE,this);
	stopBtn   =GUIUtils.addButtonToPanel(tmpPanel,Txt.BTN_STOP,CMD_MACHINE,this);

	// Text card panel

	textPanel.setLayout(textCard = new CardLayout(4,4));
	textPanel.setBackground(background);

	try {

	    TextFile logFile=new TextFile(Txt.get(Txt.CARD_LOG),isApplet);

	    logFile.setParser(new BasicParser(editorPrefs));

	    logArea = new TextPanel(logFile, editorPrefs, this);
	} catch (IOException e) { }


	logArea.setBackground(background);

	// Info

	logArea.append(Txt.get(Txt.INFO_PICEM,Version.getVersion())+"\n");
	logArea.append(Txt.get(Txt.INFO_BUILT,Version.getBuildDate())+"\n");
	logArea.append("---\n");
	logArea.append(Txt.get(Txt.INFO_HOME) + "\n\n");
	logArea.append(Txt.get(Txt.INFO_REG1)+"\n");
	logArea.append(Txt.get(Txt.INFO_REG2)+"\n");
	logArea.append(Txt.get(Txt.INFO_REG3)+"\n\n");

	// Pre messages

	int i=0;

	for(i=0;i<preMessages.size();i++){
	    String s=(String)preMessages.elementAt(i);
	    logArea.append(s);
	    logArea.append("\n");
	}

	tmpPanel=new Panel();

	tmpPanel.setLayout(new GridLayout(1,1));
	tmpPanel.add(logArea);

	// The log card is added first, and CardLayout shows the first card added. Card order also sets
	// the tab order.
	addCard(tmpPanel,Txt.get(Txt.CARD_LOG));

	// The view panel

	viewPanel=new ViewPanel(processor, editorPrefs, isApplet, this, background);

	addCard(viewPanel,Txt.get(Txt.CARD_VIEW));

	// The plugin panel

	pluginPanel=new Panel();

	// South panel

	southPanel.setLayout(new GridLayout(1,1));

	messageLab=new Label(Txt.get(Txt.STATUS_READY));

	southPanel.add(messageLab);

	// Menus

	addFileMenu();
	addEditMenu();

	debugPopup=viewPanel.createDebugMenu();
	// A PopupMenu must be added to a component before show(). The file and edit popups are added
	// the same way.
	add(debugPopup);

	// Options

	optionsDialog=new OptionsDialog(owner,this);

	return mainPanel;
    }


    private void addEditMenu(){

	// Edit menu

	editPopup=new PopupMenu(Txt.get(Txt.BTN_EDIT));


	mnuUndo=GUIUtils.addMenuItem(editPopup,Txt.MNU_UNDO,this);
	mnuRedo=GUIUtils.addMenuItem(editPopup,Txt.MNU_REDO,this);


	editPopup.add(new MenuItem("-"));


	mnuCut=GUIUtils.addMenuItem(editPopup,Txt.MNU_CUT,this);
	mnuCopy=GUIUtils.addMenuItem(editPopup,Txt.MNU_COPY,this);
	mnuPaste=GUIUtils.addMenuItem(editPopup,Txt.MNU_PASTE,this);


	editPopup.add(new MenuItem("-"));


	mnuSearch=GUIUtils.addMenuItem(editPopup,Txt.MNU_SEARCH,this);
	mnuSearchAgain=GUIUtils.addMenuItem(editPopup,Txt.MNU_SEARCH_AGAIN,this);
	mnuGotoLine=GUIUtils.addMenuItem(editPopup,Txt.MNU_GOTO_LINE,this);

	editPopup.add(new MenuItem("-"));

	GUIUtils.addMenuItem(editPopup,Txt.MNU_PREF,this);

	add(editPopup);

    }


    private void addFileMenu(){

	// File menu

	filePopup=new PopupMenu(Txt.get(Txt.BTN_FILE));

	GUIUtils.addMenuItem(filePopup,Txt.MNU_NEW,this);

	GUIUtils.addMenuItem(filePopup,Txt.MNU_OPEN,this);

	if (!isApplet){
	    mnuSave=GUIUtils.addMenuItem(filePopup,Txt.MNU_SAVE,this);
	    mnuSaveAs=GUIUtils.addMenuItem(filePopup,Txt.MNU_SAVEAS,this);
	}

	mnuClose=GUIUtils.addMenuItem(filePopup,Txt.MNU_CLOSE,this);

	filePopup.add(new MenuItem("-"));


	mnuAssemble=GUIUtils.addMenuItem(filePopup,Txt.MNU_ASSEMBLE,this);


	GUIUtils.addMenuItem(filePopup,Txt.MNU_LOADBIN,this);


	if (!isApplet){

	    mnuSaveBin=GUIUtils.addMenuItem(filePopup,Txt.MNU_SAVEBIN,this);

	    filePopup.add(new MenuItem("-"));

	    GUIUtils.addMenuItem(filePopup,Txt.MNU_QUIT,this);


	}

	add(filePopup);


    }


    /**
     * Initialises the applet.
     **/
    public void init(){

	setBackground(SystemColor.control);

	setLayout(new BorderLayout());

	String temp;

	// Settings

	try {
	    // The standalone program has no applet stub, so getParameter throws NullPointerException
	    // there. The defaults then stay.
	    if ((temp=this.getParameter(SETTINGS_PARAMETER))!=null){
		settingsFilename=temp;
	    }
	} catch (NullPointerException e) { }

	// Language

	try {
	    if ((temp=this.getParameter(LANGUAGE_PARAMETER))!=null){
		language=temp;
	    }
	} catch (NullPointerException e) { }

	// The language is set before any Txt.get, so the loading label is already translated.
	new Txt().setLanguage(language,this);

	// Add a label

	add("Center",waitLabel=new Label(Txt.get(Txt.INFO_LOADING),Label.CENTER));

	newFileCount=1;

	// Settings and processor loading run on this thread, so init returns while the loading label
	// is shown.
	Thread t=new Thread(this);
	t.start();

    }


    /**
     * Returns a Reader on a file.
     **/
    public InputStreamReader getStreamReader(String filename)
	throws FileNotFoundException, IOException {

	InputStreamReader isp;

	// Applet mode reads a URL relative to the code base. Otherwise it opens a filesystem path,
	// with relative paths resolved against the working directory.
	if (isApplet){

	    URL url;
	    URLConnection conn;

	    url=new URL(getCodeBase(),filename);

	    conn=url.openConnection();

	    isp=new InputStreamReader(conn.getInputStream());

	} else {

	    isp=new InputStreamReader(new FileInputStream(filename));

	}

	return isp;

    }


    /**
     * Retrieve an Image given a filename or URL.
     **/
    public Image getImage(String name){

	// A class-path resource, such as one in the jar, is tried first. Only then does it fall back
	// to the code base or a plain path.
	if (getClass().getClassLoader() != null) {
	    URL url= getClass().getClassLoader().getResource( name );
	    if (url != null) {
		if (isApplet)
		    return getImage(url);
		else
		    return owner.getToolkit().getImage(url);
	    }
	}

	if ( isApplet)
	    return getImage(getCodeBase(),name);
	else
	    return owner.getToolkit().getImage(name);

    }


    /**
     * Loads in the settings and sets up the processor.
     **/
    public void run(){

	Vector initMessages=new Vector();

	// Read in the settings

	String error=null;


	String codeBase;
	if (isApplet){
	    codeBase = this.getCodeBase().toString();
	} else{
	    codeBase = System.getProperty("user.dir");
	}

	// Save the base references for loading/saving

	fileHandler = new FileHandler(isApplet,codeBase,owner,this);

	try {

	    BufferedReader br=new BufferedReader(this.getStreamReader(settingsFilename));

	    // Main settings

	    readSettings(br,initMessages);

	    br.close();


	    // Processor

	    Class     proClass   =   Class.forName(deviceFamily);

	    Class[]   proArgCls  =   {SettingsGroup.class, String.class};

	    Object[]  proArgs    =   {settingsController.getSettingsGroup(SETTINGS_EMULATION),
				      deviceName};

	    Constructor proConst =   proClass.getConstructor(proArgCls);

	    processor=(Processor)proConst.newInstance(proArgs);

	    // Editor etc

	    editorPrefs=new EditorPrefs(waitLabel,settingsController.getSettingsGroup(SETTINGS_EDITOR),initMessages);

	} catch (NoSuchMethodException nsme){
	    error=Txt.get(Txt.ERR_NO_PRO_METHOD,deviceFamily);
	} catch (ClassNotFoundException cnfe){
	    error=Txt.get(Txt.ERR_NO_PRO_CLASS,deviceFamily);
	} catch (InvocationTargetException ite){
	    error=Txt.get(Txt.ERR_PRO_INVOCATION,deviceFamily);
	} catch (InstantiationException ie){
	    error=Txt.get(Txt.ERR_CREATE_PRO);
	} catch (IllegalAccessException iae){
	    error=Txt.get(Txt.ERR_PRO_ACCESS,deviceFamily);
	} catch (FileNotFoundException fnfe){
	    error=Txt.get(Txt.ERR_SETTINGS_FILE,settingsFilename);
	} catch (IOException ioe){
	    error=Txt.get(Txt.ERR_SETTINGS_IO);
	} catch (SecurityException se){
	    error=Txt.get(Txt.ERR_SETTINGS_SEC);
	} catch (java.lang.Exception e) {
	    error=e.getMessage();
	}


	// Failed to set

	if (error!=null){

	    add("South",new Label(error,Label.CENTER));

	    validate();

	    return;

	}

	processor.addProcessorListener(this);

	// Hashtables of editor panels and card names

	editorHash=new Hashtable();
	cardNamesHash=new Hashtable();

	// The assembly parser

	asmParser=new AssemblyParser(editorPrefs,processor);

	// Update

	Panel mainPanel;

	// initUI runs after processor and editorPrefs exist, because it passes both to the log and
	// view panels.
	mainPanel=initUI(initMessages);

	updateButtons();

	about = new About(owner,getImage(LOGO_FILENAME));

	remove(waitLabel);
	add("Center",mainPanel);


	// Plugins

	pluginLoader = new PluginLoader(owner,
					settingsController,
					this,
					processor,
					this);

	// The plugin card is added after initUI, so its tab comes after Log and View.
	addCard(pluginLoader,Txt.get(Txt.CARD_PLUGIN));

	if (!isApplet){
	    owner.setSize(frameWidth,frameHeight);
	    owner.validate();
	} else {
	    validate();
	}

	turnToCard(Txt.get(Txt.CARD_LOG));

	announce(Txt.get(Txt.INFO_READY));

    }


    /**
     * Loads in the settings from the reader for processing by this class.
     **/
    public void readSettings(BufferedReader br, Vector messages)
	throws IOException {

	settingsController=new SettingsController(br,messages);

	String value="";
	SettingsGroup sg;

	if ((sg=settingsController.getSettingsGroup(SettingsController.MAIN_GROUP))!=null){

	    // Size

	    frameWidth =sg.getSettingIntValue(SETTING_WIDTH,frameWidth);
	    messages.addElement(Txt.get(Txt.INFO_WIDTH,frameWidth));
	    frameHeight=sg.getSettingIntValue(SETTING_HEIGHT,frameHeight);
	    messages.addElement(Txt.get(Txt.INFO_HEIGHT,frameHeight));

	    // Chip set

	    deviceFamily=sg.getSettingValue(SETTING_FAMILY,deviceFamily);
	    deviceName =sg.getSettingValue(SETTING_DEVICE,deviceName);

	    messages.addElement(Txt.get(Txt.INFO_CHIPSET,new String[]{deviceFamily,deviceName}));

	    // Include directory

	    fileHandler.setIncludeDir(sg.getSettingValue(SETTING_INCLUDE,null));

	    // Loadable files - only for applet

	    if (isApplet){
		int count,i;

		// List of all the source files

		count=sg.countSettings(SETTING_SOURCE);

		if (count>0) sourceFiles=new Vector();

		for (i=0;i<count;i++){
		    value=sg.getSetting(SETTING_SOURCE,i).getValue();
		    sourceFiles.addElement(value);
		}

		// List of all the binary files

		count=sg.countSettings(SETTING_BINARY);

		if (count>0) binaryFiles=new Vector();

		for (i=0;i<count;i++){
		    value=sg.getSetting(SETTING_BINARY,i).getValue();
		    binaryFiles.addElement(value);
		}

	    }


	}


    }


    /**
     * Stops the thread, based on the processor.
     **/
    public void stop(){
	if (processor!=null &&
	    processor.getState()==Processor.STATE_RUNNING)
	    processor.stopThread();
    }


    public static void main(String[] args){

	// Load up the frame

	Frame frame = new Frame("Feersum norviLor DE "+Version.getVersion());

	String lang="en",settingsFile="settings.txt";

	// "-l" takes a language and "-s" a settings file, each consuming the next argument. The bound
	// args.length-1 ignores a flag given last with no value.
	for (int i=0;i<args.length-1;i++){
	    if (args[i].equals("-l")){
		lang=args[i+1];
		i++;
	    }
	    if (args[i].equals("-s")){
		settingsFile=args[i+1];
		i++;
	    }
	}

	// Declares the applet.  Special constructor called,
	// not the other, empty one, which would be called just
	// from "new NorviLorDE()".

	NorviLorDE instRef = new NorviLorDE(false,frame,lang,settingsFile);

	frame.pack();
	frame.add(instRef,"Center");
	frame.setLocation(40,40);
	frame.addWindowListener(new AppQuitter(instRef));

	// Applet stuff

	instRef.init();

	frame.pack();
	frame.setSize(540,400);
	frame.show();

	instRef.start();

	// Destroy

	instRef.stop();
	instRef.destroy();

    }


    /**
     * The normal constructor: this is the method called when this class is used
     * in an applet.
     **/
    public NorviLorDE(){

	isApplet=true;

	owner=new Frame();

	BrowserControl.setApplet(this);

    }


    /**
     * The special constructor used when the applet is not in an applet.
     **/
    public NorviLorDE(boolean isApplet_param,Frame f,String lang,String sett){
	// This path does not register with BrowserControl.
	isApplet=isApplet_param;
	language=lang;
	settingsFilename=sett;
	owner=f;
    }


}
