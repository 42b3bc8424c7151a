/*
 * Edits one task's fan-in or fan-out pairs, chosen by isFanIn, as a working copy held in the
 * parallel vectors N (task names) and V (values), beside a list that shows one line per pair. The
 * constructor seeds this copy from the task's FanIn or FanOut vectors. Add and Edit open a
 * FanInOutEditDialog, which calls back addCall or modifyCall, while Delete goes through
 * removeCall. Only OK writes the copy back to the task; Cancel leaves the task untouched. Row i of
 * the list, N and V must always refer to the same pair.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JFrame;

import lqnModel.Model;
import lqnModel.Task;

// GUI for Fan-In/Out property : for a task only
public class FanInOutDialog extends MyDialog implements ActionListener{

    MyList2 list;
    boolean fanIn; // show wether fan-in / out property
    String taskName,callerName,callValue,entryText;
    Task task;
    Model model;
    int number;

    Vector calls,N,V; // values of Fan-In/Out property :
    // N : names of the other tasks , V : fan-in/out value for each of them
    static int MAXCALL = 1000;

    // constructor
    FanInOutDialog(JFrame parent, boolean creation, Task task, Model model, boolean isFanIn, String title){
	super(parent, title, creation);
	calls = new Vector(); N = new Vector(); V = new Vector();
	this.task=task; this.model=model;
	fanIn=isFanIn;
	// get task's name
	taskName=task.getName();

	// Only pairs whose name is contained in the vector returned for this task are copied. A stored
	// pair naming anything else is left out of the list and is dropped from the task if OK is
	// pressed.
	Vector tasks = this.model.getTaskList(taskName);
	if (fanIn) {
	    int nbFi = task.FanInName.size();
	    for (int i=0; i<nbFi; i++) {
		String name = new String((String) task.FanInName.elementAt(i));
		String val = new String((String) task.FanInValue.elementAt(i));
		if (tasks.contains(name)) {
		    N.add(name); V.add(val);
		}
	    }
	}
	else {
	    int nbFo = task.FanOutName.size();
	    for (int i=0; i<nbFo; i++) {
		String name = new String((String) task.FanOutName.elementAt(i));
		String val = new String((String) task.FanOutValue.elementAt(i));
		if (tasks.contains(name)) {
		    N.add(name); V.add(val);
		}
	    }
	}
	// get number of fan-in/out pairs
	number=N.size();

	// create a window
	getContentPane().setLayout(new BorderLayout(10, 10));

	// create a list to show Fan-In/Out values
	if (fanIn){
	    list = new MyList2("Fan-In Pairs", "a source task for calls that fan in");
	    list.setToolTipText("Create a list of tasks that call this task, to give a fan-in value other than 1");
	}
	else {
	    list = new MyList2("Fan-Out Pairs", "a destination task for calls that fan out");
	    list.setToolTipText("Create a list of tasks called by this task, to give a fan-out value other than 1");
	}
	
	// show values in this list
	if(number>0){
	    for(int i=0;i<number;i++){
		String callerName=(String) N.elementAt(i);
		String callValue=(String) V.elementAt(i);
		
		// For task T1, caller T2 and value 3 this shows "T1 from T2 : 3"; the fan-out form is "T1
		// to T2 : 3".
		if (fanIn) entryText = new String(taskName + " from "+callerName+" : " + callValue);
		else entryText = new String(taskName + " to "+callerName+" : " +  callValue);
		list.add(entryText);
	    }
	    list.select(0);
	    list.btEdit.setEnabled(true);
	    list.btDelete.setEnabled(true);
	}
	else {
	    list.btEdit.setEnabled(false);
	    list.btDelete.setEnabled(false);
	}

	// add the list to the window
	getContentPane().add("Center", list);
	getContentPane().add("South", butPanel);

	list.btAdd.setEnabled(true);

	// add listeners to the buttons
	list.list.addMouseListener(new entryWindowMouseListener());
	butOk.addActionListener(this);
	butCancel.addActionListener(this);
	list.btAdd.addActionListener(this);
	list.btEdit.addActionListener(this);
	list.btDelete.addActionListener(this);
	validateWindow();
    }

    /**
     * Called back by FanInOutEditDialog in add mode. A name already in N is refused with an error,
     * so each task appears in at most one pair; otherwise the pair is appended to N, V and the
     * list at the same position.
     */
    public void addCall(String name, String value)	{
	// if value with name exist -> tell user to edit this value directly
	if (N.contains(name)){
	    new InfoDialog(parent,"ERROR","Calls to " + name + " exist. Please select it to modify");
	    return;
	}
	// add this new value to vector N and V, update the List
	N.add(name); V.add(value);

	String newEntry;
	if (fanIn)
	     newEntry=new String(taskName + " from "+name+" : " + value);
	else
	    newEntry=new String(taskName + " to "+name+" : " + value);
	number++;
	list.add(newEntry);
    }

    /**
     * Called back by FanInOutEditDialog in edit mode. Only V and the list line at index change; N
     * keeps its name, since the edit dialog shows the name read-only.
     */
    public void modifyCall(int index, String name, String value) {
	// modify the existing value in the list
	String newEntry;
	if (fanIn)
	    newEntry=new String(taskName + " from "+name+" : " + value);
	else
	    newEntry=new String(taskName + " to "+name+" : " + value);
	V.set(index,value);
	list.replaceItem(newEntry, index);
    }

    // remove a call from this task to other entry
    public void removeCall(int index) {
	// delSelectedItem removes the list's selected row, so index must be the selected index or the
	// list and the vectors fall out of step.
	list.delSelectedItem();
	N.remove(index);
	V.remove(index);
	number--;
    }

    public void actionPerformed(ActionEvent e)  {
	// Editing needs a selection. The edit dialog opens only when the vector from
	// getTaskList(taskName, N) is non-empty; otherwise an error is shown.
	if((e.getSource() == list.btEdit || e.getSource() == list) && list.getSelectedIndex() != -1){
	    int index = list.getSelectedIndex();
	    String callerName = (String) N.elementAt(index);
	    String callValue = (String) V.elementAt(index);
	    Vector tasks = model.getTaskList(taskName,N);
	    if (fanIn) {
		if (tasks.size() == 0) new InfoDialog(parent, "ERROR", "No other task available to edit Fan-In property");
		else {
		    new FanInOutEditDialog(this, parent, true, "Edit Fan-In for Task " + task.getName(), taskName, index, callerName, callValue, tasks);
		}
	    }
	    else {
		if (tasks.size() == 0) {
		    new InfoDialog(parent, "ERROR", "No other task available to edit Fan-Out property");
		}
		else {
		    new FanInOutEditDialog(this, parent, true, "Edit Fan-Out for Task " + task.getName(), taskName, index, callerName, callValue, tasks);
		}
	    }
	    if (list.getItemCount() > 0)	list.setEnabled(true);
	}

	if(e.getSource() == list.btAdd || e.getSource() == list){
	    // Add offers the tasks in the vector from getTaskList(taskName, N). An empty vector leaves
	    // nothing to offer, so an error is shown instead, which also keeps the edit dialog's
	    // selection of item 0 valid.
	    Vector tasks = model.getTaskList(taskName,N);
	    if (fanIn) {
		if (tasks.size() == 0)
		    new InfoDialog(parent, "ERROR", "No other task available to add to Fan-In list");
		else {
		    new FanInOutEditDialog(this, parent, true, "Add Fan-In for Task " + task.getName(), taskName, tasks);
		}
	    }
	    else {
		if (tasks.size() == 0) {
		    new InfoDialog(parent, "ERROR", "No other task available to add to Fan-Out list");
		}
		else {
		    new FanInOutEditDialog(this, parent, true, "Add Fan-Out for Task " + task.getName(), taskName, tasks);
		} 
	    }
	    if (list.getItemCount() > 0)
		list.setEnabled(true);
	}

	if (e.getSource() == list.btDelete || e.getSource() == list) {
	    // delete the selected pair
	    int index = list.getSelectedIndex();
	    if(index != -1) {
		removeCall(index);
	    }

	    if(list.getItemCount() > 0) {
		list.setEnabled(true);
	    }
	}

	// Copying N and V into new Vectors means the task does not share the dialog's working vectors
	// after it closes.
	if(e.getSource() == butOk){
	    if (fanIn) {
		task.FanInName = new Vector(N);
		task.FanInValue = new Vector(V);
		System.out.println("Update Fan-In");
	    }
	    else {
		task.FanOutName = new Vector(N);
		task.FanOutValue = new Vector(V);
	    }
	    terminateWindow();
	}

	if(e.getSource() == butCancel) 
	    terminateWindow();
    }

    class entryWindowMouseListener extends MouseAdapter {
	public void mouseClicked(MouseEvent e)	{
	    // A double-click rewrites the selected row through modifyCall with its current name and
	    // value, so the text is rebuilt but the pair is unchanged.
	    if(e.getClickCount() == 2) {
		if (e.getSource() == list.list) {
		    // edit the selected call
		    int index = list.getSelectedIndex();
		    modifyCall(index, (String) N.elementAt(index), (String) V.elementAt(index));
		}
	    }
	}
    }
}
