/*
 * Collects one fan-in or fan-out pair for a FanInOutDialog and hands it back by calling that
 * dialog. The first constructor is add mode: index is -1 and the task is picked from a combo box
 * built from the tasks vector. The second is edit mode: it keeps the row index and shows the
 * existing name in a disabled field beside an editable value. On OK the trimmed value goes to
 * addCall or modifyCall, depending on index.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// GUI to edit(add,update) Fan-In/Out property for a task
public class FanInOutEditDialog extends MyDialog implements ActionListener{
    JComboBox choice; // a combobox of a list of tasks to choose
    JTextField nameField; // name of selected task
    JPanel editPanel;
    JTextField valueField; // fan-in/out value
    JLabel taskLabel,valueLabel,mainLabel;
    FanInOutDialog dialog;
    int index;

    //constructor
    // new window, set title and label, and create component selection 
    FanInOutEditDialog(FanInOutDialog dialog, JFrame parent, boolean creation, String title, String destName, Vector tasks) {
	super(parent, title, creation);
	this.dialog = dialog;
	// -1 marks add mode; actionPerformed uses it to choose addCall over modifyCall.
	index = -1;

	choice = new JComboBox(tasks);
	editPanel = new JPanel();
	editPanel.setLayout(new GridLayout(2, 2, 2, 2));

	mainLabel = new JLabel("        " +title+"        ");
	taskLabel = new JLabel(" Task  ");
	valueLabel = new JLabel(" Value ");
	valueField = new JTextField();
	editPanel.add(taskLabel);
	editPanel.add(choice);
	editPanel.add(valueLabel);
	editPanel.add(valueField);
	// Selecting item 0 needs a non-empty tasks vector; FanInOutDialog opens this mode only after
	// checking its size.
	choice.setSelectedIndex(0);

	getContentPane().setLayout(new BorderLayout(10, 10));
	getContentPane().add("North", mainLabel);
	getContentPane().add("Center", editPanel);
	getContentPane().add("South", butPanel);
	butOk.addActionListener(this);
	butCancel.addActionListener(this);

	validateWindow();
    }

    FanInOutEditDialog(FanInOutDialog dialog, JFrame parent, boolean creation, String title, String destName, int index, String name, String value, Vector tasks) {
	super(parent, title, creation);
	this.dialog = dialog;
	this.index = index;
	nameField = new JTextField(name);

	editPanel = new JPanel();
	editPanel.setLayout(new GridLayout(2, 2, 2, 2));

	mainLabel = new JLabel("        " +title+"        ");
	taskLabel = new JLabel(" Task  ");
	valueLabel = new JLabel(" Value ");
	valueField = new JTextField(value);
	editPanel.add(taskLabel);
	editPanel.add(nameField);
	editPanel.add(valueLabel);
	editPanel.add(valueField);
	// The name is fixed in edit mode because modifyCall changes only the value stored for index.
	nameField.setEnabled(false);

	getContentPane().setLayout(new BorderLayout(10, 10));
	getContentPane().add("North", mainLabel);
	getContentPane().add("Center", editPanel);
	getContentPane().add("South", butPanel);
	butOk.addActionListener(this);
	butCancel.addActionListener(this);

	validateWindow();
    }
    public void actionPerformed(ActionEvent e)  {
	if (e.getSource() == butOk)  {
	    String number = new String(valueField.getText());
	    // Surrounding spaces are dropped, so " 3 " becomes "3"; any other non-blank text is
	    // accepted as the value.
	    number = number.trim();
	    // A blank value shows an error and leaves the dialog open for correction.
	    if (number.isEmpty())
		new InfoDialog(parent,"ERROR","Value field cannot be left empty");
	    else {
		if (index == -1) dialog.addCall(new String((String)choice.getSelectedItem()),number);
		else dialog.modifyCall(index,new String(nameField.getText()),number);
		// The window closes only after the pair has been passed back.
		terminateWindow();
	    }
	}
	if (e.getSource() == butCancel)
	    terminateWindow();
    }
}
