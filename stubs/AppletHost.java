/*
 * Stand-in applet host: no browser runs applets any more, so this puts the
 * norviLor DE applet in a Frame and gives it an applet stub and context.
 *
 *   java -cp target/norvilor-de-1.0.jar AppletHost DIR [settings=FILE] [language=LANG]
 *
 * DIR is the code base (and document base); the name=value arguments are the
 * applet's parameters.
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import norvilor.NorviLorDE;

public class AppletHost implements AppletStub, AppletContext {

    private Applet applet;
    private Frame frame;
    private URL codeBase;
    private Hashtable parameters = new Hashtable();

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        host.codeBase = new File(args[0]).getAbsoluteFile().toURI().toURL();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            host.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        host.applet = new NorviLorDE();
        host.applet.setStub(host);
        host.frame = new Frame("Applet host");
        host.frame.add(host.applet, "Center");
        host.frame.setSize(640, 480);
        host.frame.setVisible(true);
        host.applet.init();
        host.applet.start();
    }

    // AppletStub

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return (String) parameters.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { frame.setSize(width, height); }

    // AppletContext

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

    public void showDocument(URL url) { showDocument(url, "_self"); }

    public void showDocument(URL url, String target) {
        try {
            Desktop.getDesktop().browse(url.toURI());
        } catch (Exception e) {
            System.out.println("Cannot show " + url + ": " + e);
        }
    }

    // Members the program does not call.
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration getApplets() { return new Vector().elements(); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator getStreamKeys() { return new Vector().iterator(); }
}
