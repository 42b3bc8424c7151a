/*
 * Checks that LqnXMLmediator reads an LQN XML model and that XmlParser writes it back in a form
 * that reads the same again. The model covers processors, tasks, entries, phases, calls,
 * forwarding, activity precedences, results, solver parameters, variables and the LQX script. Most
 * tests go through roundTrip, which parses MODEL, writes that model with XmlParser and parses the
 * output. Each assertion therefore covers reading and writing at once. Other tests check that bad
 * input reads as null and that relative file names are found through the working directory.
 */
package lqnXML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.Entry;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.Phase;
import lqnModel.Processor;
import lqnModel.Task;

/** Each kind of node and call read from a file, written and read again; the reader's errors. */
public class XmlRoundTripTest {
  /**
   * TemporaryFolder gives each test its own directory, removed afterwards, so fixed names such as
   * out.xml and all.xml never clash between tests.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** A model with every field away from its default, results and variables. */
  public static final String MODEL = """
    <lqn-model name="m" description="two&#10;lines">
    <solver-params conv_val="0.001" it_limit="$it" print_int="5" underrelax_coeff="0.5"><result-general x="1"/></solver-params>
    <processor name="P1" scheduling="ps" quantum="0.2" multiplicity="i" replication="2" speed-factor="1.5">
    <result-processor utilization="0.3"/>
    <task name="client" scheduling="ref" multiplicity="$n" replication="3" think-time="$z" priority="1">
    <result-task throughput="0.5"/><fan-out dest="server" value="2"/>
    <entry name="c1" type="PH1PH2" open-arrival-rate="0.25" priority="2"><result-entry throughput="0.6"/>
    <entry-phase-activities>
    <activity phase="1" host-demand-mean="$d" host-demand-cvsq="0.25" think-time="0.1" max-service-time="4" call-order="DETERMINISTIC">
    <result-activity service-time="2"/>
    <synch-call dest="s1" calls-mean="$c" fanin="3" fanout="2"><result-call waiting="1.5"/></synch-call>
    <asynch-call dest="s2" calls-mean="0.5"/></activity>
    <activity phase="3" host-demand-mean="3"><synch-call dest="t1"/></activity>
    </entry-phase-activities></entry></task></processor>
    <processor name="P2" scheduling="cfs"><task name="server" scheduling="hol" multiplicity="4"><fan-in source="client" value="3"/>
    <entry name="s1" type="NONE"><forwarding dest="s2" prob="0.4"><result-call waiting="0.7"/></forwarding></entry>
    <entry name="s2" type="NONE"/>
    <task-activities>
    <activity name="a" bound-to-entry="s1" host-demand-mean="$d" host-demand-cvsq="0.09">
    <result-activity service-time="0.8"/><synch-call dest="t1" calls-mean="1.5"/></activity>
    <activity name="b"/><activity name="c"/><activity name="d"/><activity name="e" bound-to-entry="s2"/><activity name="f"/>
    <precedence><pre><activity name="a"/></pre><post-OR><activity name="b" prob="0.3"/><activity name="c" prob="0.7"/></post-OR></precedence>
    <precedence><pre-OR><activity name="b"/><activity name="c"/></pre-OR><post-AND><activity name="d"/><activity name="e"/></post-AND></precedence>
    <precedence><pre-AND><activity name="d"/><activity name="e"/></pre-AND><post><activity name="f"/></post></precedence>
    <precedence><pre><activity name="f"/></pre><post-LOOP end="c"><activity name="b" count="3"/></post-LOOP></precedence>
    <reply-entry name="s1"><reply-activity name="f"/></reply-entry>
    </task-activities></task>
    <task name="third" scheduling="inf"><entry name="t1" type="PH1PH2"/></task></processor>
    <lqx><![CDATA[x = 1;
    print(x);]]></lqx>
    </lqn-model>""";

  /**
   * Writes the text as the whole file, replacing any file of that name. It feeds MODEL and the
   * small malformed inputs alike.
   */
  public static File file(File dir, String name, String text) throws IOException {
    File f = new File(dir, name);
    Files.writeString(f.toPath(), text);
    return f;
  }

  /**
   * Hands back exactly what xmlTOjLQNparse returns, so readerErrorsGiveNull can check for null
   * through it.
   */
  static Model read(File f) throws IOException {
    return new LqnXMLmediator().xmlTOjLQNparse(f.getPath());
  }

  /** The model read from MODEL, written by XmlParser and read back. */
  Model roundTrip() throws IOException {
    File out = tmp.newFile("out.xml");
    // The inner read parses MODEL; XmlParser then writes that model to out, and only the second
    // read below is what the tests inspect.
    new XmlParser(read(file(tmp.getRoot(), "in.xml", MODEL))).jLQNtoXMLmodel(out);
    return read(out);
  }

  @Test
  public void modelProcessorsAndTasks() throws IOException {
    Model m = roundTrip();
    // The &#10; in the description comes back as a real newline, and the CDATA script keeps its
    // line break. The iteration limit set from "$it" is held as a value whose string getVariable
    // maps back to "$it".
    assertEquals("two\nlines|x = 1;\nprint(x);|0.001 $it 5 0.5", m.getComment() + "|" + m.getLqxString() + "|"
        + m.getConvergence() + " " + m.getVariable("" + m.getIterationLimit()) + " " + m.getPrintInterval() + " "
        + m.getRelaxation());
    Processor p = m.getProcessor("P1");
    // scheduling="ps" reads as the letter s; the multiplicity "i" is kept as a string rather than
    // a number.
    assertEquals("s 0.2 i 2 1.5", p.getScheduling() + " " + p.getQuantum() + " " + p.getMultiplicity() + " "
        + p.getReplication() + " " + p.getSpeedFactor());
    Task c = m.getTask("client"), s = m.getTask("server");
    // "ref" reads as r. The fan-out names and values print as one-element lists, giving
    // [server][2].
    assertEquals("r $n 3 $z 1 P1 [server][2]", c.getScheduling() + " " + c.getMultiServer() + " " + c.getReplication()
        + " " + m.getVariable("" + c.getThinkTime()) + " " + c.getPriority() + " " + c.getProcessor().getName() + " "
        + c.FanOutName + c.FanOutValue);
    // "hol" reads as h, "cfs" as c and "inf" as i; the server's fan-in comes from its fan-in
    // element.
    assertEquals("h 4 [client][3] c i", s.getScheduling() + " " + s.getMultiServer() + " " + s.FanInName + s.FanInValue
        + " " + m.getProcessor("P2").getScheduling() + " " + m.getTask("third").getScheduling());
    // The tasks of P2 must come back in the order they appear in the document.
    assertEquals("[server, third]", "" + m.getProcessor("P2").getTasks().stream().map(t -> ((Task) t).getName()).toList());

    // every scheduling survives a write and a read
    Model all = new Model();
    // Seven processors, each with one task, cover every letter of both strings. Index i pairs
    // processor letter i with task letter i, so p2/t2 is p with f.
    for (int i = 0; i < 7; i++) {
      Processor q = new Processor();
      q.setValues("p" + i, "fhprsic".charAt(i), 0, "1", 1, 1);
      all.addProcessor(q);
      Task t = new Task();
      t.setValues("t" + i, "rbfhpii".charAt(i), q, 0, 0, "1", 1);
      all.addTask(t);
    }
    File f = tmp.newFile("all.xml");
    new XmlParser(all).jLQNtoXMLmodel(f);
    // all now holds the model read back from the file, and the loop below compares it letter by
    // letter.
    all = read(f);
    for (int i = 0; i < 7; i++)
      assertEquals("fhprsic".charAt(i) + "" + "rbfhpii".charAt(i),
          all.getProcessor("p" + i).getScheduling() + "" + all.getTask("t" + i).getScheduling());
  }

  @Test
  public void entriesPhasesCallsAndForwarding() throws IOException {
    Model m = roundTrip();
    Entry e = m.getEntry("c1");
    // Three phases, because the phase-3 activity exists even though phase 2 has none.
    assertEquals("0.25 2 3", e.getArrivalRate() + " " + e.getPriority() + " " + e.getNumberOfPhases());
    Phase p = e.getPhase(0);
    // cvsq 0.25 comes back as coefficient 0.5 and 0.09 later as 0.3, their square roots.
    // call-order DETERMINISTIC makes phase 1 non-stochastic. Phase 2, absent in the XML, shows the
    // defaults "0", 1.0 and true.
    assertEquals("$d 0.5 0.1 4.0 false|0 1.0 true|3", p.getServiceTimeString() + " " + p.getCoefVariation() + " "
        + p.getThinkTime() + " " + p.getMaxServiceTime() + " " + p.isStochastic() + "|"
        + e.getPhase(1).getServiceTimeString() + " " + e.getPhase(1).getCoefVariation() + " "
        + e.getPhase(1).isStochastic() + "|" + e.getPhase(2).getServiceTimeString());
    // synch-call reads as a rendezvous and asynch-call does not. Fan-in and fan-out left out
    // default to 1.
    assertEquals("c1>s1 true $c 3 2|c1>s2 false 0.5 1 1|c1>t1 true 1 1 1", call(p, 0) + "|" + call(p, 1) + "|"
        + call(e.getPhase(2), 0));
    // Forwarding is stored as an outgoing call of the first phase of s1, and it is the only one
    // there.
    GenericCall f = (GenericCall) m.getEntry("s1").getPhase(0).getCallsOut().get(0);
    assertEquals("s2 0.4 1", f.getDestination().getName() + " " + f.getProbForwarding() + " "
        + m.getEntry("s1").getPhase(0).getCallsOut().size());
    // t1 has no activities but still reads with one phase.
    assertEquals(1, m.getEntry("t1").getNumberOfPhases());
  }

  /**
   * Formats a phase's outgoing call i as "source>destination rendezvous meanCalls fanIn fanOut".
   */
  static String call(Phase p, int i) {
    GenericCall c = (GenericCall) p.getCallsOut().get(i);
    return c.getSourceName() + ">" + c.getDestination().getName() + " " + c.isRendezvous() + " "
        + c.getMeanCallsString() + " " + c.getFanIn() + " " + c.getFanOut();
  }

  @Test
  public void activitiesAndConnections() throws IOException {
    Model m = roundTrip();
    Task s = m.getTask("server");
    // The connection text uses (p)x + (q)y for post-OR, + for pre-OR and & for AND. A loop shows
    // as 3*b,c, with c the post-LOOP end. The reply of f to s1 shows as f[s1].
    assertEquals("a -> (0.3)b + (0.7)c;\nb + c -> d & e;\nd & e -> f;\nf -> 3*b,c;\nf[s1]",
        s.getActivityConnections());
    // bound-to-entry makes that activity the start activity of the named entry.
    assertSame(s.getActivity("a"), m.getEntry("s1").getStartActivity());
    assertSame(s.getActivity("e"), m.getEntry("s2").getStartActivity());
    Activity a = s.getActivity("a");
    Vector prev = s.getActivity("f").getPrevious();
    // a forks by OR with probabilities 0.3 and 0.7. f has d and e as its previous activities, in
    // document order, joined by AND.
    assertEquals("$d 0.3 [0.3, 0.7] ORfork d e ANDjoin", m.getVariable(a.getServiceTimeString()) + " "
        + a.getCoefVariation() + " " + a.getNextProbabilities() + " " + a.getNextConnection() + " "
        + ((Activity) prev.get(0)).getName() + " " + ((Activity) prev.get(1)).getName() + " "
        + s.getActivity("f").getPrevConnection());
    // A call made by an activity reads as an ActivityCall, with the activity's name as its source.
    ActivityCall c = (ActivityCall) a.getCallsOut().get(0);
    assertEquals("a t1 1.5 true", c.getSourceName() + " " + c.getDestination().getName() + " "
        + c.getMeanCallsString() + " " + c.isRendezvous());
  }

  @Test
  public void resultsAreReadAndWrittenBack() throws IOException {
    Model m = roundTrip();
    // The results flag is set because MODEL holds result elements.
    assertTrue(m.results);
    Entry c1 = m.getEntry("c1");
    // Each result element's attributes come back in getNormalResults, keyed by attribute name, on
    // the processor, task, entry, phase, call, activity and forwarding call.
    assertEquals("0.3 0.5 0.6 2 1.5 0.8 0.7", m.getProcessor("P1").getNormalResults().get("utilization") + " "
        + m.getTask("client").getNormalResults().get("throughput") + " " + c1.getNormalResults().get("throughput")
        + " " + c1.getPhase(0).getNormalResults().get("service-time") + " "
        + ((GenericCall) c1.getPhase(0).getCallsOut().get(0)).getNormalResults().get("waiting") + " "
        + m.getTask("server").getActivity("a").getNormalResults().get("service-time") + " "
        + ((GenericCall) m.getEntry("s1").getPhase(0).getCallsOut().get(0)).getNormalResults().get("waiting"));
    // The server task has no result-task and t1 no result-entry, so neither reports results.
    assertFalse(m.getTask("server").hasResults() || m.getEntry("t1").hasResults());
    // A bare lqn-model with no result elements leaves the flag false, and the .lqxo name is read
    // like any other.
    assertFalse(read(file(tmp.getRoot(), "none.lqxo", "<lqn-model/>")).results);
  }

  @Test
  public void readerErrorsGiveNull() throws IOException {
    File d = tmp.getRoot();
    // Each of these reads gives null: a missing file, plain text, a root other than lqn-model, an
    // unknown scheduling letter and a non-numeric quantum.
    assertNull(read(new File(d, "missing.xml")));
    assertNull(read(file(d, "text.xml", "P 0\np a f\n-1")));
    assertNull(read(file(d, "html.xml", "<html/>")));
    assertNull(read(file(d, "sched.xml", "<lqn-model><processor name='p' scheduling='odd'/></lqn-model>")));
    assertNull(read(file(d, "number.xml", "<lqn-model><processor name='p' quantum='x'/></lqn-model>")));
  }

  @Test
  public void relativeNamesAreReadFromTheWorkingDirectory() throws IOException {
    File d = tmp.newFolder("models");
    file(d, "a.xml", MODEL);
    LqnXMLmediator x = new LqnXMLmediator();
    // With the working directory set, a bare file name is found inside it.
    x.setWorkingDir(d.getPath());
    assertNotNull(x.xmlTOjLQNparse("a.xml"));
    // MainWindow passes a relative path together with its own parent directory
    String rel = Paths.get("").toAbsolutePath().relativize(new File(d, "a.xml").toPath()).toString();
    // The parent is itself relative, and the name passed below still carries that directory; the
    // read must find the file anyway.
    x.setWorkingDir(new File(rel).getParent());
    assertNotNull(x.xmlTOjLQNparse(rel));
  }
}
