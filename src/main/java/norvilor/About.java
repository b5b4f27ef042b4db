/*
 * Builds a modal, white-backed dialog that shows a logo image, a build label and a footer with a
 * home label and two buttons in random order. The dialog shows itself, either from the logo canvas
 * once the image finishes loading or from a queued task after pack when the image was already
 * prepared. Closing the window or pressing the close button hides it. The other button opens a web
 * page through BrowserControl.
 */
package norvilor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;

import norvilor.util.BrowserControl;
import norvilor.util.GUIUtils;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

public class About extends Dialog  implements ActionListener {
    
    private Button closeBtn;
    
    public void actionPerformed(ActionEvent ae){
        // Any source other than closeBtn is treated as the second button, so closeBtn must hold
        // the exact Button returned for the close entry in whichever order the constructor chose.
        if(ae.getSource()==closeBtn) setVisible(false);
        else BrowserControl.displayURL("http://www.vendor.example/norvilor/get_norvilor.html");
    }
    
    /**
     * Hides the dialog on a window close rather than disposing it, matching the close button.
     */
    class Closer extends WindowAdapter {
        public void windowClosing(WindowEvent we){
            setVisible(false);
        }
    }
    /**
     * Canvas of fixed size that paints the image at its top-left corner and acts as the observer
     * for its loading.
     */
    class Logo extends Canvas implements ImageObserver {
        
        Image img;
        
        public void paint(Graphics g){
            if(img!=null) g.drawImage(img, 0, 0, this);
        }
        
        public Dimension getMinimumSize(){
            // Minimum and preferred sizes are equal, so pack and the logo panel's layout keep the
            // canvas at 275 by 80.
            return new Dimension(275, 80);
        }
        
        public Dimension getPreferredSize(){
            return new Dimension(275, 80);
        }
        
        public boolean imageUpdate(Image ima, int status,
        int x, int y, int w, int h){
            // Show the dialog once the logo has fully loaded
            if((status & ImageObserver.ALLBITS)==ImageObserver.ALLBITS){
                About.this.show();
                // Returning false tells the image producer that no further updates are wanted, so
                // the show call is reached once per completed load.
                return false;
            } else return true;
        }
        
        public Logo(Image img){
            this.img = img;
        }
        
    }
    
    public About(Frame parent, Image logo){
        super(parent);
        setTitle(TxtBaseClass.get(Txt.INFO_ABOUT));
        setModal(true);
        setBackground(Color.white);
        
        // The canvas is built before prepareImage so that it can be passed in as the observer.
        Canvas logoCanvas = new Logo(logo);
        // Loading starts here with the logo canvas as observer. The dialog is shown from
        // imageUpdate only once all bits have arrived, so it never appears if loading stops short
        // of that. A logo loaded at an earlier start brings no imageUpdate.
        boolean loaded = prepareImage(logo, logoCanvas);
        
        setLayout(new BorderLayout());
        Panel logoPanel = new Panel();
        logoPanel.setBackground(Color.white);
        logoPanel.add(logoCanvas);
        add(logoPanel, BorderLayout.CENTER);
        
        Panel headPanel = new Panel();
        headPanel.setBackground(Color.white);
        // The array fills the build text's placeholders in order: version first, then build date.
        String[] args = {Version.getVersion(), Version.getBuildDate()};
        Label buildLabel = new Label(TxtBaseClass.get(
                Txt.INFO_BUILD, args), Label.CENTER);
        headPanel.add(buildLabel);
        add(headPanel, BorderLayout.NORTH);
        
        Panel ftrPanel = new Panel();
        ftrPanel.setBackground(Color.white);
        // Three stacked rows: the home label, then the two buttons.
        ftrPanel.setLayout(new GridLayout(3, 1));
        
        Label homeLabel = new Label(TxtBaseClass.get(
                Txt.INFO_HOME), Label.CENTER);
        ftrPanel.add(homeLabel);
        
        // Randomise the order of the buttons
        if(new java.util.Random().nextFloat()>0.5f){
            // closeBtn is assigned in both branches, so actionPerformed can tell the buttons apart
            // whatever the order; nextFloat above 0.5 gives about even odds.
            closeBtn = GUIUtils.addButtonToPanel(ftrPanel, Txt.BTN_CLOSE, this);
            GUIUtils.addButtonToPanel(ftrPanel, Txt.BTN_NORVILOR, this);
        } else {
            GUIUtils.addButtonToPanel(ftrPanel, Txt.BTN_NORVILOR, this);
            closeBtn = GUIUtils.addButtonToPanel(ftrPanel, Txt.BTN_CLOSE, this);
        }
        
        add(ftrPanel, BorderLayout.SOUTH);
        
        addWindowListener(new Closer());
        
        // Sizes the dialog from the logo's 275 by 80 and the labels and buttons before either show
        // path runs.
        pack();
        // The logo was already loaded, so the dialog is shown from here.
        if (loaded) EventQueue.invokeLater(new Runnable() { public void run() { show(); } });
    }
    
}
