/*
 * Unit tests of the model's rules: variable placeholders, activity connection parsing, layering,
 * bottleneck strength, entry renaming and removal, the text form, and component lists with pseudo
 * tasks. Each test builds a small model in the field m through the helpers task, proc and call,
 * then compares results with literal strings. JUnit 4 makes a new instance for each test, so every
 * test starts from an empty Model.
 */
package lqnModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;

import lqnXML.Port;
import lqnXML.SubModel;

/** The rules the model jobs rest on. */
public class ModelRulesTest {
  Model m = new Model();

  /**
   * Creates a task of the given scheduling type on processor p, with one named entry per extra
   * argument, and adds it to m; the remaining setValues arguments are fixed values.
   */
  Task task(String name, char type, Processor p, String... entries) {
    Task t = new Task();
    t.setValues(name, type, p, 0, 0, "1", 1);
    for (String e : entries) {
      Entry en = new Entry();
      en.setName(e);
      t.addEntry(en);
    }
    m.addTask(t);
    return t;
  }

  Processor proc(String name) {
    Processor p = new Processor();
    p.setName(name);
    m.addProcessor(p);
    return p;
  }

  /**
   * Links from's first entry to to's first entry by a call from phase 0, appended to that phase's
   * calls out; the returned call can then be tuned by the test.
   */
  EntryCall call(Task from, Task to) {
    Entry e = (Entry) from.getEntries().get(0);
    EntryCall c = new EntryCall(e.getPhase(0), (Entry) to.getEntries().get(0));
    e.getPhase(0).getCallsOut().add(c);
    return c;
  }

  @Test
  public void variablesGetPlaceholdersInOrderOfFirstSight() {
    // The first variable seen becomes -2 and the next -3; seeing $x again reuses -2, and leading
    // blanks are ignored.
    assertEquals(-2, m.toInt("$x"));
    assertEquals(-3f, m.toFloat(" $y"), 0);
    assertEquals(-2f, m.toFloat("$x"), 0);
    assertEquals(3, m.toInt("3"));
    // getVariable maps a placeholder back to its name whether written as float or int text.
    assertEquals("$x", m.getVariable("-2.0"));
    assertEquals("$y", m.getVariable("-3"));
    // Not known placeholders: -1, a fraction, plain text and a variable never converted all come
    // back unchanged.
    for (String s : new String[] {"-1", "-2.5", "abc", "$z"})
      assertEquals(s, m.getVariable(s));
    // toInt rejects a bare name, a lone $, a decimal and blank text with NumberFormatException.
    for (String s : new String[] {"x", "$", "2.5", ""}) {
      try {
        m.toInt(s);
        fail(s);
      } catch (NumberFormatException expected) {
      }
    }
  }

  /** Each activity: name >next connection, next names, probabilities <previous connection, names. */
  String links(String text) {
    Task t = task("T", 'f', null);
    for (String n : new String[] {"a", "b", "c", "d"}) {
      Activity a = new Activity();
      a.setName(n);
      t.addActivity(a);
    }
    // An earlier a -> d, d -> a is applied first, so the expected strings, where d keeps no links,
    // show that each call replaces all previous links.
    t.setActivityConnections("a -> d\nd -> a");
    t.setActivityConnections(text);
    // The text is kept verbatim as well as parsed into links.
    assertEquals(text, t.getActivityConnections());
    StringBuilder s = new StringBuilder();
    for (Iterator i = t.getActivities().values().iterator(); i.hasNext();) {
      Activity a = (Activity) i.next();
      s.append(a.getName() + ">" + a.getNextConnection() + names(a.getNext()) + a.getNextProbabilities()
               + "<" + a.getPrevConnection() + names(a.getPrevious()) + " ");
    }
    // Precedences come first in the result, then the replies as [entry, activity] pairs.
    for (Object p : t.getPrecedences())
      s.append(Arrays.deepToString((Object[]) p));
    for (Object r : t.getReplies())
      s.append(Arrays.toString((String[]) r));
    return s.toString();
  }

  static String names(Vector acts) {
    String s = "[";
    for (Object a : acts) s += ((Activity) a).getName();
    return s + "]";
  }

  @Test
  public void eachConnectionConstructGivesItsLinks() {
    String none = "c>null[][]<null[] d>null[][]<null[] ";
    assertEquals("a>next[b][1.0]<null[] b>null[][]<next[a] " + none + "[pre, [a], post, [b], [], null]",
                 links("a -> b"));
    assertEquals("a>ANDfork[bc][1.0, 1.0]<null[] b>null[][]<ANDfork[a] c>null[][]<ANDfork[a] d>null[][]<null[] "
                 + "[pre, [a], post-AND, [b, c], [], null]", links("a -> b & c"));
    assertEquals("a>ANDjoin[c][1.0]<null[] b>ANDjoin[c][1.0]<null[] c>null[][]<ANDjoin[ab] d>null[][]<null[] "
                 + "[pre-AND, [a, b], post, [c], [], null]", links("a & b -> c"));
    assertEquals("a>ANDjoin[cd][1.0, 1.0]<null[] b>ANDjoin[cd][1.0, 1.0]<null[] c>null[][]<ANDjoin[ab] "
                 + "d>null[][]<ANDjoin[ab] [pre-AND, [a, b], post-AND, [c, d], [], null]", links("a & b -> c & d"));
    assertEquals("a>ORfork[bc][0.3, 0.7]<null[] b>null[][]<ORfork[a] c>null[][]<ORfork[a] d>null[][]<null[] "
                 + "[pre, [a], post-OR, [b, c], [0.3, 0.7], null]", links("a -> (0.3)b + (0.7)c"));
    assertEquals("a>ORjoin[c][1.0]<null[] b>ORjoin[c][1.0]<null[] c>null[][]<ORjoin[ab] d>null[][]<null[] "
                 + "[pre-OR, [a, b], post, [c], [], null]", links("a + b -> c"));
    assertEquals("a>next[c][1.0]<null[] b>null[][]<null[] c>null[][]<next[a] d>null[][]<null[] "
                 + "[pre, [a], post-LOOP, [b], [3], c]", links("a -> 3*b,c"));
    assertEquals("a>null[][]<null[] b>null[][]<null[] " + none + "[pre, [a], post-LOOP, [b], [3], null]",
                 links("a -> 3*b"));
    // ; separates statements and blank lines are skipped; the unknown name zz still yields a
    // precedence but no links, and a[e1] adds the reply [e1, a].
    assertEquals("a>next[b][1.0]<null[] b>null[][]<next[a] " + none
                 + "[pre, [a], post, [b], [], null][pre, [c], post, [zz], [], null][e1, a][e2, d]",
                 links("a[e1] -> b;c -> zz\n\n d[e2] "));
  }

  @Test
  public void layersFollowTheDeepestCaller() {
    Processor p = proc("P");
    Task r = task("R", 'r', p, "r1"), a = task("A", 'f', p, "a1"), b = task("B", 'f', p, "b1");
    Task c = task("C", 'f', p, "c1"), r2 = task("R2", 'r', p, "r21"), x = task("X", 'f', p, "x1");
    call(r, a);
    call(a, b);
    call(r2, b);
    call(b, x);
    call(x, b);
    call(b, r2);
    EvaluateLayer.updateDeeperTree(m);
    assertEquals("0 1 2 0 0 3", r.getLayer() + " " + a.getLayer() + " " + b.getLayer() + " "
                 + c.getLayer() + " " + r2.getLayer() + " " + x.getLayer());
    assertEquals(4, m.getNumberOfLayers());
    // update keeps C's hand-set layer 5 and counts 6 layers, while D, calling A, lands at 0;
    // updateDeeperTree recomputes all and gives 4 again.
    c.setLayer(5);
    Task d = task("D", 'f', p, "d1");
    call(d, a);
    EvaluateLayer.update(m);
    assertEquals(5, c.getLayer());
    assertEquals(1, a.getLayer());
    assertEquals(0, d.getLayer());
    assertEquals(6, m.getNumberOfLayers());
    EvaluateLayer.updateDeeperTree(m);
    assertEquals(4, m.getNumberOfLayers());
  }

  /**
   * T calls S by rendezvous and N by send-no-reply; with no utilizations calculateBNS leaves no
   * result. Arguments are T's utilization and multiplicity and the utilizations of S and P; both
   * callees are listed.
   */
  String bns(String own, String mult, String server, String proc) {
    Processor p = proc("P");
    Task t = task("T", 'f', p, "t1"), s = task("S", 'f', p, "s1"), n = task("N", 'f', p, "n1");
    call(t, s);
    call(t, n).setRendezvous(false);
    t.calculateBNS();
    assertNull(t.getBNS());
    t.multiServer = mult;
    t.getNormalResults().put("utilization", own);
    s.getNormalResults().put("utilization", server);
    n.getNormalResults().put("utilization", "5");
    p.getNormalResults().put("utilization", proc);
    t.calculateBNS();
    BottleNeckStrength b = t.getBNS();
    assertEquals("[S, N]", Arrays.toString(b.getCallOutTaskNames()));
    return b.getBNSValue() + " " + b.getStatus() + " " + b.getBNType() + " " + b.getClasification();
  }

  @Test
  public void bottleneckTypeBoundaries() {
    // Worked rows: T at 0.9 of 1 server with S at 0.9 gives 1.0, Saturated, Weak; 1.8 of 2 with S
    // at 0.45 gives 2.0, Strong; 0.89 stays Not saturated; an infinite multiplicity gives 0.0;
    // Hardware appears in the i row and with P at 1.
    assertEquals("1.0 Saturated Weak Software", bns("0.9", "1", "0.9", "0.1"));
    assertEquals("2.0 Saturated Strong Software", bns("1.8", "2", "0.45", "0.1"));
    assertEquals("0.89 Not saturated None Software", bns("0.89", "1", "0", "0"));
    assertEquals("0.0 Not saturated None Hardware", bns("3", "i", "0.5", "0.2"));
    assertEquals("0.95 Saturated Weak Hardware", bns("0.95", "1", "0.2", "1"));
  }

  @Test
  public void renamedEntryIsSeenByItsCalls() {
    Processor p = proc("P");
    Task t = task("T", 'f', p, "e1"), s = task("S", 'f', p, "e2", "e3");
    EntryCall c = call(t, s);
    Activity a = new Activity();
    a.setName("a");
    t.addActivity(a);
    ActivityCall ac = new ActivityCall(a, null);
    ac.setValues(s.getEntry("e2"), null, 0, true);
    ((Entry) s.getEntries().get(0)).rename("srv");
    assertEquals("srv srv a", c.getDestinationName() + " " + ac.getDestinationName() + " " + ac.getSourceName());
    assertEquals(s.getEntry("srv"), m.getEntry("srv"));
    c.setValues(s.getEntry("e3"), null, 0, true);
    assertEquals("e1", c.getSourceName());
    assertEquals(Arrays.asList(ac), s.getEntry("srv").getCallsIn());
    assertEquals(Arrays.asList(c), s.getEntry("e3").getCallsIn());
  }

  @Test
  public void deletedEntryIsCutOff() {
    Processor p = proc("P");
    Task t = task("T", 'f', p, "e1"), s = task("S", 'f', p, "e2"), u = task("U", 'f', p, "e3");
    call(t, s);
    Activity a = new Activity();
    a.getCallsOut().add(new ActivityCall(a, s.getEntry("e2")));
    call(s, u);
    Entry e2 = s.getEntry("e2");
    e2.disconnect();
    assertEquals("[] [] [] []", t.getEntry("e1").getPhase(0).getCallsOut() + " " + a.getCallsOut() + " "
                 + e2.getCallsIn() + " " + u.getEntry("e3").getCallsIn());
    call(t, u);
    // Removing T also drops its new call from U's calls in, and P is left with two tasks.
    m.removeTask("T");
    assertEquals("[] [U] 2", u.getEntry("e3").getCallsIn() + " " + m.getTaskList("S", new Vector()) + " " + p.getTasks().size());
  }

  @Test
  public void textFormWritesEveryLineKind() {
    m.setComment("two tiers");
    Processor p1 = proc("P1"), p2 = proc("P2");
    p1.setValues("P1", 's', 0.1f, "2", 1, 1);
    p2.setValues("P2", 'i', 0, "i", m.toInt("$r"), 1.5f);
    Task c = task("Client", 'r', p2, "ce"), s = task("Server", 'f', p1, "se", "s2");
    c.setValues("Client", 'r', p2, 0, m.toFloat("$z"), "10", 1);
    s.setValues("Server", 'p', p1, 1, 0, "i", 1);
    c.FanOutName.add("Server");
    c.FanOutValue.add("2");
    Entry ce = c.getEntry("ce"), se = s.getEntry("se"), s2 = s.getEntry("s2");
    se.addPhase();
    s2.setValues("s2", 0.5f, 0);
    ce.getPhase(0).setServiceTimeString("$d");
    call(c, s).setMeanCallsString("3");
    se.getPhase(1).setStochastic(false);
    se.getPhase(0).setCoefVariation(0.5f);
    EntryCall z = new EntryCall(se.getPhase(1), s2), f = new EntryCall(se.getPhase(0), s2);
    z.setRendezvous(false);
    f.setProbForwarding(0.5f);
    se.getPhase(1).setCallsOut(new Vector(Arrays.asList(z)));
    se.getPhase(0).getCallsOut().add(f);
    Activity a1 = new Activity(), a2 = new Activity();
    a1.setName("a1");
    a1.setServiceTimeString("-2.0");
    a2.setName("a2");
    a2.setStochastic(false);
    a2.setThinkTime(1);
    s.addActivity(a1);
    s.addActivity(a2);
    a2.getCallsOut().add(new ActivityCall(a2, ce));
    s2.setStartActivity(a1);
    s.setActivityConnections("a1 -> a2\na2[s2]");
    assertEquals("G \"two tiers\" 1.0E-5 50 10 0.9 -1\n\nP 0\np P1 s 0.1 m 2\np P2 i m i r $r F 1.5\n-1\n\n"
        + "T 0\nt Client r ce -1 P2 z $z m 10\nO Client Server 2\nt Server P se s2 -1 P1 1 m i\n-1\n\n"
        + "E 0\ns ce $d -1\ny ce se 3 -1\ns se 0 0 -1\nc se 0.5 1.0 -1\nf se 0 1 -1\nF se s2 0.5 -1\n"
        + "z se s2 0 1 -1\na s2 0.5\nA s2 a1\n-1\n\nA Server\ns a1 $r\ns a2 0\nZ a2 1.0\nf a2 1\n"
        + "y a2 ce 1\n:\na1 -> a2;\na2[s2]\n-1\n", m.toString());
  }

  @Test
  public void componentListsAndPseudoTasks() {
    Processor p = proc("P");
    Task r = task("R", 'r', p, "r1"), s = task("S", 'f', p, "s1", "s2"), x = task("X", 'f', p, "x1");
    Entry r1 = r.getEntry("r1");
    r1.addPhase();
    call(r, s).setMeanCallsString("2");
    r1.getPhase(1).getCallsOut().add(new EntryCall(r1.getPhase(1), s.getEntry("s1")));
    Activity a = new Activity(), b = new Activity();
    a.setName("a");
    b.setName("b");
    s.addActivity(a);
    s.addActivity(b);
    s.setActivityConnections("a -> 2*b");
    s.getEntry("s2").setStartActivity(a);
    b.getCallsOut().add(new ActivityCall(b, x.getEntry("x1")));
    EntryCall out = new EntryCall(x.getEntry("x1").getPhase(0), null);
    out.setDestinationName("ext");
    x.getEntry("x1").getPhase(0).getCallsOut().add(out);
    assertEquals("[[R, [S, N, s1, s2]], [S, [X, N, x1], [R, Y, r1]], [X]]", m.getTreeModel().toString());
    assertEquals("[[r1, s1], [s1], [s2, x1], [x1, ext]]", m.getEntryCallNames().toString());
    assertEquals("[[r1, [s1, 2], [s1, 1]], [s2, [x1, 1]], [x1, [ext, 1]]]",
                 m.getEntryCalls(new Vector(Arrays.asList("s1"))).toString());
    SubModel sm = new SubModel("sm", m);
    m.setSubModel(sm);
    sm.getSubInterface().getInPorts().put("in", new Port("in", "s1"));
    sm.getSubInterface().getOutPorts().put("out", new Port("out", "ext"));
    sm.getSubInterface().getOutPorts().put("o2", new Port("o2", "x1"));
    // Called twice to show no duplicates appear: one __pseudo processor holding just __in and
    // __out, and no task for o2, whose port binds the existing x1.
    m.createPseudosForSubModel();
    m.createPseudosForSubModel();
    m.fixLinks();
    assertEquals("[P, __pseudo] [R, S, X, __in, __out]", m.getProcessors().keySet() + " " + m.getTasks().keySet());
    Task in = m.getTask("__in"), o = m.getTask("__out");
    assertEquals("r 1 __pseudo [__in_E1, [s1, 1]] f ext null", in.getScheduling() + " " + in.getMultiServer() + " "
        + in.getProcessor().getName() + " " + m.getEntryCalls(new Vector()).get(4) + " " + o.getScheduling() + " "
        + ((Entry) o.getEntries().get(0)).getName() + " " + m.getTask("__o2"));
    // fixLinks resolves the call by its destination name to the ext entry the pseudo task created.
    assertEquals(m.getEntry("ext"), out.getDestination());
    assertEquals(2, m.getProcessor("__pseudo").getTasks().size());
  }
}
