/*
 * Builds a Swing dialog that creates or edits one entry of a task: its name, optional start
 * activity, arrival rate, priority, up to three phases and its outgoing calls. The constructor
 * groups the entry's existing calls by destination name into a shared map, and that map is the
 * working copy that the add, modify and remove methods and the list buttons edit. The phase
 * scrollbar and the start-activity combo box enable or disable the per-phase panels while the user
 * works. Nothing is written to the entry until OK passes every check. On success the OK handler
 * copies fields and phase values back, resizes the phase list, redistributes the calls by phase
 * and, when creating, registers the entry with its task.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.Model;
import lqnModel.Phase;
import lqnModel.Task;

/**
 * Creation of entry
 */
public class EntryDialog extends MyDialog implements ActionListener,AdjustmentListener{
    /**
     * Of these, only the start-activity combo, the scrollbar panel and the phase panels are read
     * back by listeners after construction; the rest are layout containers.
     */
    JPanel itemPanel,phasePanel,northPanel,labelPhasePanel,scrbrPanel,phaseNbrPanel,comboPanel,doip;
    JTextField name,phase,arrival,priority;
    JLabel label;
    MyList list;
    JScrollBar scrbr;
    JComboBox comboBox;
    Entry entry;
    Task task;
    Model model;
    TaskDialog taskDial;
    /**
     * Always holds MAXPHASES panels, one per possible phase, even when the entry has fewer; panels
     * beyond the current phase count stay disabled.
     */
    PhasePanel pp[];
    int numberOfCall;
    /**
     * Maps a destination entry name to a Vector of EntryCall objects, one per phase that calls it,
     * so one list row stands for every call to that destination.
     */
    HashMap calls;
    /**
     * Kept so the OK handler can tell whether the name was changed and a rename is needed.
     */
    String formerName;
    /**
     * MAXPHASES bounds both the phase array and the scrollbar range.
     */
    static int MAXCALL=1000,MAXPHASES=3;

    EntryDialog(JFrame frame,boolean creation,Entry pentry,Task ptask,Model pmodel){
        this(null,frame,creation,pentry,ptask,pmodel);
    }

    EntryDialog(TaskDialog ptaskDial,JFrame frame,boolean creation,Entry pentry,Task ptask,Model pmodel){
        super(frame,"Entry Information",creation);
        entry=pentry;
        task=ptask;
        taskDial=ptaskDial;
        model=pmodel;
        // Copied before any editing, because the entry's own name is overwritten later by
        // setValues.
        formerName=new String(entry.getName());
        calls=new HashMap();

        { // build call list
            // Example: phase 1 calls "B" and phase 2 calls "B" and "C"; the map ends as B ->
            // [call1, call2] and C -> [call].
            Iterator it=entry.getPhases().iterator();
            while(it.hasNext()){
                Phase tmp=(Phase)it.next();
                Iterator callOut=tmp.getCallsOut().iterator();
                while(callOut.hasNext()){
                    EntryCall tmpCall=(EntryCall)callOut.next();
                    Vector sv=new Vector();
                    if(calls.containsKey(tmpCall.getDestinationName()))
                        sv=(Vector)calls.get(tmpCall.getDestinationName());
                    sv.add(tmpCall);
                    calls.put(tmpCall.getDestinationName(),sv);
                }
            }
        }

        // Counts distinct destinations, not individual calls.
        numberOfCall=calls.size();

        getContentPane().setLayout(new BorderLayout(10,10));
        name=new JTextField(FIELD_LENGTH);
        phase=new JTextField(SMALL_FIELD_LENGTH);
        arrival=new JTextField(FIELD_LENGTH);
        priority=new JTextField(FIELD_LENGTH);

        // itemPanel
        itemPanel=new JPanel();
        itemPanel.setLayout(new GridLayout(0,1,2,2));
        // name
        itemPanel.add(doItemPanel("Name",name,entry.getName()));
        // activities
        comboBox=new JComboBox();
        // "none" is always item 0, so index 0 means the entry is defined by phases rather than by
        // a start activity.
        comboBox.addItem("none");
        if(task.getNumOfActivities()>0){
            Object [] keys=task.getActivities().keySet().toArray();
            for(int i=0;i<keys.length;i++){
                comboBox.addItem(keys[i]);
            }
        }
        // Without a start activity the combo shows "none"; otherwise it selects the activity by
        // its name, which matches the keys added above.
        if(!entry.hasStartActivity())
            comboBox.setSelectedIndex(0);
        else
            comboBox.setSelectedItem(entry.getStartActivity().getName());

        // Choosing "none" re-enables the phase count and the panels up to the current count;
        // choosing an activity disables them. Arrival and priority stay enabled in both branches.
        ItemListener il=new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if(comboBox.getSelectedItem()=="none"){
                        arrival.setEnabled(true);
                        priority.setEnabled(true);
                        scrbrPanel.setEnabled(true);
                        scrbr.setEnabled(true);
                        // Reads the phase count from the text field, which the scrollbar listener
                        // keeps in sync.
                        for(int i=0;i<Integer.parseInt(phase.getText());i++){
                            pp[i].setEnabled(true);
                        }
                    } else {
                        arrival.setEnabled(true);
                        priority.setEnabled(true);
                        scrbrPanel.setEnabled(false);
                        scrbr.setEnabled(false);
                        for(int i=0;i<Integer.parseInt(phase.getText());i++){
                            pp[i].setEnabled(false);
                        }
                    }
                }
            };
        comboBox.addItemListener(il);

        // start - label positions of the combobox fixed
        comboPanel=new JPanel();
        comboPanel.setLayout(new GridLayout(1,2,2,2));
        label=new JLabel("Start Activity :",JLabel.RIGHT);
        label.setToolTipText("<html>An Entry either is defined by Activities, or by Phases."+
                             "<br>If a Start Activity is defined here, " +
                             "Phase definition is disabled");
        comboPanel.add(label);
        comboPanel.add(comboBox);
        // The combo row is shown only when the task has activities, although the combo box itself
        // is always created.
        if(task.getNumOfActivities()>0){
            itemPanel.add(comboPanel);
        }
        // end
        // arrival
        doip=doItemPanel("Arrival Rate",arrival,String.valueOf(entry.getArrivalRate()));
        doip.setToolTipText("A rate of arrivals of requests to the entry"+
                            " from outside the model,"+
                            " these requests do not require replies.");
        itemPanel.add(doip);

        doip=doItemPanel("Priority",priority,String.valueOf(entry.getPriority()));
        doip.setToolTipText("Not implemented for Tasks");
        itemPanel.add(doip);


        // scrbar
        scrbr=new JScrollBar(JScrollBar.HORIZONTAL,entry.getNumberOfPhases(),1,1,MAXPHASES+1);
        scrbr.setBlockIncrement(1);
        scrbr.setUnitIncrement(1);
        // phase
        phase.setEditable(false);
        phase.setText(String.valueOf(entry.getNumberOfPhases()));

        scrbrPanel=new JPanel();
        scrbrPanel.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
        scrbrPanel.add(phase);
        scrbrPanel.add(scrbr);
        phaseNbrPanel=new JPanel();
        phaseNbrPanel.setLayout(new GridLayout(1,2,2,2));
        label=new JLabel("No. of Phases :",JLabel.RIGHT);
        label.setToolTipText("Phase 1 is executed before replying, the rest after");
        phaseNbrPanel.add(label);
        phaseNbrPanel.add(scrbrPanel);

        // phasepanel
        phasePanel=new JPanel();
        phasePanel.setLayout(new GridLayout(1,entry.getNumberOfPhases()+1,2,2));
        pp=new PhasePanel[MAXPHASES];
        labelPhasePanel=new JPanel();
        // The blank first label lines up with the phase panels' header row.
        labelPhasePanel.setLayout(new GridLayout(0,1,2,2));label=new JLabel("");
        labelPhasePanel.add(label);
        label=new JLabel("Stochastic",JLabel.RIGHT);
        label.setToolTipText("Call numbers are random and geometrically distributed");
        labelPhasePanel.add(label);
        label=new JLabel("Deterministic",JLabel.RIGHT);
        label.setToolTipText("Call numbers are deterministic");
        labelPhasePanel.add(label);
        label=new JLabel("Think Time",JLabel.RIGHT);
        label.setToolTipText("Phase includes this delay (without CPU)");
        labelPhasePanel.add(label);
        label=new JLabel("Exec Demand",JLabel.RIGHT);
        label.setToolTipText("Mean CPU demand, per invocation");
        labelPhasePanel.add(label);
        label=new JLabel("Max Serv Time",JLabel.RIGHT);
        label.setToolTipText("Threshhold spec for total phase time");
        labelPhasePanel.add(label);
        label=new JLabel("COV",JLabel.RIGHT);
        label.setToolTipText("For deterministic phases only."+
                             " Coefficient of Variation (sd/mean) of CPU demand."+
                             " 1 means an exponential distribution");
        labelPhasePanel.add(label);
        label=new JLabel("Results",JLabel.RIGHT);
        labelPhasePanel.add(label);
        phasePanel.add(labelPhasePanel);

        int i=0;
        if(entry.getNumberOfPhases()>0){
            Enumeration en=(entry.getPhases()).elements();
            while(en.hasMoreElements()){
                // pp[i++] fixes the array slot before the increment, so the constructor receives
                // the new i: the first phase lands in pp[0] and is labelled 1.
                Phase phase=(Phase)en.nextElement();
                pp[i++]=new PhasePanel(i,phase.isStochastic(),
                                       phase.getCoefVariation(),
                                       phase.getMaxServiceTime(),
                                       phase.getServiceTimeString(),
                                       phase.getThinkTime());
                pp[i-1].btResults.addActionListener(this);
                phasePanel.add(pp[i-1].panel);
            }
        }
        // default panels for the remaining phases

        while(i<MAXPHASES){
            // Slots past the entry's phases get default values: stochastic, coefficient of
            // variation 1, no max service time, a very small service time and no think time.
            pp[i]=new PhasePanel(i+1,true,1.f,0.f,Float.toString(0.000001f),0.f);
            // Only slot 0 can reach this branch, and only when the entry has no phases, so such an
            // entry still shows one editable phase.
            if(i==0)
                pp[i].setEnabled(true);
            else
                pp[i].setEnabled(false);

            pp[i].btResults.addActionListener(this);
            phasePanel.add(pp[i++].panel);
        }

        // northpanel
        northPanel=new JPanel();
        northPanel.setLayout(new BorderLayout());
        northPanel.add("North",itemPanel);
        northPanel.add("South",phasePanel);
        northPanel.add("Center",phaseNbrPanel);

        // list
        list=new MyList("Calls","a call");
        list.setToolTipText("Define calls/requests sent by this Phase or Activity");
        // One list row per destination, in the map's key order.
        if(numberOfCall>0){
            // add Call
            Iterator destinations=calls.keySet().iterator();
            while(destinations.hasNext()){
                list.add((String)destinations.next());
            }
        }

        list.select(0);

        getContentPane().add("North",northPanel);
        getContentPane().add("Center",list);
        getContentPane().add("South",butPanel);
        // manage btAdd
        list.btAdd.setEnabled(isEntryAvailable());

        list.list.addMouseListener(new entryWindowMouseListener());

        butOk.addActionListener(this);
        butCancel.addActionListener(this);
        list.btAdd.addActionListener(this);
        list.btEdit.addActionListener(this);
        list.btDelete.addActionListener(this);
        list.btResults.addActionListener(this);
        scrbr.addAdjustmentListener(this);
        validateWindow();
    }

    /**
     * Refuses a second group for a destination already present and shows an error instead of
     * merging the calls.
     */
    public void addCall(String c,Vector vc){
        if(calls.containsKey(c)){
            new InfoDialog(parent,"ERROR",
                           "Calls to "+c+" exist. Please select it to modify");
        } else {
            calls.put(c,vc);
            list.add(c);
        }
    }

    /**
     * Replaces the whole call group for an existing destination; an unknown destination only
     * produces an error.
     */
    public void modifyCall(String c,Vector vc){
        if(calls.containsKey(c)){
            calls.put(c,vc);
        } else {
            new InfoDialog(parent,"ERROR","Calls to "+c+" do not exist.");
        }
    }

    /**
     * Removes the list row and the map entry together, so the two stay consistent.
     */
    public void removeCall(String c){
        list.remove(c);
        calls.remove(c);
    }

    public void adjustmentValueChanged(AdjustmentEvent e){
        if (e.getSource()==scrbr){
            // The phase field still holds the old count here. Going from 3 to 1 disables pp[1]
            // and pp[2], and going from 1 to 3 enables them; the field is updated last.
            int newPhaseCount=scrbr.getValue();
            for(int i=newPhaseCount;i<Integer.parseInt(phase.getText());i++)
                pp[i].setEnabled(false);
            for(int i=Integer.parseInt(phase.getText());i<newPhaseCount;i++)
                pp[i].setEnabled(true);
            phase.setText(String.valueOf(newPhaseCount));
        }
    }

    /**
     * Any one event may match several of the source checks below; each matching branch runs.
     */
    public void actionPerformed(ActionEvent e){
        // A list action or the Edit button opens the call editor for the selected destination.
        if(e.getSource()==list.btEdit ||
           e.getSource()==list){
            editCall(list.getSelectedItem());
        }
        if(e.getSource()==list.btAdd){
            // Opens a call dialog with no existing calls and the current phase count, so a new
            // call can only target a visible phase.
            new EntryCallDialog(this,parent,true,entry,model,null,toInt("Phase",phase.getText()),null);
            if(list.getItemCount()>0) list.setEnabled(true);
        }
        if(e.getSource()==list.btDelete){
            if(list.getSelectedIndex()!=-1){
                removeCall(list.getSelectedItem());
                list.setEnabled(true);
            }
        }
        // Results are shown for the first call in the destination's group only.
        if(e.getSource()==list.btResults && list.getSelectedIndex()!=-1){
            String key=list.getSelectedItem();
            if(key!=null){
                Vector vc=(Vector)(calls.get(key));
                new ViewResultTable((EntryCall)vc.get(0));
            }
        }

        if(e.getSource()==butOk){
            boolean ok=true;
            float at=0;
            int prio=0,pha;
            // The phase count from the field is the target number of phases for the entry; it is
            // forced to 1 below when a start activity is chosen.
            pha=toInt("Phase",phase.getText());

            // A name needs at least two non-blank characters.
            if(name.getText().trim().length() >1){
                // Put back below if a check stops the save, so Cancel leaves the entry as it was.
                Activity formerStart=entry.getStartActivity();
                if (comboBox!=null){
                    if(!((String)comboBox.getSelectedItem()).trim().equals("none")) {
                        entry.setStartActivity(task.getActivity(((String)comboBox.getSelectedItem()).trim()));
                    } else {
                        entry.setStartActivity(null);
                    }
                }
                // This is read after the combo choice has been applied, so it reflects the new
                // selection.
                boolean definedByPhases=!entry.hasStartActivity();

                // Each check runs only if the previous ones passed, so the user sees one error at
                // a time.
                ok=testUnicity(name.getText());
                if(ok){
                    // An entry driven by a start activity saves zero arrival rate and zero
                    // priority whatever the fields hold.
                    if(!definedByPhases){
                        at=0;
                    }
                    if(definedByPhases){
                        at=toFloat("Arrival Rate",arrival.getText());
                        // -1 signals a parse failure from the conversion helper, and it stops the
                        // save.
                        ok=(at!=-1);
                    }
                }
                if(ok){
                    if(!definedByPhases){
                        prio=0;
                    } else {
                        prio=toInt("Priority",priority.getText());
                        ok=(prio!=-1);
                    }
                }
                int i=0;
                // Only the phase panels inside the current count are validated and loaded into
                // their ph fields; the panels are told whether values are required.
                while((i<Integer.parseInt(phase.getText()))&&ok){
                    ok=pp[i++].setAndTest(this,definedByPhases);
                }
                if(!definedByPhases){
                    pha=1;
                }
                if(ok){
                    // Rename first, then setValues also stores the name along with the arrival
                    // rate and priority.
                    if(!formerName.equals(name.getText()))
                	entry.rename(name.getText());
                    entry.setValues(name.getText(),at,prio);
                    // Grows or shrinks the phase list one phase at a time; for example, 1 existing
                    // phase and pha 3 calls addPhase twice.
                    int np=entry.getNumberOfPhases();
                    if(np<pha){
                        while(entry.getNumberOfPhases()<pha){
                            entry.addPhase();
                        }
                    } else {
                        if(np>pha){
                            while(entry.getNumberOfPhases()>pha){
                                entry.removePhase();
                            }
                        }
                    }
                    // Copies values from the panels in index order, which assumes the phase
                    // validated at index i matches pp[i].
                    for(int ii=0;ii<entry.getNumberOfPhases();ii++){
                        entry.getPhase(ii).setStochastic(pp[ii].phStochastic);
                        entry.getPhase(ii).setCoefVariation(pp[ii].phCoefVariation);
                        entry.getPhase(ii).setMaxServiceTime(pp[ii].phMaxServTime);
                        entry.getPhase(ii).setServiceTimeString(pp[ii].phServTimeString);
                        entry.getPhase(ii).setThinkTime(pp[ii].phThinkTime);
                    }
                    // add Call
                    // sort calls within phases
                    Iterator tmpIt=calls.values().iterator();
                    Vector [] tmpVc;
                    // One bucket per target phase; each bucket replaces that phase's calls-out
                    // list below, so calls missing from the map are dropped from the entry.
                    tmpVc=new Vector[pha];
                    for(i=0;i<pha;i++){
                        tmpVc[i]=new Vector();
                    }
                    while(tmpIt.hasNext()){
                        Vector tmp=(Vector)tmpIt.next();
                        for(int j=0;j<tmp.size();j++){
                            EntryCall tmpCall=(EntryCall)tmp.get(j);
                            // forwarded calls go to the first phase; the calls of a removed phase
                            // went with it
                            if(tmpCall.getProbForwarding()!=0.f){
                                tmpVc[0].add(tmpCall);
                            } else if(tmpCall.getPhase().getIndex()<pha){
                                // Example with pha 2: a call whose phase index is 1 goes to bucket
                                // 1, while one with index 2 falls outside and is not kept.
                                tmpVc[tmpCall.getPhase().getIndex()].add(tmpCall);
                            }
                        }
                    }
                    for(i=0;i<pha;i++){
                        entry.getPhase(i).setCallsOut(tmpVc[i]);
                    }
                    // end add Call



                    if (creation){
                        if(taskDial!=null){
                            taskDial.addEntry(entry);
                        } else {
                            entry.setTask(task);
                            entry.getTask().addEntry(entry);
                        }
                    }
                    // The window closes only on a successful save; failed checks keep it open for
                    // correction.
                    terminateWindow();
                } else entry.setStartActivity(formerStart);
            } else
                new InfoDialog(parent,"ERROR","You have to provide a name with two or more characters to this task");
        }
        if(e.getSource()==butCancel){
            terminateWindow();
        }
        // Each phase panel's Results button opens the matching phase's results table, shown only
        // when that phase has results.
        for(int i=0;i<pp.length;i++){
            if(e.getSource()==pp[i].btResults){
                Phase tmpPhase=entry.getPhase(i);
                if(tmpPhase.hasResults()){
                    new ViewResultTable(tmpPhase);
                }
            }
        }
    }

    /**
     * Pending entries of an open task dialog count as possible call destinations too.
     */
    boolean isEntryAvailable(){
        if(taskDial!=null){
            return (model.getNumberEntry()>0 || taskDial.numberOfEntry>0);
        } else
            return(model.getNumberEntry()>0);
    }

    /**
     * The check is skipped when editing without a name change, so an entry never clashes with its
     * own name.
     */
    boolean testUnicity(String c){
        boolean ok=true;
        if((creation)||(!name.getText().equals(entry.getName())))
        {
            if(taskDial!=null){
                // Entries still pending in the task dialog are checked first, then every entry
                // already in the model.
                for(int i=0;i<taskDial.numberOfEntry&&ok;i++){
                    ok=(!taskDial.entries[i].getName().equals(c));
                }
            }
            Iterator it=model.getEntries().values().iterator();
            while(it.hasNext()&&ok){
                ok=(!((Entry)it.next()).getName().equals(c));
            }
        }
        if(!ok){
            new InfoDialog(parent,"ERROR","The key '"+c+"' is already used");
        }
        return ok;
    }

    /**
     * A null selection does nothing; otherwise the call dialog edits the stored group for that
     * destination, with the current phase count.
     */
    void editCall(String c){
        if(c!=null){
            Vector v=(Vector)calls.get(c);
            new EntryCallDialog(this,parent,false,entry,model,v,toInt("Phase",phase.getText()),c);
        }
    }

    /**
     * Used for jList manager
     */
    class entryWindowMouseListener extends MouseAdapter{
        /**
         * A double-click on a list row opens the same editor as the Edit button.
         */
        public void mouseClicked(MouseEvent e) {
            if(e.getClickCount()==2){
                if(e.getSource()==list.list){
                    editCall(list.getSelectedItem());
                }
            }
        }
    }
}
