package norvilor;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

/** Starts the program as its main does, and waits until it is ready. */
public class Started {

    public static NorviLorDE start(String... args) throws Exception {
        List before = Arrays.asList(Frame.getFrames());
        NorviLorDE.main(args);
        NorviLorDE app = null;
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (!before.contains(frames[i]) && frames[i].getComponentCount() > 0
                && frames[i].getComponent(0) instanceof NorviLorDE)
                app = (NorviLorDE) frames[i].getComponent(0);
        // run() turns to the Log card just before it announces Ready.
        for (int i = 0; i < 200 && app.currentCard == null; i++)
            Thread.sleep(100);
        Thread.sleep(300);
        return app;
    }

    /** Started in its own process by CloseBoxTest: closes the window as the close box does. */
    public static void main(String[] args) throws Exception {
        NorviLorDE app = start();
        app.owner.dispatchEvent(new java.awt.event.WindowEvent(app.owner,
            java.awt.event.WindowEvent.WINDOW_CLOSING));
        Thread.sleep(20000);
        System.exit(3);
    }
}
