/*
 * Stand-in for the lqn2xml converter, written for this project: it is not the real converter.
 * Run by the launcher stubs/lqn2xml, with the project's classes on the class path, as:
 * java Lqn2xml.java NAME.lqn
 * It reads the LQN text format that lqnModel.Model.toString() writes, builds
 * the model with the project's classes and writes NAME.lqnx with lqnXML.XmlParser. On a syntax
 * error it prints the reason, removes NAME.lqnx and exits with status 1.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.Model;
import lqnModel.Phase;
import lqnModel.Processor;
import lqnModel.Task;
import lqnXML.XmlParser;

@SuppressWarnings("unchecked")
public class Lqn2xml {
    static Model m = new Model();
    /** The task whose activities are being read. */
    static Task actTask;

    public static void main(String[] args) {
        // the name MainWindow.readFile loads afterwards
        File out = new File(args[0].split("\\.(?=[^\\.]+$)")[0] + ".lqnx");
        out.delete();
        try {
            read(Files.readString(new File(args[0]).toPath()));
            new XmlParser(m).jLQNtoXMLmodel(out);
        } catch (Exception e) {
            out.delete();
            System.out.println("lqn2xml stand-in: cannot convert " + args[0] + ": " + e.getMessage());
            System.exit(1);
        }
    }

    static void read(String text) throws Exception {
        Matcher g = Pattern.compile("(?s)^(\\s*#[^\\n]*\\n)*\\s*G\\s+\"(.*?)\"\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)"
            + "\\s+(\\S+)\\s+-1\\s").matcher(text + "\n");
        if (!g.find())
            throw new Exception("it does not start with G \"comment\" convergence iterations print relaxation -1");
        m.setComment(g.group(2));
        m.setValues(m.toFloat(g.group(3)), m.toInt(g.group(4)), m.toFloat(g.group(6)), m.toInt(g.group(5)));
        String[] lines = (text + "\n").substring(g.end()).split("\n", -1);
        int no = text.substring(0, g.end() - 1).split("\n", -1).length;
        char sec = ' ';
        StringBuilder conn = new StringBuilder();
        for (String line : lines) {
            no++;
            line = line.trim();
            if (sec == ':') {
                if (!line.equals("-1")) conn.append(line).append('\n');
                else {
                    actTask.setActivityConnections(conn.toString().trim());
                    conn.setLength(0);
                    sec = ' ';
                }
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                try {
                    sec = line(sec, line.split("\\s+"));
                } catch (Exception e) {
                    throw new Exception("line " + no + " \"" + line + "\": "
                        + (e instanceof ArrayIndexOutOfBoundsException ? "values missing" : e.getMessage()));
                }
            }
        }
        if (sec != ' ') throw new Exception("the file ends inside a section (-1 missing)");
        m.fixLinks();
    }

    /** Reads one line of section sec; returns the section the next line is in. */
    static char line(char sec, String[] w) throws Exception {
        String k = w[0];
        if (sec == ' ') {
            if (k.equals("A")) actTask = task(w[1]);
            else if (!k.equals("P") && !k.equals("T") && !k.equals("E"))
                throw new Exception("unknown section " + k);
            return k.charAt(0);
        }
        if (k.equals("-1") && sec != 'A') return ' ';
        if (k.equals(":") && sec == 'A') return ':';
        switch (sec + k) {
            case "Pp": {
                Processor p = new Processor();
                Map<String, String> o = opts(w, 3, " m r F ");
                p.setValues(w[1], kind(w[2], "fhprsic", "fhprsic"), m.toFloat(o.getOrDefault("", "0")),
                    o.getOrDefault("m", "1"), m.toInt(o.getOrDefault("r", "1")),
                    m.toFloat(o.getOrDefault("F", "1")));
                m.addProcessor(p);
                break;
            }
            case "Tt": {
                int end = Arrays.asList(w).indexOf("-1");
                if (end < 3 || end + 1 >= w.length) throw new Exception("expected t NAME TYPE ENTRY... -1 PROCESSOR");
                Processor p = m.getProcessor(w[end + 1]);
                if (p == null) throw new Exception("unknown processor " + w[end + 1]);
                Map<String, String> o = opts(w, end + 2, " z m r ");
                Task t = new Task();
                t.setValues(w[1], kind(w[2], "rbnhPi", "rbfhpi"), p, m.toInt(o.getOrDefault("", "0")),
                    m.toFloat(o.getOrDefault("z", "0")), o.getOrDefault("m", "1"),
                    m.toInt(o.getOrDefault("r", "1")));
                for (int i = 3; i < end; i++) {
                    Entry e = new Entry();
                    e.setName(w[i]);
                    t.addEntry(e);
                }
                m.addTask(t);
                break;
            }
            case "TI":
                task(w[2]).FanInName.add(w[1]);
                task(w[2]).FanInValue.add(w[3]);
                break;
            case "TO":
                task(w[1]).FanOutName.add(w[2]);
                task(w[1]).FanOutValue.add(w[3]);
                break;
            case "Ea":
                entry(w[1]).setValues(w[1], m.toFloat(w[2]), entry(w[1]).getPriority());
                break;
            case "EA": {
                Activity a = new Activity();
                a.setName(w[2]);
                entry(w[1]).setStartActivity(a);
                break;
            }
            case "Es": case "EZ": case "Ec": case "Ef": case "EM": {
                Entry e = entry(w[1]);
                String[] v = values(w, 2);
                for (int i = 0; i < v.length; i++) {
                    while (k.equals("s") && e.getNumberOfPhases() <= i) e.addPhase();
                    Phase p = e.getPhase(i);
                    if (k.equals("s")) p.setServiceTimeString(v[i]);
                    else if (k.equals("f")) p.setStochastic(v[i].equals("0"));
                    else if (k.equals("Z")) p.setThinkTime(m.toFloat(v[i]));
                    else if (k.equals("c")) p.setCoefVariation(m.toFloat(v[i]));
                    else p.setMaxServiceTime(m.toFloat(v[i]));
                }
                break;
            }
            case "Ey": case "Ez": case "EF": {
                Entry e = entry(w[1]);
                String[] v = values(w, 3);
                for (int i = 0; i < v.length; i++) {
                    if (v[i].equals("0")) continue;
                    EntryCall c = new EntryCall(e.getPhase(i), entry(w[2]));
                    if (k.equals("F")) c.setProbForwarding(m.toFloat(v[i]));
                    else c.setMeanCallsString(v[i]);
                    c.setRendezvous(!k.equals("z"));
                    e.getPhase(i).getCallsOut().add(c);
                }
                break;
            }
            case "As": {
                Activity a = new Activity();
                a.setName(w[1]);
                a.setServiceTimeString(w[2]);
                actTask.addActivity(a);
                break;
            }
            case "AZ":
                activity(w[1]).setThinkTime(m.toFloat(w[2]));
                break;
            case "Ac":
                activity(w[1]).setCoefVariation(m.toFloat(w[2]));
                break;
            case "Af":
                activity(w[1]).setStochastic(w[2].equals("0"));
                break;
            case "AM":
                activity(w[1]).setMaxServiceTime(m.toFloat(w[2]));
                break;
            case "Ay": case "Az": {
                ActivityCall c = new ActivityCall(activity(w[1]), entry(w[2]));
                c.setMeanCallsString(w[3]);
                c.setRendezvous(k.equals("y"));
                activity(w[1]).getCallsOut().add(c);
                break;
            }
            default:
                // Any record not matched above fails the whole conversion here, so this stub reads
                // only the records that lqnModel.Model.toString() writes, while the real lqn2xml
                // reads the full LQN input grammar, including record types this stub rejects as an
                // unknown line.
                throw new Exception("unknown line");
        }
        return sec;
    }

    /** The options from w[i] on: "KEY value" pairs (keys listed in keys), or a leading value kept under "". */
    static Map<String, String> opts(String[] w, int i, String keys) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (; i < w.length; i++) {
            if (keys.contains(" " + w[i] + " ") && i + 1 < w.length) o.put(w[i], w[++i]);
            else if (o.isEmpty()) o.put("", w[i]);
            else throw new Exception("unexpected " + w[i]);
        }
        return o;
    }

    /** The one-letter kind named in the text format's letters, as the model's letter. */
    static char kind(String s, String letters, String model) throws Exception {
        int i = letters.indexOf(s);
        if (s.length() != 1 || i < 0) throw new Exception("unknown type " + s);
        return model.charAt(i);
    }

    /** The 1 to 3 per-phase values from w[i], ended by -1. */
    static String[] values(String[] w, int i) throws Exception {
        if (w.length < i + 2 || w.length > i + 4 || !w[w.length - 1].equals("-1"))
            throw new Exception("expected 1 to 3 values ended by -1");
        return Arrays.copyOfRange(w, i, w.length - 1);
    }

    static Task task(String name) throws Exception {
        if (m.getTask(name) == null) throw new Exception("unknown task " + name);
        return m.getTask(name);
    }

    static Entry entry(String name) throws Exception {
        if (m.getEntry(name) == null) throw new Exception("unknown entry " + name);
        return m.getEntry(name);
    }

    static Activity activity(String name) throws Exception {
        if (actTask.getActivity(name) == null) throw new Exception("unknown activity " + name);
        return actTask.getActivity(name);
    }
}
