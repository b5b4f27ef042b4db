package norvilor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

/*
 * A collection of settings groups loaded from a settings file.
 */

public class SettingsController
{
  /**
   * Name of the group that holds settings appearing before the first [group] line.
   */
  public static String MAIN_GROUP = "main";

  // A vector containing SettingsGroups
  private Vector groups;

  // Count of errors in the settings
  private int errCount;

  /*
   * Reads in the application settings from a settings file.
   * @param		bin	The reader for the settings file to be read.
   * @param		receiver	Vector in which to put log text.
   * @exception		IOException	Is thrown if the settings file can't be read.
   * @modifies		errCount, groups.
   */

  public int readSettings( BufferedReader bin, Vector receiver )
  throws IOException
  {
    String lineText;
    int lines = 0;

    // Clear the error counter
    errCount = 0;

    // Create an initial 'main' settings group, to capture those
    // settings which come before any named group (i.e. first thing in the file)
    SettingsGroup currentGroup = getSettingsGroup( MAIN_GROUP );
    // If an earlier read has already stored "main", it is reused, so rereading adds to the
    // existing groups instead of replacing them.
    if( currentGroup == null )
      currentGroup = new SettingsGroup( MAIN_GROUP );

    receiver.addElement( "Reading settings file" );

    // For each line
    while( (lineText = bin.readLine()) != null )
    {
      // Every line is counted, including comments and blanks, so reported line numbers match the
      // file.
      lines++;

      // Skip comment lines and blank lines
      if
      (
        lineText.startsWith( "#" ) ||
        (lineText.trim().length()==0)
      )
        continue;

      // If we have a new group start
      if( lineText.startsWith( "[" ) )
      {
        // And an ending block marker
        if( lineText.endsWith( "]" ) && (lineText.length() >= 3) )
        {
          // Save the completed group
          if( currentGroup.countSettings() > 0 && !groups.contains( currentGroup ) )
            groups.addElement( currentGroup );

          // Get the new group, extracting the name key from the [..] bracket
          String groupName = lineText.substring( 1, lineText.length() - 1 );
          // A repeated [name] section merges into the existing group of that name. Group names are
          // matched case-sensitively and are not trimmed, so "[ x ]" gives " x ".
          currentGroup = getSettingsGroup( groupName );
          if( currentGroup == null )
          {
            // It is a new group
            currentGroup = new SettingsGroup( groupName );
          }
          // A group is only added to groups once it holds at least one setting. Empty sections
          // never appear in groups.
          receiver.addElement( "Reading group '" + currentGroup.getName() + "'" );
        }
        else
        {
          receiver.addElement( "Error: Invalid group marker at line " + lines + " :" + lineText );
          errCount++;
        }
      }
      // Otherwise, treat a line as a basic setting, detected by an '=' sign
      // If we have embedded comments at the end of the line, then discard them
      else
      {
        int lineCommentPosition = lineText.indexOf( "//" );
        if( lineCommentPosition > 0 )
          lineText = lineText.substring( 0, lineCommentPosition );
        int equalsCharPosition;
        // At least one character must follow '=', so "a=" is an error. "a= " passes this check but
        // trims to an empty value. An empty name, as in "=5", is accepted.
        if
        (
          ((equalsCharPosition = lineText.indexOf( "=" )) >= 0) &&
          (equalsCharPosition+1 < lineText.length() )
        )
        {
          // Extract the trimmed setting name and value
          String settingName = lineText.substring( 0, equalsCharPosition ).trim();
          String settingValue = lineText.substring( equalsCharPosition+1, lineText.length() ).trim();
          Setting setting = new Setting( settingName, settingValue );
          // Duplicate names are all kept. Lookups return the first one unless a match number is
          // given.
          currentGroup.addSetting( setting );
        }
        else
        {
          receiver.addElement( "Error: Invalid setting at line " + lines + ": " + lineText );
          errCount++;
        }
      }
    }

    // Save the last group, if any
    if( currentGroup.countSettings() > 0 && !groups.contains( currentGroup ) )
      groups.addElement( currentGroup );

    // If read OK
    if( errCount==0 )
      receiver.addElement( "Read " + lines + " lines OK." );
    else
    if( errCount==1 )
      receiver.addElement( "Read " + lines + " lines, with 1 error." );
    else
      receiver.addElement( "Read " + lines + " lines, with " + errCount + " errors." );

    // The same count stays available from getErrorCount until the next read.
    return errCount;
  }

  // Get the error count for the last read
  public int getErrorCount()
  {
    return errCount;
  }

  // Get the number of available setting groups
  public int getGroupCount()
  {
    return groups.size();
  }

  // Get a single named setting group
  public SettingsGroup getSettingsGroup( String groupName )
  {
    for( int i = 0; i < groups.size(); i++ )
    {
      if( ((SettingsGroup)groups.elementAt(i)).getName().equals( groupName ) )
        return ((SettingsGroup)groups.elementAt(i));
    }
    return null;
  }

  // Get a numbered settings group
  public SettingsGroup getSettingsGroup( int groupNum )
  {
    // Throws ArrayIndexOutOfBoundsException for an index outside 0 to getGroupCount() - 1.
    return (SettingsGroup)groups.elementAt( groupNum );
  }

  /*
   * The second constructor reads all settings from the passed reader.
   * @param		stream	The reader containing the settings.
   * @param		receiver	Vector in which to put log text.
   * @exception		IOException	If an I/O problem occurs reading the file.
   */

  public SettingsController() { groups = new Vector(); }

  public SettingsController( BufferedReader stream, Vector receiver )
  throws IOException
  {
    // groups must exist before readSettings runs, because it looks up and adds groups.
    groups = new Vector();
    readSettings( stream, receiver );
  }
}
