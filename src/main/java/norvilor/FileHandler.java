package norvilor;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import norvilor.editor.EditorPrefs;
import norvilor.editor.Parser;
import norvilor.editor.TextFile;
import norvilor.util.BrowserControl;
import norvilor.util.FileDetails;
import norvilor.util.LogListener;
import norvilor.util.SimpleDialog;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * Obtains files from the user by a typed name or choice list in applet mode, or by the platform
 * file dialog otherwise. Include files are cached, keyed by name and directory.
 */
public class FileHandler {
    
    private boolean isApplet;
    private String workingDir;
    private String includeDir;
    private LogListener logging;
    private Frame owner;
    
    private Hashtable includeCache;
    
    public FileHandler(boolean applet, String directory, 
            Frame parent, LogListener log){
        isApplet = applet;
        workingDir = directory;
        logging = log;
        owner = parent;
        includeDir = null;
        includeCache = new Hashtable();
    }
    
    /**
     * With null, findIncludeFile skips the include directory fallback.
     */
    public void setIncludeDir(String path){
        includeDir = path;
    }
    
    /** Retrieves a file and its details from the user, depending on 
     * whether the application is currently within an applet
     * @param postfix the file postfix to conform to
     * @param title the title to use for the file dialogue
     * @param choices the files available for the applet dialog
     * @param pos the initial position of the applet dialog
     * @return the file retrieved from the user (null if cancelled)
     * @throws FileNotFoundException if the file does not exist
     * @throws IOException if there is a problem with reading the file */
    public TextFile promptToLoad(final String postfix, String title, 
            Vector choices, Point pos) throws FileNotFoundException, 
            IOException {
        // Find the file or files that are to be loaded
        TextFile newSource;
        if(isApplet){
            SimpleDialog dlgInput;
            if(choices==null) dlgInput = new SimpleDialog(owner, 
                    title, SimpleDialog.USER_INPUT);
            else {
                dlgInput = new SimpleDialog(owner, title, SimpleDialog.USER_CHOICE);
                dlgInput.setChoices(choices);
            }
            // Moves the caller's Point in place, 200 right and 100 down.
            pos.translate(200, 100);
            dlgInput.setLocation(pos);
            if(!dlgInput.showDialog()) return null;
            newSource = new TextFile(dlgInput.getResult(), workingDir, true);
        } else {
            FileDialog loadFD = new FileDialog(owner,
                    title, FileDialog.LOAD);
            loadFD.setFilenameFilter(new FileFilter(postfix));
            loadFD.show();
            newSource = new TextFile(loadFD.getFile(), loadFD.getDirectory(), false);
            // A cancelled file dialog yields a null name, returned as null.
            if(newSource.getFilename()==null) return null;
        }
        logging.announce(TxtBaseClass.get(Txt.STATUS_LOADING,
                newSource.getFilename()));
        return newSource;
    }
    
    class FileFilter implements FilenameFilter {
        
        private String postfix;
        
        public boolean accept(File dir, String fileName){
            // Case-sensitive, unlike the suffix check when saving.
            return fileName.endsWith(postfix);
        }
        
        FileFilter(String ext){
            super();
            postfix = ext;
        }
    }
    
    /** Retrieves a file and its details from the user, depending on 
     * whether the application is currently within an applet
     * @param defaultName the default name to use for the file
     * @param postfix the file postfix to conform to
     * @param title the title to use for the file dialogue
     * @return the file retrieved from the user (null if cancelled)
     * @throws IOException if there is a problem with reading the file */
    public FileDetails promptToSave(String defaultName, String postfix, 
            String title) throws IOException {
        FileDetails newSink = null;
        if(isApplet){
            SimpleDialog dlgInput = new SimpleDialog(owner, 
                    title, SimpleDialog.USER_INPUT);
            if(defaultName!=null) dlgInput.setText(defaultName);
            Point pos = owner.getLocationOnScreen();
            pos.translate(200, 100);
            dlgInput.setLocation(pos);
            if(!dlgInput.showDialog()) return null;
            newSink = new FileDetails(dlgInput.getResult(), workingDir, true);
            // The check lowercases the name but not postfix, so postfix must be lowercase to
            // match. "prog" becomes "prog.hex", and "PROG.HEX" is left alone.
            if(postfix!=null && 
                    !newSink.getFilename().toLowerCase().endsWith(postfix)){
                newSink.setFilename(newSink.getFilename()+postfix);
            }
        } else {
            FileDialog saveFD = new FileDialog(owner,
                    title, FileDialog.SAVE);
            if(defaultName!=null) saveFD.setFile(defaultName);
            if(postfix!=null) saveFD.setFilenameFilter(new FileFilter(postfix));
            saveFD.show();
            newSink = new FileDetails(saveFD.getFile(), saveFD.getDirectory(), false);
            if(newSink.getFilename()==null) return null;
            if(postfix!=null && 
                    !newSink.getFilename().toLowerCase().endsWith(postfix)){
                newSink.setFilename(newSink.getFilename()+postfix);
            }
        }
        logging.announce(TxtBaseClass.get(Txt.STATUS_SAVING,
                newSink.getFilename()));
        return newSink;
    }
    
    public int loadBinary(Processor processor, Vector defChoices, Point pos){
        try{
            FileDetails source = promptToLoad(".hex", 
                    TxtBaseClass.get(Txt.TITLE_LOAD_BIN), defChoices, pos);
            // Cancelling and every caught failure both return -1.
            if(source==null) return -1;
            InputStreamReader inp = source.getInputStream();
            try { return processor.loadBinary(inp, logging); } finally { inp.close(); }
        } catch(FileNotFoundException fnfe) {
            logging.announce(TxtBaseClass.get(Txt.ERR_NO_FILE));
        } catch(IOException ioe){
            logging.announce(TxtBaseClass.get(Txt.ERR_FILE_IO));
        } catch(NorviLorException ex){
            logging.announce(ex.toString());
        }
        return -1;
    }
    
    public void saveBinary(Processor processor){        
        SimpleDialog dlgMessage = new SimpleDialog(owner, 
                TxtBaseClass.get(Txt.INFO_SORRY), SimpleDialog.USER_CONFIRM);
        Point pos = owner.getLocationOnScreen();
        pos.translate(200, 100);
        dlgMessage.setLocation(pos);
        if(dlgMessage.showDialog()){
            BrowserControl.displayURL("http://www.vendor.example/norvilor/get_norvilor.html");
        }        
    }
    
    public TextFile findIncludeFile(String filename, String fromDir, 
            Parser parser, EditorPrefs prefs) throws IOException{
        // Lookup order is the given directory, then the working directory, then the include
        // directory; null if none holds the file.
        if(fromDir==null || !existsFile(filename, fromDir)){
            // Must use either the working dir or the included dir
            if(existsFile(filename, workingDir)) fromDir = workingDir;
            else if(includeDir!=null && existsFile(filename, includeDir)) 
                fromDir = includeDir;
            else return null;
        }
        TextFile foundFile = null;
        // The key is the name followed by the directory, e.g. "a.asm" in "lib/" gives "a.asmlib/".
        if(includeCache.containsKey(filename+fromDir)){
            foundFile = (TextFile)includeCache.get(filename+fromDir);
            // May need to update cache
            if(foundFile.updatedOnDisk()) foundFile.readFile(prefs);
        } else {
            foundFile = new TextFile(filename, fromDir, isApplet);
            foundFile.setParser(parser);
            foundFile.readFile(prefs);
            includeCache.put(filename+fromDir, foundFile);
        }
        return foundFile;
    }
    
    public boolean existsFile(String filename, String dir){
        boolean exists = false;
        if(isApplet) try{
            // Directory and name are joined as text, so the directory needs its trailing
            // separator. Only opening the stream connects, and fails for a missing file.
            new URL(dir+filename).openConnection().getInputStream().close();
            return true;
        } catch(IOException ioe){
            return false;
        } else try{
            exists = (new File(dir, filename)).exists();
        } catch(java.lang.SecurityException se){
            exists = false;
        }
        return exists;
    }
    
}
