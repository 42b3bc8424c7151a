/*
 * Drives the Swing dialogs of the main window mw for processors, entry calls, slots and ports. A
 * job runs on the test thread while Dialogs.answer handles each modal dialog it shows, one answer
 * per dialog, in order. An answer that opens another modal dialog goes through later, so that its
 * own invokeAndWait returns before the new dialog is handled. main keeps the first dialog, so that
 * later answers, such as those built by error, can refill its fields and press Ok again. seen
 * gathers texts read inside the dialogs, which are compared once the answer thread has been
 * joined.
 */
package tordaTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.Processor;
import lqnModel.Task;
import lqnXML.Parameter;
import lqnXML.Port;
import lqnXML.Slot;
import lqnXML.SubModel;

/** The processor, entry call, slot and port dialogs, each opened from its caller. */
public class DialogJobsTest extends WindowTest {
  /**
   * Set by the first answer of a test; error answers and later assertions use it.
   */
  Dialog main;
  /**
   * Filled on the event thread by the answers and read after join.
   */
  List<String> seen = new ArrayList<>();
  /**
   * A dialog left unanswered fails the test after a minute instead of hanging it.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  /**
   * Index i counts text fields in layout order, so each index depends on how the dialog is built.
   */
  static JTextField field(Container d, int i) {
    return Dialogs.find(d, JTextField.class).get(i);
  }

  static void set(Container d, int i, String text) {
    field(d, i).setText(text);
  }

  /** Clicks once the answer has returned, so the modal dialog it opens can be answered too. */
  static void later(Dialog d, String button) {
    // Clicking directly inside an answer would keep invokeAndWait waiting while the modal dialog
    // that the click opens is shown. The answer thread could then never reach that dialog.
    SwingUtilities.invokeLater(() -> Dialogs.button(d, button).doClick());
  }

  /** Keeps an error's message, closes it, sets field i of the main dialog and clicks its Ok. */
  Dialogs.Answer error(int i, String text) {
    return d -> {
      // The label's lines are joined with no separator, so a message spread over several lines
      // compares as one string.
      seen.add(String.join("", Dialogs.find(d, MultiLineLabel.class).get(0).lines));
      Dialogs.click("OK").on(d);
      set(main, i, text);
      later(main, "Ok");
    };
  }

  /** Task t with entries ea (two phases) and eb. */
  Entry[] entries() {
    Task t = new Task();
    t.setName("t");
    Entry[] e = {new Entry(), new Entry()};
    e[0].setName("ea");
    e[1].setName("eb");
    t.addEntry(e[0]);
    t.addEntry(e[1]);
    // ea gets a second phase; eb keeps its default.
    e[0].addPhase();
    // The task goes into the model so that the dialogs can list its entries.
    mw.m.addTask(t);
    return e;
  }

  @Test
  public void processorIsAddedEditedAndLeftAloneOnCancel() throws Exception {
    // The add dialog's first field starts with a proposed name, recorded here; the expected list
    // shows it as P1.
    Thread t = Dialogs.answer(d -> {
      main = d;
      seen.add(field(d, 0).getText());
      set(d, 0, "cpu");
      // The Processor Sharing button gives scheduling s.
      Dialogs.click("Processor Sharing").on(d);
      set(d, 1, "0.5");
      set(d, 2, "i");
      set(d, 3, "2");
      set(d, 4, "$s");
      Dialogs.click("Ok").on(d);
    });
    // Opens the modal add dialog; join below waits, at most ten seconds, for the answers to close
    // it.
    mw.actionAddProcessor();
    t.join(10000);
    Processor p = mw.m.getProcessor("cpu");
    assertEquals("s 0.5 i 2 $s", p.getScheduling() + " " + p.getQuantum() + " " + p.getMultiplicity()
        + " " + p.getReplication() + " " + mw.m.getVariable(String.valueOf(p.getSpeedFactor())));

    // The edit answer records the five fields and the Processor Sharing state, showing the dialog
    // was filled from the processor.
    t = Dialogs.answer(d -> {
      for (int i = 0; i < 5; i++) seen.add(field(d, i).getText());
      seen.add(String.valueOf(Dialogs.button(d, "Processor Sharing").isSelected()));
      set(d, 0, "cpu2");
      Dialogs.click("Ok").on(d);
    });
    Processor q = new Processor();
    q.setName("io");
    mw.addProcessor(q);
    mw.listProcessor.select(0);
    // Item 0 of the list is cpu, because it was added before io.
    mw.editProcessor(0);
    t.join(10000);
    assertEquals("[P1, cpu, 0.5, i, 2, $s, true]", seen.toString());
    // The renamed processor keeps its place before io in the model's keys.
    assertArrayEquals(new Object[] {"cpu2", "io"}, mw.m.getProcessors().keySet().toArray());
    assertEquals("cpu2", mw.listProcessor.getSelectedItem());

    t = Dialogs.answer(d -> {
      set(d, 0, "other");
      set(d, 3, "7");
      Dialogs.click("Cancel").on(d);
    });
    // Cancel must leave the name and replication untouched and add no list item.
    mw.editProcessor(0);
    t.join(10000);
    assertEquals("cpu2 2", p.getName() + " " + p.getReplication());
    assertEquals(2, mw.listProcessor.getItemCount());
  }

  @Test
  public void processorErrorsShowOncePerBadField() throws Exception {
    Processor p = new Processor();
    p.setName("cpu");
    mw.addProcessor(p);
    // All five fields start bad. The dialog reports one problem per Ok, and each error answer
    // repairs only the field reported. The name goes from x to the taken cpu, then to P2; after
    // that, quantum, multiplicity, replicas and speed factor are repaired in turn.
    Thread t = Dialogs.answer(d -> {
      main = d;
      set(d, 0, "x");
      set(d, 1, "q");
      set(d, 2, "m");
      set(d, 3, "r");
      set(d, 4, "s");
      later(d, "Ok");
    }, error(0, "cpu"), error(0, "P2"), error(1, "0"), error(2, "1"), error(3, "1"), error(4, "1"));
    mw.actionAddProcessor();
    t.join(10000);
    assertEquals("[You have to provide a processor name with two or more characters, "
        + "The key 'cpu' is already used, Quantum must be a positive real number or variable, "
        + "Multiplicity must be a positive integer or variable, "
        + "Replicas must be a positive integer or variable, "
        + "Speed Factor must be a positive real number or variable]", seen.toString());
    // Only P2 is added, after the existing cpu.
    assertArrayEquals(new Object[] {"cpu", "P2"}, mw.m.getProcessors().keySet().toArray());
  }

  @Test
  public void entryCallsAreAddedPerPhaseAndEdited() throws Exception {
    Entry a = entries()[0];
    Thread t = Dialogs.answer(d -> {
      main = d;
      // Add... opens the call dialog. later lets this answer return before that dialog shows.
      later(d, "Add...");
    }, d -> {
      JComboBox to = Dialogs.find(d, JComboBox.class).get(0);
      // The destination list holds one item, eb, and the two fields start at 1 and 0.
      seen.add(to.getItemCount() + " " + to.getItemAt(0) + " " + field(d, 0).getText() + " " + field(d, 1).getText());
      Dialogs.click("Send-no-reply").on(d);
      set(d, 0, "0");
      set(d, 1, "2");
      Dialogs.click("Ok").on(d);
      later(main, "Ok");
    });
    // The constructor opens the dialog; join then waits for both answers.
    new EntryDialog(mw, false, a, a.getTask(), mw.m);
    t.join(10000);
    assertEquals(0, a.getPhase(0).getCallsOut().size());
    EntryCall c = (EntryCall) a.getPhase(1).getCallsOut().get(0);
    assertEquals("eb 2 false 1", c.getDestinationName() + " " + c.getMeanCallsString() + " "
        + c.isRendezvous() + " " + c.getPhase().getIndex());

    t = Dialogs.answer(d -> {
      main = d;
      later(d, "Add...");
    }, d -> {
      // Cancelling the add dialog adds no call; Edit... then opens the existing call.
      Dialogs.click("Cancel").on(d);
      later(main, "Edit...");
    }, d -> {
      // The edit dialog shows the mean calls 2 and the Send-no-reply choice made before.
      seen.add(field(d, 1).getText() + " " + Dialogs.button(d, "Send-no-reply").isSelected());
      Dialogs.click("Rendez Vous").on(d);
      set(d, 0, "1");
      set(d, 1, "3");
      Dialogs.click("Ok").on(d);
      later(main, "Ok");
    });
    new EntryDialog(mw, false, a, a.getTask(), mw.m);
    t.join(10000);
    assertEquals("[1 eb 1 0, 2 true]", seen.toString());
    c = (EntryCall) a.getPhase(1).getCallsOut().get(0);
    assertEquals("3 true", c.getMeanCallsString() + " " + c.isRendezvous());
    assertEquals(1, a.getPhase(0).getCallsOut().size());

    // One phase less: the calls of the removed phase go with it.
    t = Dialogs.answer(d -> {
      ((EntryDialog) d).scrbr.setValue(1);
      // Lowering the scrollbar to 1 leaves the entry one phase.
      Dialogs.click("Ok").on(d);
    });
    new EntryDialog(mw, false, a, a.getTask(), mw.m);
    t.join(10000);
    // Dropping the second phase also drops its calls, leaving one call in all.
    assertEquals("1 1", a.getNumberOfPhases() + " " + a.getCallOuts().size());

    t = Dialogs.answer(d -> {
      // Ok is queued before Delete is clicked, so it runs after the deletion. Delete is then
      // disabled because no call is left.
      later(d, "Ok");
      Dialogs.click("Delete").on(d);
      seen.add("deleted " + Dialogs.button(d, "Delete").isEnabled());
    });
    new EntryDialog(mw, false, a, a.getTask(), mw.m);
    t.join(10000);
    assertEquals("[1 eb 1 0, 2 true, deleted false]", seen.toString());
    assertEquals(0, a.getCallOuts().size());
  }

  @Test
  public void slotIsAddedWithParametersAndKeptOnCancel() throws Exception {
    // The slot's name and type are filled before its parameters are added.
    Thread t = Dialogs.answer(d -> {
      main = d;
      set(d, 0, "sl");
      set(d, 1, "web");
      later(d, "Add...");
    }, d -> {
      set(d, 0, "n");
      set(d, 1, "4");
      Dialogs.click("Ok").on(d);
      later(main, "Add...");
    }, d -> {
      set(d, 0, "n");
      set(d, 1, "5");
      // Ok goes through later because the repeated name n opens an error dialog.
      later(d, "Ok");
    }, d -> {
      seen.add(String.join("", Dialogs.find(d, MultiLineLabel.class).get(0).lines));
      Dialogs.click("OK").on(d);
      later(main, "Ok");
    });
    // The slot list must be showing for its buttons to open dialogs.
    assertTrue(mw.listSlot.isShowing());
    mw.listSlot.btAdd.doClick();
    t.join(10000);
    Slot s = (Slot) mw.m.getSlots().get("sl");
    assertEquals("web 4", s.getType() + " " + ((Parameter) s.getParameters().get("n")).getValue());
    // The duplicate parameter is refused and the parameter list keeps one entry.
    assertEquals("[Not a unique Name] 1", seen + " " + ((SlotDialog) main).paramNames.getItemCount());
    seen.clear();
    assertEquals("sl", mw.listSlot.getSelectedItem());

    // Renaming, deleting the parameter and then pressing Cancel must leave the slot and its
    // parameter as they were.
    t = Dialogs.answer(d -> {
      main = d;
      seen.add(field(d, 0).getText() + " " + field(d, 1).getText());
      set(d, 0, "zz");
      Dialogs.click("Delete").on(d);
      Dialogs.click("Cancel").on(d);
    });
    mw.listSlot.btEdit.doClick();
    t.join(10000);
    assertEquals("[sl web]", seen.toString());
    assertEquals("[sl]", mw.m.getSlots().keySet().toString());
    assertEquals("[n]", s.getParameters().keySet().toString());
  }

  @Test
  public void slotRenameIsCheckedAndRekeyed() throws Exception {
    // Two slots go straight into the model and the list, without a dialog.
    for (String id : new String[] {"s1", "s2"}) {
      mw.m.addSlot(new Slot(id, ""));
      mw.listSlot.add(id);
    }
    mw.listSlot.select(0);
    // The rename goes from s (too short) to the taken s2, then to s3, which is accepted.
    Thread t = Dialogs.answer(d -> {
      main = d;
      set(d, 0, "s");
      later(d, "Ok");
    }, error(0, "s2"), error(0, "s3"));
    mw.listSlot.btEdit.doClick();
    t.join(10000);
    assertEquals("[You have to provide a slot ID with two or more characters, The key 's2' is already used]",
        seen.toString());
    // The model re-keys the slot as s3 after s2, while the list keeps the renamed item in its
    // first place.
    assertEquals("[s2, s3]", mw.m.getSlots().keySet().toString());
    assertEquals("[s3, s2]", mw.listSlot.listData.toString());
  }

  @Test
  public void inPortIsAddedAndRenamed() throws Exception {
    // The entries give the port dialog ea and eb to choose from.
    entries();
    SubModel sub = new SubModel("sub", mw.m);
    Thread t = Dialogs.answer(d -> {
      main = d;
      later(d, "Add...");
    }, d -> {
      set(d, 0, "in1");
      Dialogs.find(d, JComboBox.class).get(0).setSelectedItem("eb");
      Dialogs.click("Ok").on(d);
      later(main, "Edit...");
    }, d -> {
      seen.add(field(d, 0).getText() + " " + Dialogs.find(d, JComboBox.class).get(0).getSelectedItem());
      set(d, 0, "in2");
      Dialogs.click("Ok").on(d);
      // The in port, renamed to in2, is kept even though the component dialog then closes with
      // Cancel.
      later(main, "Cancel");
    });
    new ComponentDialog(mw, mw.m, true, sub);
    t.join(10000);
    assertEquals("[in1 eb]", seen.toString());
    Port p = (Port) sub.getSubInterface().getInPorts().get("in2");
    assertEquals("in2 eb", p.getName() + " " + p.getEntry());
    assertEquals(1, sub.getSubInterface().getInPorts().size());
    assertEquals("in2", ((ComponentDialog) main).inPorts.getSelectedItem());
    // An in port is not stored among the out ports.
    assertNull(sub.getSubInterface().getOutPorts().get("in2"));
    assertFalse(main.isShowing());
  }
}
