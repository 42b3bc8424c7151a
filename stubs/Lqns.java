/*
 * Stand-in for the LQN solver, written for this project: it is not a real layered queueing
 * solver. It computes a no-contention estimate: service times from demands, think times and
 * rendezvous calls, throughputs from the reference tasks and open arrivals, no queueing anywhere.
 * Run by the launcher stubs/lqns as: java Lqns.java FILE.lqnx
 * Writes FILE.lqxo (the model plus result elements) and prints a short report; on a model it
 * cannot read it prints the reason, writes nothing and exits with status 1.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Lqns {
    static Document doc;
    /** Entry elements by name, in file order. */
    static Map<String, Element> entries = new LinkedHashMap<>();
    /** Per entry, its pieces: {activity element, visits per entry call}. */
    static Map<String, List<Object[]>> pieces = new HashMap<>();
    /** Per entry, the calls made to it: {source entry name, calls per source call}. */
    static Map<String, List<Object[]>> callsIn = new HashMap<>();
    static Map<String, Double> service = new HashMap<>(), thru = new HashMap<>();
    static StringBuilder report = new StringBuilder();

    public static void main(String[] args) {
        File in = new File(args.length > 0 ? args[0] : "");
        File out = new File(in.getPath().replaceFirst("(\\.[^./\\\\]*)?$", ".lqxo"));
        try {
            solve(in);
            TransformerFactory.newInstance().newTransformer()
                .transform(new DOMSource(doc), new StreamResult(out));
            System.out.print(report);
        } catch (Exception e) {
            out.delete();    // no stale results from an earlier run
            System.out.println("lqns stand-in: cannot solve " + in.getName() + ": " + e.getMessage());
            System.exit(1);
        }
    }

    static void solve(File in) throws Exception {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        Element root = doc.getDocumentElement();
        if (!root.getTagName().equals("lqn-model"))
            throw new Exception("not an LQN model (root element " + root.getTagName() + ")");
        // results of an earlier solve are replaced
        NodeList all = doc.getElementsByTagName("*");
        for (int i = all.getLength() - 1; i >= 0; i--)
            if (all.item(i).getNodeName().startsWith("result-"))
                all.item(i).getParentNode().removeChild(all.item(i));
        for (Element p : kids(root, "processor"))
            for (Element t : kids(p, "task"))
                for (Element e : kids(t, "entry")) {
                    entries.put(e.getAttribute("name"), e);
                    callsIn.put(e.getAttribute("name"), new ArrayList<>());
                }
        for (String n : entries.keySet()) setPieces(n);
        for (String n : entries.keySet()) {
            service(n);
            for (Object[] pc : pieces.get(n))
                for (Element c : calls((Element) pc[0]))
                    callsIn.get(dest(c)).add(new Object[] {n, (double) pc[1] * num(c, "calls-mean", 1)});
            for (Element f : kids(entries.get(n), "forwarding"))
                callsIn.get(dest(f)).add(new Object[] {n, num(f, "prob", 0)});
        }
        report.append("No-contention estimate (stand-in solver, not a real LQN solver) of ")
            .append(in.getName()).append('\n');
        for (Element p : kids(root, "processor")) {
            double pu = 0;
            int mark = report.length();
            for (Element t : kids(p, "task")) pu += taskResults(t);
            result(p, "result-processor", "utilization", pu);
            report.insert(mark, "Processor " + p.getAttribute("name") + ": utilization " + fmt(pu) + "\n");
        }
        for (Element c : all(root, "synch-call")) result(c, "result-call", "waiting", service(dest(c)));
        for (Element c : all(root, "asynch-call")) result(c, "result-call", "waiting", service(dest(c)));
        for (Element c : all(root, "forwarding")) result(c, "result-call", "waiting", service(dest(c)));
        for (Element s : kids(root, "solver-params")) {
            Element g = result(s, "result-general");
            g.setAttribute("valid", "YES");
            g.setAttribute("solver-info", "no-contention estimate (stand-in)");
        }
    }

    /** Writes the results of a task, its entries and activities; returns its processor utilization. */
    static double taskResults(Element t) throws Exception {
        double x = 0, u = 0, pu = 0;
        int mark = report.length();
        double speed = num((Element) t.getParentNode(), "speed-factor", 1);
        for (Element e : kids(t, "entry")) {
            String n = e.getAttribute("name");
            double ex = thru(n), s = service(n);
            x += ex;
            u += ex * s;
            for (Object[] pc : pieces.get(n))
                pu += ex * (double) pc[1] * num((Element) pc[0], "host-demand-mean", 0) / speed;
            result(e, "result-entry", "throughput", ex, "service-time", s, "utilization", ex * s);
            report.append("  Entry ").append(n).append(": throughput ").append(fmt(ex))
                .append(", service time ").append(fmt(s)).append('\n');
            for (Element a : all(e, "activity")) result(a, "result-activity", "service-time", time(a, speed));
        }
        for (Element ta : kids(t, "task-activities"))
            for (Element a : kids(ta, "activity")) result(a, "result-activity", "service-time", time(a, speed));
        result(t, "result-task", "throughput", x, "utilization", u, "proc-utilization", pu);
        report.insert(mark, " Task " + t.getAttribute("name") + ": throughput " + fmt(x)
            + ", utilization " + fmt(u) + "\n");
        return pu;
    }

    /**
     * The activities an entry runs per call with their visit counts: its phases once each, or the
     * task's activities reachable from its start activity (OR branches weighted by probability,
     * loop bodies by count).
     */
    static void setPieces(String n) throws Exception {
        Element e = entries.get(n);
        List<Object[]> list = new ArrayList<>();
        pieces.put(n, list);
        for (Element a : all(e, "activity")) list.add(new Object[] {a, 1.0});
        for (Element ta : kids((Element) e.getParentNode(), "task-activities")) {
            Map<String, Double> w = new HashMap<>();
            String start = null;
            for (Element a : kids(ta, "activity"))
                if (a.getAttribute("bound-to-entry").equals(n)) start = a.getAttribute("name");
            if (start == null) continue;
            for (Element a : kids(ta, "activity")) {
                double v = visits(ta, start, a.getAttribute("name"), w);
                if (v > 0) list.add(new Object[] {a, v});
            }
        }
    }

    static double visits(Element ta, String start, String act, Map<String, Double> w) throws Exception {
        if (w.containsKey(act)) return w.get(act);
        double v = act.equals(start) ? 1 : 0;
        for (Element pr : kids(ta, "precedence")) {
            Element pre = null, post = null;
            for (Element k : kids(pr, null))
                if (k.getTagName().startsWith("pre")) pre = k; else if (k.getTagName().startsWith("post")) post = k;
            if (pre == null || post == null) continue;
            boolean loop = post.getTagName().equals("post-LOOP");
            double f = 0;
            for (Element b : kids(post, "activity"))
                if (b.getAttribute("name").equals(act))
                    f += post.getTagName().equals("post-OR") ? num(b, "prob", 1) : loop ? num(b, "count", 1) : 1;
            if (loop && post.getAttribute("end").equals(act)) f += 1;
            if (f == 0) continue;
            double into = 0;
            for (Element b : kids(pre, "activity")) {
                double pw = visits(ta, start, b.getAttribute("name"), w);
                into = pre.getTagName().equals("pre-OR") ? into + pw : Math.max(into, pw);
            }
            v += into * f;
        }
        w.put(act, v);
        return v;
    }

    /** Entry service time: its pieces plus forwarding. */
    static double service(String n) throws Exception {
        if (service.containsKey(n)) return service.get(n);
        Element e = entries.get(n);
        double speed = num((Element) e.getParentNode().getParentNode(), "speed-factor", 1), s = 0;
        for (Object[] pc : pieces.get(n)) s += (double) pc[1] * time((Element) pc[0], speed);
        for (Element f : kids(e, "forwarding")) s += num(f, "prob", 0) * service(dest(f));
        service.put(n, s);
        return s;
    }

    /** Time of one run of a phase or activity: demand / speed + think time + rendezvous calls. */
    static double time(Element a, double speed) throws Exception {
        double t = num(a, "host-demand-mean", 0) / speed + num(a, "think-time", 0);
        for (Element c : kids(a, "synch-call")) t += num(c, "calls-mean", 1) * service(dest(c));
        return t;
    }

    /** Entry throughput: reference task cycles and open arrivals, plus the calls made to it. */
    static double thru(String n) throws Exception {
        if (thru.containsKey(n)) return thru.get(n);
        Element e = entries.get(n), t = (Element) e.getParentNode();
        double x = num(e, "open-arrival-rate", 0);
        String sched = t.getAttribute("scheduling");
        if (sched.equals("ref") || sched.equals("burst")) {
            double cycle = num(t, "think-time", 0);
            for (Element o : kids(t, "entry")) cycle += service(o.getAttribute("name"));
            x += num(t, "multiplicity", 1) / cycle;
        }
        for (Object[] c : callsIn.get(n)) x += thru((String) c[0]) * (double) c[1];
        thru.put(n, x);
        return x;
    }

    static String dest(Element call) throws Exception {
        String d = call.getAttribute("dest");
        if (!entries.containsKey(d))
            throw new Exception("unknown destination \"" + d + "\" of a call in "
                + ((Element) call.getParentNode()).getAttribute("name"));
        return d;
    }

    static List<Element> calls(Element a) {
        List<Element> l = kids(a, "synch-call");
        l.addAll(kids(a, "asynch-call"));
        return l;
    }

    /** A numeric attribute; def when it is absent. */
    static double num(Element e, String attr, double def) throws Exception {
        String v = e.getAttribute(attr).trim();
        if (v.isEmpty()) return def;
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException x) {
            throw new Exception(attr + " of " + e.getTagName() + " " + e.getAttribute("name")
                + " is not a number: " + v);
        }
    }

    /** Adds a result element as first child of e, with name/value attribute pairs. */
    static Element result(Element e, String tag, Object... nameValues) {
        Element r = doc.createElement(tag);
        for (int i = 0; i < nameValues.length; i += 2)
            r.setAttribute((String) nameValues[i], fmt((Double) nameValues[i + 1]));
        e.insertBefore(r, e.getFirstChild());
        return r;
    }

    static String fmt(double v) {
        return String.valueOf((float) v);
    }

    /** Direct child elements of e with the tag (any tag for null). */
    static List<Element> kids(Element e, String tag) {
        List<Element> l = new ArrayList<>();
        for (Node k = e.getFirstChild(); k != null; k = k.getNextSibling())
            if (k instanceof Element && (tag == null || k.getNodeName().equals(tag))) l.add((Element) k);
        return l;
    }

    /** Descendant elements of e with the tag. */
    static List<Element> all(Element e, String tag) {
        List<Element> l = new ArrayList<>();
        NodeList nl = e.getElementsByTagName(tag);
        for (int i = 0; i < nl.getLength(); i++) l.add((Element) nl.item(i));
        return l;
    }
}
