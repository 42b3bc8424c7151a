/*
 * Builds a panel with a titled, scrolling string list on the left and Add, Edit and Delete buttons
 * on the right, with no Results button. Items live in the DefaultListModel listData, and list
 * displays them. The add methods enable Edit and Delete, while remove(int) and setEnabled disable
 * them once the list is empty. Delete turns red while the pointer is over it.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/*
A group element consists of a JList component and three buttons for the add, edit and delete operations.
*/  

public class MyList2 extends JPanel implements MouseMotionListener {
  JButton btAdd = new JButton("Add...");
  JButton btEdit, btDelete;
  JList list; 
  DefaultListModel listData;
  
  MyList2 (String title, String itemTitle) {
    
        // set the tooltip text for the btAdd
    btAdd.setToolTipText("Add " + itemTitle + "...");        	
    btEdit = new JButton("Edit...");
        // set the tooltip text for the btEdit
    btEdit.setToolTipText("Edit " + itemTitle + "...");        
    btDelete = new JButton("Delete");
        // set the tooltip text for the btDelete
    btDelete.setToolTipText("Delete " + itemTitle);    
    
    // Edit and Delete start disabled because the list starts empty.
    btDelete.setEnabled(false);
    btDelete.addMouseListener(new MyMouseAdapter());
    btEdit.setEnabled(false);  
    
    listData = new DefaultListModel();
    list = new JList( listData );    
    
    
    JScrollPane scrollList = new JScrollPane( list );
    JPanel p1 = new JPanel();
    // Five rows in one column; the two empty labels fill the top rows, leaving the three buttons
    // below them.
    p1.setLayout(new GridLayout(5,1,40,15));
    p1.add(new JLabel(""));
    p1.add(new JLabel(""));
    p1.add(btAdd);
    p1.add(btEdit);
    p1.add(btDelete);
    
    JPanel p3 = new JPanel();
    p3.setLayout(new FlowLayout(FlowLayout.CENTER,15,15));
    p3.add(new JLabel(title));
    
    JPanel p2 = new JPanel();
    p2.setLayout(new BorderLayout(15,15));
    p2.add("North", p3);
    p2.add("Center", scrollList);
    // Two equal columns: the titled list on the left and the buttons on the right.
    setLayout(new GridLayout(1,2,15,15));
    add(p2);
    add(p1);
    setBorder(new EtchedBorder());
    setSize(270,270);
  }
  
  public void replaceItem(String newItem, int idx) {
    listData.setElementAt(newItem, idx);
    list.setSelectedIndex(idx);
  }
  
  public void add(String s) {
    listData.addElement(s);
    btEdit.setEnabled(true);
    btDelete.setEnabled(true);
    // The new item is last, so it is selected at size minus one; after adding to four items, index
    // 4 is selected.
    list.setSelectedIndex(listData.getSize()-1);
  }
  
  public void addFirst(String s) {
    // Inserting at the front shifts every existing item up by one and selects the new first item.
    listData.add(0, s);
    btEdit.setEnabled(true);
    btDelete.setEnabled(true);
    list.setSelectedIndex(0);
  }
    
  public void remove(int index) {
    listData.removeElementAt(index);
    // The selection keeps its position, or steps back one when the removed item was last: with
    // five items, removing index 4 selects 3.
    list.setSelectedIndex(index<listData.getSize()?index:index-1);
    if (listData.isEmpty()) {
      btEdit.setEnabled(false);           
      btDelete.setEnabled(false);
    }   
  }
  
  /**
   * Only the first equal item is removed, and the selection and buttons are left as they are.
   */
  public void remove(String s) {

	  listData.removeElement(s);
    
  }
  
  public int delSelectedItem() {
    int index= list.getSelectedIndex();
    listData.removeElementAt(index);
    // Deleting index 3 selects 2, while deleting index 1 or 0 selects 0, since index-1 must be
    // above 0. The removed position is returned.
    if (!listData.isEmpty() && (index-1)>0)
    	list.setSelectedIndex(index-1);
    else
    	list.setSelectedIndex(0);
    return index;
  }
  
  
  public int getIndex(String s) {
	  return listData.indexOf(s);
  }
  
  public boolean isThere(String s){
	  return listData.contains(s);
  }
  
  public void setEnabled(boolean f) {
    list.setEnabled(f);
    btAdd.setEnabled(f); 
    // An empty list keeps Edit and Delete disabled, even when f is true.
    if (f && !listData.isEmpty()) {
      btDelete.setEnabled(true);
      btEdit.setEnabled(true);
    } 
    else {
      btDelete.setEnabled(false);
      btEdit.setEnabled(false);
    }
  }

  public int getSelectedIndex() {
    return(list.getSelectedIndex());
  }
  
  public int getItemCount() {
    return listData.getSize();
  }

  public void removeAll() {
    listData.removeAllElements();
  }
  
  public void select(int i) {
    list.setSelectedIndex(i);
  }
  
  public String getSelectedItem() {
    // Reads the element at the current selection and casts it to String, since the model stores
    // plain objects.
    return (String) listData.getElementAt(list.getSelectedIndex());
  }
  
  public Dimension getPreferredSize() {
    return new Dimension(270,225);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
  
  public void mouseDragged (MouseEvent e)   {}
  
  public void mouseMoved (MouseEvent e) { 
    if (btDelete.isEnabled()) btDelete.setBackground(Color.red);
  }
   
  private class MyMouseAdapter extends MouseAdapter {
    Color previous = Color.lightGray;
    
    public void mouseEntered (MouseEvent e) {
      if (btDelete.isEnabled()) {
        // The colour is saved before painting red, so mouseExited restores it; the initial value
        // is light grey.
        previous = btDelete.getBackground();
        btDelete.setBackground(Color.red);
      }
    }
    
    public void mouseExited  (MouseEvent e) {
      btDelete.setBackground(previous);
    }
    
  }
  
  /**
   * Opens a sample frame with eight entries, built with MyList.
   */
  public static void main(String [] args) {
  
  JFrame frame = new JFrame ("MyList Test");
  frame.addWindowListener(new BasicWindowMonitor());

  MyList myList = new MyList("Title","Item Name");
  String [] myData = {"One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight"};
  for (int i = 0; i < myData.length; i++)
    myList.add(myData[i]);
  
  myList.setEnabled(true);
  
  frame.setContentPane(myList);
  frame.setSize(250, 220);
  frame.setVisible(true);
  }
}
