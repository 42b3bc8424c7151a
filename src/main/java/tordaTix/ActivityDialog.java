/*
 * A Swing dialog that creates or edits one activity: its name, one phase of timing values, and its
 * list of outgoing calls. The constructor fills a name field and a single PhasePanel, either from
 * the activity or from defaults, and fills a MyList from the Vector returned by getCallsOut. Rows
 * in that list stay aligned by position with that Vector. actionPerformed handles every button. OK
 * checks the name and the phase fields, copies the PhasePanel values into the activity, and in
 * creation mode gives the activity to the TaskDialog.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.Task;

/**
 * This window handles activities
 * Notes : this window can be called to create or modify an activity. 
 * The creation variable is here to know this mode (true for creation).
 *
 */

public class ActivityDialog extends MyDialog implements ActionListener{

  JPanel          itemPanel;
  JPanel          phasePanel;
  JPanel          northPanel; 
  JPanel		  labelPhasePanel;
  JPanel          scrbrPanel;
  JPanel          phaseNbrPanel;
  JPanel          comboPanel;
  JTextField      name;
  JTextField	  phase;
  JTextField      arrival;
  JTextField      priority;
  MyList          list;
  JScrollBar      scrbr;   
  JComboBox       comboBox;

  Activity        activity;
  Task            task;
  Model           model;
  TaskDialog      taskDial; 
  EntryDialog      entryDial;
  PhasePanel      pp;
  /**
   * Kept equal to calls.size() by addCall and removeCall, and passed to each CallDialog.
   */
  int			  numberOfCall;
  /**
   * Holds what getCallsOut returned; every add and remove in this dialog goes through it, so index
   * i here matches row i of list.
   */
  Vector		  calls;
  String 		  formerName;	
  
  static int MAXPHASE = 1;
	
  /**
   * Fixed at 1; sets the number of phase columns.
   */
  int			numberOfPhase;
	
	
  ActivityDialog(TaskDialog taskDial, EntryDialog entryDial, JFrame parent, boolean creationMode, 
				   Activity activity, Task task, Model model){
    super(parent, "Activity Information", creationMode);
    
  	this.activity = activity;
  	this.task = task;
  	this.taskDial = taskDial;
  	this.entryDial = entryDial;
  	this.model=model;
  	calls = this.activity.getCallsOut();
  	formerName= new String(this.activity.getName());
  	numberOfPhase =1;
  	numberOfCall = calls.size();
  	
  	getContentPane().setLayout(new BorderLayout(10, 10));
	
	name = new JTextField(FIELD_LENGTH);
	phase = new JTextField(SMALL_FIELD_LENGTH);
	arrival = new JTextField(FIELD_LENGTH);
	priority = new JTextField(FIELD_LENGTH);

	// create the properties panel
	itemPanel = new JPanel();
	itemPanel.setLayout(new GridLayout(0,1,2,2));

	itemPanel.add(doItemPanel("Name", name,this.activity.getName()));
		
	// Phases
	phasePanel = new JPanel();
	// One row with a label column plus one column per phase: 1 + 1 = 2 columns here.
	phasePanel.setLayout(new GridLayout(1, numberOfPhase + 1, 2, 2));
	labelPhasePanel = new JPanel();
	labelPhasePanel.setLayout(new GridLayout(0,1,2,2));
	// Leaves the top cell blank, so the six labels start one row down.
	labelPhasePanel.add(new JLabel (""));
	labelPhasePanel.add(new JLabel ("Stochastic", SwingConstants.RIGHT));
	labelPhasePanel.add(new JLabel ("Determinisitic", SwingConstants.RIGHT));
	labelPhasePanel.add(new JLabel ("Think Time", SwingConstants.RIGHT));
	labelPhasePanel.add(new JLabel ("Exec Demand", SwingConstants.RIGHT));
	labelPhasePanel.add(new JLabel ("Max Serv Time", SwingConstants.RIGHT));
	labelPhasePanel.add(new JLabel ("COV", SwingConstants.RIGHT));
	phasePanel.add(labelPhasePanel);
    
	// Edit mode seeds the panel from the activity and wires its results button. A new activity
	// instead gets stochastic, COV 1.0, max service time 0, service time "1.0E-6" and think time
	// 0, in PhasePanel's argument order.
	if (creation==false) {
	  pp = new PhasePanel(1,	this.activity.isStochastic(), 
						  this.activity.getCoefVariation(),
						  this.activity.getMaxServiceTime(),
						  this.activity.getServiceTimeString(),
						  this.activity.getThinkTime());
	  pp.btResults.addActionListener(this);	
	}
	else{
	  // default values for a new activity
	  pp = new PhasePanel(1,	
					   true, 
				       1.0f, 
					   0.0f,
					   Float.toString(1e-06F), 
					   0.0f);
	}
	phasePanel.add(pp.panel);
		
	// northPanel
	northPanel = new JPanel();
	northPanel.setLayout(new BorderLayout());
	northPanel.add("North", itemPanel);
	northPanel.add("South", phasePanel);
	   
	// create the list of calls
	list= new MyList("Calls", "a call");
	Enumeration enu = calls.elements();
	
    while (enu.hasMoreElements()){
      GenericCall call=(GenericCall)enu.nextElement();
      list.add(call.getDestinationName());
    }
	
	list.select(0);
    getContentPane().add("North", northPanel);
	getContentPane().add("Center", list);
   	getContentPane().add("South", butPanel);

	// Add is enabled only when at least one entry exists that a call could target.
	list.btAdd.setEnabled(isEntryAvailable());
    list.list.addMouseListener(new activityWindowMouseListener());
    butOk.addActionListener(this);
    butCancel.addActionListener(this);
   	list.btAdd.addActionListener(this);
   	list.btEdit.addActionListener(this);
    list.btDelete.addActionListener(this);
    list.btResults.addActionListener(this);

	validateWindow();
  }

  /**
   * Adds the call to calls, increments the counter and appends the destination's name as a new
   * list row.
   */
  public void addCall(ActivityCall call) {
	if ( calls.add(call)) {
	  numberOfCall ++;
	  list.add(call.getDestination().getName());
	}
	else
	  new InfoDialog(parent, "ERROR", "Too many calls");
  }

  /**
   * Removes only from calls; the caller has already removed the list row. An index at or past the
   * end is ignored.
   */
  public void removeCall(int index) {
	if (  index < calls.size() ){
	  numberOfCall --;
	  calls.remove(index);
	}
  }

  public void actionPerformed(ActionEvent e){
  
	if (e.getSource() == list.btEdit || e.getSource() == list) {
  	  editCall(list.getSelectedIndex());
	}

    if (e.getSource() == list.btAdd){
	  // The new call has no destination yet and is not put into calls here. CallDialog receives
	  // this dialog, the counter and the calls Vector.
	  ActivityCall call = new ActivityCall(activity, null);
	  new CallDialog(this, parent, true, call, activity, model, numberOfCall, calls, 1);
		
	  if (list.getItemCount() > 0)
		list.setEnabled(true);
    }
	
    // delete a call
	if (e.getSource() == list.btDelete && list.getSelectedIndex() != -1) {
	  // delSelectedItem returns the index of the row it removed, and the same index is then
	  // removed from calls to keep the two aligned.
	  removeCall(list.delSelectedItem());
	  list.setEnabled(true);
	}
	
	// caller utilization
	if (e.getSource() == list.btResults && list.getSelectedIndex() != -1){
	  int i = list.getSelectedIndex();
	  GenericCall call = (GenericCall)calls.get(i);
	  new ViewResultTable(call);
	}
  
    // view my utilization
    if (e.getSource() == pp.btResults)
      new ViewResultTable(activity);

	// OK button
    if (e.getSource() == butOk){
    
    // no verification of other attributes
    if(name.getText().trim().length() > 1){
      
      // name already in use? (true means no)
      boolean ok = testUnicity(name.getText());
      
      // test the other fields
      if (ok)
		ok= pp.setAndTestActDialog(this);
	
      // If the name is taken or a phase field fails, nothing is written to the activity and the
      // dialog stays open. The name must have at least two characters after trimming, so "a" is
      // rejected and "ab" is accepted.
      if(ok){
		
		// set the new name
		activity.setName(name.getText());
		      
		// set phase data
		activity.setStochastic(pp.phStochastic);
		activity.setCoefVariation(pp.phCoefVariation);
		activity.setMaxServiceTime(pp.phMaxServTime);
		activity.setServiceTimeString(pp.phServTimeString);
		activity.setThinkTime(pp.phThinkTime);

		// creation mode???
		if (creation){
		  // add the new activity to the task
	      if (taskDial!= null && entryDial == null ){
			// Only a dialog opened from a TaskDialog without an EntryDialog registers the new
			// activity.
			taskDial.addActivity(activity);
		  }
		  else
			new InfoDialog(parent, "ERROR", "Not implemented yet!!!");
		}
		// Closes after a successful OK in both modes.
		terminateWindow();
      }
    }
    else
      new InfoDialog(parent, "ERROR","You have to provide a name with two or more characters to this task");
	}

	// cancel button
    if (e.getSource() == butCancel) terminateWindow();
  }

  /**
   * From a TaskDialog, entries it counts in numberOfEntry also qualify, so the test passes when
   * the model has 0 entries and that count is 2. Otherwise only the model's entries count.
   */
  boolean isEntryAvailable() {
	if ( taskDial != null )
	  if ( ( model.getEntries().size() > 0 ) || (taskDial.numberOfEntry > 0) )
		return true;
	  else
		return false;
	else
      if ( model.getEntries().size() > 0 )
		return true;
      else
		return false;
  }

  /**
   * Skipped when editing and the field still equals the current name. Otherwise the text,
   * untrimmed and case-sensitive, is compared with the first numberOfActivity activities of the
   * TaskDialog, stopping at the first match. With no TaskDialog the name always passes.
   */
  boolean testUnicity(String name) {
 
	boolean ok = true;
	if( (creation) || (!this.name.getText().equals(activity.getName()))){
      if (taskDial != null) {
		int index=0;
		
		while (index < taskDial.numberOfActivity && ok) {
	      ok =!taskDial.activities[index].getName().equals(name);
	      index++;
		}
      }
	}
	
    if (! ok)
	  new InfoDialog(parent, "ERROR", "The key '"+name+"' is already used");
  
	return ok;
  }

  /**
   * An index of -1 means no selection and does nothing. After CallDialog returns, the row text is
   * refreshed from the call's destination name.
   */
  void editCall(int index) {
	if ( index!=-1 ){
      GenericCall call = (GenericCall)calls.get(index);
	  new CallDialog(parent, false, call, activity, model, 
					 numberOfCall, calls, 1);
	  list.replaceItem(call.getDestinationName(), index);
	}
  }
  
  class activityWindowMouseListener extends MouseAdapter {
	
	/**
	 * A double-click on a row is mapped to that row's index and edited like the Edit button.
	 */
	public void mouseClicked(MouseEvent event) {
	  if(event.getClickCount() == 2 && event.getSource() == list.list ){
		editCall(list.list.locationToIndex(event.getPoint()));
	  }
	}
  }
}
