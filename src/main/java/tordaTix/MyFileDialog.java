/*
 * Shows a modal AWT dialog where the user picks a file to open from a list or types a name to save
 * under. The choice goes to the owning MainWindow through readFile or writeFile. The constructor
 * lays out the components and then blocks in setVisible(true) until an action handler disposes the
 * dialog. List rows and the isPrivate array share indexes: a row whose flag is false is a template
 * shown with the TAG suffix, which removeTag strips before the name is used.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * Modal file chooser: type LOAD opens a file from the list, any other type saves under the name typed
 * in the text field.
 */
public class MyFileDialog extends Dialog implements ActionListener {
  MainWindow parent;
  Button butOk, butCancel;
  static final int MAXFILE = 100;
  static final String TAG = " (*)";
  
  /**
   * Indexed in step with the rows of dir, so it has room for flags on at most MAXFILE rows.
   */
  boolean isPrivate[] = new boolean[MAXFILE]; 
  int type;
  List dir;
  TextField fileName;
  
  MyFileDialog(Frame f, String title, String name) throws IOException {
    this(f,title,name,StorageSystem.LOAD);
  }
  
  MyFileDialog(Frame f, String title, String name, int type) throws IOException {
    super(f, (type==StorageSystem.LOAD?"Open...":"Save As..."), true);
    this.type = type;
    // The owner frame must be a MainWindow, because the cast fails otherwise and both handlers
    // call its readFile or writeFile.
    parent = (MainWindow)f;
    dir = new List(10, false);
    dir.addActionListener(this);
    
    butOk = new Button(" OK "); butOk.addActionListener(this);
    butCancel = new Button("Cancel"); butCancel.addActionListener(this);
    Panel p = new Panel();

    setLayout(new BorderLayout(15,15));
    p.setLayout(new FlowLayout(FlowLayout.CENTER,15,15));
    add("North", dir);
    // Only SAVE mode creates the name field; in LOAD mode fileName stays null, and that branch of
    // actionPerformed never reads it.
    if (this.type == StorageSystem.SAVE) { 
      fileName = new TextField("*.lqn");
      add("Center", fileName);
    }
    p.add(butOk); 
    p.add(butCancel);
    add("South", p);
    pack();
    setVisible(true);
  }    
  
  public void actionPerformed(ActionEvent e) {
       
    // In LOAD mode, an action event from the list itself, such as a double-click on a row, counts
    // the same as OK.
    if (e.getSource() == butOk || (type==StorageSystem.LOAD && e.getSource() == dir)) {
      if (type == StorageSystem.LOAD) {
        // With no entry selected there is nothing to open, and the dialog stays.
        if (dir.getSelectedIndex() == -1) return;
    	  parent.readFile(isPrivate[dir.getSelectedIndex()], removeTag(dir.getSelectedIndex(), dir.getSelectedItem()));

        setVisible(false);
        dispose();
      }
      else {
        // Only template rows are checked, after their tag is cut off: typing "base.lqn" matches
        // the row "base.lqn (*)" and is refused, while names of private rows are not checked.
        if (alreadyExists(fileName.getText()))
          new InfoDialog(parent,"ERROR", "You can't rewrite a template file !");
        else {
          parent.writeFile(fileName.getText());
          setVisible(false);
          dispose();
        }
      }
    }
    if (e.getSource() == butCancel) {
      setVisible(false);
      dispose();
    }
  }
    
  // template (non-private) entries carry the TAG suffix, which is stripped here
  String removeTag(int idx, String nm) {
    if (isPrivate[idx]) return nm;
    else return nm.substring(0,nm.indexOf(TAG));
  }
  
  boolean alreadyExists(String nm) {
    int i;
    for (i=0; i<dir.getItemCount(); i++) {
      if (isPrivate[i]==true) continue;
      if (removeTag(i,dir.getItem(i)).equals(nm)) return true;
    }
    return false;
  }
}
