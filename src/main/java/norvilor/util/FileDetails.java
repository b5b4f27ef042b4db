package norvilor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/*
 * FUNCTION:
 *
 * Somewhere to place information about a file.
 */

public class FileDetails
{
  // Is the file remotely based?
  private boolean webFile;

  // The files name
  private String filename;

  // Directory in which the top level file resides
  private String directory;

  // Is the file to be newly created?
  private boolean newFile;

  // Output
  public OutputStreamWriter output;

  // Get and Set name
  public String getFilename() { return this.filename; }
  public void setFilename( String filename ) { this.filename = filename; }

  // Get and Set directory
  public String getDirectory() { return this.directory; }
  // A file given its directory is no longer new.
  public void setDirectory( String directory ) { this.directory = directory; this.newFile = false; }

  // Get the webfile flag
  public boolean isWebFile() { return this.webFile; }

  // Get the files new status
  public boolean isNewFile() { return this.newFile; }

  /*
   * FUNCTION:
   *
   * Get an input stream for the file.
   *
   * INPUT:
   *
   * None.
   *
   * RETURNS:
   *
   * InputStreamReader for the file.
   */

  public InputStreamReader getInputStream()
  throws IOException
  {
    // If the file to be read is on the web
    if( webFile )
    {
      // The location is directory + filename with no separator added, so directory must end with
      // "/". For example, "docs/" + "a.txt" gives "docs/a.txt".
      URL url = new URL( directory + filename );
      URLConnection urlConn = url.openConnection();
      // The reader uses the platform default charset.
      return new InputStreamReader( urlConn.getInputStream() );
    }
    else
    {
      // Local paths are joined with a separator where the directory has none.
      FileInputStream in = new FileInputStream( new File( directory, filename ) );
      return new InputStreamReader( in );
    }
  }

  /*
   * FUNCTION:
   *
   * Get an output stream for the file.
   *
   * INPUT:
   *
   * None.
   *
   * RETURNS:
   *
   * OutputStreamWriter for the file.
   */

  public OutputStreamWriter getOutputStream() throws IOException
  {
    if( webFile )
    {
      URL url = new URL( directory + filename );
      URLConnection urlConn = url.openConnection();
      urlConn.setDoOutput( true );
      return new OutputStreamWriter( urlConn.getOutputStream() );
    }
    else
    {
      FileOutputStream out = new FileOutputStream( new File( directory, filename ) );
      return new OutputStreamWriter( out );
    }
  }

  /*
   * FUNCTION:
   *
   * Get the last modification time of this file.
   *
   * INPUT:
   *
   * None.
   *
   * RETURNS:
   *
   * Time in milliseconds.
   *
   * NOTES:
   *
   * WEB files will not be permitted to return times.
   */

  public long getLastModified()
  {
    // Web files always report 0. File.lastModified also returns 0 for a missing file, so callers
    // cannot tell these cases apart.
    if( webFile )
      return 0L;
    else
      return new File( directory, filename ).lastModified();
  }

  /*
   * FUNCTION:
   *
   * This is a full constructor..
   *
   * INPUT:
   *
   * filename - Name of the file to be opened, or created.
   * directory - Full local file system path to the file (for non-webfiles).
   * webFile - Should this file be opened remotely?
   *
   * RETURNS:
   *
   * Nothing.
   */

  public FileDetails( String filename, String directory, boolean webFile )
  {
    this.filename = filename;
    this.directory = directory;
    this.webFile = webFile;
    // A file named with its directory is treated as existing.
    this.newFile = false;
  }

  /*
   * FUNCTION:
   *
   * This is an alternative constructor for new files, without a directory.
   *
   * INPUT:
   *
   * filename - Name of the file only, no path.
   * webFile - Should this file be opened remotely?
   *
   * RETURNS:
   *
   * Nothing.
   */

  public FileDetails( String filename, boolean webFile )
  {
    this.filename = filename;
    // Directory stays null until setDirectory is called, so set it before opening any stream.
    this.directory = null;
    this.webFile = webFile;
    this.newFile = true;
  }
}
