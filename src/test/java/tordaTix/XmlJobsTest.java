/*
 * Tests that drive MainWindow through XML files and through the dialogs it opens. open writes the
 * given text to a file in the temporary folder and reads it into the window. said runs a job while
 * a helper thread answers the single dialog the job shows. model builds a minimal XML model from
 * short task specifications. When a test must answer several modal dialogs, Dialogs.answer is
 * given one handler per dialog, in the order the dialogs open. Each handler queues the click that
 * opens the next dialog, so it can return before that modal dialog blocks.
 */
package tordaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lqnXML.Parameter;
import lqnXML.SubModel;
import lqnXML.XmlRoundTripTest;

/** Opening and saving XML models, Convert to XML, Save As Component and the component dialog. */
public class XmlJobsTest extends WindowTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  String open(String name, String text) throws IOException {
    String path = XmlRoundTripTest.file(tmp.getRoot(), name, text).getPath();
    mw.readFile(true, path);
    return path;
  }

  /** Runs the job and returns the message it shows, answered with OK. */
  static String said(Runnable job) throws InterruptedException {
    String[] text = new String[1];
    Thread t = Dialogs.answer(d -> {
      text[0] = String.join("\n", Dialogs.find(d, MultiLineLabel.class).get(0).lines);
      Dialogs.click("OK").on(d);
    });
    job.run();
    t.join(10000);
    return text[0];
  }

  /** One processor; each task is "name scheduling entry[>dest] ...", each entry one phase. */
  static String model(String... tasks) {
    String s = "<lqn-model><processor name=\"p\">";
    for (String task : tasks) {
      String[] p = task.split(" ");
      s += "<task name=\"" + p[0] + "\" scheduling=\"" + p[1] + "\">";
      for (int i = 2; i < p.length; i++) {
        String[] e = p[i].split(">");
        s += "<entry name=\"" + e[0] + "\"><entry-phase-activities><activity phase=\"1\">"
            + (e.length > 1 ? "<synch-call dest=\"" + e[1] + "\"/>" : "") + "</activity></entry-phase-activities></entry>";
      }
      s += "</task>";
    }
    return s + "</processor></lqn-model>";
  }

  @Test
  public void openFillsTheWindowAndABadFileShowsAnError() throws Exception {
    open("m.xml", XmlRoundTripTest.MODEL);
    // The comment and the LQX text are joined with "|" so that one assertion checks both text
    // areas.
    assertEquals("two\nlines|x = 1;\nprint(x);", mw.taComment.getText() + "|" + mw.taLqx.getText());
    assertTrue(mw.listProcessor.isThere("P2") && mw.listTask.isThere("third"));
    String bad = XmlRoundTripTest.file(tmp.getRoot(), "bad.lqnx", "not a model").getPath();
    assertEquals("Error reading file " + bad, said(() -> mw.readFile(true, bad)));
    // After the failed read, the LQX area is empty, so the earlier model's LQX text is not left
    // behind.
    assertEquals("", mw.taLqx.getText());
    open("one.xml", model("x fcfs e"));
    // Opening another model replaces the task list rather than adding to it.
    assertTrue(mw.listTask.isThere("x") && !mw.listTask.isThere("third"));
  }

  /** A model saved as .lqnx in text form fails to open again with a message: the timeout ends it. */
  @Test(timeout = 60000)
  public void saveWritesXmlThatOpensAsTheSameModel() throws Exception {
    String path = open("m.xml", XmlRoundTripTest.MODEL);
    // The é checks that non-ASCII text survives a save and a reread.
    mw.taComment.setText("edited \u00e9");
    menu("Save");
    String first = Files.readString(new File(path).toPath());
    mw.readFile(true, path);
    assertEquals("edited \u00e9", mw.m.getComment());
    File again = new File(tmp.newFolder(), "m.xml");
    mw.writeFile(again.getPath());
    // Writing the reopened model to a new path gives the same bytes that Save wrote, so the XML
    // round trip is stable.
    assertEquals(first, Files.readString(again.toPath()));
    String lqnx = new File(again.getParent(), "m.lqnx").getPath();
    mw.writeFile(lqnx);
    mw.readFile(true, lqnx);
    assertEquals("edited \u00e9", mw.m.getComment());
  }

  @Test
  public void convertToXmlWritesBesideTheOpenedModel() throws Exception {
    // open returns the path it wrote, so .../net.lqnx becomes .../net.xml, the file that Convert
    // to XML is expected to write.
    String xml = open("net.lqnx", model("c ref ce>se", "s fcfs se")).replace(".lqnx", ".xml");
    assertEquals("File saved as " + xml, said(() -> menu("Convert to XML")));
    mw.readFile(true, xml);
    assertTrue(mw.listTask.isThere("c") && mw.listTask.isThere("s"));
    // Once the window holds the .xml file, a second conversion is refused with a message.
    assertEquals("File already in XML format", said(() -> menu("Convert to XML")));
  }

  @Test
  public void saveAsComponentWritesTheComponentFile() throws Exception {
    // The expected fragments below tie __in to an input port of ce, oe to an output port, and _S_x
    // to a slot of type S with name part x.
    open("c.xml", model("__in ref ce>se", "_S_x fcfs se>oe", "__out fcfs oe"));
    File out = new File(tmp.getRoot(), "comp.cbml");
    // The chooser handler selects the output file and approves it. The thread is started before
    // the menu call because the chooser dialog is modal.
    Thread t = Dialogs.answer(d -> {
      JFileChooser fc = Dialogs.find(d, JFileChooser.class).get(0);
      fc.setSelectedFile(out);
      fc.approveSelection();
    });
    menu("Save As Component");
    t.join(10000);
    String s = Files.readString(out.toPath());
    for (String part : new String[] {"<component name=\"__in\" underscore=\"yes\"/>",
        "<input-port connected=\"se\" entry=\"ce\"/>", "<output-port connected=\"se\" entry=\"oe\"/>", "<slot type=\"S\">", "<entry callers=\"ce\" name=\"se\"/>",
        "<call calls=\"1\" dest=\"oe\"/>", "<name-part value=\"x\"/>"})
      assertTrue(part, s.contains(part));
  }

  /** A rule error that went on to the file chooser would block here until the timeout. */
  @Test(timeout = 60000)
  public void saveAsComponentRuleErrorsWriteNothing() throws Exception {
    // Each case holds the expected message, then the task specifications given to model; every
    // case must show its message and write nothing.
    String[][] cases = {{"Task __p can only have one entry!", "c ref c1>p1", "__p fcfs p1 p2"},
        {"Output port Task entry p1 cannot call anyone!", "c ref c1>p1", "__p fcfs p1>z1", "z fcfs z1"},
        {"Input port Task entry p1 cannot be called!", "c ref c1>p1", "__p ref p1"},
        {"Slot Task _S cannot be a reference task", "c ref c1>s1", "_S ref s1"}};
    for (String[] c : cases) {
      // Every case reuses e.xml, so each open overwrites the previous case's file.
      open("e.xml", model(Arrays.copyOfRange(c, 1, c.length)));
      assertEquals(c[0], said(() -> menu("Save As Component")));
    }
  }

  /**
   * invokeLater queues the click on the event thread, so the current handler returns before the
   * dialog that the click opens starts to block.
   */
  static void later(AbstractButton b) {
    SwingUtilities.invokeLater(b::doClick);
  }

  /**
   * Fills the port dialog's name and entry, closes it with OK and then queues next, which opens
   * the following dialog.
   */
  static void port(Dialog d, String name, String entry, AbstractButton next) {
    PortDialog p = (PortDialog) d;
    p.name.setText(name);
    p.entry.setSelectedItem(entry);
    p.butOk.doClick();
    later(next);
  }

  @Test
  public void componentDialogWritesASubModelThatOpensWithItsPorts() throws Exception {
    open("m.xml", XmlRoundTripTest.MODEL);
    String id = new File(tmp.getRoot(), "comp").getPath();
    ComponentDialog[] cd = new ComponentDialog[1];
    // The handlers run in order: the component dialog, the input port, the output port, the
    // parameter, and finally OK on the component dialog. The cd array lets later handlers reach
    // the component dialog's buttons.
    Thread t = Dialogs.answer(d -> {
      cd[0] = (ComponentDialog) d;
      cd[0].id.setText(id);
      later(cd[0].inPorts.btAdd);
    }, d -> port(d, "inp", "c1", cd[0].outPorts.btAdd), d -> port(d, "outp", "s1", cd[0].paramNames.btAdd), d -> {
      ParameterDialog p = (ParameterDialog) d;
      p.name.setText("k");
      p.value.setText("v");
      p.butOk.doClick();
      later(cd[0].butOk);
    });
    new ComponentDialog(mw, mw.m, true, new SubModel("x", mw.m));
    t.join(10000);
    mw.readFile(true, id + ".xml");
    // The sub-model takes its name from the last part of the id path ("comp"), and parameter k
    // keeps value v.
    assertEquals("comp v", mw.getSubModel().getName() + " "
        + ((Parameter) mw.getSubModel().getParameters().get("k")).getValue());
    // The input port shows up as task __inp, while the output port adds no __outp task.
    assertTrue(mw.listTask.isThere("__inp") && !mw.listTask.isThere("__outp"));

    // Opened again on the sub-model, the dialog writes the parameters it was given.
    t = Dialogs.answer(d -> {
      ((ComponentDialog) d).id.setText(id);
      ((ComponentDialog) d).butOk.doClick();
    });
    // The second dialog is built with false on the existing sub-model; only the id is set before
    // OK.
    new ComponentDialog(mw, mw.m, false, mw.getSubModel());
    t.join(10000);
    mw.readFile(true, id + ".xml");
    assertEquals("v", ((Parameter) mw.getSubModel().getParameters().get("k")).getValue());
  }
}
