package norvilor.plugins;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * Plugin window that shows the TV canvas, with two buttons for remapping each player's five keys
 * and a status line that prompts for each key in turn.
 */
public class TVFrame extends Plugin
implements ActionListener, KeyListener
{
  static final String BTN_PL1_KEYS = "Player1 Keys";
  static final String BTN_PL2_KEYS = "Player2 Keys";

  /**
   * getKeys holds the index of the prompt being shown. Player 1 uses 1 to 5 and player 2 uses 6 to
   * 10, in the order up, down, left, right, fire. GET_ALL (11) is one past the last prompt, and
   * GET_NONE (0) means no remapping is in progress.
   */
  static final int GET_NONE = 0;
  static final int GET_PL1  = 1;
  static final int GET_PL2  = 6;
  static final int GET_ALL  = 11;

  static final int KEY_U = 1;
  static final int KEY_D = 2;
  static final int KEY_L = 3;
  static final int KEY_R = 4;
  static final int KEY_F = 5;

  /**
   * Indexed directly by getKeys, so the order must match the GET_ and KEY_ values. Entry 0 is the
   * blank text shown when idle.
   */
  static final String[] messages = new String[]
  {
    "",
    "Player 1, Press key for UP    ",
    "Player 1, Press key for DOWN   ",
    "Player 1, Press key for LEFT   ",
    "Player 1, Press key for RIGHT   ",
    "Player 1, Press key for FIRE   ",
    "Player 2, Press key for UP   ",
    "Player 2, Press key for DOWN   ",
    "Player 2, Press key for LEFT   ",
    "Player 2, Press key for RIGHT   ",
    "Player 2, Press key for FIRE   "
  };

  // A line at the bottom of the screen, to prompt for key mappings
  Label statusLabel;

  TVCanvas canv;

  private int getKeys;

  // Create the TV screen, the key setting buttons and the status line
  public void init( String fileName )
  throws NorviLorException
  {
    setResizable( false );
    setBackground( SystemColor.control );

    // Create the buttons etc for the top of the window
    Container topPnl = new Panel();
    topPnl.add( new Label( "TV Screen" ) );
    add( "North", topPnl );

    // Create the canvas for the center of the screen
    Container centrePnl = new Panel();
    canv = new TVCanvas( owner, machineState );
    canv.setSize( canv.getWidth(), canv.getHeight() );
    centrePnl.add( canv );
    add( "Center", centrePnl );

    // Create controls to set the keys
    Container southPnl = new Panel();
    southPnl.setLayout( new GridLayout( 2, 1 ) );

    Panel pnl = new Panel();
    addButtonToPanel( pnl, BTN_PL1_KEYS );
    addButtonToPanel( pnl, BTN_PL2_KEYS );
    southPnl.add( pnl );

    // Add the status line for key setting
    (statusLabel = new Label( "---- Pic Television Emulator ---- " )).addKeyListener( this );
    (pnl = new Panel()).add( statusLabel );
    southPnl.add( pnl );

    // Add the key controls to the south of the display
    add( "South", southPnl );
  }

  // When the screen is meant to be shown
  public void showPlugin( boolean show )
  {
    setVisible( show );
    canv.setListener( show );
  }

  // The TV dont need any special treatment of settings
  public int configType()
  {
    return PLUGIN_NONE;
  }

  public String getConfig()
  {
    return null;
  }

  public String readConfig( String setting )
  {
    return null;
  }

  public String getAbout()
  {
    return TxtBaseClass.get( Txt.PLG_TV_ABOUT );
  }
  public String getHelp()
  {
    return null;
  }

  // Catch the button presses for setting key configurations
  public void actionPerformed( ActionEvent evt )
  {
    if( evt.getSource() instanceof Button )
    {
      String btnLabel = ((Button)(evt.getSource())).getLabel();
      if( btnLabel.equals( BTN_PL1_KEYS ) )
      {
        getKeys = GET_PL1;
        statusLabel.setText( messages[ getKeys ] );
        // Key presses are only heard by the label and the buttons, so the label takes focus to
        // collect the keys that follow.
        statusLabel.requestFocus();
        validate();
      }
      if( btnLabel.equals( BTN_PL2_KEYS ) )
      {
        getKeys = GET_PL2;
        statusLabel.setText( messages[ getKeys ] );
        statusLabel.requestFocus();
        validate();
      }
    }
  }

  // When getting the a user's key configuration, we listen to the keys pressed
  public void keyPressed( KeyEvent evt )
  {
    // Get the direction and fire keys
    if( getKeys != GET_NONE )
    {
      // The canvas slot is getKeys - 1, which gives 0 to 4 for player 1 and 5 to 9 for player 2.
      // For example, player 2's fire prompt (10) stores into slot 9.
      canv.setKey( getKeys - 1, evt.getKeyChar() );
      getKeys++;
      // Remapping stops after the chosen player's fifth key: at 6 for player 1 and at 11 for
      // player 2. Focus then returns to the canvas.
      if( (getKeys == GET_PL2) || (getKeys == GET_ALL) )
      {
        getKeys = GET_NONE;
        canv.requestFocus();
      }
      statusLabel.setText( messages[ getKeys ] );
      doLayout();
    }
  }

  public void keyReleased( KeyEvent evt ) { }
  public void keyTyped( KeyEvent evt ) { }

  private void addButtonToPanel( Panel pnl, String txt )
  {
    Button btn;

    pnl.add( btn = new Button( txt ) );
    btn.addActionListener( this );
    // Buttons also listen for keys, so a key pressed while a button still has focus is captured as
    // well.
    btn.addKeyListener( this );
  }

  // Construct basic plugin
  public TVFrame( Component pnl, MachineState machState,
                  RobustReaderIF rdr, String name )
  throws NorviLorException
  {
    super( pnl, machState, rdr, name );
  }
}
