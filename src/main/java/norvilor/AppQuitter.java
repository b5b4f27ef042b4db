package norvilor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Quits the standalone program when its window is closed. doQuit asks
 * about changed files first, and leaves the window open on Cancel.
 */
public class AppQuitter extends WindowAdapter {

    private NorviLorDE app;

    public AppQuitter(NorviLorDE app){
	this.app=app;
    }

    public void windowClosing(WindowEvent e){
	app.doQuit();
    }
}
