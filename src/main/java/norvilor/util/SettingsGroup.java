/*
 * Keeps an ordered list of settings under one group name, matching names without regard to case
 * and allowing the same name more than once. Lookups return the first or the nth match, and the
 * typed getters return a caller default when no match exists.
 */
package norvilor.util;

import java.util.Vector;

/*
 * SUMMARY:
 *
 * A simple collection of setting items mirroring a named group in
 * a settings file.
 */

public class SettingsGroup
{
  private String groupName;
  private Vector settings;

  public String getName() { return groupName; }

  public void addSetting( Setting newSetting ) { settings.addElement( newSetting ); }

  // Update a named setting variable, or add if not existing
  public void updateSetting( Setting newSetting )
  {
    Setting setting;
    // Only the first matching setting's value changes; a new setting is stored as a fresh copy, so
    // the caller's object is not kept in the list.
    if( (setting = getSetting( newSetting.getName() )) == null )
      addSetting( new Setting( newSetting.getName(), newSetting.getValue() ) );
    else
      setting.setValue( newSetting.getValue() );
  }

  /**
   * Removes by object identity, since Setting defines no equals, so a different object with the
   * same name is left in place.
   */
  public void removeSetting( Setting newSetting ) { settings.removeElement( newSetting ); }

  // Return the (first) matching setting, if any
  public Setting getSetting( String settingName )
  {
    return getSetting( settingName, 0 );
  }

  // Return the nth matching setting, if any
  public Setting getSetting( String settingName, int matchNo )
  {
    int nextMatch = 0;
    String theName = settingName.toLowerCase();

    for( int i = 0; i < settings.size(); i++ )
    {
      if( ((Setting)settings.elementAt(i)).getName().toLowerCase().equals( theName ) )
      {
        // matchNo counts from zero: with a=1, A=2, a=3 stored, matchNo 1 returns A=2 and matchNo 3
        // returns null.
        if( nextMatch >= matchNo )
          return ((Setting)settings.elementAt(i));
        nextMatch++;
      }
    }
    return null;
  }

  public String getSettingValue( String settingName, String defaultValue )
  {
    Setting setting = getSetting( settingName );
    if( setting != null )
      return setting.getValue();
    else
      return defaultValue;
  }

  public int getSettingIntValue( String settingName, int defaultValue )
  {
    Setting setting = getSetting( settingName );
    if( setting != null )
    {
      // A value that does not parse as an integer also falls through to the default.
      try { return setting.getIntValue(); } catch( NumberFormatException numEx ) { };
    }
    return defaultValue;
  }

  public boolean getSettingBoolean( String settingName, boolean defaultValue )
  {
    Setting setting = getSetting( settingName );
    if( setting != null )
      return setting.getBoolean();
    else
      return defaultValue;
  }

  public int countSettings() { return settings.size(); }

  public int countSettings( String settingName )
  {
    int countNum = 0;
    String theName = settingName.toLowerCase();

    for( int i = 0; i < settings.size(); i++ )
      if( ((Setting)settings.elementAt(i)).getName().toLowerCase().equals( theName ) )
        countNum++;

    return countNum;
  }

  public Setting getSetting( int settingPos ) { return (Setting)settings.elementAt( settingPos ); }

  public SettingsGroup( String groupName )
  {
    this.groupName = groupName;
    settings = new Vector();
  }
}
