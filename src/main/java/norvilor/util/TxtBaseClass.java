package norvilor.util;

import java.io.BufferedReader;
import java.util.Vector;

public abstract class TxtBaseClass {



   /** Abstract function, forces the implementation of getMsg in the extended class. */
   abstract String getMsg( int messageId );


   /** Abstract function, forces the implementation of setLanguage. */
   abstract void setLanguage( String languageToken, RobustReaderIF rrif );


   private static TxtBaseClass topObj = null;
   private static String language = null;

   /** Prepares the language class with the user defined messages */
   public static void prepare( String lang, RobustReaderIF rrif, TxtBaseClass obj,
                               String[] identifiers, String[] messages ) {
      topObj = obj;
      language = lang;

      // English returns before any file is read, so the messages compiled into the subclass stay
      // in use. Any other token loads "messages.<token>" and overwrites entries by identifier.
      if( language.equals("en") )
         return;

      try {
         BufferedReader in = null;
         Vector handler = new Vector();
         in = new BufferedReader(
                 rrif.getStreamReader( "messages."+language ));

         // Parse errors are only reported. Loading continues, so every setting that did parse
         // still replaces its message.
         SettingsController sc = new SettingsController( in, handler );
         in.close();
         if( sc.getErrorCount() != 0 ) {
            System.err.println( "The language file was parsed, generating " +
                                sc.getErrorCount() +" error(s)." );
            System.err.println("Details follow:");
            for( int i=0; i<handler.size(); i++ )
               System.err.println( (String)( handler.elementAt(i) ) );
         }

         for ( int groupNo = 0; groupNo < sc.getGroupCount(); groupNo++ ) {
            parseGroup( sc.getSettingsGroup( groupNo ), identifiers, messages );
         }


      } catch ( Exception ex ) {
         System.err.println( "An exception occured whilst reading language file" );
         ex.printStackTrace();
      }

   }



   /** General function, converts a settings group into a set of messages */
   public static void parseGroup ( SettingsGroup sg, String[] ids, String[] msgs ) {
      // Each setting is matched by name against ids. A name that appears twice is applied twice,
      // and the later value wins.
      for ( int i = 0; i < sg.countSettings(); i++ ) {

         Setting s = sg.getSetting( i );
         boolean found = false;
         for ( int j = 0; j < ids.length; j++ ) {
            if ( ids[ j ].equals( s.getName() ) ) {
               msgs[ j ] = s.getValue();
               found = true;
               break;
            }
         }

         // An unknown name is reported and skipped, and msgs is left unchanged.
         if ( !found ) {
            System.out.println( "Could not find message '" + s.getName() + "'" );
         }

      }
   }


   /** Returns the message identified by messageId with any escape sequences replaced. */
   public static String get( int messageId ) {
      // topObj is set only by prepare, so this needs prepare to have run first.
      return doReplacements( topObj.getMsg( messageId ), null );
   }


   /** Returns the message identified by messageId with any escape sequences
    *  (Including %1, %2 etc.) replaced. %1 is replaced with param1. */
   public static String get( int messageId, String param1 ) {
      return doReplacements( topObj.getMsg( messageId ),  new String[]{ param1 } );
   }


   /** Returns the message identified by messageId with any escape sequences
    *  (Including %1, %2 etc.) replaced. %1 is replaced with param1. */
   public static String get( int messageId, int param1 ) {
      return doReplacements( topObj.getMsg( messageId ),
                             new String[]{ Integer.toString( param1 ) } );
   }


   /** Return the message identified by messageId with any escape sequences
    *  (Including %1, %2, %3...) replaced. */
   public static String get( int messageId, String[] params ) {
      return doReplacements( topObj.getMsg( messageId ), params );
   }


   /** Replace various escape sequences in our text message. */
   public static String doReplacements( String msg, String[] params ) {

      // Backslash escapes become newline or tab for n and t; any other escaped character is copied
      // as itself. %1..%9 insert params, %/ gives "/", and %s gives "s". Any other % pair is kept
      // as written. For example, "%1 file%s" with {"1"} gives "1 file", and with {"3"} gives "3
      // files".
      StringBuffer sb = new StringBuffer();
      int lastParam = -1;

      int e = 0;
      int p = 0;

      while ( p < msg.length() ) {
         e = msg.indexOf( "%", p );
         int q = msg.indexOf( "\\", p );


         if ( e < 0 && q < 0 ) {
            break;
         } else if ( e < 0 || ( q >= 0 && q < e ) ) {
            if ( q > p ) {
               sb.append( msg.substring( p, q ) );
            }

            if ( q + 1 < msg.length() ) {
               switch ( msg.charAt( q + 1 ) ) {
                  case 'n': sb.append( "\n" ); break;
                  case 't': sb.append( "\t" ); break;
                  default: sb.append( msg.charAt( q + 1 ) );
               }
            } else {
               sb.append( "\\" );
            }


            // This skips the backslash and the character it escapes. If p passes the end, the loop
            // ends and the tail copy below is skipped.
            p = q + 2;
         } else {



            int param = -1;

            if( e > p ) {
               sb.append( msg.substring( p, e ) );
            }

            if ( e + 1 < msg.length() ) {
               // Only the single character after % is read, so digit references reach at most %9.
               param = Character.getNumericValue( msg.charAt( e + 1 ) );


               if( params != null && param > 0 && param <= params.length ) {
                  sb.append( params[ param - 1 ] );
                  lastParam = param - 1;
               } else if ( msg.charAt( e + 1 ) == '/' ) {
                  sb.append( "/" );
               } else if ( msg.charAt( e + 1 ) == 's' ) {
                  // plural "s" unless the last substituted parameter is the number 1
                  try {
                     // %s adds nothing before any parameter has been substituted, or when the last
                     // parameter is not a number.
                     if ( lastParam >= 0 && Integer.parseInt( params[lastParam] ) != 1 ) {
                        sb.append( "s" );
                     }
                  } catch ( NumberFormatException ex ) {}
               } else {
                  sb.append( msg.substring( e, e + 2 ) );
               }

            } else {
               sb.append( "%" );
            }



            p = e + 2;
         }
      }


      // This copies the text after the last escape, or the whole message when it has none.
      if ( p < msg.length() ) {
         sb.append( msg.substring( p, msg.length() ) );
      }


      return sb.toString();

   }



}
