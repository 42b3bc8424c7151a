package tordaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.Model;
import lqnModel.ModelNode;
import lqnModel.Phase;
import lqnModel.Processor;
import lqnModel.Task;
import lqnXML.XmlParser;

/** Solving with the stand-in solver stubs/lqns and opening text models through stubs/lqn2xml. */
public class StubJobsTest extends WindowTest {
  File dir;
  /** A dialog nobody answers fails the test instead of hanging it. */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  @Before
  public void start() throws Exception {
    dir = Files.createTempDirectory("stubs").toFile();
    System.setProperty("LQNDIR", new File("stubs").getAbsolutePath());
    System.setProperty("TMPDIR", dir.getPath());
  }

  @After
  public void close() {
    System.clearProperty("LQNDIR");
    System.clearProperty("TMPDIR");
    for (File f : dir.listFiles())
      f.delete();
    dir.delete();
  }

  /**
   * Two layers, one call: reference task C (multiplicity 2, think time thinkC) on P1 whose entry ce
   * has demand 1 and calls entry se of server S 3 times; se has demand 0.5; S runs on P2
   * (multiplicity 2).
   */
  static Model twoLayers(String thinkC) {
    Model m = new Model();
    Processor p1 = new Processor(), p2 = new Processor();
    p1.setValues("P1", 'f', 0, "1", 1, 1);
    p2.setValues("P2", 'f', 0, "2", 1, 1);
    m.addProcessor(p1);
    m.addProcessor(p2);
    Task c = new Task(), s = new Task();
    c.setValues("C", 'r', p1, 0, m.toFloat(thinkC), "2", 1);
    s.setValues("S", 'f', p2, 0, 0, "1", 1);
    m.addTask(c);
    m.addTask(s);
    Entry ce = new Entry(), se = new Entry();
    ce.setValues("ce", 0, 0);
    se.setValues("se", 0, 0);
    c.addEntry(ce);
    s.addEntry(se);
    ce.getPhase(0).setServiceTimeString("1");
    se.getPhase(0).setServiceTimeString("0.5");
    EntryCall call = new EntryCall(ce.getPhase(0), se);
    call.setMeanCallsString("3");
    ce.getPhase(0).getCallsOut().add(call);
    return m;
  }

  static void assertResult(double expected, ModelNode n, String name) {
    assertEquals(name, expected, Double.parseDouble((String) n.getNormalResults().get(name)), 1e-5);
  }

  @Test
  public void solveGivesTheNoContentionEstimate() {
    mw.updateWindow(twoLayers("2"));
    menu("LQN Analysis");
    ScrollWindow results = mw.resultWin;
    // Solving the solved model again, with think time 0.5, replaces its results in the same window.
    Task c = mw.m.getTask("C");
    c.setValues("C", 'r', c.getProcessor(), 0, 0.5f, "2", 1);
    menu("LQN Analysis");
    assertSame(results, mw.resultWin);
    assertTrue(results.text.getText().contains("Task S: throughput 2.0, utilization 1.0"));
    // By hand: S(se) = 0.5; S(ce) = 1 + 3 x S(se) = 2.5; X(ce) = 2 / (0.5 + 2.5) = 2/3;
    // X(se) = 3 x X(ce) = 2; U(ce) = X(ce) x S(ce) = 5/3; U(se) = 2 x 0.5 = 1;
    // P1 = X(ce) x 1 = 2/3; P2 = X(se) x 0.5 = 1; the call waits S(se) = 0.5.
    Model m = mw.m;
    Entry ce = m.getEntry("ce");
    assertTrue(m.results);
    assertResult(2.0 / 3, ce, "throughput");
    assertResult(2.5, ce, "service-time");
    assertResult(5.0 / 3, ce, "utilization");
    assertResult(2.5, ce.getPhase(0), "service-time");
    assertResult(0.5, (EntryCall) ce.getPhase(0).getCallsOut().get(0), "waiting");
    assertResult(2, m.getEntry("se"), "throughput");
    assertResult(5.0 / 3, m.getTask("C"), "utilization");
    assertResult(2.0 / 3, m.getTask("C"), "proc-utilization");
    assertResult(1, m.getTask("S"), "utilization");
    assertResult(2.0 / 3, m.getProcessor("P1"), "utilization");
    assertResult(1, m.getProcessor("P2"), "utilization");
    // Bottleneck strength of S: saturation 1 / 1, its processor 1 / 2, so 1 / 0.5 = 2.
    menu("Bottleneck Strength");
    assertEquals(2, m.getTask("S").getBNS().getBNSValue(), 1e-5);
    assertEquals("Saturated", m.getTask("S").getBNS().getStatus());
  }

  @Test
  public void activityEntrySumsItsVisits() {
    Model m = twoLayers("0.5");
    Task s = m.getTask("S");
    String[] names = {"a", "b", "c", "d", "e"}, demands = {"0.1", "0.2", "0.2", "0.05", "0.1"};
    for (int i = 0; i < 5; i++) {
      Activity a = new Activity();
      a.setName(names[i]);
      a.setServiceTimeString(demands[i]);
      s.addActivity(a);
    }
    m.getEntry("se").setStartActivity(s.getActivity("a"));
    s.setActivityConnections("a -> (0.25)b + (0.75)c; b + c -> 2*d,e");
    mw.updateWindow(m);
    menu("LQN Analysis");
    // By hand: S(se) = a + 0.25 b + 0.75 c + 2 d + e = 0.1 + 0.05 + 0.15 + 0.1 + 0.1 = 0.5, as the
    // phase of the model above: X(se) = 2 and P2 = 2 x 0.5 = 1; d takes 0.05 a run.
    assertResult(0.5, mw.m.getEntry("se"), "service-time");
    assertResult(1, mw.m.getProcessor("P2"), "utilization");
    assertResult(0.05, mw.m.getTask("S").getActivity("d"), "service-time");
  }

  @Test
  public void unreadableModelShowsTheReason() throws Exception {
    mw.updateWindow(twoLayers("0.5"));
    menu("LQN Analysis");
    mw.updateWindow(twoLayers("$z"));
    Model withVariable = mw.m;
    menu("LQN Analysis");
    assertTrue(mw.resultWin.text.getText().contains("not a number: $z"));
    assertFalse(new File(dir, "tmp.lqxo").exists());
    assertSame(withVariable, mw.m);
  }

  @Test
  public void openConvertsATextModel() throws Exception {
    // every kind of line of the text format
    Model m = twoLayers("$z");
    m.getProcessor("P2").setValues("P2", 's', 0.1f, "2", 2, 2);
    Task c = m.getTask("C"), s = m.getTask("S");
    s.setValues("S", 'h', s.getProcessor(), 1, 0, "i", 3);
    s.FanInName.add("C");
    s.FanInValue.add("2");
    c.FanOutName.add("S");
    c.FanOutValue.add("2");
    Entry se = m.getEntry("se"), ae = new Entry(), fe = new Entry();
    m.getEntry("ce").addPhase();
    Phase p = m.getEntry("ce").getPhase(1);
    p.setServiceTimeString("$d");
    p.setThinkTime(0.5f);
    p.setCoefVariation(2);
    p.setStochastic(false);
    p.setMaxServiceTime(3);
    EntryCall send = new EntryCall(p, se), fwd = new EntryCall(se.getPhase(0), fe);
    send.setRendezvous(false);
    send.setMeanCallsString("1.5");
    p.getCallsOut().add(send);
    fe.setValues("fe", 0.25f, 0);
    ae.setValues("ae", 0, 0);
    s.addEntry(fe);
    s.addEntry(ae);
    fwd.setProbForwarding(0.5f);
    se.getPhase(0).getCallsOut().add(fwd);
    Activity a = new Activity(), b = new Activity();
    a.setName("a");
    a.setServiceTimeString("0.2");
    a.setThinkTime(1);
    b.setName("b");
    b.setServiceTimeString("0.3");
    b.setStochastic(false);
    s.addActivity(a);
    s.addActivity(b);
    b.getCallsOut().add(new ActivityCall(b, fe));
    ae.setStartActivity(a);
    s.setActivityConnections("a -> b; b[ae]");
    mw.updateWindow(m);
    String path = new File(dir, "net.lqn").getPath();
    mw.writeFile(path);
    mw.readFile(true, path);
    assertTrue(new File(dir, "net.lqnx").exists());
    assertEquals(m.toString(), mw.m.toString());
  }

  @Test
  public void syntaxErrorShowsErrorConverting() throws Exception {
    File lqn = new File(dir, "bad.lqn"), stale = new File(dir, "bad.lqnx");
    Files.writeString(lqn.toPath(), "G \"\" 1e-05 50 10 0.9 -1\nP 0\np P1 x\n-1\n");
    mw.updateWindow(twoLayers("1"));
    new XmlParser(mw.m).jLQNtoXMLmodel(stale);
    String[] text = new String[1];
    Thread t = Dialogs.answer(d -> {
      text[0] = Dialogs.find(d, MultiLineLabel.class).get(0).lines[0];
      d.dispose();
    });
    mw.readFile(true, lqn.getPath());
    t.join(10000);
    assertEquals("Error converting lqn file " + lqn.getPath(), text[0]);
    assertFalse(stale.exists());

    // With no converter to run, the window keeps its file name, so Save can't write over the file.
    System.setProperty("LQNDIR", dir.getPath());
    assertTrue(XmlJobsTest.said(() -> mw.readFile(true, lqn.getPath())).contains("Cannot run program"));
    assertEquals(MainWindow.NONAME, mw.fileName);
  }
}
