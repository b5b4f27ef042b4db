package norvilor.util;

import java.awt.Image;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * FUNCTION:
 *
 * Simulator plugins (and others) can ask to have files opened for
 * reading whose names are supplied by other plugins in an arbitrary
 * manner (i.e. dynamically).
 */

public interface RobustReaderIF
{
  // File opening
  public InputStreamReader getStreamReader( String filename ) throws FileNotFoundException, IOException;

  // Image retrieval
  public Image getImage( String filename );
}
