package tordaTix;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import lqnModel.Model;

import lqnXML.LqnXMLmediator;
import lqnXML.XmlParser;

/**
* Storage system used when JLQNDE is executed on the client machine (standalone).
* Files are read from and written to the local disk and models are solved by
* running the LQNS executable locally.
*/
public class LocalFileSystem extends StorageSystem {

/*	LQNS Executable file location. */
    static final String SOLVER_FILE = "lqns";
    /**
     * solveXml writes tmp.lqnx and getModelWithResults reads tmp.lqxo. Both choose the directory
     * the same way, so the two must be changed together. Solves that run at the same time share
     * these files.
     */
    static final String TMP_FILE = "tmp";
    static final int MAX_BUFFER = 15000;

    String helpFile;

    MainWindow parent;
    File currentDir;
    Model m;
    Model mWithResults;
  /**
   * Constructor
   */
    LocalFileSystem(Frame f, String helpFileName) {
        parent = (MainWindow) f;
        helpFile = new String(helpFileName);
        // The file chooser first opens in the JVM working directory.
        currentDir = new File(System.getProperty("user.dir"));
    }
/**
* This method should be called to load a file from the local file system.
* @param filename File name/path.
* @exception IOException if a problem occurs during the transfer.
*/
    public String read(String filename) throws IOException {

      // The noParser flag is not used by read.
      return read(false,filename);

    }
/**
* Reads the whole content of a file.
* @param noParser not used
* @param filename File name/path.
* @exception IOException if a problem occurs during the transfer.
*/

    public String read(boolean noParser, String filename) throws IOException {
    	char[] b = null;
	
    	File file = new File(filename);
    	FileReader in = new FileReader(file);
		
        // The buffer is sized from the file length in bytes, which no char count exceeds. The loop
        // repeats because one read call may return fewer chars than asked for, and stops at the end
        // of the file, which comes early when some chars take several bytes.
        int len = (int)file.length();
        b = new char[len];
        int rd =0, n;
        while (rd<len && (n=in.read(b,rd,len-rd))!=-1) {
            rd+=n;
        }
        in.close();
    
        return new String(b,0,rd);

    }

/**
* This method should be called to save a file on the local file system.
* @param file File to be saved.
* @param content Content of the file.
* @exception IOException if a problem occurs during the saving.
*/
    public void write(String file, String content) throws IOException {
		
        // Creates the file, or truncates one that already exists.
        PrintWriter out = new PrintWriter(new FileOutputStream(file));
        out.print(content);
        out.close();
    }

  /**
   * Solves the model specified as parameter and
   * returns the result in a String object. To invoke
   * this function on a LocalFileSystem object, the LQNS
   * file assumes to be reachable in the $(LQNDIR) directory.
   * @param m Model to solve.
   * @exception IOException can be generated if a problem
   * occurs during the writing of the file or the calling
   * of LQNS.
   */
    public String solveXml(Model m) throws IOException {

        // Without LQNDIR, "lqns" is found through the process PATH. LQNDIR is a Java system
        // property, not an environment variable.
        String execPath = SOLVER_FILE;
        String fileName = "";
    	
        // Retrieve LQNDIR property (LQNS Executable directory)
        // and os.name
        try {
            String lqndir = System.getProperty("LQNDIR","");

            if (! lqndir.equals("")) {
                execPath = lqndir.concat(File.separator + SOLVER_FILE);
            }

            // TMPDIR is a system property that falls back to user.home. When os.name starts with
            // "window" in any case, the TEMP environment variable replaces both.
            String tmpDir = System.getProperty("TMPDIR", System.getProperty("user.home"));
            if (System.getProperty("os.name").regionMatches(true,0,"windows",0,6)) {
                execPath = new String(execPath + ".exe");
                tmpDir = new String(System.getenv("TEMP"));
            }

            fileName = tmpDir.concat(File.separator+TMP_FILE);   // Put "TMP" in path.
        }
        catch (SecurityException e) {
            // A SecurityException from property access is rethrown as IOException, so callers
            // handle one exception type.
            throw new IOException("Security Exception : "+e.toString());
        }

        XmlParser parser = new XmlParser(m);
        parser.jLQNtoXMLmodel(new File(fileName.concat(".lqnx")));

        String nameXML = new String(fileName.concat(".lqnx"));
    	
        String execLine = new String(execPath + " " + nameXML);
        
        System.out.println("Executing: " + execLine);
        // Passing an argument array avoids shell word splitting, so a temp path with spaces stays
        // one argument. The solver's stderr goes to this program's own, so it never fills a pipe.
        Process p = new ProcessBuilder(execPath, nameXML).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        DataInputStream in = new DataInputStream(p.getInputStream());

        // Keeps at most 10000 bytes of solver stdout and drains the rest, so the solver never
        // blocks on a full pipe.
        int len = 0;
        byte[] buffer = new byte[10000];
        try {
            while (len < 10000) buffer[len++] = in.readByte();
        } catch (EOFException eof) {}
        in.transferTo(OutputStream.nullOutputStream());
		
        in.close();
        try {p.waitFor();} catch (InterruptedException ie) 
			{System.out.println("LQNS solver was interrupted");};
        p.destroy();

        // len-1 drops the last byte read. For example, 12 bytes read keeps 11.
        String s = new String(buffer, 0, len-1);
        File f = new File(fileName.concat(".out")); // Open "tmp.out"
        // The contents of tmp.out are appended only if the solver created that file.
        if (f.exists()) s = s.concat(read(fileName.concat(".out")));
		
        return s;
    }

  /**
   * Reads the model with its results from the LQNS result file
   * (tmp.lqxo in the temporary directory).
   * @exception IOException can be generated if a problem
   * occurs while reading the result file.
   */
    public Model getModelWithResults() throws IOException {
        String fileName = "";
		
        // Retrieve TMPDIR property (TMP directory)
        // and os.name
	
        try {
            String tmpDir = System.getProperty("TMPDIR", System.getProperty("user.home"));
		    
            if (System.getProperty("os.name").regionMatches(true,0,"windows",0,6)) {
    			tmpDir = new String(System.getenv("TEMP"));
            }
            fileName = tmpDir.concat(File.separator+TMP_FILE);   // Put "TMP" in path.
        }
        catch (SecurityException e) {
            throw new IOException("Security Exception : "+e.toString());
        }

        LqnXMLmediator xmlparser = new LqnXMLmediator();
        // This must name the same directory and base name that solveXml used.
        return xmlparser.xmlTOjLQNparse(fileName + ".lqxo");
    }

    public void openFileDialog(int type) throws IOException {

        JFileChooser fc = new JFileChooser();

        fc.setCurrentDirectory(currentDir);
        fc.setMultiSelectionEnabled(false); 
        MyFileFilter filter = new MyFileFilter();
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(filter);
        
        if (type == LOAD) {
            if  (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION){
                if (fc.getSelectedFile()!=null) {
                    parent.readFile(true, fc.getSelectedFile().getPath());
                    // currentDir changes only after a file is chosen, so the next dialog reopens
                    // there.
                    currentDir = fc.getCurrentDirectory();
                }
            }
		}
    	else if (type == SAVE) {
            if  (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION){
                if (fc.getSelectedFile()!=null) {
                    parent.writeFile(fc.getSelectedFile().getPath());
                    currentDir = fc.getCurrentDirectory();
                }
            }
    	}
    }
	
  /**
   * This method should be called to load a HTML file which describes how to use
   * JLQNDE. This method is called by the help menu.
   * @exception IOException if a problem occurs during the transfer.
   */
    public String readHelpFile() throws IOException {
        return read(helpFile);
    }
/*
* Exits the application.
*/
   public void exit(){
       System.exit(0);
   }



    
    class MyFileFilter extends FileFilter {

        final  static String in = "in";
        final  static String lqn = "lqn";
        final  static String xml = "xml";
        final  static String lqnx = "lqnx";
    
        public boolean accept(File f) {
            // Directories are always accepted so the user can browse into them.
            if (f.isDirectory()) {
                return true;
            }

            String extension = f.getName();
            int i = extension.lastIndexOf('.');

            // The dot may be neither first nor last. For example, ".lqn" and "a." are rejected.
            // Extensions are compared ignoring case.
            if (i>0 && i<extension.length()-1) {
                extension = f.getName().substring(i+1).toLowerCase();

                if (!in.equals(extension) && !lqn.equals(extension) && !xml.equals(extension) && !lqnx.equals(extension)) {
                    return false;
                }
                return true;
            }

            return false;
        }

        public String getDescription() {
            return "LQNS Files (*.in, *.lqn, *.xml *.lqnx)";
        }
    }
}
