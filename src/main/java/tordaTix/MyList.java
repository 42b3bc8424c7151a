/*
 * Builds a panel with a titled, scrolling list of strings on the left and a column of Add, Edit,
 * Delete and Results buttons on the right. Its list operations keep the selection and the button
 * states in step. listData holds the items and list displays them, so every change goes through
 * the model. The add methods enable Edit and Delete, while remove(int) and setEnabled disable them
 * when the list is empty; Results changes only through setResultButtEnable.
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

public class MyList extends JPanel implements MouseMotionListener {
  JButton btAdd = new JButton("Add...");
  JButton btEdit, btDelete, btResults;
  JList list; 
  DefaultListModel listData;
  
  MyList (String title, String itemTitle) {
    
        // set the tooltip text for the btAdd
    btAdd.setToolTipText("Add " + itemTitle + "...");        	
    btEdit = new JButton("Edit...");
        // set the tooltip text for the btEdit
    btEdit.setToolTipText("Edit " + itemTitle + "...");        
    btDelete = new JButton("Delete");
        // set the tooltip text for the btDelete
    btDelete.setToolTipText("Delete " + itemTitle);  
    
    btResults = new JButton("Results");
    // set the tooltip text for the btResults
    btResults.setToolTipText("View Results for " + itemTitle); 
    // Results starts enabled, unlike Edit and Delete, which stay disabled until a first item is
    // added.
    btResults.setEnabled(true);
    
    
    btDelete.setEnabled(false);
    // The adapter paints Delete red while the pointer is over it and restores its earlier colour
    // when the pointer leaves.
    btDelete.addMouseListener(new MyMouseAdapter());
    btEdit.setEnabled(false); 
        
    listData = new DefaultListModel();
    
    list = new JList( listData );    
    
    JScrollPane scrollList = new JScrollPane( list );
    
   
    
    JPanel p1 = new JPanel();
    // Six rows in one column; the two empty labels take the top rows, so the four buttons sit
    // lower, next to the list.
    p1.setLayout(new GridLayout(6,1,40,15));
    p1.add(new JLabel(""));
    p1.add(new JLabel(""));
    p1.add(btAdd);
    p1.add(btEdit);
    p1.add(btDelete);
    p1.add(btResults);
        
    JPanel p3 = new JPanel();
    p3.setLayout(new FlowLayout(FlowLayout.CENTER,15,15));
    p3.add(new JLabel(title));
    
    JPanel p2 = new JPanel();
    p2.setLayout(new BorderLayout(15,15));
    p2.add("North", p3);
    p2.add("Center", scrollList);
    // Two equal columns: the titled list on the left and the button column on the right.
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
    // Selects the new item, which is always last: with three items before the call, the size
    // becomes 4 and index 3 is selected.
    list.setSelectedIndex(listData.getSize()-1);
  }
  
  public void addFirst(String s) {
    listData.add(0, s);
    btEdit.setEnabled(true);
    btDelete.setEnabled(true);
    list.setSelectedIndex(0);
  }
  public void insert(int index, String s) {
	// A negative index is ignored, and the list, selection and buttons are left unchanged.
	if (index < 0) return;
	listData.add(index, s);
	btEdit.setEnabled(true);
	btDelete.setEnabled(true);
	list.setSelectedIndex(index);
  }
  public void remove(int index) {
    listData.removeElementAt(index);
    // The selection stays at the same position, or moves back one when the last item was removed.
    // For example, removing index 2 of three items leaves two items and selects index 1.
    list.setSelectedIndex(index<listData.getSize()?index:index-1);
    if (listData.isEmpty()) {
      btEdit.setEnabled(false);           
      btDelete.setEnabled(false);
    }   
  }
  
  public void remove(String s) {

	  listData.removeElement(s);
    
  }
  
  public int delSelectedItem() {
    int index= list.getSelectedIndex();
    listData.removeElementAt(index);
    // The item before the removed one is selected only when its index is above 0; otherwise index
    // 0 is selected. Deleting index 3 selects 2, and deleting index 1 or 0 selects 0. The removed
    // position is returned.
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
    // Edit and Delete follow f only when the list has items; on an empty list they stay disabled
    // even when enabling.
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

  public void setResultButtEnable(boolean f) {
    btResults.setEnabled(f);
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
    return (String) listData.getElementAt(list.getSelectedIndex());
  }
  
  /**
   * Fixed at 270 by 225, and the same size is also reported as the minimum.
   */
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
        // The current colour is saved before turning red so mouseExited can put it back; it starts
        // as light grey.
        previous = btDelete.getBackground();
        btDelete.setBackground(Color.red);
      }
    }
    
    public void mouseExited  (MouseEvent e) {
      btDelete.setBackground(previous);
    }
    
  }
  
   /**
    * Opens a sample frame holding eight items, so the panel can be tried on its own.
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
