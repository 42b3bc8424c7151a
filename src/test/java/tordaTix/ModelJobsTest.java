/*
 * Tests editing the model through the main window's task dialog and the entry, activity, call and
 * fan dialogs it leads to. Each modal dialog is answered in turn by a Dialogs.answer thread, in
 * the order the dialogs appear. An answer either fills fields and clicks at once, or passes the
 * next click to later, so it runs on the event thread after the current handler returns. A warning
 * that click raises is then the next answer in the sequence. say records each warning's text in
 * said, so a test can check the exact warnings in order before it checks the model.
 */
package tordaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.Model;
import lqnModel.Processor;
import lqnModel.Task;

/** The model jobs, run from the main window through the task, entry, activity and call dialogs. */
public class ModelJobsTest extends WindowTest {
  /**
   * The task dialog that is currently open, shared by all the answers of one sequence.
   */
  TaskDialog main;
  List<String> said = new ArrayList<>();
  /** A dialog nobody answers fails the test instead of hanging it. */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  /**
   * Registers the processor through the main window, the same way the GUI would, so the lists and
   * menus update.
   */
  Processor proc(String name) {
    Processor p = new Processor();
    p.setName(name);
    mw.addProcessor(p);
    return p;
  }

  /**
   * Creates a FIFO task on p with one named entry and registers it through the main window.
   */
  Task task(String name, Processor p, String entry) {
    Task t = new Task();
    t.setValues(name, 'f', p, 0, 0, "1", 1);
    Entry e = new Entry();
    e.setName(entry);
    t.addEntry(e);
    mw.addTask(t);
    return t;
  }

  /** Opens the task dialog on the named task from the task list, answering with the answers. */
  void edit(String task, Dialogs.Answer... answers) throws Exception {
    // The main window reuses its task dialog, so the cached one is cleared to make Edit open a
    // fresh one.
    mw.taskDialog = null;
    mw.listTask.select(mw.listTask.getIndex(task));
    Thread t = Dialogs.answer(answers);
    mw.listTask.btEdit.doClick();
    // Waits at most 10 seconds for the whole answer sequence.
    t.join(10000);
  }

  /**
   * Queues r to run on the event thread after the current event handler finishes.
   */
  static void later(Runnable r) {
    SwingUtilities.invokeLater(r);
  }

  /** Keeps the text of a message (error or option pane), clicks button, then runs next later. */
  Dialogs.Answer say(String button, Runnable next) {
    return d -> {
      List<JOptionPane> o = Dialogs.find(d, JOptionPane.class);
      // An option pane gives its message directly; otherwise the lines of the first MultiLineLabel
      // are joined.
      said.add(o.isEmpty() ? String.join("", Dialogs.find(d, MultiLineLabel.class).get(0).lines)
               : (String) o.get(0).getMessage());
      Dialogs.click(button).on(d);
      later(next);
    };
  }

  @Test
  public void tasksAreAddedEditedRenamedAndDeleted() throws Exception {
    // Adding a task stays disabled until there is at least one processor.
    assertFalse(mw.listTask.btAdd.isEnabled());
    proc("P1");
    Processor p2 = proc("P2"), p3 = proc("P3");
    assertTrue(mw.listTask.btAdd.isEnabled());
    Thread t = Dialogs.answer(d -> {
      main = (TaskDialog) d;
      // Index 1 of the processor combo is P2. The one-letter name X is rejected, say answers that
      // warning, and OK is then retried with T1.
      Dialogs.click("Source/Reference").on(d);
      main.comboBox.setSelectedIndex(1);
      main.priority.setText("2");
      main.thinkTime.setText("$z");
      main.multiplicity.setText("i");
      main.replicas.setText("3");
      main.name.setText("X");
      later(() -> main.butOk.doClick());
    }, say("OK", () -> {
      main.name.setText("T1");
      main.butOk.doClick();
    }));
    mw.listTask.btAdd.doClick();
    t.join(10000);
    Task t1 = mw.m.getTask("T1");
    // The new task's first entry gets a default name built from the task name, T1_E1.
    assertEquals("r P2 2 i 3 T1_E1", t1.getScheduling() + " " + t1.getProcessor().getName() + " "
        + t1.getPriority() + " " + t1.getMultiServer() + " " + t1.getReplication() + " "
        + ((Entry) t1.getEntries().get(0)).getName());
    assertEquals("T1 true", ((Task) p2.getTasks().get(0)).getName() + " " + mw.solveMenu.isEnabled());

    mw.taskDialog = null;
    // T1 is rejected as a name already in use. Then the only entry is deleted and T2 is tried,
    // which is rejected for having no entries, and the dialog is cancelled.
    t = Dialogs.answer(d -> {
      main = (TaskDialog) d;
      main.name.setText("T1");
      later(() -> main.butOk.doClick());
    }, say("OK", () -> {
      main.list.btDelete.doClick();
      main.name.setText("T2");
      main.butOk.doClick();
    }), say("OK", () -> main.butCancel.doClick()));
    mw.listTask.btAdd.doClick();
    t.join(10000);

    // Renaming needs the name-edit checkbox. Index 2 moves the task to P3 and switches its
    // scheduling to FIFO.
    edit("T1", d -> {
      main = (TaskDialog) d;
      said.add(main.thinkTime.getText());
      main.jcbEnableEditName.doClick();
      main.name.setText("Srv");
      main.comboBox.setSelectedIndex(2);
      Dialogs.click("Server: FIFO").on(d);
      main.butOk.doClick();
    });
    assertEquals("[You have to provide a task name with two or more characters, The key 'T1' is already used, "
        + "A task must have at least one entry, $z]", said.toString());
    assertEquals("[Srv] Srv 0 1 f", mw.m.getTasks().keySet() + " " + mw.listTask.getSelectedItem() + " "
        + p2.getTasks().size() + " " + p3.getTasks().size() + " " + mw.m.getTask("Srv").getScheduling());

    mw.listTask.btDelete.doClick();
    assertEquals("0 0 false", mw.m.getNumberTask() + " " + p3.getTasks().size() + " " + mw.solveMenu.isEnabled());
    // Deleting the three processors one by one empties the processor list, so adding a task is
    // disabled again.
    for (int i = 0; i < 3; i++) mw.listProcessor.btDelete.doClick();
    assertFalse(mw.listTask.btAdd.isEnabled());
  }

  @Test
  public void entriesAreAddedRenamedAndDeletedAndSavedAsText() throws Exception {
    Processor p = proc("P1");
    Task t = task("Tk", p, "ex"), u = task("Uk", p, "uu");
    Entry x = t.getEntry("ex");
    // ex gets a second phase, and an unnamed entry is added and then named e1; uu calls both of
    // them.
    x.addPhase();
    t.addEntry(new Entry());
    ((Entry) t.getEntries().get(1)).setName("e1");
    Entry e1 = t.getEntry("e1"), ue = u.getEntry("uu");
    EntryCall toX = new EntryCall(ue.getPhase(0), x), toE1 = new EntryCall(ue.getPhase(0), e1);
    ue.getPhase(0).getCallsOut().add(toX);
    ue.getPhase(0).getCallsOut().add(toE1);
    EntryDialog[] ed = new EntryDialog[1];
    edit("Tk", d -> {
      main = (TaskDialog) d;
      // The entry sequence runs as follows. The new entry is first named uu, which is rejected. It
      // is then named e2 with two phases, where phase 0 uses service $d and think time 0.5 and
      // phase 1 uses D. Next, list index 1, which is e1, is renamed main with arrival rate 0.25.
      // Last, ex at index 0 is deleted.
      later(() -> main.list.btAdd.doClick());
    }, d -> {
      ed[0] = (EntryDialog) d;
      ed[0].name.setText("uu");
      later(() -> ed[0].butOk.doClick());
    }, say("OK", () -> {
      ed[0].name.setText("e2");
      ed[0].scrbr.setValue(2);
      ed[0].pp[0].serviceTime.setText("$d");
      ed[0].pp[0].thinkTime.setText("0.5");
      Dialogs.button(ed[0].pp[1].panel, "D").doClick();
      ed[0].butOk.doClick();
      main.list.select(1);
      main.list.btEdit.doClick();
    }), d -> {
      ((EntryDialog) d).name.setText("main");
      ((EntryDialog) d).arrival.setText("0.25");
      Dialogs.click("Ok").on(d);
      later(() -> {
        main.list.select(0);
        main.list.btDelete.doClick();
        main.butOk.doClick();
      });
    });
    Entry e2 = t.getEntry("e2");
    assertEquals("[The key 'uu' is already used]", said.toString());
    assertEquals("main e2 0.25 2 $d 0.5 true false", ((Entry) t.getEntries().get(0)).getName() + " "
        + ((Entry) t.getEntries().get(1)).getName() + " " + e1.getArrivalRate() + " " + e2.getNumberOfPhases()
        + " " + e2.getPhase(0).getServiceTimeString() + " " + e2.getPhase(0).getThinkTime() + " "
        + e2.getPhase(0).isStochastic() + " " + e2.getPhase(1).isStochastic());
    // Deleting ex removed uu's call to it, while the call to e1 now shows e1's new name.
    assertEquals("[main]", ue.getPhase(0).getCallsOut().stream()
        .map(c -> ((EntryCall) c).getDestinationName()).toList().toString());

    File f = new File(Files.createTempDirectory("lqn").toFile(), "model.lqn");
    // The saved text must match the model's own text, and it keeps e2's variable $d and its think
    // time of 0.5.
    mw.writeFile(f.getPath());
    String text = Files.readString(f.toPath());
    assertEquals(mw.m.toString(), text);
    assertTrue(text, text.contains("\ns e2 $d 1.0E-6 -1\nZ e2 0.5 0.0 -1\n"));
  }

  @Test
  public void activitiesCallsAndConnectionsSurviveWritingAndReading() throws Exception {
    Processor p = proc("P1");
    Task t = task("Tk", p, "en"), u = task("Uk", p, "uu");
    // A file name is set because accepting a changed activity connection saves the model and
    // reparses it from this file.
    mw.fileName = new File(Files.createTempDirectory("lqn").toFile(), "m.xml").getPath();
    Dialog[] ad = new Dialog[1];
    edit("Tk", d -> {
      main = (TaskDialog) d;
      later(() -> main.actList.btAdd.doClick());
    }, d -> {
      ad[0] = d;
      ((ActivityDialog) d).name.setText("a1");
      ((ActivityDialog) d).pp.serviceTime.setText("$a");
      later(() -> Dialogs.button(ad[0], "Add...").doClick());
    }, d -> {
      ((CallDialog) d).to.setSelectedItem("uu");
      ((CallDialog) d).pp[0].meanCall.setText("2");
      Dialogs.click("Ok").on(d);
      later(() -> {
        Dialogs.button(ad[0], "Ok").doClick();
        main.actList.btAdd.doClick();
      });
    }, d -> {
      ((ActivityDialog) d).name.setText("a2");
      Dialogs.click("Ok").on(d);
      later(() -> {
        // b2 is written on purpose in place of a2. Since no entry has a start activity yet, OK
        // raises that warning first, and the reparse prompt is then answered No.
        main.connectText.setText("a1 -> b2");
        main.butOk.doClick();
      });
    }, say("OK", () -> {}), say("No", () -> {
      main.list.btEdit.doClick();
    }), d -> {
      ((EntryDialog) d).comboBox.setSelectedItem("a1");
      Dialogs.click("Ok").on(d);
      later(() -> main.butOk.doClick());
    }, say("Yes", () -> {}));
    assertEquals("[None of the Entries has a Start Activity, Activity connection is changed. This opration "
        + "will save and reparse the model.  Do you want to continue?, Activity connection is changed. "
        + "This opration will save and reparse the model.  Do you want to continue?]", said.toString());
    // After the reparse the model object is new, so fresh references are taken. Its activities are
    // exactly those named in the connection text, a1 and b2.
    Model m = mw.m;
    t = m.getTask("Tk");
    Activity a1 = t.getActivity("a1");
    ActivityCall c = (ActivityCall) a1.getCallsOut().get(0);
    assertEquals("a1 -> b2 [a1, b2] b2 next a1 $a uu 2 true", t.getActivityConnections() + " "
        + t.getActivities().keySet() + " " + ((Activity) a1.getNext().get(0)).getName() + " "
        + a1.getNextConnection() + " " + t.getEntry("en").getStartActivity().getName() + " "
        + m.getVariable(a1.getServiceTimeString()) + " " + c.getDestinationName() + " "
        + c.getMeanCallsString() + " " + (c.getDestination() == m.getEntry("uu")));
  }

  @Test
  public void fanPairsBottleneckAndActivityDeletionInTheTaskDialog() throws Exception {
    Processor p = proc("P1");
    Task t = task("Tk", p, "en");
    task("Uk", p, "uu");
    // With results on, the task's and processor's utilizations fill the bottleneck fields checked
    // in the first answer.
    mw.m.results = true;
    t.getNormalResults().put("utilization", "0.95");
    p.getNormalResults().put("utilization", "0.5");
    for (String n : new String[] {"a1", "a2"}) {
      Activity a = new Activity();
      a.setName(n);
      t.addActivity(a);
    }
    t.getEntry("en").setStartActivity(t.getActivity("a1"));
    FanInOutDialog[] fd = new FanInOutDialog[1];
    edit("Tk", d -> {
      main = (TaskDialog) d;
      said.add(main.BNSValueTF.getText() + " " + main.BNSStatusTF.getText() + " " + main.BNSTypeTF.getText()
               + " " + main.BNSClasifiTF.getText());
      later(() -> main.butFanIn.doClick());
    }, d -> {
      fd[0] = (FanInOutDialog) d;
      // A fan-in pair to Uk with value 3 is kept with Ok. A fan-out pair is added, deleted and
      // then cancelled, so fan-out ends up empty.
      fd[0].addCall("Uk", "3");
      Dialogs.click("Ok").on(d);
      later(() -> main.butFanOut.doClick());
    }, d -> {
      ((FanInOutDialog) d).addCall("Uk", "2");
      try {
        // Edit stays enabled once the last pair is deleted, with nothing left to edit.
        Dialogs.click("Delete").on(d);
        Dialogs.click("Edit...").on(d);
        said.add("pairs " + ((FanInOutDialog) d).list.getItemCount());
      } finally {
        Dialogs.click("Cancel").on(d);
        later(() -> {
          // Deleting a1, the start activity, makes OK warn that no entry has a start, and the
          // dialog is then cancelled.
          main.actList.btDelete.doClick();
          main.butOk.doClick();
        });
      }
    }, say("OK", () -> main.butCancel.doClick()));
    assertEquals("[1.9 Saturated Strong Software, pairs 0, None of the Entries has a Start Activity]",
        said.toString());
    assertEquals("false [a2]", t.getEntry("en").hasStartActivity() + " " + t.getActivities().keySet());
    assertEquals("[Uk] [3] []", t.FanInName + " " + t.FanInValue + " " + t.FanOutName);

    // A save stopped by a bad field, or by a name in use, changes neither activities nor start.
    EntryDialog[] ed = new EntryDialog[1];
    edit("Tk", d -> {
      main = (TaskDialog) d;
      later(() -> {
        main.actList.btDelete.doClick();
        main.priority.setText("x");
        main.butOk.doClick();
      });
    }, say("OK", () -> main.list.btEdit.doClick()), d -> {
      ed[0] = (EntryDialog) d;
      ed[0].comboBox.setSelectedItem("a2");
      ed[0].name.setText("uu");
      later(() -> ed[0].butOk.doClick());
    }, say("OK", () -> {
      ed[0].butCancel.doClick();
      later(() -> main.butCancel.doClick());
    }));
    assertEquals("[a2] false", t.getActivities().keySet() + " " + t.getEntry("en").hasStartActivity());

    // A new task kept open by the warning is registered once, and OK again edits it.
    said.clear();
    mw.taskDialog = null;
    Thread th = Dialogs.answer(d -> {
      main = (TaskDialog) d;
      main.name.setText("Tn");
      later(() -> main.actList.btAdd.doClick());
    }, d -> {
      Dialogs.click("Ok").on(d);
      later(() -> main.butOk.doClick());
    }, say("OK", () -> main.butOk.doClick()), say("OK", () -> main.butCancel.doClick()));
    mw.listTask.btAdd.doClick();
    th.join(10000);
    assertEquals("[None of the Entries has a Start Activity, None of the Entries has a Start Activity]",
        said.toString());
    assertEquals("[Tk, Uk, Tn]", mw.listTask.listData.toString());
  }

  @Test
  public void iterationParametersAreShownAndStored() throws Exception {
    // Each field's default is recorded, in dialog order, before it is set to 7.
    Thread t = Dialogs.answer(d -> {
      for (javax.swing.JTextField f : Dialogs.find(d, javax.swing.JTextField.class)) {
        said.add(f.getText());
        f.setText("7");
      }
      Dialogs.click("Ok").on(d);
    });
    menu("Set Iteration Parameters");
    t.join(10000);
    Model m = mw.m;
    assertEquals("[1.0E-5, 50, 10, 0.9]", said.toString());
    // Convergence and relaxation are kept as floating-point values, while the iteration limit and
    // print interval are whole numbers.
    assertEquals("7.0 7 7 7.0", m.getConvergence() + " " + m.getIterationLimit() + " " + m.getPrintInterval()
        + " " + m.getRelaxation());
  }
}
