package norvilor.util;

import java.applet.Applet;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Opens a URL, either through the applet's context or by starting an external browser command.
 */
public class BrowserControl
{
  private static final String WIN_ID = "Windows"; //$NON-NLS-1$
  private static final String WIN_PATH = "rundll32"; //$NON-NLS-1$
  private static final String WIN_FLAG = "url.dll,FileProtocolHandler"; //$NON-NLS-1$
  private static String UNIX_PATH = "netscape"; //$NON-NLS-1$
  private static final String UNIX_FLAG = "-remote openURL"; //$NON-NLS-1$

  private static Applet applet = null;

  // Set the unix browser to be used (default is Netscape)
  public static void setBrowser( String browser )
  {
    UNIX_PATH = browser;
  }

  public static void setApplet( Applet appl ) { applet = appl; }

  // Display a file in the system browser.
  // The method will return null if successful, or an error message.
  public static String displayURL( String url )
  {
    // When an applet has been set, its context shows the page in a window named "norvilor" and no
    // process is started.
    if( applet != null )
    {
      try
      {
        URL docBase = new URL( url );
        applet.getAppletContext().showDocument( docBase, "norvilor" );
        return null;
      }
      catch( MalformedURLException ex ) { return TxtBaseClass.get( Txt.INFO_URL, url ); }
    }
    else
    {
      boolean windows = isWindowsPlatform();
      String cmd = null;
      try
      {
        if( windows )
        {
          cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
          // The Windows command is not waited on, so a launch that fails after exec has started is
          // not reported.
          Runtime.getRuntime().exec(cmd);
        }
        else
        {
          // On other systems this first asks a running browser to load the page, for example
          // "netscape -remote openURL(<url>)". Runtime.exec(String) splits the command on
          // whitespace.
          cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
          Process p = Runtime.getRuntime().exec(cmd);
          try
          {
            int exitCode = p.waitFor();
            if( exitCode != 0 )
            {
              // A nonzero exit from the remote request starts a new browser with the URL as its
              // argument. The result of that second launch is not checked.
              cmd = UNIX_PATH + " " + url;
              Runtime.getRuntime().exec( cmd );
            }
          }
          catch( InterruptedException ex )
          {
            return TxtBaseClass.get( Txt.INFO_BROWSER, cmd );
          }
        }
      }
      catch( IOException x )
      {
        return TxtBaseClass.get( Txt.INFO_INVOKE, cmd );
      }
    }
    return null;
  }

  // Try to determine whether this application is running under Windows or some other platform by examing the "os.name" property.
  // @return true if this application is running under a Windows OS
  public static boolean isWindowsPlatform()
  {
    // Matches any os.name that begins with "Windows".
    String os = System.getProperty( "os.name" ); //$NON-NLS-1$
    if( (os != null) && os.startsWith( WIN_ID ) )
      return true;
    else
      return false;
  }
}
