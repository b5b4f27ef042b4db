package norvilor.util;

import java.awt.Button;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionListener;

/**
 * Static helpers that add an AWT component and wire it to a listener. The int arguments are text
 * keys resolved through TxtBaseClass.get.
 */
public class GUIUtils
{
  // Add a button to the panel, and return a reference to it
  public static Button addButtonToPanel( Panel pnl, int txt, String cmd, ActionListener aListener )
  {
    Button btn = addButtonToPanel( pnl, txt, aListener );
    // Giving a command string lets the listener test getActionCommand instead of the translated
    // label.
    btn.setActionCommand( cmd );
    return btn;
  }

  // Add a button to the panel, and return a reference to it
  public static Button addButtonToPanel( Panel pnl, int txt, ActionListener aListener )
  {
    Button btn;

    pnl.add( btn = new Button( TxtBaseClass.get( txt ) ) );
    btn.addActionListener( aListener );
    return btn;
  }

  // Add a button to the panel, and return a reference to it
  public static Button addButtonToPanel( Panel pnl, String txt, String cmd, ActionListener aListener )
  {
    Button btn;

    pnl.add( btn = new Button( txt ) );
    btn.addActionListener( aListener );
    btn.setActionCommand( cmd );
    return btn;
  }

  // Add a button to the panel, and return a reference to it
  public static Button addButtonToPanel( Panel pnl, int txt, ActionListener aListener, boolean enabled )
  {
    Button btn;

    pnl.add( btn = new Button( TxtBaseClass.get( txt ) ) );
    btn.addActionListener( aListener );
    btn.setEnabled( enabled );
    return btn;
  }

  // Add a button to the panel
  public static Button addButtonToPanel( Panel pnl, int txt, ActionListener aListener, Object constraint )
  {
    Button btn;

    // constraint is passed to the panel's layout manager, for example a BorderLayout position
    // name.
    pnl.add( btn = new Button( TxtBaseClass.get( txt ) ), constraint );
    btn.addActionListener( aListener );
    return btn;
  }

  // Add a non editable textfield to a panel
  public static TextField addTextToPanel( Panel pnl, int nCol )
  {
    TextField tf;
    pnl.add( tf = new TextField( nCol ) );
    // A display-only field, given the control background so it does not look editable.
    tf.setEditable( false );
    tf.setBackground( SystemColor.control );

    return( tf );
  }

  public static MenuItem addMenuItem( PopupMenu menu, int item, ActionListener listener )
  {
    MenuItem mnit = new MenuItem( TxtBaseClass.get( item ) );
    menu.add( mnit );
    mnit.addActionListener( listener );

    return mnit;
  }
}
