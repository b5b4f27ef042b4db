package norvilor;

/**
 * This class has various static methods to convert byte and word values
 * to and from integer and String representations.
 */
public class Util{

  /** A constant used to check if this debugger is being run in a
    * version of Java for which it has been written. */
  public static final int
  	JVM_UNKNOWN = 0, JVM_1_0 = 100, JVM_1_1 = 110,
  	JVM_1_2 = 120, JVM_1_3 = 130, JVM_1_4 = 140,
    JVM_1_5 = 150;

  /** Tries to find an appropriate int flag for the version of Java
    * which is being used. This can be compared to the other constants.
    * These constants are given higher values than the 'major' values.
    * For example {@link #JVM_UNKNOWN} is the value <b>0</b>, while
    * {@link #JVM_1_1} has the value <b>110</b>.
    *
    * @return  an int flag indicating a Java virtual machine, or
    * {@link #JVM_UNKNOWN} if a proper one cannot be determined.
    *
    *  @see java.lang.System#getProperty(java.lang.String)
    */
  public static int getJavaVersion(){
  	String	jvers = System.getProperty("java.version");
  	int		ret = JVM_UNKNOWN;

  	if (jvers != null){
  		// Matched by prefix, so any version outside 1.0 to 1.5, such as "1.6.0" or "17", stays
  		// JVM_UNKNOWN.
  		if (jvers.startsWith("1.0"))		ret = JVM_1_0;
  		else if (jvers.startsWith("1.1"))	ret = JVM_1_1;
  		else if (jvers.startsWith("1.2"))	ret = JVM_1_2;
  		else if (jvers.startsWith("1.3"))	ret = JVM_1_3;
  		else if (jvers.startsWith("1.4"))	ret = JVM_1_4;
        else if (jvers.startsWith("1.5"))	ret = JVM_1_5;
  	}

  	// An unknown version only prints a warning; the caller still receives JVM_UNKNOWN.
  	if (ret == JVM_UNKNOWN)
  		System.err.println("Unknown version of Java (java.version=" + jvers + ")" +
  						" - This may cause problems with NorviLor");

  	return ret;
  }


  /** Converts an int to a String of hex values 
    * @param val  byte value to be converted to a string
    *
    * @return a String representation of the byte value.
    */ 
  public static String byteString( int val ){   
    // Keeps the low byte, so the result is always two digits: -1 gives "FF", 0x1A5 gives "A5".
    val &= 0xff;
    if (val<0x10) 
      return "0" + Integer.toHexString(val).toUpperCase();
    else
      return Integer.toHexString(val).toUpperCase();
  }

  /** Converts an int to a String of hex values 
    * @param val  word value to be converted to a string
    *
    * @return a String representation of the word value.
    */ 
  public static String wordString( int val){
    // Keeps the low 16 bits and zero-pads to four digits: 0x2A gives "002A", 0x12345 gives "2345".
    val &= 0xffff;
    if (val<0x10) 
      return "000" + Integer.toHexString(val).toUpperCase();
    else if (val<0x100) 
      return "00" + Integer.toHexString(val).toUpperCase();
    else if (val<0x1000) 
      return "0" + Integer.toHexString(val).toUpperCase();
    else
      return Integer.toHexString(val).toUpperCase();
  }

  /** Converts an int to a String of hex values preceded
    * by the characters '0x'
    * @param val  int value to be converted to a string
    * @return a String representation of the int value.
    */
  public static String intString( int val ){
    // Neither masked nor padded: 10 gives "0xA" and -1 gives "0xFFFFFFFF".
    return "0x" + Integer.toHexString(val).toUpperCase();
  }


  /** Converts an int to a String of decimal values preceded
    * by up to three '0's for up to four digits.
    * Values less than zero are represented by '----' and
    * values larger than 9999 are represented by '++++'
    * @param val  int value to be converted to a string
    * @return a String representation of the int value.
    */
  public static String decString( int val ){
    // Four characters for 0 to 9999: 42 gives "0042"; 12345 gives "++++".
    if (val < 0)  
      return "----";
    else if (val < 10)  
      return "000" + (val);
    else if (val < 100)  
      return "00" + (val);
    else if (val < 1000)  
      return "0" + (val);
    else if (val < 10000)  
      return "" + (val);
    else
      return "++++";
  }

  /** Converts a byte value to a String of binary values
    * @param val  byte value to be converted to a string
    * @return a String representation of the byte value.
    */
  public static String binaryString( int val ){
    String str="";
    // Always eight characters, most significant bit first: 5 gives "00000101", 0x1FF gives
    // "11111111".
    int v= val&0xff;
    int mask = 0x80;
    do{
      if (v >= mask){
        str+="1";
        v-=mask;
      }
      else
        str+="0";
      mask /= 2;    
    }while (mask>0);
    return str;
  }

  /** Expands all tab characters in a String to the defualt 
    * design of tabs at eight character intervals
    * @param s  String to be scanned for tab chars.
    * @return a new String with all tabs converted to spaces.
    */
  public static String expandTabs(String s){
    final String spaces="         ";
    StringBuffer sb= new StringBuffer();
    int i = 0, start=0; 
    while( ((i=s.indexOf("\t",start))>=0) ){
      sb.append(s.substring(start,i));
      // Columns are counted in the expanded output, so tabs land on multiples of eight: after
      // "abc" five spaces are added. diff is always 1 to 8.
      int diff= 8-(sb.length()%8);      
      if (diff==0) diff=8;
      sb.append( spaces.substring(0, diff) );      
      start = i + 1; 
      if (start==s.length())
        break;
    }
    // Copies the text after the last tab; a string without tabs is returned unchanged.
    if (start < s.length())
      sb.append(s.substring(start, s.length()));
    return sb.toString();
  }
    
}
