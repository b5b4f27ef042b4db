package norvilor.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import norvilor.util.SettingsGroup;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * Editor font, tab and case settings: built-in defaults, optionally overridden from a settings
 * group, with font metrics derived in init.
 */
public class EditorPrefs {
	/**
	 * These setting names are saved in the configuration file.
	 */
	public static final String SETTING_FONT = "font";
	public static final String SETTING_FONTSIZE = "fontsize";
	public static final String SETTING_TABWIDTH = "tab_width";
	public static final String SETTING_EXPANDTABS = "expand_tabs";
	public static final String SETTING_UPPERCASE = "uppercase";


	/**
	 * Font name and size.
	 */
	String fontName;
	int fontSize;

	/**
	 * The font used in the editor.
	 */
	Font editorFont;

	/**
	 * Metric info for the editor font.
	 */
	FontMetrics fontMetrics;

	/**
	 * Line height in pixels
	 */
	int lineHeight;

	/**
	 * Max character width in pixels
	 */
	int charWidth;

	/**
	 * Space width in pixels
	 */
	int spaceWidth;

	/**
	 * Max character height in pixels
	 */
	int charHeight;

	/**
	 * Font descent in pixels
	 */
	int charDescent;

	/**
	 * If the font is monospaced
	 */
	boolean monospaced;

	/**
	 * Convert opcodes and pseudo ops to uppercase.
	 */
	public boolean uppercaseCommands;

	/**
	 * Character width array for the first 256 characters
	 */
	public int[] charWidthArray;

	/**
	 * The cursor blink rate in milliseconds.
	 */
	public int blinkRate;

	/**
	 * Tab width, or how many spaces a tab is to be expanded to.
	 */
	public int tabWidth;

	/**
	 * Tab width, in pixels
	 */
	public int tabPixelWidth;

	/**
	 * If tabs should be expanded.
	 */
	public boolean expandTabs;

	/**
	 * A string containing tabWidth spaces.
	 */
	public String paddedTab;

	/**
	 * Initializes the editor font and its metrics.
	 * This method should be called before any text panels are shown.
	 *
	 * @param component a component whose GUI context can be used for
	 *                  font metric info.
	 * @param warnings receives a warning if the font is not found
	 */
	public void init(Component component, Vector warnings) throws Exception {
		// Create font
		editorFont = new Font(fontName, Font.PLAIN, fontSize);

		// Did we get the right typeface?
		// (Java sadly does do a font name substitution and alias instead)
		if (!editorFont.getFamily().equalsIgnoreCase(fontName))
		{
			// Warning 'Font not found'
			warnings.addElement(TxtBaseClass.get(Txt.ERR_FONT_NAME, fontName));

			// Falls back to the logical Monospaced font at the requested size.
			editorFont = new Font("Monospaced", Font.PLAIN, fontSize);
		}

		fontMetrics = component.getFontMetrics(editorFont);
		lineHeight = fontMetrics.getHeight();
		charWidth = fontMetrics.getMaxAdvance();
		charHeight = fontMetrics.getHeight();
		charDescent = fontMetrics.getDescent();
		spaceWidth = fontMetrics.charWidth(' ');
		// getWidths covers only the first 256 characters.
		charWidthArray = fontMetrics.getWidths();
		// e.g. tabWidth 8 with a 7-pixel space gives 56 pixels.
		tabPixelWidth = tabWidth * spaceWidth;

		// Monospaced if a narrow character is as wide as the widest
		if (component.getFontMetrics(editorFont).charWidth('l') == charWidth)
			monospaced = true;
		else
			monospaced = false;

		// Init tab string
		StringBuffer tabBuffer = new StringBuffer();
		// Holds tabWidth spaces; keyTyped takes a suffix of it to reach the next tab stop.
		for (int i = 0; i < tabWidth; i++)
			tabBuffer.append(" ");
		paddedTab = tabBuffer.toString();
	}

	/**
	 * Reset all preferences to default values.
	 */
	public void setDefaults(SettingsGroup prefs) {
		fontName = "Monospaced";
		fontSize = 12;
		tabWidth = 8;
		expandTabs = true;
		blinkRate = 500;
		uppercaseCommands = true;
		
		// Stored settings override only the keys they contain; a null group keeps the built-in
		// values.
		if (prefs != null)
		{
			// Settings for this simulator
			fontName = prefs.getSettingValue(SETTING_FONT, fontName);
			fontSize = prefs.getSettingIntValue(SETTING_FONTSIZE, fontSize);
			tabWidth = prefs.getSettingIntValue(SETTING_TABWIDTH, tabWidth);
			expandTabs = prefs.getSettingBoolean(SETTING_EXPANDTABS, expandTabs);
			uppercaseCommands = prefs.getSettingBoolean(SETTING_UPPERCASE, uppercaseCommands);
		}
	}


	/**
	 * Get method, the editor font.
	 */
	public Font getFont() {
		return editorFont;
	}

	/**
	 * Get method, line height.
	 */
	public int getLineHeight() {
		return lineHeight;
	}

	/**
	 * Get method, character width.
	 */
	public int getCharWidth() {
		return charWidth;
	}

	/**
	 * Get method, descent height of font.
	 */
	public int getDescent() {
		return charDescent;
	}

	/**
	 * Get the width of a string in pixels.
	 */
	public int getWidth(String string) {
		return fontMetrics.stringWidth(string);
	}

	/**
	 * Gets the color for the given token type.
	 *
	 * @param type the token or colour type
	 * @return corresponding color of type
	 */
	public Color getColour(int type) {
		// Types not listed here draw in black.
		switch (type)
		{
			case Token.TYPE_COMMA:
				return Color.red.darker();

			case Token.TYPE_COMMENT:
				return Color.blue;

			case Token.TYPE_COMMAND:
				return Color.green.darker();

			case Token.TYPE_INSTRUCTION:
				return Color.magenta.darker();

			case Token.TYPE_ALIAS:
				return Color.magenta;

			case Token.TYPE_NUMBER:
				return Color.orange.darker();

			case Token.TYPE_OPERATOR:
				return Color.red;

			case Token.TYPE_STRING:
				return Color.gray;

			default:
				return Color.black;
		}
	}

	/**
	 * Creates an editor settings class.
	 *
	 * @param component the AWT component who's graphics we are referencing
	 */
	public EditorPrefs(Component component, SettingsGroup prefs, Vector warnings) throws Exception {
		setDefaults(prefs);
		// Must follow setDefaults: init derives paddedTab, tabPixelWidth and the metrics from the
		// loaded values, and getWidth needs fontMetrics set.
		init(component, warnings);
	}
}
