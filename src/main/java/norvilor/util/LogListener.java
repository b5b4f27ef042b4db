package norvilor.util;

// Listener class, to be told that something has
// happened, and a message should be displayed
public interface LogListener
{
  /**
   * Both methods take one message. Each implementation decides how report and announce are shown.
   */
  public void report( String sMessage );
  public void announce( String sMessage );
}
