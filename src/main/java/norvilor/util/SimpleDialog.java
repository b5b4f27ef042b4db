package norvilor.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/*
 * FUNCTION:
 *
 * This is a very simple dialog box, which will display a message
 * and an OK and Cancel button. Optionally it can contain a text
 * field or a choice option.
 *
 * It can optionally be constructed without a CANCEL button, in which
 * case it only displays the message and a single acknowledgement
 * button. The invoking object can still read the "cancelled" status.
 *
 * OPERATION:
 *
 * Construct the dialog specifying the type and the message, then
 * use the setText() or setChoices() method to preset the text fields.
 */

public class SimpleDialog extends Dialog
implements ActionListener, FocusListener
{
  /**
   * The type chooses the layout. USER_INPUT adds a text field and USER_CHOICE a choice, both with
   * OK and Cancel. USER_CONFIRM shows OK and Cancel, USER_ACK shows OK only, and USER_THREE shows
   * Yes, No and Cancel.
   */
  public static final int USER_INPUT   = 0x0000;
  public static final int USER_CHOICE  = 0x0001;
  public static final int USER_CONFIRM = 0x0002;
  public static final int USER_ACK     = 0x0003;
  public static final int USER_THREE   = 0x0004;

  // User interaction text box
  private TextField userTF;

  // User interaction choice box
  private Choice userChoice;

  // Message displayed at the top of the screen
  private Label messageLab;

  // Was the dialog cancelled?
  private boolean isCancelled;

  // Was the passage through a 3 button box a "no" ?
  private boolean wasNo;

  // The result of the users choice
  private String result;

  /*
   * METHOD:
   *
   * Set the dialog's message.
   *
   * INPUT:
   *
   * Message.
   *
   * RETURNS:
   *
   * Nothing.
   *
   * NOTES:
   *
   * 1. Force a re-layout.
   */

  public void setMessage( String message )
  {
    // Repacking resizes the dialog to fit the new text.
    messageLab.setText( message );
    validate();
    pack();
  }

  /*
   * METHOD:
   *
   * Display the dialog.
   *
   * INPUT:
   *
   * Nothing.
   *
   * RETURNS:
   *
   * True, unless the dialog was cancelled, otherwise false.
   */

  public boolean showDialog()
  {
    // The flag starts as cancelled, so every way of closing other than OK, Yes, No or Enter
    // reports a cancel. The dialog is modal, so show() blocks until a handler hides it, and the
    // return value reads the flag that handler set.
    isCancelled = true;
    wasNo = false;
    show();
    return !isCancelled;
  }

  /*
   * METHOD:
   *
   * Was the No button pressed?
   *
   * INPUT:
   *
   * Nothing.
   *
   * RETURNS:
   *
   * True => yes.
   */

  public boolean wasNo() { return wasNo; }

  /*
   * METHOD:
   *
   * Was the cancel button pressed?
   *
   * INPUT:
   *
   * Nothing.
   *
   * RETURNS:
   *
   * True => yes.
   */

  public boolean wasCancelled() { return isCancelled; }

  /*
   * METHOD:
   *
   * Set the default value for the input text field.
   *
   * INPUT:
   *
   * Initial string for the TF.
   *
   * RETURNS:
   *
   * Nothing.
   */

  public void setText( String initial )
  {
    // Only valid for USER_INPUT. For other types userTF is null and this throws
    // NullPointerException.
    userTF.setText( initial );
  }

  /*
   * METHOD:
   *
   * Set the options for a choice component.
   *
   * INPUT:
   *
   * List of strings for the component.
   *
   * RETURNS:
   *
   * Nothing.
   */

  public void setChoices( Vector options )
  {
    // Only valid for USER_CHOICE, because userChoice is null for other types.
    userChoice.removeAll();
    for( int i = 0; i < options.size(); i++ )
      userChoice.add( (String)options.elementAt(i) );
  }

  /*
   * METHOD:
   *
   * Get the result string after the dialog has been shown.
   *
   * INPUT:
   *
   * Nothing.
   *
   * RETURNS:
   *
   * Returns the text field contents, or else the selected choice item.
   */

  public String getResult()
  {
    // For types other than USER_INPUT and USER_CHOICE both fields are null, so this throws
    // NullPointerException.
    if( userTF != null )
      return userTF.getText();
    else
      return userChoice.getSelectedItem();
  }

  /*
   * METHOD:
   *
   * Take any focus gained requests.
   *
   * INPUT:
   *
   * Event causing this activity.
   *
   * RETURNS:
   *
   * Nothing.
   *
   * NOTES:
   *
   * 1. We pass on requests to actual components.
   */

   public void focusGained( FocusEvent evt )
   {
    // Focus given to the dialog is passed on to its input component, so typing goes straight
    // there.
    if( userTF != null )
      userTF.requestFocus();
    if( userChoice != null )
      userChoice.requestFocus();
   }

   public void focusLost( FocusEvent evt ) { }

  /*
   * METHOD:
   *
   * Take any action events from the buttons and the text field.
   *
   * INPUT:
   *
   * Event causing this activity.
   *
   * RETURNS:
   *
   * Nothing.
   */

  public void actionPerformed( ActionEvent evt )
  {
    if( evt.getSource() instanceof Button )
    {
      String btnLabel = ((Button)evt.getSource()).getLabel();

      // Buttons are identified by label text, so these strings must match the labels set in the
      // constructor.
      if( btnLabel.equals( "Cancel" ) )
      {
        isCancelled = true;
        setVisible( false );
      }
      if( btnLabel.equals( "OK" ) || btnLabel.equals( "Yes" ) )
      {
        isCancelled = false;
        setVisible( false );
      }
      // No is not a cancel, so showDialog returns true. Callers must check wasNo to tell it from
      // Yes.
      if( btnLabel.equals( "No" ) )
      {
        isCancelled = false;
        wasNo = true;
        setVisible( false );
      }
    }
    else
    // Well, to be fair it might be the text field, or the Choice.
    if( evt.getSource() == userTF )
    {
      isCancelled = false;
      setVisible( false );
    }
  }

  /*
   * METHOD:
   *
   * Construct the dialog.
   *
   * INPUT:
   *
   * FrameDetails - The first level Frame (for Dialog).
   * Message      - Message String to appear above dialog options.
   * Type         - Requested type.
   *
   * RETURNS:
   *
   * Nothing.
   */

	public SimpleDialog( Frame thisFrame, String message, int type )
	{
		// A modal dialog, so showDialog blocks its caller.
		super( thisFrame, "norviLor DE", true );

    // Set a standard background colour, so that the panel
    // looks sensible on the operating systems's display.
    setBackground( SystemColor.control );

    setLayout( new BorderLayout( 10, 5 ) );

    // Add the message at the top of the screen
    add( "North", messageLab = new Label( message ) );

    // Add the buttons in the south
    Button button;
    Panel buttonPane = new Panel( new FlowLayout( FlowLayout.RIGHT ) );
    if( type != USER_THREE )
    {
      buttonPane.add( button = new Button( "OK" ) );
      button.addActionListener( this );
    }
    else
    {
      buttonPane.add( button = new Button( "Yes" ) );
      button.addActionListener( this );
      buttonPane.add( button = new Button( "No" ) );
      button.addActionListener( this );
    }
    // Every type except USER_ACK gets Cancel. With USER_ACK, closing the window still counts as
    // cancelled.
    if( type != USER_ACK )
    {
      buttonPane.add( button = new Button( "Cancel" ) );
      button.addActionListener( this );
    }
    add( "South", buttonPane );

    // Add a text field if wanted
    // and give it the focus.
    if( type == USER_INPUT )
    {
      userTF = new TextField();
      add( "Center", userTF );
      userTF.addActionListener( this );

      addFocusListener( this );
    }
    else
    // Or a choice box.
    if( type == USER_CHOICE )
    {
      userChoice = new Choice();
      add( "Center", userChoice );
      addFocusListener( this );
    }

    // Assume we will not be cancelled
    isCancelled = false;
    // These are overwritten by showDialog, which presets a cancel each time the dialog is shown.
    wasNo = false;

    // Packed after all components have been added, so the initial size fits them.
    pack();

    // Catch window operations
    this.addWindowListener( new Closer( this ) );
	}

  /*
   * INNER CLASS
   */

  static class Closer extends WindowAdapter
  {
    private final SimpleDialog dialog;

    Closer( SimpleDialog dialog )
    {
      this.dialog = dialog;
    }

    public void windowClosing( WindowEvent evt )
    {
      // Closing the window counts as Cancel. A nested class can set the outer class's private flag
      // directly.
      dialog.isCancelled = true;
      dialog.setVisible( false );
    }
  }
}
