/*
 * Edits a GenericCall: its source name, a target entry chosen from all model entries in sorted
 * order, a forwarding probability, rendezvous or send-no-reply type, and a mean-calls field for
 * each shown phase. The constructor fills the fields from the call, then shows the dialog, or
 * reports an error and ends it when the model has no entries. On OK, actionPerformed parses the
 * probability, collects each phase panel and writes the values back into the call. On creation it
 * also sets the destination and passes an activity call to the owning ActivityDialog.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.GenericCall;
import lqnModel.Model;

public class CallDialog extends MyDialog implements ActionListener {

	JPanel itemPanel;
	JPanel phasePanel;
	JPanel labelPhasePanel;
	JPanel scrbrPanel;
	JPanel callTypePanel;
	JPanel checkboxPanel;
	JPanel northPanel;

	JPanel doip;

	JTextField from;
	JTextField forwd;
	ButtonGroup cbg;
	JComboBox to;

	GenericCall call;
	Entry entry;
	Activity activity;
	Model model;
	EntryDialog entryDial;
	ActivityDialog actiDial;

	PhasePanelCall[] pp;
	int numberOfPhase;

	CallDialog (JFrame pere, boolean creation, GenericCall call, Object source, Model m, int numberOfCall, Vector callList, int numberOfPhase){
		this(null, pere, creation, call, source, m, numberOfCall, callList, numberOfPhase);
	}

	/**
	 * source must be an Entry or an Activity, or the cast fails. With owner null, both dialog
	 * references stay null. The phase count shown is numberOfPhase, which must be at most 3
	 * because pp has three slots.
	 */
	CallDialog(MyDialog owner, JFrame pere, boolean creation, GenericCall call, Object source, Model m, int numberOfCall, Vector callList, int numberOfPhase){
		super(pere,"Call Information",creation);

		// Decides at the end whether the dialog is shown or ended at once.
		boolean hasTargets = true;

		if(source instanceof Entry){
			entry = (Entry)source;
			activity = null;
		}
		else{
			activity = (Activity)source;
			entry = null;			
		}

		this.call = call;
		// An owner of neither dialog type leaves both references at their default of null.
		if(owner instanceof EntryDialog){
			entryDial = (EntryDialog)owner;
			actiDial = null;
		}
		if(owner instanceof ActivityDialog){
			entryDial = null;
			actiDial = (ActivityDialog)owner;
		}
		model = m;
		this.numberOfPhase = numberOfPhase;
		this.getContentPane().setLayout(new BorderLayout(10, 10));

		from = new JTextField(FIELD_LENGTH);
		forwd = new JTextField(FIELD_LENGTH);
		to = new JComboBox();

		from.setEditable(false);

		northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		itemPanel = new JPanel();
		itemPanel.setLayout(new GridLayout(0, 1, 2, 2));
		itemPanel.add(doItemPanel("From Entry/Activity", from, this.call.getSourceName()));

		JPanel toPanel = new JPanel();
		toPanel.setLayout(new GridLayout(1, 2, 2, 2));

		toPanel.add(new JLabel("To Entry :" , SwingConstants.RIGHT));
		toPanel.add(to);
		itemPanel.add(toPanel);

		// forwarding prob and check box
		doip = doItemPanel("Forwarding",forwd,String.valueOf(this.call.getProbForwarding()));
		doip.setToolTipText("<html>If >0, the call (done once only) forwards the request with this probability, instead of replying.<br>The receiver of this call will reply to the original caller.<br>This entry may make multiple forwarding calls, their probabailities should add to 1</html>");
		itemPanel.add(doip);
		northPanel.add("North",itemPanel);

		// call type: one group of radio buttons
		checkboxPanel = new JPanel();
		checkboxPanel.setLayout(new GridLayout(2, 1, 2, 2));
		cbg = new ButtonGroup();

		// The call's rendezvous flag selects exactly one of the two grouped buttons, and
		// chkbxGetValue compares their action commands.
		JRadioButton rb = new JRadioButton("Rendez Vous",this.call.isRendezvous());
		rb.setActionCommand("Rendez Vous");
		cbg.add(rb);
		checkboxPanel.add(rb);

		rb = new JRadioButton("Send-no-reply",!this.call.isRendezvous());
		rb.setActionCommand("Send-no-reply");
		cbg.add(rb);
		checkboxPanel.add(rb);

		callTypePanel = new JPanel();
		callTypePanel.setToolTipText("<html>A synchronous or send-reply or rendezvous type call makes the sender wait for a reply<br>An asynchronous type call lets the sender continue at once, if there is a reply it is dropped</html>");
		callTypePanel.setLayout(new GridLayout(1, 2, 2, 2));
		callTypePanel.add(new JLabel("Call Type :", SwingConstants.RIGHT));
		callTypePanel.add(checkboxPanel);
		northPanel.add("Center",callTypePanel);

		phasePanel = new JPanel();
		phasePanel.setLayout(new GridLayout(1, 4, 2, 2));
		this.pp = new PhasePanelCall[EntryDialog.MAXPHASES];

		labelPhasePanel =  new JPanel();
		labelPhasePanel.setLayout(new GridLayout(0,1,2,2));
		labelPhasePanel.add(new JLabel("") );
		labelPhasePanel.add(new JLabel("Mean Calls", SwingConstants.RIGHT));
		phasePanel.add(labelPhasePanel);

		// For an EntryCall, only the panel whose zero-based index equals the call's phase index
		// shows the call's values; a phase index of 1 fills the "Phase 2" panel. Other phases
		// start at 0 calls with fan-in and fan-out 1. Any other kind of call shows the same values
		// in every phase.
		for(int i = 0; i < this.numberOfPhase ; i++){
			if(this.call instanceof EntryCall){				
				if( i == ((EntryCall) this.call).getPhase().getIndex()){
					pp[i] = new PhasePanelCall(i+1, this.call.getFanIn(), this.call.getFanOut(), this.call.getMeanCallsString());
				}
				else{
					pp[i] = new PhasePanelCall(i+1, Integer.toString(1), Integer.toString(1), "0");
				}
			}
			else{
				pp[i] = new PhasePanelCall(i+1, this.call.getFanIn(), this.call.getFanOut(), this.call.getMeanCallsString());
			}
			phasePanel.add(pp[i].panel);
		}

		// Slots past numberOfPhase get panels that are never added to the window, so no slot of pp
		// is left null.
		for(int i = this.numberOfPhase ; i < EntryDialog.MAXPHASES ; i++){
			pp[i] = new PhasePanelCall(i+1, Integer.toString(1), Integer.toString(1), Float.toString(0.0f));
		}

		this.getContentPane().add("North",northPanel);
		this.getContentPane().add("Center",phasePanel);
		this.getContentPane().add("South",butPanel);

		// The TreeMap copy sorts the entries by their map keys, so the combo box lists them in key
		// order.
		TreeMap sortedEntries = new TreeMap(this.model.getEntries());

		for (Iterator e = sortedEntries.values().iterator(); e.hasNext();){
			Entry ee = (Entry)e.next();
			to.addItem(ee.getName());
		}

		// A new call preselects the first entry; an edited call selects its current destination by
		// name.
		if(to.getItemCount() > 0){
			if(creation){ /* New Call */

				to.setSelectedIndex(0);				
			}
			else{ /* Edit The Call */
				to.setSelectedItem(this.call.getDestinationName());
			}
		}
		else{
			new InfoDialog(this.parent, "ERROR", "You have already called all the available entries from this entry");
			hasTargets = false;
		}

		butOk.addActionListener(this);
		butCancel.addActionListener(this);

		if(hasTargets){
			validateWindow();
		}else{
			terminateWindow();
		}
	}

	/**
	 * A result of -1.0f from toFloat counts as a failed parse, which leaves the dialog open with
	 * nothing saved.
	 */
	public void actionPerformed(ActionEvent e){

		if(e.getSource()== butOk){

			float prob = toFloat("Forwarding", forwd.getText());

			boolean ok = (prob != -1.0f);

			if(ok){

				// Panels are checked in order, and checking stops at the first failure; setAndTest
				// also saves each panel's strings for the copy below.
				for(int i=0;i<this.numberOfPhase && ok;i++){
					ok = pp[i].setAndTest(this);	
				}

				if(ok){
					// The source entry is looked up by the text of the read-only From field, which
					// was filled from the call's source name.
					call.setValues(model.getEntry((String)to.getSelectedItem()), model.getEntry(from.getText()), prob , this.chkbxGetValue());
					// An entry call takes the values of its own phase, other calls those of the last
					// shown phase.
					for(int i=0;i<this.numberOfPhase;i++){
						if(call instanceof EntryCall && i != ((EntryCall) call).getPhase().getIndex()) continue;
						call.setFanInString( pp[i].phFanIn );
						call.setMeanCallsString( pp[i].phMeanCallString );
						call.setFanOutString( pp[i].phFanOut );
					}
					// Only a new call gets its destination set here and, when the owner is an
					// ActivityDialog, is added to that dialog.
					if (creation) {
						call.setDestination(model.getEntry((String)to.getSelectedItem()));
						if(entryDial == null){
							actiDial.addCall((ActivityCall) call);
						}
					}

					terminateWindow();
				}
			}
		}

		// Cancel ends the dialog without writing anything to the call.
		if(e.getSource()== butCancel){
			terminateWindow();
		}
	}

	/**
	 * Returns true when the selected button's command is "Rendez Vous"; the constructor always
	 * selects one of the two buttons, so a selection exists.
	 */
	boolean chkbxGetValue(){
		ButtonModel selectedButton = this.cbg.getSelection();
		return ( selectedButton.getActionCommand().equals("Rendez Vous")  ) ? true : false;
	}

	/**
	 * True if any call in the list has a destination whose name equals cname; calls with no
	 * destination are skipped rather than matched.
	 */
	boolean existsInCallList(Vector calls,String cname){

		Enumeration e = calls.elements();
		while(e.hasMoreElements()){
			GenericCall cc = (GenericCall)e.nextElement();
			if((cc.getDestination() != null) && (cc.getDestinationName()).equals(cname)){
				return true;
			}
		}
		return false;
	}

	/**
	 * One column of the phase grid: a "Phase n" label above a mean-calls field, plus the strings
	 * last saved by setAndTest. Fan-in and fan-out are always saved as 1, whatever values were
	 * passed in.
	 */
	class PhasePanelCall{

		int indice;
		JPanel panel;
		JTextField meanCall;
		String phFanIn;
		String phFanOut;
		String phMeanCallString;

		PhasePanelCall(int i, String fanIn, String fanOut, String meanCall){

			this.indice = i;
			this.panel =  new JPanel();
			this.panel.setLayout(new GridLayout(0,1,2,2));
			this.meanCall = new JTextField(SMALL_FIELD_LENGTH); 
			this.panel.add(new JLabel( ("Phase " + this.indice) , SwingConstants.CENTER));
			this.panel.add(doItemPanel(this.meanCall, meanCall ));
		}

		/**
		 * Makes the field read-only and disables the panel; enable reverses both.
		 */
		public void disable(){
			this.panel.setEnabled(false);
			this.meanCall.setEditable(false);
		}

		public void enable(){
			this.panel.setEnabled(true);
			this.meanCall.setEditable(true);
		}

		/**
		 * Saves the trimmed mean-calls text and sets fan-in and fan-out to 1. It always returns
		 * true, so any text in the field reaches the call.
		 */
		boolean setAndTest(CallDialog theCallDialog){

			this.phMeanCallString = new String(this.meanCall.getText().trim());
			boolean ok = true;

			this.phFanIn = new String(Integer.toString(1));
			this.phFanOut = new String(Integer.toString(1));

			return ok;
		}

	}
}
