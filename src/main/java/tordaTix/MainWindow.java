/*
 * Main Swing window of an LQN model editor. It holds one Model in m and shows its processors,
 * tasks and slots in three lists, with its comment and LQX text in two text areas. File reads,
 * writes, dialogs and solving go through the StorageSystem in sys, while XML goes through
 * LqnXMLmediator and XmlParser. Every path that replaces m ends in updateWindow, which refills the
 * widgets, and every path that writes or solves first copies the two text areas into m. The fields
 * fileName, template, fileType and the viewOn/resultOn/bnsViewOn flags are state shared by these
 * handlers.
 */
package tordaTix;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import lqnModel.EvaluateLayer;
import lqnModel.Model;
import lqnModel.Processor;
import lqnModel.Task;

import lqnXML.LqnXMLmediator;
import lqnXML.Slot;
import lqnXML.SubModel;
import lqnXML.XmlParser;

/**
 * The window is its own ActionListener. Every list button and menu item is routed to
 * actionPerformed, which tells them apart by event source or by action command.
 */
public class MainWindow extends JFrame implements ActionListener {
  /**
   * Name of a model that has not been saved yet. The constructor shows an empty model instead of
   * reading a file when it gets this name, and Save turns into Save As while fileName still equals
   * it.
   */
  final static String NONAME = "Untitled.xml";
  /**
   * Shown in the About dialog.
   */
  final static String VERSION = "3.0";
  /**
   * Shown by menuActionHelp in a help window. It is plain text: line breaks are literal newlines.
   */
  final static String helpText = 
      "       LQN Definitions \n \n" +
      "Model Level \n \n" +
      "Model solver parameters, through the menu item Solve>Solver Parameters:\n" +
      "… Convergence Limit: Results of successive iterations must agree to within this " +
      "fractional difference, to trigger convergence of the iterative solution process. " +
      "If convergence fails, it may succeed with a larger value, but give lower accuracy. \n" +
      "… Iteration Limit: Iterations will stop even without convergence, at this value. " +
      "The fixed-point iteration does not converge for some models; this is a well known " +
      "problem with the approach. It is related to the nature of the partial solutions, " +
      "and appears to arise mostly in saturated systems. Try a smaller underrelaxation coefficient. \n" +
      "… Result Print Interval: Not used. In simulation with batch means it gives result files at this interval, in batches. \n" +
      "… Underrelaxation Coefficient: Assists convergence in some but not all cases; a smaller value " +
      "(down to 0.01) may give convergence (but more iterations). \n\n" +
      "Comment: This comment is included at the start of the model file. \n" +
      "Lqx String: This text can record experiment control commands in the LQX language (see the User Manual). " + 
      "It is only effect with models saved in XML format. \n\n" +
      "Processor Level \n \n" +
      "What is Modelled by a Processor: Any device that executes a program: " +
      "A CPU, storage device, bus, network interface processor, other attached processor. " +
      "A pure logical operation can be modeled by an artificial pseudo-task running on an " +
      "artificial infinite pseudo-processor (processor with infinite multiplicity). \n\n" + 
      "Processor Scheduling: A choice of one of: \n" +  
      " ...FCFS, first in first out, a useful approximation for devices like storage devices. \n" +
      " ...Head of Line: Non-pre-emptive priority, higher priority tasks are served first, " +
      "but the running task must complete first. Analytic models provide an approximation " + 
      "of only moderate accuracy, simulation is better.\n" +
      "… Preemptive Priority: Higher priority tasks immediately take over the processor " +
      "and are served to completion. Analytic models provide an approximation of " +
      "only moderate accuracy, simulation is better.\n" +
      "… Random: Tasks are served to completion, taken from the queue in random order\n" +
      "… Processor Sharing: An approximation to round-robin, suitable for modeling most " +
      "CPU schedulers. For simulation, this defines round-robin scheduling with a " +
      "given time quantum\n" +
      "(Also Delay and Complete Fair Share)\n\n" +    
      "Processor Parameters:\n" +  
      "… Quantum (real): the processing quantum for each time slice in round robin by simulation\n" +
      "… Multiplicity: The processor may be a multiserver with a single queue, representing " +
      "a symmetric multiprocessor or a multi-core processor; this is the number of " +
      "cores/processors. An infinite processor is one with an unbounded multiplicity: every task " +
      "that requires to run can run simultaneously. This is used to model cases where " + 
      "there is no contention for processing resources, and particularly for the “processor” shared by a " + 
      " group of users.\n" +
      "… Replicas: A replica is an identical but different processor, used to deploy replicated tasks. " +
      "For each replicated task the average tasks per processor must be an integer.\n" +
      "… Speed factor: A factor which modifies the execution time of operations (activities or phases), " +
      "to represent deployment on processors of different power. The CPU demand value defined for an " + 
      "activity or phase gives the time for a processor of speed factor 1.0.\n\n" +      
      "Task Information\n" +
      "A Task is used to model any entity that can cause queueing, except processors. " +
      "Software processes with limited multi-threading are modelled this way, but also a semaphore " +
      "can be modeled as a single-threaded task, whose operations make calls to the operations that " +
      "are performed while holding the semaphore. A buffer pool has also been modeled this way also, " +
      "if it can force a requester to wait for an available buffer.\n\n" +
      "Task Type is one of:\n" +
      "… Source/Reference: These tasks generate requests into the system. They make requests but " +
      "do not serve any. Between requests they have an exponentially distributed “think time”.\n" +
      "… Bursty Source: Simulation only. Definition?\n" +
      "… Server: FIFO: A normal software server or multiserver that takes one request at a time from the queue, " +
      "suitable for modeling multi-threaded software server tasks (the multiplicity is the size limit on the thread pool).\n" +
      "… Server: Head of LIne: A software server that has priority classes of requests, represented by priorities " +
      "attached to different entries.\n" +
      "… Server: Polled at Entries. The server pools a set of queues, round-robin. Simulation only.\n" +
      "… Pure Delay Server: An infinite server (another way to define it). Appropriate for tasks that define " +
      "transfer delays over networks that introduce a fixed latency, or any software service that is infinitely " +
      "re-entrant. Ordinary queueing networks model all operations as delay-server operations.\n" +
      "… Also for simulation only: Read-Write lock task, Semaphore task.\n\n" +
      "Task Parameters:\n" +
      "… Priority (int): higher value for higher priority\n" +
      "… Think Time: a delay which can be defined for any task, which inserts this delay value into " +
      "every operation  (every entry execution) by the task.\n" +
      "… Multiplicity: Multi-threading level of a software task, multiplicity of a logical resource such as a semaphore " +
      "or buffer pool.\n" +
      "… Replicas: A replica is an identical but separate task. It not only has the same parameters, it makes calls to the " +
      "same lower level servers, or to replicas of them, and it runs on the same processor, or a replica. All replicas have " + 
      "the same behaviour and the same average properties.\n\n" +      
      "task Entries: The entries of a task are the operations it offers to its clients. The define different classes of " +
      "service, since the operations have different service demands. The operation of an entry may be defined in two ways:\n" +  
      "… the simple way is by one, two or three phases, each of which is an activity (see below). The first phase is " +
      "executed before the entry replies to its caller, the second after (if necessary, it is optional) and the third " +
      "after that (rarely needed).\n" +
      "… the general way is by a general sequence of Activities, including forking and joining into parallel sub-threads, " +
      "alternative paths, and loops. This permits modeling by a detailed breakdown into sub-operations.\n\n" +
      "Task Activities: An activity is a sub-operation.\n\n" +
      "Task Activity Connections: Statements that define a directed graph of activities, starting from one or more " +
      "“start-activities” each of which is identified with a separate entry. The graph must include “reply-activities” " +
      "that generate the reply from a stated entry, but the graph can continue on after the reply-activity (this is " +
      "a generalization of a second phase of the entry).\n\n" +      
      "Entry Information\n" +
      "An Entry defines an operation with an interface offering the operation to other tasks. All requests to an " +
      "entry are assumed to generate a statistically homogeneous workload; if an interface in the system can " +
      "execute operations with very different resource demands, they should be modeled as separate entries.\n\n" +
      "Entry Parameters: \n" +
      "… Start Activity: If this is defined then the entry is defined by activities and the phase panels and " +
      "calls panel are not used. If it is “none” then the entry is defined by phases, which are defined in " +
      "the subpanels given.\n" +
      "… Arrival Rate: An activity can have requests arriving in a Poisson stream from outside the system, " +
      "as well as calls from internal tasks. Note that this rate, being fixed, can overload " +
      "the system queues, which can cause the solver to fail.\n" +
      "… Priority: Requests to a Task all enter the same queue. Entries may have different priorities in the task queue.\n" +
      "The remaining attributes of an entry (including the Calls) belong to its phases, if it is defined by " +
      "phases.\n\n" +
      "Activity and Phase Information\n" +
      "An activity models an operation through the demands it makes on resources (CPU demand and calls for services). " +
      "A Phase is just a kind of Activity, so the definition is the same, although all the phases of an entry (if they " + 
      "are used) are defined in one window.\n\n" +
      "Activity/Phase Type (Stochastic/Deterministic): \n" +
      "… A stochastic activity makes a random number of calls, geometrically distributed for each call destination defined. " + 
      "The slices of execution between calls make random demands, exponentially distributed with mean (Exec Demand)/(1 + total mean calls)).\n" +
      "… A deterministic activity makes a deterministic number of calls, for each call defined (must be an integer). " +
      "The slices of execution in between calls make random CPU demands with mean = (Exec Demand)/(1 + total calls), " +
      "and with the given Coefficient of Variation (COV).\n\n" +
      "Activity/Phase Parameters:\n" +  
      "… Think Time: An activity can introduce a random delay, like a “wait”, with this mean value.\n" +
      "… Exec Demand: Total demand on the host processor, for each invocation of the activity.\n" +
      "… Max Service Time: A threshold value, for which the percentile of total time for the sub-operation " +
      "is found (In the analytic solver it is found from the mean and variance of the time, " +
      "using a gamma distribution approximation. In the simulation, it is found from samples of the time.)\n\n" +
      "Activity/Phase Calls: Calls are made to the entries of other tasks (a task cannot call itself in LQN).\n\n" +
      "Call Information\n" +
      "A Call is an invocation of an entry (the ToEntry) by the sending activity/entry/task\n\n" +
      "Call Type:\n" +
      "… A rendezvous (as in Ada) or Synchronous or Blocking call makes the caller wait for a reply. This " +
      "blocks the entire thread of the task, not just the activity or entry. In a multi-threaded task, " +
      "the other threads are not blocked.\n" +
      "… A Send-no-reply or Asynchronous call invokes the ToEntry but simply goes on; there is no blocking and no reply.\n" +
      "… other interaction patterns, such as a non-blocking call in which the caller picks up the reply later from an " +
      "intermediate agent, can be modelled using these primitives.\n" +
      "Mean Calls: the average number of these calls, when the activity is executed.";

  // class variables
  String fileName;
  /**
   * Appears in the title only when local is false.
   */
  String id;
  /**
   * Set by readFile to the opposite of its local argument. While true, Save goes through Save As,
   * so a model read from a non-local source is not written back in place.
   */
  boolean template;
  /**
   * True once the results window exists. menuActionLQNAnalysis creates that window on the first
   * solve, and later solves, opens and New reuse or clear it.
   */
  boolean resultOn;
  /**
   * True after the layer view has been opened. It guards every use of view, which stays null until
   * then.
   */
  boolean viewOn;
  /**
   * True after the bottleneck strength view has been opened. It guards the uses of bnsView in
   * setVisible.
   */
  boolean bnsViewOn;
  boolean fileType;         //True if filename ends with .xml or .lqnx
  /**
   * Model being edited. New, readFile, updateWindow and a solve that returns results each replace
   * it, so any reference to the old model goes stale.
   */
  Model m;

  /**
   * Holds the model comment. Its text is copied into m before writing or solving, and updateWindow
   * fills it from the model.
   */
  JTextArea taComment;
  /**
   * Holds the model's LQX string, copied to and from the model in the same places as taComment.
   */
  JTextArea taLqx;
  /**
   * Processor names in the order updateWindow reads them from the model's processor map.
   * editProcessor moves a renamed processor to the top.
   */
  MyList listProcessor;
  /**
   * Task names. The list is enabled only while a processor is listed, as addProcessor,
   * actionDeleteProcessor and resetWindow set it.
   */
  MyList listTask;
  /**
   * Slot IDs, filled from the model's slot map by updateWindow.
   */
  MyList listSlot;
  
  /**
   * Created on the first solve and reused after that. Its text is replaced by each new result.
   */
  ScrollWindow resultWin;
  /**
   * Created anew each time Help is chosen. setVisible uses the Help item being disabled as the
   * sign that this window exists.
   */
  ScrollWindow helpWin;
  /**
   * Created on the first Layers request and reopened after that. Many handlers repaint or reset
   * its drawing while viewOn is true.
   */
  ViewWindow view;
  /**
   * Created on the first Bottleneck Strength request and reopened after that.
   */
  BNSView bnsView;
  /**
   * Set true by the file-name constructor. It picks the window title and the About text.
   */
  boolean local;

  /**
   * Carries out file reads, writes, file dialogs, solving and exit. The file-name constructor sets
   * it to a LocalFileSystem.
   */
  StorageSystem sys;

  // class menu variables
  JPanel lqxPanel;
  JPanel labelPanel2;
  JPanel commentPanel;
  JPanel labelPanel;
  JPanel threeListsPanel;
  JPanel labelPanel3;

  /**
   * Disabled while the help window is open, which setVisible relies on.
   */
  JMenuItem helpMenu;
  /**
   * Enabled only while the model has a reference task. It is rechecked after each task change,
   * load and reset.
   */
  JMenuItem solveMenu;
  /**
   * Disabled once the layer view has been opened.
   */
  JMenuItem viewMenu;
  JButton viewResultsButton;

  // child dialog
  ProcessorDialog procDialog = null;
  /**
   * Reused in the same way as procDialog, for both adding and editing tasks.
   */
  TaskDialog taskDialog = null;
  /**
   * Set by readFile when the loaded model is a submodel, and cleared at the start of every read.
   */
  SubModel mainSubModel;

  /**
   * Opens the window on an empty, unsaved model.
   */
  public MainWindow() {
    this(NONAME);
  }

  /**
   * Starts the editor. An optional first argument names a model file to open at start.
   */
  public static void main(String[] args) {
    if (args.length == 0)
      new MainWindow();
    else
      new MainWindow(args[0]);
  }

  /**
   * Builds the window in local mode. fileType is set here from the name suffix before constructor
   * decides whether to read the file.
   */
  public MainWindow(String fileName) {
    this.local = true;
    if(fileName.endsWith("xml") || fileName.endsWith("lqnx")) {
        this.fileType = true;
    } else {
        this.fileType = false;
    }
    sys = new LocalFileSystem(this, "./LQNWeb.hlp");
    constructor(fileName, false);
  }

  /**
   * Builds every widget before the model is loaded. The menu must exist first because resetWindow
   * and updateWindow enable and disable solveMenu, and the lists must exist before readFile fills
   * them.
   */
  public void constructor(String filename, boolean inApplet) {
    // Copies the name into fileName, which updateTitle shows.
    fileName = new String(filename);
    //global variable setting
    viewOn = false;
    resultOn = false;
    // A model opened at start is not a template unless readFile sets it.
    template = false;

    // model initialisation
    m = new Model();

    // GUI components initialisation
    setJMenuBar(createMenu());
    updateTitle();
    // Gaps of 15 pixels between the comment, list and LQX regions.
    getContentPane().setLayout(new BorderLayout(15, 15));

    // comment panel
    taComment = new JTextArea(3, 80);
    // Monospaced font, so text in the comment area lines up.
    taComment.setFont(new Font("Courier", Font.PLAIN,12));
    labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    labelPanel.add(new JLabel("Comment"));
    commentPanel = new JPanel();
    commentPanel.setLayout(new BorderLayout());
    commentPanel.add(labelPanel, BorderLayout.NORTH);
    commentPanel.add(new JScrollPane(taComment), BorderLayout.CENTER);

    // LQX text panel
    taLqx = new JTextArea(8, 80);
    taLqx.setFont(new Font("Courier", Font.PLAIN,12));
    labelPanel2 = new JPanel();
    labelPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    labelPanel2.add(new JLabel("Lqx String"));
    lqxPanel = new JPanel();
    lqxPanel.setLayout(new BorderLayout());
    lqxPanel.add(labelPanel2, BorderLayout.NORTH);
    lqxPanel.add(new JScrollPane(taLqx), BorderLayout.CENTER);

    // lists
    listTask = new MyList("Tasks", "a task");
    listProcessor = new MyList("Processors", "a processor");
    listSlot = new MyList("Slots", "Slots");
    threeListsPanel = new JPanel();
    // One row of three equal columns: processors, tasks, slots.
    threeListsPanel.setLayout(new GridLayout(1, 3, 10, 10));
    threeListsPanel.add(listProcessor);
    threeListsPanel.add(listTask);
    threeListsPanel.add(listSlot);

    // panel
    getContentPane().add(lqxPanel, BorderLayout.SOUTH);
    getContentPane().add(threeListsPanel, BorderLayout.CENTER);
    getContentPane().add(commentPanel, BorderLayout.NORTH);

    // One listener serves all three lists. It tells them apart by event source and reacts only to
    // double clicks.
    mainWindowMouseListener mouseListener = new mainWindowMouseListener();
    listProcessor.list.addMouseListener(mouseListener);
    listTask.list.addMouseListener(mouseListener);
    listSlot.list.addMouseListener(mouseListener);

    // The processor and task lists register four buttons each. The slot list registers no results
    // button, so actionPerformed never sees one from it.
    listProcessor.btAdd.addActionListener(this);
    listProcessor.btEdit.addActionListener(this);
    listProcessor.btDelete.addActionListener(this);
    listProcessor.btResults.addActionListener(this);
    listTask.btAdd.addActionListener(this);
    listTask.btEdit.addActionListener(this);
    listTask.btDelete.addActionListener(this);
    listTask.btResults.addActionListener(this);
    listSlot.btAdd.addActionListener(this);
    listSlot.btEdit.addActionListener(this);
    listSlot.btDelete.addActionListener(this);

    // set the dispatcher
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    // open model file
    if(fileName.equals(NONAME))
      resetWindow();
    else
      readFile(true, fileName);

    // size
    pack();
    setSize(1060, 700);

    // Goes through the override below. At this point every child flag is false and the Help item
    // is enabled, so only the frame itself is shown.
    setVisible(true);
  }
  /**
   * Shows or hides each child window that is open together with the frame. Each one is guarded by
   * its flag, because the window stays null until it is first opened.
   */
  public void setVisible(boolean b) {
    if(viewOn)
      view.setVisible(b);
    if(bnsViewOn)
      bnsView.setVisible(b);
    if(!helpMenu.isEnabled())
      helpWin.setVisible(b);
    if(resultOn)
      resultWin.setVisible(b);

    super.setVisible(b);
  }

  /**
   * The comment and LQX text are copied into the model first, so either file form holds the
   * current edits. Names ending in "XML", "xml" or "lqnx" go through XmlParser, as readFile reads
   * them as XML. Every other name is written as the model's text form. A write that fails keeps
   * the window's file name.
   */
  public void writeFile(String filename) {
    m.setLqxString(taLqx.getText());
    m.setComment(taComment.getText());
    try {
      if (filename.endsWith("XML") || filename.endsWith("xml") || filename.endsWith("lqnx")) {
        File xmlFile = new File(filename);
        XmlParser xmlParser = new XmlParser(this.m);
        xmlParser.jLQNtoXMLmodel(xmlFile);
      }
      else {
          // The text form is whatever m.toString returns, and sys writes it.
          sys.write(filename, m.toString());
      }
    }
    catch (IOException e) {
      new InfoDialog(this, "ERROR", e.toString());
      return;
    }

    // Reached only after a successful write, so the title shows the new name only when the file
    // exists.
    fileName = new String(filename);
    updateTitle();
  }
  
  /**
   * Stores the submodel that readFile also sets when it loads a submodel file.
   */
  public void setSubModel(SubModel mainSubModel) {
      this.mainSubModel = mainSubModel;
  }
  
  public SubModel getSubModel() {
      return this.mainSubModel;
  }

  /**
   * Loads a model file, converting it to XML first if it is not XML, and replaces m and the whole
   * window with the result. local is passed on to sys.read and also decides template. An
   * IOException from reading or from starting the converter restores the former name and shows an
   * error. A parse that returns no model falls back to a new empty model.
   */
  public void readFile(boolean local, String filename) {
    template = !local;
    // Put back if the file can't be read or converted, so Save doesn't write over it.
    String formerName = fileName;

    try {
      // Runs before the name changes. If the read throws, the catch at the end restores fileName.
      sys.read(local, filename);
      this.fileName = new String(filename);
      String xmlFilename = this.fileName;
      // File.getParent gives null when the name has no directory part, and that null is what the
      // mediator receives as its working directory.
      String xmlDirectory = (new File(this.fileName)).getParent();
      // The suffix test is repeated here because readFile can be called with a name other than the
      // one given to the constructor.
      if(filename.endsWith("xml") || filename.endsWith("lqnx")) {
          this.fileType = true;
      } else {
          this.fileType = false;
      }
      // Non-XML files are first converted by the external lqn2xml program. Its output is echoed
      // until it ends, and waitFor blocks until the program exits, so the converted file exists
      // before it is parsed. If the wait is interrupted, parsing goes ahead anyway.
      if(!this.fileType){
          // convert the lqn file to XML with lqn2xml
          String[] callAndArgs = {"C:\\Program Files (x86)\\LQN Solvers\\lqn2xml.exe", this.fileName};
          // When the LQNDIR system property is set, the converter is taken from that directory
          // instead of the default install path.
          if (System.getProperty("LQNDIR") != null)
              callAndArgs[0] = System.getProperty("LQNDIR") + File.separator + "lqn2xml";
          // Error output is merged into standard output, so the single reader below drains both
          // streams and the converter cannot stall on a full pipe.
          Process pr = new ProcessBuilder(callAndArgs).redirectErrorStream(true).start();
          outputProcessStream(new BufferedReader(new InputStreamReader(pr.getInputStream())));
          try {
              pr.waitFor();
          } catch (InterruptedException ex) {
              ex.printStackTrace();
          }
          // The lookahead splits only at the last dot that has no later dot after it. For example,
          // "model.v2.lqn" gives "model.v2" and "lqn", so the file parsed is "model.v2.lqnx". A
          // name with no dot stays whole and just gets ".lqnx" added.
          String[] toks = this.fileName.split("\\.(?=[^\\.]+$)"); // Split filename into root name and extension
          xmlFilename = toks[0] + ".lqnx";
      }
      // Both are cleared before parsing, so nothing of the previous model survives a failed parse.
      m = null;   
      mainSubModel = null;
      // Build the path of the xml file by using the path of the composite lqn
      LqnXMLmediator xmlMediator = new LqnXMLmediator();
      // Sets the working directory to the model file's folder.
      xmlMediator.setWorkingDir(xmlDirectory);
      this.m = xmlMediator.xmlTOjLQNparse(xmlFilename);
      // A null model means parsing failed. The message names the original file when it was
      // converted, and the XML file otherwise; the window then holds a new empty model.
      if (m == null) {
          if(!this.fileType){
              new InfoDialog(this, "ERROR CONVERTING LQN FILE", "Error converting lqn file " + this.fileName);
          } else {
              new InfoDialog(this, "ERROR READING XML FILE", "Error reading file " + xmlFilename);
          }
          // Replaces the name that was just set with the untitled name, so a later Save asks for a
          // name instead of writing over the unreadable file.
          menuActionNew();
          return;
      }
      
      // For a submodel, createPseudosForSubModel runs before updateWindow, so the lists are built
      // after that call.
      if (m.isSubModel) {
        mainSubModel = m.getSubModel();
        m.createPseudosForSubModel();
      }

      updateTitle();
      if (m != null)
        updateWindow(m);

      // removes the results
      if (resultOn)
        resultWin.removeAll();

      // Runs after updateWindow, on the model that updateWindow has just stored in m.
      m.fixLinks();

      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

      // Asks the JVM to collect garbage, since the previous model is no longer referenced.
      System.gc();

    }
    catch (IOException e) {
      fileName = formerName;
      new InfoDialog(this, "ERROR", e.toString());
    }
  }

  /**
   * Blocks until the converter closes its output, copying each line to standard output. readFile
   * relies on this running before waitFor.
   */
  private static void outputProcessStream(BufferedReader br) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
            System.out.println(line);
        }
    }

  /**
   * Adds the processor to the model and its name to the list. A listed processor lets tasks be
   * added, so the task list and the view's add-task item are enabled here.
   */
  public void addProcessor(Processor processor) {
    m.addProcessor(processor);
    listProcessor.add(processor.getName());
    listTask.setEnabled(true);
    if (viewOn)
      view.addTaskMenu.setEnabled(true);
  }

  /**
   * Adds the task to the model and the list, then rechecks whether solving is possible. In the
   * layer view the new task becomes the selection.
   */
  public void addTask(Task task) {
    m.addTask(task);
    listTask.add(task.getName());
    solveMenu.setEnabled(existsReferenceTask(m));

    if (viewOn) {
      view.draw.setSelection(task);
      view.draw.repaint();
    }
  }

  /**
   * Opens the task dialog on an existing task. The name is read before the dialog opens and
   * compared after open returns; if it changed, list item i is replaced with the new name. i must
   * be the task's position in listTask.
   */
  public void updateTask(Task task, int i) throws BadIndexException {

    String name = task.getName();

    if (taskDialog == null)
      taskDialog = new TaskDialog(this, false, task, m);
    else
      taskDialog.open(m, task, false);

    // A name that did not change leaves the list untouched.
    if (!name.equals(task.getName()))
      listTask.replaceItem(task.getName(), i);

    // Editing may change whether the task is a reference task, so the Solve item is rechecked.
    solveMenu.setEnabled(existsReferenceTask(m));

    if (viewOn) {
      view.draw.setSelection(task);
      view.draw.repaint();
    }
  }

  /**
   * Only WINDOW_CLOSING is acted on. Closing goes through closeWindow's confirmation instead of
   * disposing of the frame straight away.
   */
  protected void processEvent(AWTEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      closeWindow();
    }
  }

  /**
   * Button sources are compared in turn. The results buttons also need a selected item, since both
   * result views look up the selected name. Menu items are matched by action command, and these
   * strings must equal the ones set in createMenu.
   */
  public void actionPerformed(ActionEvent e) {

    if (e.getSource() == listProcessor.btAdd)
      actionAddProcessor();
    if (e.getSource() == listTask.btAdd)
      actionAddTask();
    if (e.getSource() == listSlot.btAdd)
        actionAddSlot();
    if (e.getSource() == listSlot.btDelete)
        actionDeleteSlot();
    if (e.getSource() == listSlot.btEdit)
        actionEditSlot();
    if (e.getSource() == listProcessor.btEdit)
      actionEditProcessor();
    if (e.getSource() == listTask.btEdit)
      actionEditTask();
    if (e.getSource() == listTask.btResults && listTask.getSelectedIndex() != -1)
      actionViewTaskResults();
    if (e.getSource() == listProcessor.btResults && listProcessor.getSelectedIndex() != -1)
      actionViewProcessorResults();
    if (e.getSource() == listProcessor.btDelete)
      actionDeleteProcessor();
    if (e.getSource() == listTask.btDelete)
      actionDeleteTask();

    // The instanceof test keeps list buttons out of the command matching below.
    if (e.getSource() instanceof JMenuItem) {
      if ("New".equals(e.getActionCommand()))
        menuActionNew();

      if ("Open".equals(e.getActionCommand()))
        menuActionOpen();

      if ("Save".equals(e.getActionCommand()))
        menuActionSave();

      if ("Save As".equals(e.getActionCommand()))
        menuActionSaveAs();

      if ("Convert to XML".equals(e.getActionCommand()))
        menuActionConvertToXML();
      
      if ("Save As Component".equals(e.getActionCommand()))
        menuActionSaveAsComponent();

      if ("Quit".equals(e.getActionCommand()))
        closeWindow();

      if ("Help".equals(e.getActionCommand()))
        menuActionHelp();

      if ("About...".equals(e.getActionCommand()))
        menuActionAbout();

      if ("LQN Analysis".equals(e.getActionCommand()))
        menuActionLQNAnalysis();

      // Opens the model dialog on m directly, so it edits the current model.
      if ("Set Iteration Parameters".equals(e.getActionCommand()))
        new ModelDialog(this, m);

      if ("Layers".equals(e.getActionCommand()))
        menuActionViewLayers();


      if (e.getActionCommand().equals("Bottleneck Strength"))
          menuActionViewBottleneckStrength();
    }

  }

  /**
   * Computes bottleneck strength for every task before the view opens or reopens, so it shows
   * values for the current model. Unlike Layers, this menu item stays enabled.
   */
  private void menuActionViewBottleneckStrength() {
	  for (Task task : (Collection<Task>) m.getTasks().values()) {
			task.calculateBNS();
		}

      if (bnsView == null)
          bnsView = new BNSView(this);
        else
          bnsView.openWindow();
        bnsViewOn = true;

  }

  /**
   * Updates the model's layer tree before drawing. The first call creates the view, and later
   * calls reopen it; the Layers item is then disabled.
   */
  private void menuActionViewLayers() {
    EvaluateLayer.updateDeeperTree(m);
    if (view == null)
      view = new ViewWindow(this);
    else
      view.openWindow();
    viewOn = true;
    viewMenu.setEnabled(false);
  }

  /**
   * Joins the strings of v from index i onward, each followed by a space, starting from a single
   * space. For example, i = 1 and ["E1","E2","E3"] give " E2 E3 ". When i is at or past the end,
   * the result is " ".
   */
  private String processList(int i, Vector v) {
      String returnString = new String(" ");

      String tempString = new String("");
      for (int j = i; j < v.size(); j++) {
          String s = (String) v.get(j);
          tempString = returnString + s;
          returnString = tempString + " ";
      }

      // String is immutable, so the value returned keeps its spaces.
      returnString.trim();
      return returnString;
  }

  /**
   * Writes text to the model file name plus ".in", replacing any file there. Write errors are
   * printed and not shown to the user.
   */
  private void DEBUG(String text) {
      String fullName = fileName +".in";
      System.out.println("File: " + fullName);
      try{
          FileWriter fw = new FileWriter(fullName);
          PrintWriter pw = new PrintWriter(fw);
          pw.println(text);
          pw.close();
      }catch (IOException ex) {
          ex.printStackTrace();
      }
  }
  /**
   * Copies the comment and LQX text into the model, solves it through sys, and shows the solver's
   * text output. A model returned with results replaces m in the window, through updateWindow,
   * before fixLinks runs on it. On an IOException the error is shown, and the results window is
   * still shown with an empty text.
   */
  private void menuActionLQNAnalysis() {
    String result = new String();

    // Display Wait Cursor
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // update comment
    m.setComment(taComment.getText());

	m.setLqxString(taLqx.getText());


    
    try {
      result = sys.solveXml(m);
      Model withResults = sys.getModelWithResults();
      updateTitle();
      if (withResults != null) {
        // updateWindow stores withResults into m, so the next line works on the solved model.
        updateWindow(withResults);
        m.fixLinks();
      }
      
      System.gc();


    }
    catch (IOException e) {
      e.printStackTrace();
      new InfoDialog(this, "ERROR", e.toString());

    }

    // print result
    if (!resultOn) {
      resultWin = new ScrollWindow(this, "Results", ScrollWindow.RESULTS);
      resultOn = true;
    }

    resultWin.setText(result);
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * The dialog heading depends on local.
   */
  private void menuActionAbout() {
    if (local)
      new InfoDialog(this, "About...", "LQNDef\nversion " + VERSION + "\nsupport@lqndef.example");
    else
      new InfoDialog(
          this,
          "About this applet",
          "LQNWeb\nversion " + VERSION + "\nsupport@lqndef.example");
  }

  /**
   * Builds a new help window each time. Disabling the Help item stops a second one from opening
   * and tells setVisible that helpWin is set.
   */
  private void menuActionHelp() {
    helpWin = new ScrollWindow(this, "Help", ScrollWindow.HELP);
    helpWin.setText(helpText);
    helpMenu.setEnabled(false);
  }

/**
 * Saves the model under its name with the extension changed to ".xml", which makes writeFile use
 * the XML writer. For example, "net.lqn" becomes "net.xml", and "net" becomes "net.xml". A name
 * already ending in "XML" or "xml" is only reported.
 */
private void menuActionConvertToXML() {
     String fileToConvert = new String(fileName);
     if (fileToConvert.endsWith("XML") || fileToConvert.endsWith("xml")) {
         if(local)
            new InfoDialog(this, "Message", "File already in XML format");
         else
            new InfoDialog(this, "Message", "File already in XML format");
     } else {
         // The last dot in the whole name marks where the extension starts.
         int occ = fileToConvert.lastIndexOf(".");
         String noExt = new String();
         // If no extension
         if(occ == -1) {
            noExt = fileToConvert + ".xml";
         } else {
            noExt = fileToConvert.substring(0, occ) + ".xml";
         }
         writeFile(noExt);
         // A failed write has shown its error and kept the file name.
         if(!fileName.equals(noExt)) return;
         if(local)
            new InfoDialog(this, "Message", "File saved as " + noExt);
         else
            new InfoDialog(this, "Message", "File saved as " + noExt);
     }
 }

  /**
   * Splits the trimmed string at each underscore. For example, "Store_A_B" gives
   * ["Store","A","B"], a string with no underscore gives one item, and "a__b" gives ["a","","b"].
   */
  private static Vector processList(String s) {
      
      Vector tempResult = new Vector();
      String temp = s.trim();
      int index = temp.indexOf('_');

      while (index != -1) {
          String listitem = temp.substring(0, index);
          tempResult.add(listitem);

          temp = temp.substring(index+1);
          index = temp.indexOf('_');
      }
      tempResult.add(temp);

      return tempResult;

  }
  
  /**
   * Gathers what XmlParser.jLQNtoCBMLmodel needs to save the model as a component, then asks for a
   * file. Children named with "__" are ports and children named with "_" are slots. Each task's
   * name is also recorded, and names starting with "_" are recorded separately. Any error dialog
   * returns before the chooser, so nothing is written.
   */
  private void menuActionSaveAsComponent() {
          // Each element is a vector whose item 0 is a name, followed by child vectors of name,
          // flag and entry names.
          Vector mainVector = m.getTreeModel(); //Vector of everything that is on the canvas

          //Get the entries and the entries they call
          Vector entryCallNames = m.getEntryCallNames();

          //Prepare Temporary Vectors
          Vector slotVector = new Vector();
          Vector entryCallers = new Vector();
          Vector tasksThatAreComponents = new Vector();
          Vector underscoreTasks = new Vector();
          Vector slotVectorInput = new Vector();
          Vector slotVectorOutput = new Vector();
          Vector entryCalls = new Vector();
          String temp = new String();
          String temp2 = new String();
          String nameOfSlot = new String();
          String portTypeName = new String();
          String slotTypeName = new String();
          String entryName = new String();

          //For each entry of entryCallNames, collect it followed by the first items of the other lists that contain it
          for(int i = 0; i < entryCallNames.size(); i++) {
              temp = "";
              Vector vec = (Vector)(entryCallNames.get(i));
              temp = (String)vec.get(0);
              Vector vec2 = new Vector();
              vec2.add(temp);
              for (int j = 0; j < entryCallNames.size(); j++) {
                  if(i != j) {
                    Vector vec_temp = (Vector)(entryCallNames.get(j));
                    temp2 = (String)vec_temp.get(0);
                    if(vec_temp.contains(temp)) {
                        vec2.add(temp2);
                    }
                  }
              }
              entryCallers.add(vec2);
          }//Finished going through all entries

          Vector tempVectorEntry = new Vector();
          Vector callerOfEntry = new Vector();
          Vector excludedEntries = new Vector();

          //Entries with exactly one item in their list that no other list contains
          for(int i = 0; i < entryCallNames.size(); i++) {
                tempVectorEntry = (Vector)(entryCallNames.get(i));
                callerOfEntry = (Vector)(entryCallers.get(i));

                // An entry goes into excludedEntries only when no other list holds it and its own
                // list has exactly one more item.
                if(callerOfEntry.size() == 1 && tempVectorEntry.size() == 2) {
                    excludedEntries.add(tempVectorEntry.get(0));
                }
          }

          entryCalls = m.getEntryCalls(excludedEntries);

          for (int i = 0; i < mainVector.size(); i++) {
              Vector vec = (Vector)(mainVector.get(i)); //Grab first Task

              String holdTask = (String)vec.get(0);

              tasksThatAreComponents.add(holdTask); //Component Task
              if(holdTask.startsWith("_")) {
                  underscoreTasks.add(holdTask);
              }

              for (int j = 1; j < vec.size(); j++) { //Parse all the children of the Task initialized in i

                  Vector temp_vec = (Vector)(vec.get(j));
                  temp = (String)temp_vec.get(0); //Child it's name

                  // The "__" test comes first because such names also start with "_".
                  if(temp.startsWith("__")) {
                      String Type = (String)temp_vec.get(1);
                      // A port must have exactly one entry: its vector holds name, type and that
                      // entry.
                      if(temp_vec.size() != 3) {
                          new InfoDialog(this, "ERROR!", "Task " + temp + " can only have one entry!");
                          return;
                      }
                      String PortEntryCalled = (String)temp_vec.get(2);
                      int portEntryIndex = -1;
                      // The port entry is looked up by the first item of each list. With more than
                      // one match, the last one wins.
                      for(int a = 0; a < entryCallNames.size(); a++) {
                          Vector aVec = (Vector)(entryCallNames.get(a));
                          String compareString = (String)aVec.get(0);
                          if(PortEntryCalled.equals(compareString)) {
                              portEntryIndex = a;
                          }
                      }
                      Vector portEntryCalls = (Vector)(entryCallNames.get(portEntryIndex));
                      Vector portEntryCallers = (Vector)(entryCallers.get(portEntryIndex));

                      // A port of type "N" is an output port. Its entry may call nothing, so it
                      // records the entry with its callers joined by processList.
                      if(Type.equals("N")) {
                          //PORT OUT
                          if(portEntryCalls.size() != 1) {
                              new InfoDialog(this, "ERROR!", "Output port Task entry " + PortEntryCalled + " cannot call anyone!");
                              return;
                          } else {
                              Vector slotEntryPortType = new Vector();
                              String connectedEntries = processList(1, portEntryCallers); //start at one to grab the next thing and not the entry itself

                              slotEntryPortType.add(PortEntryCalled);
                              slotEntryPortType.add(connectedEntries);

                              slotVectorOutput.add(slotEntryPortType);
                          }
                      } else {
                          //PORT IN
                          if(portEntryCallers.size() != 1) {
                              new InfoDialog(this, "ERROR!", "Input port Task entry " + PortEntryCalled + " cannot be called!");
                              return;
                          } else {
                              Vector slotEntryPortType = new Vector();
                              String connectedEntries = processList(1, portEntryCalls); //start at one to grab the next thing and not the entry itself

                              slotEntryPortType.add(PortEntryCalled);
                              slotEntryPortType.add(connectedEntries);

                              slotVectorInput.add(slotEntryPortType);

                          }

                      }
                  } else if(temp.startsWith("_")) {
                    // The slot name without its leading underscore is split at underscores. The
                    // first part is the slot type, and the rest stay in slotNameParts; for
                    // example, "_Store_A" gives type "Store" and parts ["A"].
                    Vector slotNameParts = processList(temp.substring(1)); //split the slot name at its underscores
                    slotTypeName = (String)slotNameParts.get(0);
                    slotNameParts.remove(0);
                    // A child whose flag is "Y" is rejected, as the error message calls it a
                    // reference task.
                    if(((String)temp_vec.get(1)).equals("Y")) {
                        new InfoDialog(this, "ERROR!", "Slot Task " + temp + " cannot be a reference task");
                        return;
                    }
                    // slotEntries is a copy of the child vector without its name and flag, so it holds
                    // only the slot task's entries. Removing from the copy leaves the tree vector
                    // unchanged.
                    Vector slotEntries = new Vector(temp_vec);
                    slotEntries.removeElementAt(0); //NAME
                    slotEntries.removeElementAt(0); //Q1 or N1
                    Vector callingFrom_Real = new Vector();
                    Vector callingTo_Real = new Vector();
                    Vector callsTo_Real = new Vector();
                    //Calling from "REAL"
                    for(int e = 0; e < slotEntries.size(); e++) {
                        String slotEntry = (String)slotEntries.get(e);
                        for(int e2 = 0; e2 < entryCallers.size(); e2++) {
                            Vector callers = (Vector)entryCallers.get(e2);
                            if(slotEntry.equals(callers.get(0))) {
                                entryName = processList(1, callers);
                            }
                        }
                        callingFrom_Real.add(entryName);
                    }
                    //Calling "TO"
                    for(int e = 0; e < slotEntries.size(); e++) {
                        String slotEntry = (String)slotEntries.get(e);

                        for(int e2 = 0; e2 < entryCalls.size(); e2++) {
                            Vector replyVec = (Vector)entryCalls.get(e2);
                            entryName = (String)replyVec.get(0); //Input that is called
                            if(entryName.equals(slotEntry)) {
                                for(int e3 = 1; e3 < replyVec.size(); e3++) {
                                    Vector finalReplies = (Vector)replyVec.get(e3);
                                    temp = (String)finalReplies.get(0);
                                    temp2 = (String)finalReplies.get(1);
                                    callingTo_Real.add(temp);
                                    callsTo_Real.add(temp2);
                                }
                            }
                        }
                    }
                    // One vector per slot: type, entries, callers, targets, second strings, then
                    // the remaining name parts.
                    Vector simpleSlotVector = new Vector();
                    simpleSlotVector.add(slotTypeName);
                    simpleSlotVector.add(slotEntries);
                    simpleSlotVector.add(callingFrom_Real);
                    simpleSlotVector.add(callingTo_Real);
                    simpleSlotVector.add(callsTo_Real);
                    simpleSlotVector.add(slotNameParts);

                    slotVector.add(simpleSlotVector);

                  }
              }
          }

          // An open dialog is used with its button relabelled "Save". Cancelling it writes
          // nothing.
          JFileChooser jfc = new JFileChooser();
          jfc.setDialogTitle("Save CBML Model ...");
          jfc.setApproveButtonText("Save");
          if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File xmlFile = jfc.getSelectedFile();
            XmlParser xmlParser = new XmlParser(this.m);
            xmlParser.jLQNtoCBMLmodel(tasksThatAreComponents, underscoreTasks, slotVectorInput, slotVectorOutput, slotVector, xmlFile);
          }
      }
  /**
   * Shows a wait cursor while the save dialog runs.
   */
  private void menuActionSaveAs() {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    doSaveAs();

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * An untitled or template model is sent to Save As. Any other model is written back under its
   * current name.
   */
  private void menuActionSave() {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    if (fileName.equals(NONAME) || template)
      doSaveAs();
    else
      writeFile(fileName);
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * openFileDialog takes LOAD for Open and SAVE for Save As. The layer view is cleared after
   * opening.
   */
  private void menuActionOpen() {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      // sys opens the file chooser in load mode.
      sys.openFileDialog(StorageSystem.LOAD);
      // The layer drawing is cleared, since its layers belong to the previous model.
      if(viewOn) {
        view.draw.updateLayers(null);
        view.draw.repaint();
      }
    }
    catch (IOException e) {
      new InfoDialog(this, "ERROR", e.toString());
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    System.out.println(fileName);
  }

  /**
   * Replaces the model before resetWindow clears the widgets, then drops the file name, old
   * results and layer drawing. readFile also calls this when parsing fails.
   */
  private void menuActionNew() {
    m = new Model();

    resetWindow();
    fileName = new String(NONAME);
    updateTitle();
    // removes the results
    if (resultOn)
      resultWin.removeAll();
    // reset layer view
    if(viewOn) {
      view.draw.updateLayers(null);
      view.draw.repaint();
    }
    
    System.gc();
  }

  /**
   * Removes the selected task by name, then rebuilds every list from the model instead of deleting
   * a single list item. The layer drawing is cleared and the Solve item rechecked, since the
   * removed task may have been the last reference task.
   */
  private void actionDeleteTask() {
    if (listTask.getItemCount() > 0) {
      String s = listTask.getSelectedItem();
      m.removeTask(s);
      updateWindow(m);
      if (viewOn) {
        view.draw.updateLayers(null);
        view.draw.repaint();
      }
      solveMenu.setEnabled(existsReferenceTask(m));
      listTask.setEnabled(true);
    }
  }

  /**
   * Removes the selected processor from the model and the list. When none remain, the task list
   * and the view's add-task item are disabled, as tasks need a processor.
   */
  private void actionDeleteProcessor() {
    if (listProcessor.getItemCount() > 0) {
      String s = listProcessor.getSelectedItem();
      m.removeProcessor(s);
      listProcessor.delSelectedItem();
      
      if (listProcessor.getItemCount() == 0) {
        listTask.setEnabled(false);
        listProcessor.setEnabled(true);
        if (viewOn)
          view.addTaskMenu.setEnabled(false);
      }
    }
  }

  /**
   * actionPerformed calls this only with a processor selected. The table opens only when the
   * processor has results.
   */
  private void actionViewProcessorResults() {

    String sProc = listProcessor.getSelectedItem();
    Processor processor = m.getProcessor(sProc);
    if (processor.hasResults())
      new ViewResultTable(processor);
  }

  /**
   * Reached only with a task selected. The table opens only when the task has results.
   */
  private void actionViewTaskResults() {

    String sTask = listTask.getSelectedItem();
    Task task = m.getTask(sTask);
    if (task.hasResults())
      new ViewResultTable(task);
  }

  /**
   * The index is -1 when nothing is selected, and editTask then does nothing.
   */
  private void actionEditTask() {
    editTask(listTask.getSelectedIndex());
  }

  private void actionEditProcessor() {
    editProcessor(listProcessor.getSelectedIndex());
  }
  
  /**
   * Opens the slot dialog on an existing slot, looked up by the selected ID. An ID missing from
   * the model's slot map is ignored.
   */
  private void actionEditSlot() {
      String slotID = listSlot.getSelectedItem();
      if (m.getSlots().containsKey(slotID)) {
          Slot s = (Slot)m.getSlots().get(slotID);
          new SlotDialog(this, s, false);
      }
      
  }

  /**
   * Removes the selected slot from the model and the list, and disables Delete once the list is
   * empty.
   */
  private void actionDeleteSlot() {
    if (listSlot.getItemCount() > 0) {
      String s = listSlot.getSelectedItem();
      m.removeSlot(s);
      listSlot.delSelectedItem();
      if (listSlot.getItemCount() == 0) {
        listSlot.btDelete.setEnabled(false);
      }
    }
  }

  /**
   * Opens the slot dialog in add mode on a new slot with two empty strings.
   */
  private void actionAddSlot() {
      Slot s = new Slot("","");
      new SlotDialog(this, s, true);
  }

  /**
   * The default name counts existing tasks; with two tasks the new one is "T3". The reused dialog
   * is opened in add mode.
   */
  private void actionAddTask() {
    Task task = new Task();
    task.setName("T" + (m.getNumberTask() + 1));
    if (taskDialog == null)
      taskDialog = new TaskDialog(this, true, task, m);
    else
      taskDialog.open(m, task, true);
  }

  /**
   * Exits through sys only if the user confirms. Choosing No, or closing the prompt, leaves the
   * window open.
   */
  void closeWindow() {
    int ret =
      JOptionPane.showConfirmDialog(
                                    this,
                                    "Are you sure you want to exit ?",
                                    "Attention",
                                    JOptionPane.YES_NO_OPTION);

    if (ret == JOptionPane.YES_OPTION)
      sys.exit();
  }

  /**
   * sys opens the file chooser in save mode. An IOException is shown in a dialog.
   */
  void doSaveAs() {
    try {
      sys.openFileDialog(StorageSystem.SAVE);
    }
    catch (IOException e) {
      new InfoDialog(this, "ERROR", e.toString());
    }

  }

  /**
   * Each item's action command equals its label, and actionPerformed matches those exact strings.
   * The Solve, Layers and Help items are kept in fields because other methods enable and disable
   * them.
   */
  JMenuBar createMenu() {
    JMenuBar theMenuBar = new JMenuBar();
    JMenu mFile;
    JMenuItem miNew;
    JMenuItem miOpen;
    JMenuItem miSave;
    JMenuItem miSaveAs;
    JMenuItem miSaveAsComponent;
    JMenuItem miQuit;

    JMenu mSolve;
    JMenu mViewMenu;
    JMenuItem miRun;
    JMenuItem miSolverParams;

    JMenu mHelp;
    JMenuItem miAbout;

    JMenuItem miConvert;

    // File Menu
    mFile = new JMenu("File");

    miNew = new JMenuItem("New");
    miNew.addActionListener(this);
    miNew.setActionCommand("New");
    mFile.add(miNew);

    miOpen = new JMenuItem("Open");
    miOpen.addActionListener(this);
    miOpen.setActionCommand("Open");
    mFile.add(miOpen);

    miSave = new JMenuItem("Save");
    miSave.addActionListener(this);
    miSave.setActionCommand("Save");
    mFile.add(miSave);

    miSaveAs = new JMenuItem("Save As");
    miSaveAs.addActionListener(this);
    miSaveAs.setActionCommand("Save As");
    mFile.add(miSaveAs);
    
    //Conversion Menu Item
    miConvert = new JMenuItem("Convert to XML");
    miConvert.addActionListener(this);
    miConvert.setActionCommand("Convert to XML");
    mFile.add(miConvert);
    
    //Convert to CBML
    miSaveAsComponent = new JMenuItem("Save As Component");
    miSaveAsComponent.addActionListener(this);
    miSaveAsComponent.setActionCommand("Save As Component");
    mFile.add(miSaveAsComponent);
    mFile.addSeparator();

    miQuit = new JMenuItem("Quit");
    miQuit.addActionListener(this);
    miQuit.setActionCommand("Quit");
    mFile.add(miQuit);

    theMenuBar.add(mFile);

    // Solve Menu
    mSolve = new JMenu("Solve");

    solveMenu = new JMenuItem("LQN Analysis");
    solveMenu.addActionListener(this);
    solveMenu.setActionCommand("LQN Analysis");
    mSolve.add(solveMenu);

    miSolverParams = new JMenuItem("Set Iteration Parameters");
    miSolverParams.addActionListener(this);
    miSolverParams.setActionCommand("Set Iteration Parameters");
    mSolve.add(miSolverParams);

    theMenuBar.add(mSolve);

    // Views Layer menu
    mViewMenu = new JMenu("View");
    viewMenu = new JMenuItem("Layers");
    viewMenu.addActionListener(this);
    viewMenu.setActionCommand("Layers");
    mViewMenu.add(viewMenu);
    theMenuBar.add(mViewMenu);
    
    JMenuItem miBNS = new JMenuItem("Bottleneck Strength");
    miBNS.addActionListener(this);
    miBNS.setActionCommand("Bottleneck Strength");
    mViewMenu.add(miBNS);
    theMenuBar.add(mViewMenu);
    
    // Help Menu
    mHelp = new JMenu("Help");

    helpMenu = new JMenuItem("Help");
    helpMenu.addActionListener(this);
    helpMenu.setActionCommand("Help");
    mHelp.add(helpMenu);

    mHelp.addSeparator();

    miAbout = new JMenuItem("About...");
    miAbout.addActionListener(this);
    miAbout.setActionCommand("About...");
    mHelp.add(miAbout);

    theMenuBar.add(mHelp);

    return theMenuBar;
  }

  /**
   * Clears the text areas and the processor and task lists, and disables the actions that need a
   * selected item, a processor or a reference task.
   */
  void resetWindow() {
    taComment.setText("");
    taLqx.setText("");
    listProcessor.removeAll();
    listTask.removeAll();
    listTask.setEnabled(false);

    if (viewOn)
      view.addTaskMenu.setEnabled(false);

    listProcessor.btDelete.setEnabled(false);
    listProcessor.btEdit.setEnabled(false);

    if (viewOn)
      updateViewWindow();

    // menu
    solveMenu.setEnabled(false);
  }

  /**
   * Makes model the current model, which replaces m, and refills every widget from it. Processors
   * and tasks appear in the key order of their maps, and the first of each is selected. Results
   * buttons are enabled when the model carries results. The solved model from
   * menuActionLQNAnalysis comes in through this method.
   */
  void updateWindow(Model model) {
    this.m = model;

    // comment
    taComment.setText(this.m.getComment());
    
    // LQX string
    taLqx.setText(this.m.getLqxString());

    // processor list
    listProcessor.removeAll();

    Object[] names = this.m.getProcessors().keySet().toArray();

    // The loop bound is the model's processor count, which indexes into the key array taken above.
    for (int i = 0; i < this.m.getNumberProcessor(); i++)
      listProcessor.add((String)names[i]);

    if (listProcessor.getItemCount() > 0) {
      listProcessor.select(0);
      listTask.setEnabled(true);
      if (this.m.results)
        listProcessor.setResultButtEnable(true);
    }

    // task list
    listTask.removeAll();

    names = this.m.getTasks().keySet().toArray();
    for (int i = 0; i < this.m.getNumberTask(); i++)
      listTask.add((String)names[i]);
      
    // Slot list
    listSlot.removeAll();
    // The slot list stays empty for a model without slots.
    if(this.m.hasSlot()) {
        for (Slot s : (Collection<Slot>) this.m.getSlots().values()) {
            listSlot.add(s.getID());
        }
    }

    if (listTask.getItemCount() > 0) {
      listTask.select(0);
      if (this.m.results)
        listTask.setResultButtEnable(true);
    }

    // menu
    solveMenu.setEnabled(existsReferenceTask(this.m));

    if (viewOn)
      updateViewWindow();

  }

  /**
   * Repaints the layer view and drops its selection after the model's content has changed.
   */
  void updateViewWindow() {
    view.draw.repaint();
    // Clears the selection together with every menu that needs one.
    view.draw.select(null);
  }

  /**
   * Stops at the first reference task. An empty model gives false, which keeps Solve disabled.
   */
  boolean existsReferenceTask(Model _model) {
    boolean exists = false;
    Task task = null;
    Iterator iterator = _model.getTasks().values().iterator();

    while (iterator.hasNext() && !exists) {
      task = (Task) iterator.next();
      if (task.isReferenceTask())
        exists = true;
    }
    return exists;
  }

  /**
   * The local title shows the file name. The other title also shows id.
   */
  void updateTitle() {
    if (local)
      setTitle("LQNDef : " + fileName);
    else
      setTitle("LQNWeb : " + fileName + " (" + id + ")");
  }

  /**
   * index is -1 when there is no item to edit. The processor itself is looked up by the selected
   * item. On a rename, the old list item is removed and the new name is added with addFirst.
   */
  void editProcessor(int index) {
    Processor processor;
    String name;

    if (index != -1) {
      String pName = listProcessor.getSelectedItem();
      processor = m.getProcessor(pName);

      // The name is kept so a rename made in the dialog can be detected when it returns.
      name = processor.getName();

      if (procDialog == null)
        procDialog = new ProcessorDialog(this, false, processor, m);
      else
        procDialog.open(m, processor, false);

      // A renamed processor is removed from its place and added at the top of the list.
      if (!name.equals(processor.getName())) {
        listProcessor.remove(listProcessor.getSelectedIndex());
        listProcessor.addFirst(processor.getName());
      }
    }
  }

  /**
   * Returns the current model, which is replaced on New, open and solve.
   */
  public Model getModel() {
    return m;
  }

  /**
   * The selected name is trimmed before lookup. i is passed on, so a rename replaces the list item
   * at that position.
   */
  void editTask(int i) {
    if (i != -1) {
      try {
        String taskName = listTask.getSelectedItem().trim();
        Task task = m.getTask(taskName);
        updateTask(task, i);
      }
      catch (BadIndexException e) {
        new InfoDialog(this, "ERROR", e.toString());
      }
    }
  }

  /**
   * The default name counts existing processors; with one processor the new one is "P2". The
   * reused dialog is opened in add mode.
   */
  void actionAddProcessor() {
    Processor processor = new Processor();

    processor.setName("P" + (m.getNumberProcessor() + 1));

    if (procDialog == null)
      procDialog = new ProcessorDialog(this, true, processor, m);
    else
      procDialog.open(m, processor, true);
  }

  /**
   * Opens the editor on a double click in the processor or task list. locationToIndex gives -1 for
   * an empty list, which the edit methods ignore. The edit methods read the selected item, which a
   * JList normally sets to the clicked row before the click event arrives.
   */
  class mainWindowMouseListener extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2) { // double click
        // Double cliqued on the list Processor
        if (e.getSource() == listProcessor.list) {
          int i = listProcessor.list.locationToIndex(e.getPoint());
          editProcessor(i);
        }

        // Double cliqued on the list Task
        if (e.getSource() == listTask.list) {
          int i = listTask.list.locationToIndex(e.getPoint());
          editTask(i);
        }


      }
    }
  }
}
