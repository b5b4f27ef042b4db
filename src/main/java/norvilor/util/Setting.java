/*
 * Holds one name and value pair from a settings file, readable as text, an integer or a boolean.
 */
package norvilor.util;

/*
 * SUMMARY:
 *
 * A single setting - a name and a value.
 */

public class Setting
{
  private String settingName;
  private String settingValue;

  public String getName() { return settingName; }
  public String getValue() { return settingValue; }
  public int getIntValue() throws NumberFormatException { return Integer.parseInt( settingValue ); }
  /**
   * Only "true" in any case, with or without surrounding spaces, gives true; any other value gives
   * false.
   */
  public boolean getBoolean() { return settingValue.trim().toLowerCase().equals( "true" ); }
  public void setValue( String aValue ) { settingValue = aValue; }

  public Setting( String aName, String aValue )
  {
    settingValue = aValue;
    settingName = aName;
  }
}
