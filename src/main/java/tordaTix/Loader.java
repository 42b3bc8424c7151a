package tordaTix;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.IOException;

/**
* This <I>Applet</I> uploads the content of an LQNS file to the server
* through a CGI script.
*/
public class Loader extends Applet {
 /**
 * The File separator to build a filename with the user name (actually the E-Mail address)
 * and the actual file name. The file name is then <user identification> FILE_SEPARATOR <filename>
 */
 final static String FILE_SEPARATOR ="@";

/**
* The suffix to be added to the filename.
*/
	
 final static String FILE_SUFFIX =".lqn";

/**
* The field used to enter the E-Mail address of the user.
*/
 TextField eMail;

/**
* The field used to enter the name of the file to be loaded.
*/
 TextField fileName;

/**
* The field used to display the file contents.
*/
 TextArea fileContent;

/**
* The field used to display simple messages like "File transfered successfully".
*/
 Label error;

/**
* The button used to load the file.
*/
 Button butOk;
 Panel ptf, upperPanel;

  String URLBase, BaseDir, CGISolve, LQNDir;

  public void init() {
    URLBase =getParameter("urlbase");
    BaseDir =getParameter("basedirectory");
    CGISolve =getParameter("cgisolver");
    LQNDir =getParameter("lqndirectory");
    // All four applet parameters are required. If any is missing, init returns before building any
    // component.
    if ((URLBase==null) || (CGISolve==null) || (BaseDir == null) || (LQNDir == null)) {
      System.err.println("I need 5 parameters : urlbase, basedirectory, cgisolver, lqndirectory");
      return;
    }
    setLayout(new BorderLayout());

    eMail = new TextField(30);
    error = new Label("",Label.CENTER);
    error.setFont(new Font("Times",Font.BOLD,14));

    fileName = new TextField(20);
    fileContent = new TextArea(12,50);
    fileContent.setFont(new Font("Courier",Font.PLAIN,12));

// buttons

    butOk = new Button("Load");

// eMail address and filename panel in the top of the panel

    upperPanel = new Panel();
    upperPanel.setLayout(new GridLayout(2,2,5,5));
    upperPanel.add(new Label("E-Mail address : "));
    upperPanel.add(eMail);
    upperPanel.add(new Label("File name : "));
    upperPanel.add(fileName);
    add("North",upperPanel);

// File content

    ptf = new Panel();
    ptf.setLayout(new BorderLayout());
    Panel pc = new Panel(); pc.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    pc.add(new Label("File Content : "));
    ptf.add("North",pc);
    ptf.add("Center",fileContent);
    ptf.add("South",error);
    add("Center",ptf);

// butPanel in the bottom of the panel

    ptf = new Panel();
    ptf.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    ptf.add(butOk);
    add("South",ptf);

    validate();

  }

/**
* Repaints the applet.
*/
 public void start(){
	repaint();
 }

 public void stop(){
 }

 public void destroy(){
 }

/**
* Manages Button actions.
*/
  public boolean action(Event evt, Object arg) {
    if (evt.target == butOk) {
      String user = new String(eMail.getText());
      // The login is taken lower-cased from the e-mail. It is empty when the address has no "@".
      String login = new String(parseLogin(user));
      String file = new String(fileName.getText());

      if (isIdValid(login,user, file)) {
        if (fileContent.getText().equals(""))
          error.setText("Error : You can't load an empty file");
        else load(file, fileContent.getText(), login, user);
      }
      else
        error.setText("Error : You need to provide valid e-mail address and file name !");
      // The Load event counts as handled even when validation fails.
      return true;
    }
    else return false;
  }

/**
* Parses an e-mail address to generate a directory using the
* login name (name before the "@").
*/
  String parseLogin (String user) {
    // Takes everything before the first "@", lower-cased. The result is empty when "@" is missing
    // or comes first.
    int i=user.indexOf("@");
    if (i==-1) return "";
    else return user.substring(0,i).toLowerCase();
  }

  /**
   * Login, e-mail and file name must all be non-empty. The file name may not contain '/', '\\' or
   * NUL, so it cannot add path parts. The login may hold only letters, digits, '_' and '-', so a
   * login such as "a.b" is rejected.
   */
  boolean isIdValid(String login, String user, String file) {
    if (login.equals("") || user.equals("") || file.equals(""))
      return false;
    else if (file.indexOf('/') >= 0 || file.indexOf('\\') >= 0 || file.indexOf('\0') >= 0)
      return false;
    else {
// user.getChars(start,end,recipient char array, offset of recipient array at which writing begins)
      char[] userChar = new char[login.length()];
      login.getChars(0,login.length(),userChar, 0);

      for (int i=0;i<userChar.length;i++) {
        if ( ! (Character.isLetterOrDigit(userChar[i]) || (userChar[i]=='_') || (userChar[i] == '-'))) return false;
      }
    }
    return true;
  }

/**
* Sends the file content, headed by the user's e-mail address, to the CGI script
* which stores it on the server.
*/

  void load(String fileName, String fileContent, String login, String user) {
// build the target path on the server

    String path = new String(BaseDir+"/"+LQNDir+"/"+login+FILE_SEPARATOR+fileName+FILE_SUFFIX);

    HTMLAccess site=new HTMLAccess();
    try {
      // The full e-mail address goes on a first "# " line ahead of the file content.
      site.read(URLBase+"/"+CGISolve,"-s",path,"# "+user+"\n"+fileContent);
      site.close();
      error.setText("The file "+fileName+" has been transfered successfully");
    } catch (IOException exc) {
        error.setText(exc.toString());
    }
  }
}
