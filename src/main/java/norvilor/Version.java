package norvilor;

/**
 * Class with static access to the current version strings for NorviLor.
 */

public class Version{

  /**
   * The digits of getVersion joined together: "1.7.9" gives 179.
   */
  public static int getVersionInt(){
  	return 179;  	
  }
  
  public static String getVersion(){
    return "1.7.9";
  }

  public static String getBuildDate(){
    return "Sat Apr 26 22:59:29  2003";  	
  }
}
