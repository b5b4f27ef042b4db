/*
 * Turns a settings-format text file into Java source for a class `Txt` that extends
 * `TxtBaseClass`. `readText` parses the file with `SettingsController`, and `parseGroup` appends
 * every setting's name and value, group by group, to two parallel vectors. `writeFile` then emits
 * one int constant per identifier, equal to its position, plus matching message and identifier
 * arrays. `main` runs this with an input path and an output path.
 */
package norvilor.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

public class TxtParser {


   /**
    * Kept in step with `identifiers`: element i of each vector describes the same setting, and i
    * becomes that setting's constant value in the generated class.
    */
   private Vector messages = new Vector();
   private Vector identifiers = new Vector();


   public TxtParser() {}


   public void readText ( String txtFile, String outputFileName ) throws Exception {


      BufferedReader in = null;
      Vector handler = new Vector();
      InputStreamReader is = new InputStreamReader( new FileInputStream( txtFile ) ) ;


         in = new BufferedReader( is );

      SettingsController sc = new SettingsController( in, handler );
      in.close();
      is.close();
      // Any parse error stops the JVM with status 1 before `writeFile` runs, so no output file is
      // created.
      if( sc.getErrorCount() != 0 ) {
         System.err.println( "The text file was parsed, generating " +
                 sc.getErrorCount() +" error(s)." );
         System.err.println("Details follow:");
         for( int i=0; i<handler.size(); i++ )
            System.err.println( (String)( handler.elementAt(i) ) );
         System.err.println( "The text file has not been generated" );
         System.exit( 1 );
      }


      for ( int groupNo = 0; groupNo < sc.getGroupCount(); groupNo++ ) {
         parseGroup( sc.getSettingsGroup( groupNo ) );
      }


      writeFile( outputFileName );


   }


   public void writeFile ( String fileName ) throws Exception {

      PrintStream p = new PrintStream( new FileOutputStream( fileName ) );

      p.println( "package norvilor.util;" );
      p.println( "" );

      p.println( "/** Machine generated class, supplies all text displayed by the application and supports internationalisation. */" );

      p.println( "public class Txt extends TxtBaseClass {" );
      p.println( "" );


      // Constants follow input order across groups: with two settings in group 0 and one in group
      // 1, the third setting gets 2.
      for ( int i = 0; i < identifiers.size(); i++ ) {
         p.println( "   public static int " + (String)identifiers.elementAt( i ) + " = " + i + ";" );
      }

      p.println( "" );
      p.println( "   protected static String[] messages = {" );
      // Backslashes and quotes are escaped, so the literal holds the text as the file gives it.
      for ( int i = 0; i < messages.size(); i++ ) {
         p.println( "   \"" + ((String)messages.elementAt( i )).replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\"," );
      }
      // The closing empty string follows the last comma-terminated entry, so each generated array
      // has one more element than there are settings.
      p.println( "   \"\" };" );
      p.println( "" );
      p.println( "" );


      p.println( "   protected static String[] identifiers = {" );
      for ( int i = 0; i < identifiers.size(); i++ ) {
         String line = "   \"" + (String)identifiers.elementAt( i ) + "\",";
         // Pads each entry to column 30 so the trailing comments line up; a 20-character entry
         // gets 10 spaces, and an entry of 30 or more characters gets none.
         p.println( line + "                                 ".substring( 0, Math.max( 0, 30 - line.length() ) ) + " // " + (String)messages.elementAt( i ) );
      }
      p.println( "   \"\" };" );
      p.println( "" );
      p.println( "" );

      p.println( "   public void setLanguage( String language, RobustReaderIF reader ) {" );
      // The generated `setLanguage` hands both arrays to `prepare`, which overwrites entries in
      // `messages` whose identifier appears in the language file.
      p.println( "      prepare( language, reader, this, identifiers, messages );" );
      p.println( "   }" );
      p.println( "" );
      p.println( "   public String getMsg( int messageId ) {" );
      p.println( "      return messages[messageId];" );
      p.println( "   }" );
      p.println( "" );
      p.println( "   public static String getId( int messageId ) {" );
      p.println( "      return identifiers[messageId];" );
      p.println( "   }" );
      p.println( "}" );


      p.close();

   }


   public void parseGroup ( SettingsGroup sg ) {
      for ( int i = 0; i < sg.countSettings(); i++ ) {
         Setting s = sg.getSetting( i );
         messages.addElement( s.getValue() );
         identifiers.addElement( s.getName() );
      }
   }


   public static void main( String[] args ) {
      TxtParser r = new TxtParser();
      try {
         // Missing arguments throw `ArrayIndexOutOfBoundsException`, which is caught below and
         // ends with exit status 1.
         r.readText( args[0], args[1] );
      } catch ( Exception e ) {
         e.printStackTrace();
         System.exit(1);
      }


   }


}
