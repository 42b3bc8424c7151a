package tordaTix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lqnModel.Activity;
import lqnModel.BottleNeckStrength;
import lqnModel.Entry;
import lqnModel.Model;
import lqnModel.ObjectNotFoundException;
import lqnModel.Processor;
import lqnModel.Task;

/**
 * User can provide information for a Task.
 * A Task is a virtual entity which supports entries and activities.Activities
 * are executed on a given processor. 
 * 
 * @see Entry
 * @see Activity 
 * @see ActivityDialog
 * @see EntryDialog
 * @see Processor
 */
public class TaskDialog extends MyDialog implements ActionListener {

    JPanel itemPanel; 
    JPanel northPanel ; 
    JPanel checkboxPanel;
    JPanel schedulPanel ;
    JPanel bottleneckPanel ;
    JPanel doip; //TFs & labels
    
    /**
     * Read and validated only in the OK branch; open fills them from the task with getValueString.
     */
    JTextField name, priority, thinkTime, multiplicity, replicas;
    JTextField BNSValueTF, BNSStatusTF,BNSTypeTF,BNSClasifiTF;
    JLabel BNSValueLabel, BNSStatusLabel,BNSTypeLabel,BNSClasifiLabel;

 
    JTextArea connectText;


    /**
     * Rows of list match entries[0..numberOfEntry-1] and rows of actList match
     * activities[0..numberOfActivity-1], so a selected row index is used directly as an array
     * index.
     */
    MyList list,actList;
    JComboBox<String> comboBox;
    ButtonGroup cbg ;
    JRadioButton delayChk;
    JRadioButton taskTypeButtonsr, taskTypeButtonbu, taskTypeButtonse, taskTypeButtonsh, taskTypeButtonsp;
    /**
     * Shared by every grid-bag add in the constructor; each add sets only the fields it needs, so
     * values such as fill, insets and weights carry over from earlier adds.
     */
    GridBagConstraints c;
    JButton butFanIn, butFanOut;
    JCheckBox jcbEnableEditName ; 
    /**
     * oldName is captured when Edit Name is checked; OK uses it to rename the task in the model,
     * and unchecking uses it to restore the field.
     */
    String newName, oldName ; 
    
    Task task;
    Model model;
    /**
     * Working copy of the task's entries; only indices below numberOfEntry are read, and the
     * task's entry vector is replaced from it only on OK.
     */
    Entry [] entries;
    int numberOfEntry;
    int numberOfErasedActivity;
    MainWindow parent;
    /**
     * Entries removed during this session, kept so OK can disconnect them and remove them from the
     * drawing.
     */
    Entry [] erasedEntries;
    int numberOfErasedEntry ; 
    Activity [] activities;
    int numberOfActivity;
    /**
     * Activities removed during this session; OK uses their names to clear matching start
     * activities and to remove them from the drawing.
     */
    Activity [] erasedActivities;
    String activityConnections;
    /**
     * Processor combo index to restore when the type moves off pure delay; open sets it to the
     * selection shown at start.
     */
    int formerProcIndex = 0 ; 
    private MyComboBoxListener cmbListener ; 
    private taskTypeListener taskTypeListener;

    /**
     * Capacity of the four working arrays; addEntry and addActivity show an error instead of
     * adding past this count.
     */
    static int MAX_ENTRIES = 1000;
    static int MAX_ACTIVITIES = 1000;
    
    /**
     * Constructor: creates the window.
     * 
    @param   parent The MainWindow that created the dialog.
    @param   model The lqn model.
     */
    TaskDialog(JFrame parent, boolean newTask, Task task, Model model) {
        // butPanel, butOk, butCancel and FIELD_LENGTH are inherited from MyDialog; the third
        // argument passes on whether this is a new task.
        super(parent, "Task Information",newTask);
        
        
        // The cast means the frame passed in must be a MainWindow; its addTask, view and file
        // methods are used on OK.
        this.parent = (MainWindow)parent;
        // The arrays are allocated once per dialog and reused, since reset nulls their slots
        // instead of replacing them.
        this.entries = new Entry[MAX_ENTRIES];
        this.erasedEntries = new Entry[MAX_ENTRIES];
        this.activities = new Activity[MAX_ACTIVITIES];
        this.erasedActivities = new Activity[MAX_ACTIVITIES];
        getContentPane().setLayout(new BorderLayout(2,2));
        
        name = new JTextField(FIELD_LENGTH);
        
        northPanel = new JPanel();
        northPanel.setLayout(new GridBagLayout()); 
        c = new GridBagConstraints ( );
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2,2,2,2); //top,left,bottom,right
        c.gridx = 0; c.gridy = 0; c.gridheight = 1; c.gridwidth = 4;
        // Row 0 of the north panel holds the name field over four columns; the following panels
        // sit in rows 1 to 5.
        northPanel.add(doItemPanel("Name", name),c);
        jcbEnableEditName = new JCheckBox("Edit Name");
        northPanel.add(jcbEnableEditName);
        
        checkboxPanel = new JPanel();
        checkboxPanel.setLayout(new GridLayout(0,1,2,2));


        cbg = new ButtonGroup();

        taskTypeButtonsr = new JRadioButton("Source/Reference");
        taskTypeButtonsr.setActionCommand("r");

        taskTypeButtonsr.setToolTipText("<html>A task representing a group of users, which make requests" +
                "<br>or a source subsystem of some kind" +
                "<br>Every model must have at least one source task which does not accept calls." +
                "<br>Think time = delay between calls" +
                "<br>Total delay for sync calls = response time" +
                "<br>Async calls create a flow of requests with no replies</html>");
        cbg.add(taskTypeButtonsr);
        checkboxPanel.add(taskTypeButtonsr);

        taskTypeButtonbu = new JRadioButton("Bursty Source");
        taskTypeButtonbu.setActionCommand("b");
        taskTypeButtonbu.setToolTipText("(to come)");
        cbg.add(taskTypeButtonbu);
        checkboxPanel.add(taskTypeButtonbu);

        taskTypeButtonse = new JRadioButton("Server: FIFO");
        taskTypeButtonse.setActionCommand("f");
        taskTypeButtonse.setToolTipText("<html>A normal server task which serves requests in order"+
                                           "<br>(if a multiserver it takes requests until all servers are busy)");
        cbg.add(taskTypeButtonse);
        checkboxPanel.add(taskTypeButtonse);

        taskTypeButtonsh = new JRadioButton("Server: Head of Line");
        taskTypeButtonsh.setActionCommand("h");
        taskTypeButtonsh.setToolTipText("Simulation only. Priority order and serve to completion.");
        cbg.add(taskTypeButtonsh);
        checkboxPanel.add(taskTypeButtonsh);

        taskTypeButtonsp = new JRadioButton("Server: Polled at Entries" );
        taskTypeButtonsp.setActionCommand("p");
        taskTypeButtonsp.setToolTipText("Simulation only. Input queues are polled (paper by Maly)");
        cbg.add(taskTypeButtonsp);
        checkboxPanel.add(taskTypeButtonsp);

        delayChk = new JRadioButton("Pure Delay Server");
        delayChk.setActionCommand("i");
        delayChk.setToolTipText("Task provides a pure delay to its caller.");
        cbg.add(delayChk);
        checkboxPanel.add(delayChk);

        // FIFO server is the starting choice; open then selects the button whose action command
        // matches the task's scheduling character.
        cbg.clearSelection();
        taskTypeButtonse.setSelected(true);
        // The listener is created here but attached only at the end of open, so the selections
        // open makes while loading the task don't run it.
        taskTypeListener = new taskTypeListener();


        JPanel schedLabelPanel = new JPanel();
        schedLabelPanel.setToolTipText("Choose task type and discipline");
        schedLabelPanel.add(new JLabel("Choose One of:", SwingConstants.RIGHT));

        schedulPanel = new JPanel();
        schedulPanel.setLayout(new GridLayout(1,2,2,2));
        schedulPanel.add(schedLabelPanel);
        schedulPanel.add(checkboxPanel);
        c.gridx = 0; c.gridy = 1; c.gridheight = 5; c.gridwidth = 3;
        northPanel.add(schedulPanel, c);

         
        priority = new JTextField(FIELD_LENGTH);
        thinkTime = new JTextField(FIELD_LENGTH);
        multiplicity = new JTextField(FIELD_LENGTH);
        replicas = new JTextField(FIELD_LENGTH);
        itemPanel = new JPanel();
        itemPanel.setLayout(new GridLayout(0,1,2,2));
        doip = doItemPanel("Priority", priority);
        doip.setToolTipText("Priority among tasks on its host. 1 is lowest");
        itemPanel.add(doip);
        
        
        doip = doItemPanel("Think Time", thinkTime);
        doip.setToolTipText("A pure delay inserted into every operation by the task");
        itemPanel.add(doip);

        
        doip = doItemPanel("Multiplicity", multiplicity);
        doip.setToolTipText("<html>Thread pool size for a server; number of separate users for a Source" +
                "<br>Use i for infinite, then there is no queue for this task" +
                "<br>If the task represents a logical resource (lock, buffer pool, counting semaphore, etc)" +
                "<br>then it is the number of locks, etc.</html>");
        itemPanel.add(doip);

        doip = doItemPanel("Replicas", replicas);
        doip.setToolTipText("<html>Replicas are identical but separate copies of the task, used for scaling out" +
                "<br>If they run on replicated hosts they must equal the number of hosts (usual case)" +
                "<br>or be an integer multiple of the hosts</html>");
        itemPanel.add(doip);
        
        // Items are added in open from the model's processors; the listener is attached there only
        // after the current processor is selected.
        comboBox = new JComboBox<String>();
        cmbListener = new MyComboBoxListener();

        JPanel pp = new JPanel();
        pp.setLayout(new GridLayout(1,2,2,2));
        pp.add(new JLabel("Processor :", SwingConstants.RIGHT));
        pp.add(comboBox);
        itemPanel.add(pp);       
        c.gridx = 3; c.gridy = 1; c.gridheight = 5; c.gridwidth = 2;
        northPanel.add(itemPanel, c);
        
        // Five rows of two: four read-only label and field pairs that open fills from the task's
        // bottleneck strength, then the Fan-In and Fan-Out buttons.
        bottleneckPanel = new JPanel();
        bottleneckPanel.setLayout(new GridLayout(5,2));
        BNSValueLabel = new JLabel("    BNS Value");
        BNSStatusLabel= new JLabel("    Status");
        BNSTypeLabel= new JLabel("    Type");
        BNSClasifiLabel= new JLabel("    Clasification");
        BNSValueTF = new JTextField();
        BNSValueTF.setEditable(false);               
        BNSStatusTF = new JTextField();
        BNSStatusTF.setEditable(false);               
        BNSTypeTF = new JTextField();
        BNSTypeTF.setEditable(false);               
        BNSClasifiTF= new JTextField();
        BNSClasifiTF.setEditable(false);

        butFanIn = new JButton(" Fan-In  ");
        butFanIn.setToolTipText("<html>Required for a replicated task." +
                "<br>When T2 with K2 replicas is called by T1 with K1 replicas, it receives from just integer FanOut of them"+
                "<br>The product FanIn*FanOut = K1*K2</html>");

        butFanOut = new JButton(" Fan-Out ");
        butFanOut.setToolTipText("<html>Required for a replicated task." +
                "<br>When T1 with K1 replicas calls T2 with K2 replicas, it divides its calls between just integer FanOut of them"+
                "<br>The product FanIn*FanOut = K1*K2</html>");

        bottleneckPanel.add(BNSValueLabel);
        bottleneckPanel.add(BNSValueTF);  
        bottleneckPanel.add(BNSStatusLabel);
        bottleneckPanel.add(BNSStatusTF);  
        bottleneckPanel.add(BNSTypeLabel);
        bottleneckPanel.add(BNSTypeTF);  
        bottleneckPanel.add(BNSClasifiLabel);
        bottleneckPanel.add(BNSClasifiTF);  
        bottleneckPanel.add(butFanIn);
        bottleneckPanel.add(butFanOut);

        c.gridx = 6; c.gridy = 1; c.gridheight = 4; c.gridwidth = 2;
        northPanel.add(bottleneckPanel, c);
        
        list = new MyList("Entries","an entry");
        list.setToolTipText("<html>Define the entries of this task. Entries accept calls and execute the operations of the task." +
                      "<br>An Entry either is defined by Activities, or by Phases." +
                      "<br>To define by Activities, the activities must first exist in the Task definition.");

        actList = new MyList("Activities (Optional)","an activity");
        actList.setToolTipText("Define the activities of this task. Each activity sequence begins with a StartActivity for some entry");
        
        JPanel aLabelPanel = new JPanel();
        aLabelPanel.setLayout(new GridLayout(2,1,2,2));
        String connectionHelp = new String("Activity Connections. Syntax: \n" +
             "a1 -> a2; for sequence \n" +
             "a1 -> a2 & a3 ...;  AND-fork (any number) \n" +
             "a1 & a2 ... -> a3;   AND join \n" +
             "a1 & a2 ... -> a3 & a4 ...;  AND join followed by immediate AND fork \n" +
             "a1 -> (prob2)a2 + (prob3)a3 ...;  OR fork (any number, with probabilities) \n" +
             "a1 -> meanCount*a2,a3;  for a repeated activity a2, followed by a3 \n" +
             "(notice that activities that follow a2, as defined on separate lines, are inside the loop) \n" +
             "a6[entryName];  indicates that after a6, a reply will be sent to the entry that called the entry entryName.");
        aLabelPanel.add(new MultiLineLabel(connectionHelp));
        aLabelPanel.setToolTipText("Define the sequence relations between activities for this task using LQN syntax (UserGuide 3.2.9)");
        // activityConnections is not assigned before this point; open replaces the text with the
        // task's own connection string.
        connectText = new JTextArea(activityConnections,5,10);
        aLabelPanel.add("South", new JScrollPane(connectText));

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new GridBagLayout());
        // Lists get no extra space (weights 0) while the connection panel at column 2 takes all
        // spare width and height.
        c.gridy = 0; c.gridheight = 1; c.weightx = c.weighty = 0; c.gridx = 0; c.gridwidth = 1;
        centerPanel.add(list, c);
        
        c.gridx = 1; c.gridwidth = 1;
        centerPanel.add(actList, c);
        
        c.gridx = 2; c.gridwidth = 1; c.weightx = c.weighty = 1;
        centerPanel.add(aLabelPanel, c);
        
        Container contentPane = getContentPane();
        contentPane.add("North",northPanel);
        contentPane.add("Center", centerPanel);
        contentPane.add("South",butPanel);

        // One listener serves both lists; a double click opens the entry or activity editor for
        // the row under the pointer.
        taskWindowMouseListener mouseListener = new taskWindowMouseListener();
        list.list.addMouseListener(mouseListener); 
        actList.list.addMouseListener(mouseListener); 

        // All buttons route to actionPerformed, which tells them apart by event source.
        butOk.addActionListener(this);
        butCancel.addActionListener(this);
        butFanIn.addActionListener(this);
        butFanOut.addActionListener(this);
       
        list.btAdd.addActionListener(this);
        list.btEdit.addActionListener(this);
        list.btDelete.addActionListener(this);
        list.btResults.addActionListener(this);

        actList.btAdd.addActionListener(this);
        actList.btEdit.addActionListener(this);
        actList.btDelete.addActionListener(this);
        actList.btResults.addActionListener(this);

        jcbEnableEditName.addActionListener(this);

        // Results buttons are enabled only when the model carries results; otherwise their state
        // stays as MyList sets it.
        if (model.results){
            list.btResults.setEnabled(true);
            actList.btResults.setEnabled(true);
        }
                
        open (model, task, newTask);
    }
   
    /**
     * Update the dialog to edit this task.
     * 
    @param   model the model
    @param   task   the task displayed in the window
    @param   newTask true if a new task is being created, false if some modifications in an existing one.
     */
    public void open(Model model, Task task, boolean newTask) {
      int i;     
      this.model = model;
      this.task = task;
      this.creation = newTask;
      // These counts are provisional; the copy loops below set numberOfEntry and numberOfActivity
      // again from what they actually copy.
      numberOfEntry = this.task.getNumOfEntries();
      numberOfErasedEntry = 0;
      numberOfActivity =this.task.getNumOfActivities();
      numberOfErasedActivity = 0;
      name.setText(new String(this.task.getName()));
      priority.setText(getValueString(String.valueOf(this.task.getPriority())));
      thinkTime.setText(getValueString(String.valueOf(this.task.getThinkTime())));
      multiplicity.setText(getValueString(String.valueOf(this.task.getMultiServer())));
      replicas.setText(getValueString(String.valueOf(this.task.getReplication())));

      i = 0;
      // Entries are copied in the order of the task's vector, which is also the order rows are
      // added to list below, keeping row and array index aligned.
      Enumeration eEnum = this.task.getEntries().elements();
      while (eEnum.hasMoreElements()){
          entries[i] = (Entry)eEnum.nextElement();
          i++;
      }
      numberOfEntry=i;
      
      // The array here and actList below both take the values of this one map in its own iteration
      // order, so activities[i] is the activity shown in row i.
      HashMap actHashMap = this.task.getActivities(); 
      Object [] acts = actHashMap.values().toArray();
      for(i =0 ; i<actHashMap.size(); i++)
          activities[i]=(Activity)acts[i];
      numberOfActivity = actHashMap.size();
      
      connectText.setText(new String(this.task.getActivityConnections()));


      // Selects the radio button whose action command equals the task's scheduling character, for
      // example 'f' selects Server: FIFO.
      eEnum = cbg.getElements();
      while ( eEnum.hasMoreElements()){
          JRadioButton jr = (JRadioButton)eEnum.nextElement();
          if (String.valueOf(this.task.getScheduling()).equals(jr.getActionCommand())) { 
              jr.setSelected(true);
          } else 
              jr.setSelected(false);
              
      }      
      
      // Processors appear in the iteration order of the model's processor map; an empty map leaves
      // the combo box empty.
      Collection col = this.model.getProcessors().values();
      if (col.size() > 0) {
          Object  [] processors = col.toArray();
          for(i=0;i<processors.length;i++)
              comboBox.addItem(((Processor)processors[i]).getName());
      }
      // For a new task the first processor is chosen, so the model needs at least one processor at
      // this point; an existing task without a processor only gets a message.
      if (this.creation) {
          comboBox.setSelectedIndex(0);
      } else {
          if (this.task.getProcessor() != null) {
              comboBox.setSelectedItem(this.task.getProcessor().getName());
          } else {
             JOptionPane.showMessageDialog(parent,"This task doesn't have a Processor");
          }
          
      }
      formerProcIndex = comboBox.getSelectedIndex();
      
      // A pure delay task keeps priority, think time and multiplicity disabled, matching what the
      // type listener does later.
      if (delayChk.isSelected() ) {
          priority.setEnabled(false);
          thinkTime.setEnabled(false);
          multiplicity.setEnabled(false);
      }
         
      // Listeners are attached only after the initial selections, and reset detaches them, so each
      // open adds exactly one of each.
      comboBox.addItemListener(cmbListener);

      delayChk.addItemListener(taskTypeListener);
      taskTypeButtonsr.addItemListener(taskTypeListener);
      taskTypeButtonbu.addItemListener(taskTypeListener);
      taskTypeButtonse.addItemListener(taskTypeListener);
      taskTypeButtonsh.addItemListener(taskTypeListener);
      taskTypeButtonsp.addItemListener(taskTypeListener);
      
      
      eEnum = this.task.getEntries().elements();
      while (eEnum.hasMoreElements()){
          list.add(((Entry)eEnum.nextElement()).getName());
      }
      // The first row of each list is selected so Edit and Results have a target without a click.
      list.select(0);
      
      Iterator ite = actHashMap.values().iterator();
      while (ite.hasNext() ) {
          actList.add(((Activity)ite.next()).getName());
      }
      actList.select(0);            
      
      // The connection text is usable only while at least one activity exists; the activity
      // buttons in actionPerformed apply the same rule.
      if(actList.getItemCount() > 0 ) {
          connectText.setEnabled(true);
      } else {
          connectText.setEnabled(false);
      }

      //if the task is new then put a default entry.
      if (this.creation) {
        // A new task gets one default entry so the at-least-one-entry check on OK can pass; with
        // name "T1" and no entries it is named "T1_E1".
        Entry tempE = new Entry();
        tempE.setName(computeDefaultName(tempE));
        addEntry(tempE);
      }

      if (!this.creation) {
          // Bottleneck strength is computed lazily, only for an existing task when the model has
          // results and none is stored yet.
          if (model.results && this.task.getBNS() == null) {
              this.task.calculateBNS();
          }
    
          BottleNeckStrength bns = this.task.getBNS();
          
          if (bns!= null) {
              BNSValueTF.setText(String.valueOf(bns.getBNSValue())); 
              BNSStatusTF.setText(bns.getStatus());
              BNSTypeTF.setText(bns.getBNType());
              BNSTypeTF.setBackground(Color.lightGray);
              BNSTypeTF.setFont(new Font(bns.getBNType(), Font.PLAIN , 12));
              // A strong bottleneck is shown bold on red; any other type keeps the light gray
              // background set just above.
              if (bns.getBNType().equals(BottleNeckStrength.STRONG_TYPE)){
                  BNSTypeTF.setBackground(Color.RED);
                  BNSTypeTF.setFont(new Font(bns.getBNType(), Font.BOLD , 12));
              }                  
              BNSClasifiTF.setText(bns.getClasification());   
          } 
      }
      
      // A new task's name is typed directly; an existing task's name stays read-only until Edit
      // Name is checked.
      if (this.creation) {
          name.setEditable(true);
          jcbEnableEditName.setSelected(false);
          jcbEnableEditName.setEnabled(false); 
      } else {
          name.setEditable(false);
          jcbEnableEditName.setEnabled(true); 
          jcbEnableEditName.setSelected(false);
      }
      
      validateWindow();
      setSize(400,560);
    }
    
    /**
     * Reset the dialog.
     */
    public void reset() {
      // Counters are not cleared here; open sets numberOfEntry, numberOfActivity and both erased
      // counts again from the next task.
      this.task = null;
      this.model = null;
      int i;
      for(i = 0; i<entries.length;i++) entries[i] = null;
      
      for(i = 0; i<erasedEntries.length;i++) erasedEntries[i] = null;

      for(i = 0; i<activities.length;i++) activities[i] = null;
      for(i = 0; i<erasedActivities.length;i++) erasedActivities[i] = null;
      
      list.removeAll();
      actList.removeAll();
      connectText.setText(new String());
      // Listeners are removed before removeAllItems and the deselection below, so clearing the
      // widgets does not run the type and combo logic.
      comboBox.removeItemListener(cmbListener);
      delayChk.removeItemListener(taskTypeListener);
      taskTypeButtonsr.removeItemListener(taskTypeListener);
      taskTypeButtonbu.removeItemListener(taskTypeListener);
      taskTypeButtonse.removeItemListener(taskTypeListener);
      taskTypeButtonsh.removeItemListener(taskTypeListener);
      taskTypeButtonsp.removeItemListener(taskTypeListener);
      
      comboBox.removeAllItems();

      // Restores the enabled state that a pure delay task may have switched off, so the next open
      // starts from the default.
      priority.setEnabled(true);
      thinkTime.setEnabled(true);
      multiplicity.setEnabled(true);
      comboBox.setEnabled(true);
      delayChk.setSelected(false);
      
    }
    
    /**
     * Add a given entry in the dialog list.
     * 
    @param   newEntry the entry to add.
     */
    public void addEntry(Entry newEntry){
        // Appends at index numberOfEntry and adds the list row at the same position; with 3
        // entries the new one goes to index 3 and the count becomes 4.
        if (numberOfEntry < MAX_ENTRIES){
            newEntry.setTask(this.task);
            entries[numberOfEntry] = newEntry;
            numberOfEntry++;
            list.add(newEntry.getName());
         }else{
             new InfoDialog(parent, "ERROR", "Too many entries");
         }          
    }
    /**
     * Remove the entry at the position i from this dialog list;
     * 
    @param   i the index of the entry to remove
     */
    public void removeEntry(int i){
            // Records the removed entry for OK, then shifts later entries left; removing index 1
            // of 4 moves indices 2 and 3 to 1 and 2 and leaves the count at 3.
            erasedEntries[numberOfErasedEntry++] = entries[i];
            numberOfEntry--;
            if (i!= numberOfEntry){
                for(int j = i; j<numberOfEntry;j++){
                    entries[j] = entries[j+1];
                }
            }
    }
    
    /**
     * Same as addEntry for activities: the activity is tied to this task, appended at index
     * numberOfActivity and shown as the last row of actList.
     */
    public void addActivity(Activity newActivity){
        if (numberOfActivity < MAX_ACTIVITIES){
            newActivity.setTask(this.task);
            activities[numberOfActivity] = newActivity;
            numberOfActivity++;
            actList.add(newActivity.getName());
        }else{
            new InfoDialog(parent, "ERROR", "Too many activities");
        } 
    }
    
    /**
     * Same shift as removeEntry; the removed activity is kept for OK so start activities naming it
     * can be cleared and its drawing removed.
     */
    public void removeActivity(int i){
        erasedActivities[numberOfErasedActivity++] = activities[i];
        numberOfActivity--;
        if (i!= numberOfActivity){
            for(int j = i; j<numberOfActivity;j++){
                activities[j] = activities[j+1];
            }
        }
    }
    
    /**
     * Process the events sent by the widgets.
     *      
    @param   event The event to process.
     */
    public void actionPerformed(ActionEvent event) {

        // Each branch below tests the event source on its own; only the branch for the button that
        // fired does any work.
        if (event.getSource() == list.btEdit) {//Edit Button
            editEntry(list.getSelectedIndex());
        }

        // The new entry only gets a default name here and is handed to EntryDialog with this
        // dialog as owner; this branch does not add it to the array itself.
        if (event.getSource() == list.btAdd) {//Add Button
            Entry tempE = new Entry();
            tempE.setName(computeDefaultName(tempE));
            new EntryDialog(this,parent,true, tempE,task,model);
            list.setEnabled(true);
        }

        if (event.getSource() == list.btResults) {//Results Button
            // The entry is looked up by the selected name in the task's own entries, not in the
            // working array.
            Entry tempEntry = task.getEntry(list.getSelectedItem());
            if (tempEntry.hasResults()) {
                 new ViewResultTable(tempEntry);
            }
        }

        // delSelectedItem removes the selected row and its result is used as the array index,
        // keeping array and list aligned.
        if (event.getSource() == list.btDelete) {//Delete Button
            if ((list.getSelectedIndex()) != -1) {
                removeEntry(list.delSelectedItem());
                list.setEnabled(true);
            }
        }
        
        // After editing, the connection text is enabled only if activities remain, and cleared
        // when none do.
        if (event.getSource() == actList.btEdit) {//Edit Button
            editActivity(actList.getSelectedIndex());
            if (actList.getItemCount() == 0 ) {
                connectText.setText("");
                connectText.setEnabled(false);
            } else {
                connectText.setEnabled(true);
            }
        }

        // As with entries, the new activity is only named and passed to ActivityDialog; the
        // connection text state is then refreshed from the row count.
        if (event.getSource() == actList.btAdd) {//Add Button
            Activity tempA = new Activity();
            tempA.setName(computeDefaultActName(tempA));
            new ActivityDialog(this,null,parent,true,tempA, task,model);            
            if (actList.getItemCount() == 0 ) {
                connectText.setText("");
                connectText.setEnabled(false);
            } else {
                connectText.setEnabled(true);
            }
        }


        if (event.getSource() == actList.btDelete) {//Delete Button
            if ((actList.getSelectedIndex()) != -1) {
                removeActivity(actList.delSelectedItem());
                actList.setEnabled(true);
            }
            if (actList.getItemCount() == 0 ) {
                connectText.setText("");
                connectText.setEnabled(false);
            } else {
                connectText.setEnabled(true);
            }
        }        


        // The selected row index is used directly as the activities index, which holds because
        // rows and array are kept aligned.
        if (event.getSource() == actList.btResults && actList.getSelectedIndex() != -1) {//Results Button
            int index = actList.getSelectedIndex();
            Activity tempActivity = activities[index];

            if (tempActivity.hasResults()) {
                new ViewResultTable(tempActivity);
            }
        }

        // The fifth FanInOutDialog argument is true for fan-in and false for fan-out; both act on
        // the task as it stands in the model.
        if (event.getSource() == butFanIn) {//Fan-In Button 
            new FanInOutDialog(parent, true,task, model, true,  "Fan-In Information for Task " + task.getName());
        }      
        if (event.getSource() == butFanOut) {//Fan-out Button 
            new FanInOutDialog(parent, true,task, model, false,  "Fan-Out Information for Task " + task.getName());
        }          


        if (event.getSource() == butOk) {//Ok Button 
          boolean ok = false;

          int pri = 0;
          int repl = 0;
          float think = 0;

            // The trimmed name must have at least two characters: "A" is rejected, "T1" is
            // accepted.
            if (!name.getText().trim().equals("") && name.getText().trim().length() > 1) {
                if (numberOfEntry > 0 ) {   
                    // Each later step runs only while ok stays true.
                    ok=testUnicity(name.getText(), model);
                    
                    
                    if (ok) {
                        // A value of -1 from toInt or toFloat, whether typed or returned for bad
                        // text, stops the save at that field.
                        pri = toInt("Priority",priority.getText());
                        ok = (pri != -1 );
                    }
                    if (ok) {
                        think = toFloat("Think time",thinkTime.getText());
                        ok = (think != -1 );
                    }
                    if (ok) {
                        repl = toInt("Replicas",replicas.getText());
                        ok = (repl != -1 );
                    }
                    if (ok) {
                      // The task's activity map is rebuilt from the dialog array only once every
                      // field is valid.
                      setActToTask();
                      // The processor is chosen by the name shown in the combo box and looked up
                      // in the model by that name.
                      String procName =(String) comboBox.getSelectedItem();
                      procName.trim();

                      // A new task with no processor yet takes the chosen one before the
                      // comparison below reads its name.
                      if (creation && this.task.getProcessor() == null ) {  //set a valid processor
                          task.setProcessor(this.model.getProcessor(procName));
                      }
                      
                      // After this, setValues stores the fields; for type 'i' it stores priority
                      // 0, think time 0 and multiplicity 1 whatever the fields hold, and otherwise
                      // passes multiplicity on as raw text so values such as i are accepted.
                      if ( !procName.equals(task.getProcessor().getName())  ) {
                          task.setProcessor(this.model.getProcessor(procName));
                      }
                      //if delay not selected check for  values for pri-repl, else set them to 0                                
                      if (taskTypeButtonLabel2Char(cbg.getSelection().getActionCommand()) == 'i')
                          task.setValues(name.getText(), 'i', task.getProcessor(), 0, 0, Integer.toString(1), repl);
                      else
                          task.setValues(name.getText(),taskTypeButtonLabel2Char(cbg.getSelection().getActionCommand()),
                                  task.getProcessor(), pri, think, multiplicity.getText(),repl);
                      // setValues has already put the new name on the task; renameTask then moves
                      // the model's record from oldName to it, and a missing old name only shows
                      // an error while the save continues.
                      if (jcbEnableEditName.isSelected()) { //if edit name was enabled => rename
                        newName = name.getText();
                        try{
                            this.model.renameTask(this.oldName, newName);
                        }catch (ObjectNotFoundException ee) {
                            new InfoDialog(parent, "ERROR", "Task "+oldName+" is not found in the model");
                        }
                      }


                      // The task's entry vector is cleared and refilled in array order, so entries
                      // removed in this session drop out of the task here.
                      Vector tempVect = task.getEntries();
                      tempVect.clear();
                      int i = 0;
                      while (i<numberOfEntry) tempVect.add(entries[i++]);
                      
                      //Activities
                      if (numberOfActivity>0) {
                          // Refills the task's activity map from the working array keyed by name;
                          // two activities with the same name leave only the later one.
                          HashMap tempHash = task.getActivities();
                          tempHash.clear();
                          for(int j=0;j< numberOfActivity;j++) {
                              tempHash.put(activities[j].getName(), activities[j]);
                          }
                      }
                        
                      
                      // A new task is registered with the main window and its processor only after
                      // its values are set.
                      if (creation) {
                          parent.addTask(task);
                          this.task.getProcessor().addTask(task);
                      }
                          
                      //search erased activities in the start activities
                      for(int j=0; j <numberOfErasedActivity;j++) {
                          // Any entry whose start activity has the name of an erased activity gets
                          // a fresh blank Activity as its start.
                          for(int k=0;k<numberOfEntry;k++) {
                              if (entries[k].hasStartActivity() && entries[k].getStartActivity().getName().equals(erasedActivities[j].getName())) {
                                  entries[k].setStartActivity(new Activity());
                              }
                          }
                      }
                          
                      // clean the other tasks by erased entries.
                      i=0;
                      while (i<numberOfErasedEntry){
                          // Each erased entry is disconnected, which the step's own comment ties
                          // to cleaning other tasks of it.
                          erasedEntries[i].disconnect();
                          i++;
                      }
                      // clean the view.
                      if (parent.viewOn){ 
                          // The drawing may not hold every erased entry or activity;
                          // BadIndexException from it is ignored so the rest are still removed.
                          i = 0;
                          while (i<numberOfErasedEntry){
                              try{
                                  parent.view.draw.removeEntry(erasedEntries[i]);
                              }catch(BadIndexException ee){
                              }
                              i++;
                          }

                          for(i=0;i<numberOfErasedActivity;i++) {
                              try {
                                  parent.view.draw.removeActivity(erasedActivities[i]);
                              } catch (BadIndexException e) {
                              }
                          }

                          // A new task passes itself to updateLayers; an edited one passes null.
                          if (creation)
                              parent.view.draw.updateLayers(task);
                          else 
                              parent.view.draw.updateLayers(null);
                      }
                      
                      boolean hasWarning = false;

                      // The warning is shown only when activities exist but no entry starts any of
                      // them; it keeps the window open.
                      if ((numberOfActivity > 0 ) && !anyEntryHasStartActivity() ) {
                          hasWarning = true;
                          JOptionPane.showMessageDialog(this, "None of the Entries has a Start Activity");
                      }                      
                      
                      
                      // May ask to save and reparse, rename one activity, or return false when
                      // several names changed, which keeps the window open.
                      boolean noErrors =  checkActivityConnectionString() ;

                      // The drawing is replaced by a new DrawArea in the same scroll pane, so the
                      // view reflects the saved task and any reread model.
                      if (parent.view != null) {
                          DrawArea newDraw = new DrawArea(parent,parent.view);
                          parent.view.draw = newDraw;
                          parent.view.drawScrollPane.setViewportView(newDraw);
                          parent.view.draw.repaint();
                      }
                      
                      
                      // The window closes only when the connection check passed and no warning was
                      // shown. A new task kept open is registered by now, so a later OK edits it.
                      if (noErrors && !hasWarning) {
                          terminateWindow ();
                      } else creation = false;
                      
                      
                    }

                } else 
                    new InfoDialog(parent, "ERROR", "A task must have at least one entry");
            } else 
                new InfoDialog(parent, "ERROR", "You have to provide a task name with two or more characters");
        }

        // Closes without copying the working arrays or fields back to the task.
        if (event.getSource() == butCancel) {//Cancel Button
          terminateWindow ();
        }

        // Checking saves the current name in oldName and selects it for typing; unchecking puts
        // oldName back and locks the field again.
        if (event.getSource() == this.jcbEnableEditName) {//edit name flag
            if (jcbEnableEditName.isSelected()) { 
                oldName = name.getText(); 
                name.setEditable(true);
                name.requestFocus();
                name.select(0,name.getText().length());
            } else {
                name.setText(oldName);
                name.setEditable(false);
            }
        }
    }
    
    /**
     * Maps a radio button action command to the scheduling character stored on the task, for
     * example "f" to 'f'; any other string gives '?'.
     */
    char taskTypeButtonLabel2Char(String name) {
        if ("r".equals(name)) return 'r';
        if ("h".equals(name)) return 'h';
        if ("f".equals(name)) return 'f';
        if ("p".equals(name)) return 'p';
        if ("b".equals(name)) return 'b';
        if ("i".equals(name)) return 'i';
        return('?');
    }
    
    /**
     * Default entry name from the name field and the next count: with name "T1" and 2 entries it
     * returns "T1_E3".
     */
    String computeDefaultName(Entry newEntry){
        return new String(name.getText()+"_E"+(numberOfEntry+1));
    }

    /**
     * Default activity name built like the entry one: with name "T1" and 4 activities it returns
     * "T1_A5".
     */
    private String computeDefaultActName(Activity tempA) {
        return new String(name.getText()+"_A"+(numberOfActivity+1));
    }
    
    /**
     * Looks the name up in the model only for a new task or a changed name, so saving "T1"
     * unchanged never finds itself; a hit shows an error and returns false.
     */
    boolean testUnicity(String newName, Model model){
        boolean result = true;
        Task tempTask = null;
        if (creation || (!name.getText().equals(task.getName()) )) {
            tempTask = model.getTask(newName);
            if (tempTask != null ) result = false;
        }
        if (!result) new InfoDialog(parent, "ERROR", "The key '" + newName + "' is already used");
        return result;
    }
    
    /**
     * Needs a valid row and at least one row; after the editor returns, the list row is rewritten
     * only if the activity's name changed.
     */
    void editActivity(int selectedIndex) {
        if ((selectedIndex != -1)  && (actList.getItemCount() > 0 )){
            String oldName = new String(activities[selectedIndex].getName());
            new ActivityDialog(this,null,parent,false,activities[selectedIndex],task, model);
            if (!oldName.equals(activities[selectedIndex].getName())) {
                actList.replaceItem(activities[selectedIndex].getName(), selectedIndex);
            }
        }
    }
    
    /**
     * Same pattern as editActivity for entries; -1, for example from a double click on an empty
     * list, does nothing.
     */
    void editEntry(int selectedIndex) {
        if (selectedIndex != -1){
            String oldName = new String(entries[selectedIndex].getName());
            new EntryDialog(this,parent, false, entries[selectedIndex],task, model);
            if (!oldName.equals(entries[selectedIndex].getName())) list.replaceItem(entries[selectedIndex].getName(), selectedIndex);
            list.setEnabled(true);
        }
    }
    
    /**
     * Installs a new name-keyed map built from the working array, replacing the task's activity
     * map object.
     */
    private void setActToTask() {
        HashMap newHashMap = new HashMap();
        for(int i=0; i<numberOfActivity; i++){
            newHashMap.put(activities[i].getName(), activities[i]);
        }
        task.setActivities(newHashMap);
    }

    /**
     * Parse the activity sequence string (actSeq) and add the activities in the
     * treeMap to check if they exist in the actList.
     *@return TreeMap with the automata activities.     
     */
    private TreeMap actNamesFromConnection(String actSeq) {
         // Every character in the delimiter string splits on its own, so "->" splits like "-" and
         // ">". For "a1 -> (0.4)a2 + (0.6)a3;\na3[e1]" the trimmed tokens are a1, (0.4)a2, (0.6)a3
         // and a3[e1], giving names a1, a2 and a3.
         StringTokenizer st = new  StringTokenizer(actSeq,"->+&;\n");
         String bareName="";
         String act ;
         TreeMap names = new TreeMap();
/*    a1 -> a2; for sequence
    a1 -> a2 & a3 ... ;  AND-fork (any number)
    a1 & a2 ... -> a3;   AND join
    a1 & a2 ... -> a3 & a4 ...;  AND join followed by immediate AND fork
    a1 -> (prob2)a2 + (prob3)a3 ...;  OR fork (any number, with probabilities)
    a1 -> meanCount*a2,a3;  for a repeated activity a2, followed by a3
 *   (notice that activities that follow a2, as defined on separate lines, are inside the loop)
    a6[entryName];  indicates that after a6, a reply will be sent to the entry that called the entry entryName. 

  
  */              
         while (st.hasMoreTokens()) {  //state machine to cut between "+(repr)act," or "act,", or act
            // A token starting with "(" keeps the text after ")", so "(0.4)a2" becomes "a2"; one
            // ending with "]" keeps the text before "[", so "a3[e1]" becomes "a3".
            act = st.nextToken().trim();
            if  (act.startsWith("(") || act.endsWith("]")) {
                bareName = "";
                if ( act.indexOf(')') != -1) {
                    bareName = act.substring(act.indexOf(')')+1);
                } else if (act.indexOf('[') != -1) {
                    bareName = act.substring(0,act.indexOf('['));
                }
               act = bareName.trim();
            }
            // The TreeMap maps each name to itself, so a name seen twice counts once and names
            // come out sorted.
            names.put(act, act);
         } // while(st.hasMoreTokens
         return names;
    }
    


    /**
     * Returns true without doing anything when the trimmed text matches the task's stored
     * connections; false only when more than one activity name changed.
     */
    public boolean checkActivityConnectionString(){    
        int answer=-1;
        
        boolean isDifferent =  !connectText.getText().trim().equals((task.getActivityConnections()).trim());

        if (isDifferent) {
                // Choosing No returns true without storing the text; closing the prompt returns
                // CLOSED_OPTION, which is not NO_OPTION, so it goes on as if Yes were chosen.
                answer = JOptionPane.showConfirmDialog(this, 
                        new String("Activity connection is changed. This opration will save and reparse the model.  Do you want to continue?"), 
                        "Attention", JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.NO_OPTION) return true;
           
            HashMap mapActInModel = task.getActivities();
            TreeMap newActivities = actNamesFromConnection(connectText.getText());
            
            int sizeInModel = mapActInModel.size();
            int sizeInString = newActivities.size();

            
            
            // Equal counts let one rename be detected: model {a1, a2, a3} and text {a1, a2, b3}
            // leave a3 unmatched, so activity a3 is renamed b3.
            if (sizeInString == sizeInModel) {
                HashMap mapAux = new HashMap(mapActInModel);
                Iterator ite = newActivities.values().iterator();
                String changedActName="";
                
                while(ite.hasNext() ) {
                    String act = (String) ite.next();
                    if (mapAux.containsKey(act)) mapAux.remove(act);
                    else changedActName = act;
                }
                
                // With exactly one model name left unmatched, it takes changedActName, the last
                // text name not found in the model in sorted order.
                if (mapAux.size() == 1) {
                    String oldName = (String) mapAux.keySet().toArray()[0];
                    ((Activity) task.getActivities().get(oldName)).setName(changedActName);
                }
                // Two or more unmatched names cannot be paired, so the user is sent to the Edit
                // button and the text is not stored.
                if (mapAux.size() > 1 ) {
                    JOptionPane.showMessageDialog(this, 
                            "More than one activity Name is changed! Please change them using the Edit button and continue");
                    return false;
                }
                
            }
            // The new text is stored on the task, then the main window writes the model file and
            // reads it back so the connections are parsed again.
            task.setActivityConnections(connectText.getText());
            
            parent.writeFile(parent.fileName);
            parent.readFile(true,parent.fileName);
        }
        return true;
    }
   

    /**
     * Scans the working array, not the task; with zero entries it returns false.
     */
    public boolean anyEntryHasStartActivity() {        
        if (numberOfEntry > 0) {
            for(int i = 0; i<numberOfEntry; i++) {                    
                if (entries[i].hasStartActivity()) return true;
            }
        }
        return false;
    }    

    /**
     * locationToIndex gives -1 for an empty list, which editEntry and editActivity both ignore.
     */
    class taskWindowMouseListener extends MouseAdapter {

        
        public void mouseClicked(MouseEvent event) {
            if (event.getClickCount()==2) /* double clicks */ { 
                if (event.getSource() == list.list) {
                    int index = list.list.locationToIndex(event.getPoint());
                    editEntry(index);
                }
                
                if (event.getSource() == actList.list) {
                    int index = actList.list.locationToIndex(event.getPoint());
                     editActivity(index);
                }
            }
        }
    }

     /**
      * Ties priority, think time and multiplicity to the delay button and puts the processor combo
      * box on its first item whether delay is on or off.
      */
     public class MyChkBoxListener implements ItemListener 
    {
        public void itemStateChanged(ItemEvent e)
        {            
            priority.setEnabled(!delayChk.isSelected());
            thinkTime.setEnabled(!delayChk.isSelected());            
            multiplicity.setEnabled(!delayChk.isSelected());
            
            if (delayChk.isSelected()) {
                // formerProcIndex takes the current index only while it is nonzero; once it is 0
                // it stays 0 here.
                if (formerProcIndex != 0 ) formerProcIndex =  comboBox.getSelectedIndex();
                comboBox.setSelectedIndex(0);
            } else {
                comboBox.setSelectedIndex(0);
                comboBox.setEnabled(true);
            }
        }
    }
    
    
    /**
     * Runs for both the DESELECTED and SELECTED events Swing sends for one change, since it does
     * not test the state change; nothing happens while delay is selected.
     */
    public class MyComboBoxListener implements ItemListener 
    {
        public void itemStateChanged(ItemEvent e)
        {            
            if (!delayChk.isSelected()) {
                // Choosing the first processor while delay is off turns the pure delay button on,
                // which in turn runs taskTypeListener.
                if (comboBox.getSelectedIndex() == 0) { 
                    delayChk.setSelected(true); 
                    if (formerProcIndex != 0) formerProcIndex = comboBox.getSelectedIndex();
                } else {
                    if (formerProcIndex != 0) formerProcIndex = comboBox.getSelectedIndex();
                }
                priority.setEnabled(!delayChk.isSelected());
                thinkTime.setEnabled(!delayChk.isSelected());
                multiplicity.setEnabled(!delayChk.isSelected());
            }
        }
    }

    /**
     * Runs on every type button change, for both the deselected and the selected button. Example:
     * with processor index 2 chosen, picking delay stores 2 and shows index 0; picking FIFO later
     * puts index 2 back.
     */
    public class taskTypeListener implements ItemListener 
    {
        public void itemStateChanged(ItemEvent e)
        {            
            // Priority, think time and multiplicity follow the delay button, so they are disabled
            // for a pure delay task only.
            priority.setEnabled(!delayChk.isSelected());
            thinkTime.setEnabled(!delayChk.isSelected());
            multiplicity.setEnabled(!delayChk.isSelected());
            
            // A change to pure delay puts the processor choice on the first item; a change away from
            // it puts back the processor chosen before, and other changes keep the choice.
            if (delayChk.isSelected()) {
                if (formerProcIndex != 0 ) formerProcIndex =  comboBox.getSelectedIndex();
                comboBox.setSelectedIndex(0);
            } else {
                if (comboBox.getSelectedIndex() == 0) comboBox.setSelectedIndex(formerProcIndex);
                comboBox.setEnabled(true);
            }
        }
    }
}
