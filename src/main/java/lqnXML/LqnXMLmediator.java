/*
 * Reads an XML model file through the DOM parser and builds a new Model from it. The root must be
 * "lqn-model". Its solver parameters, processors, tasks, entries, phases, activities, calls,
 * result elements, LQX text and sub-model elements are read in that order, and then fixLinks is
 * called. The model field is replaced on each parse, and the helper methods read it, so they only
 * work during xmlTOjLQNparse. Activity precedences are rebuilt as connection text and handed to
 * Task.setActivityConnections, which parses that text back into links. Any exception makes the
 * parse return null.
 */
package lqnXML;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.ModelNode;
import lqnModel.Phase;
import lqnModel.Processor;
import lqnModel.Task;

/**
 * Reads an XML model, or a results file, into a Model.
 */
public class LqnXMLmediator {
    String workingDir;
    Model model;

    public LqnXMLmediator() throws IOException {
    }

    /** Relative file names are read from this directory (null: the current directory). */
    public void setWorkingDir(String dir) throws IOException {
        workingDir = dir;
    }

    /**
     * The model read from the file, or null when it is not a readable model. A relative name that
     * does not exist as given is looked up in the working directory.
     */
    public Model xmlTOjLQNparse(String fileName) throws IOException {
        File f = new File(fileName);
        // The working directory is only tried when the name as given does not exist and is
        // relative.
        if (!f.exists() && workingDir != null && !f.isAbsolute()) f = new File(workingDir, fileName);
        try {
            // Parse and I/O errors are caught below and turn into a null result.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
            // A root with another tag returns null before the model field is replaced.
            if (!root.getTagName().equals("lqn-model")) return null;
            // A fresh model for each parse; fl, in and results read this field.
            model = new Model();
            model.setComment(root.getAttribute("description"));
            // Each solver-params element sets every value, using the defaults for missing
            // attributes, so the last such element wins.
            for (Element sp : children(root, "solver-params"))
                model.setValues(fl(sp, "conv_val", "0.00001"), in(sp, "it_limit", "50"),
                                fl(sp, "underrelax_coeff", "0.9"), in(sp, "print_int", "10"));
            for (Element pe : children(root, "processor")) {
                Processor p = new Processor();
                // sched maps the XML name to the one-character code. An unknown name gives index
                // -1, so charAt throws and the whole parse returns null.
                p.setValues(pe.getAttribute("name"), sched(pe, XmlParser.PROC_SCHED, XmlParser.PROC_NAMES),
                            fl(pe, "quantum", "0"), att(pe, "multiplicity", "1"), in(pe, "replication", "1"),
                            fl(pe, "speed-factor", "1"));
                results(pe, "result-processor", p);
                model.addProcessor(p);
                // Tasks are nested in their processor element, so each task is read with its host
                // already known.
                for (Element te : children(pe, "task")) task(te, p);
            }
            // Only the text of the last lqx element is kept.
            for (Element le : children(root, "lqx")) model.setLqxString(le.getTextContent());
            for (Element se : children(root, "sub-model")) {
                // The SubModel constructor registers itself on the model.
                SubModel sm = new SubModel(se.getAttribute("name"), model);
                sm.setDescription(se.getAttribute("description"));
                ports(se, "in-port", sm.getSubInterface().getInPorts());
                ports(se, "out-port", sm.getSubInterface().getOutPorts());
                for (Element pe : children(se, "parameter"))
                    sm.getParameters().put(pe.getAttribute("name"),
                                           new Parameter(pe.getAttribute("name"), pe.getAttribute("value")));
                // The flag is set once for each sub-model element present.
                model.isSubModel = true;
            }
            // Runs only after every element has been added.
            model.fixLinks();
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Entries are read before the task-activities, so bound-to-entry can find its entry by name. A
     * missing entry makes getEntry return null, which throws and fails the parse.
     */
    void task(Element te, Processor p) {
        Task t = new Task();
        t.setValues(te.getAttribute("name"), sched(te, XmlParser.TASK_SCHED, XmlParser.TASK_NAMES), p,
                    in(te, "priority", "0"), fl(te, "think-time", "0"), att(te, "multiplicity", "1"),
                    in(te, "replication", "1"));
        model.addTask(t);
        results(te, "result-task", t);
        for (Element fe : children(te, "fan-in")) {
            t.FanInName.add(fe.getAttribute("source"));
            t.FanInValue.add(fe.getAttribute("value"));
        }
        for (Element fe : children(te, "fan-out")) {
            t.FanOutName.add(fe.getAttribute("dest"));
            t.FanOutValue.add(fe.getAttribute("value"));
        }
        for (Element ee : children(te, "entry")) entry(ee, t);

        // setActivityConnections runs once per task-activities element, with the text built from
        // that element only.
        for (Element ta : children(te, "task-activities")) {
            for (Element ae : children(ta, "activity")) {
                Activity a = new Activity();
                a.setName(ae.getAttribute("name"));
                String demand = att(ae, "host-demand-mean", "0");
                // Activity demands hold numbers: a variable becomes its placeholder.
                a.setServiceTimeString(demand.startsWith("$") ? String.valueOf(model.toFloat(demand)) : demand);
                a.setCoefVariation(cov(ae));
                a.setThinkTime(fl(ae, "think-time", "0"));
                a.setMaxServiceTime(fl(ae, "max-service-time", "0"));
                // A missing call-order attribute gives a stochastic activity.
                a.setStochastic(!"DETERMINISTIC".equals(ae.getAttribute("call-order")));
                results(ae, "result-activity", a);
                // Both call kinds are taken in document order. The destination is stored by name
                // only.
                for (Element ce : children(ae, "synch-call", "asynch-call"))
                    a.getCallsOut().add(call(ce, new ActivityCall(a, null)));
                t.addActivity(a);
                if (ae.hasAttribute("bound-to-entry")) t.getEntry(ae.getAttribute("bound-to-entry")).setStartActivity(a);
            }
            // Each precedence is rebuilt as a statement of the connection syntax. For example,
            // pre-AND a,b with post c gives "a & b -> c"; post-OR x (prob 0.3), y (0.7) gives
            // "(0.3)x + (0.7)y"; post-LOOP b (count 3) with end c gives "3*b,c".
            String text = "";
            for (Element pr : children(ta, "precedence")) {
                String pre = "", post = "";
                for (Element side : children(pr)) {
                    String kind = side.getTagName(), s = "";
                    // AND sides join with '&' and loops with ','. Every other kind joins with '+',
                    // which Task reads as OR.
                    String sep = kind.endsWith("AND") ? " & " : kind.equals("post-LOOP") ? "," : " + ";
                    for (Element ae : children(side, "activity")) {
                        s += (s.length() > 0 ? sep : "")
                            + (kind.equals("post-OR") ? "(" + ae.getAttribute("prob") + ")" : "")
                            + (kind.equals("post-LOOP") ? ae.getAttribute("count") + "*" : "")
                            + ae.getAttribute("name");
                    }
                    // The loop end follows as an item without '*', which Task stores as loopEnd.
                    if (side.hasAttribute("end")) s += "," + side.getAttribute("end");
                    if (kind.startsWith("pre")) pre = s;
                    else post = s;
                }
                // Statements are joined by ";\n", the separators Task.statements splits at.
                text += (text.length() > 0 ? ";\n" : "") + pre + " -> " + post;
            }
            for (Element re : children(ta, "reply-entry"))
                for (Element ra : children(re, "reply-activity"))
                    text += (text.length() > 0 ? ";\n" : "") + ra.getAttribute("name") + "[" + re.getAttribute("name") + "]";
            // Parsing the text also clears and rebuilds every activity's next/previous links.
            t.setActivityConnections(text);
        }
    }

    void entry(Element ee, Task t) {
        Entry e = new Entry();
        e.setValues(ee.getAttribute("name"), fl(ee, "open-arrival-rate", "0"), in(ee, "priority", "0"));
        t.addEntry(e);
        results(ee, "result-entry", e);
        for (Element pa : children(ee, "entry-phase-activities")) {
            for (Element ae : children(pa, "activity")) {
                // The phase attribute is 1-based and defaults to 1. Phases are added until the
                // entry has that many, so "phase 3" on an entry with one phase adds two.
                int i = Integer.parseInt(att(ae, "phase", "1"));
                while (e.getNumberOfPhases() < i) e.addPhase();
                // getPhase takes a 0-based index.
                Phase p = e.getPhase(i - 1);
                p.setServiceTimeString(att(ae, "host-demand-mean", "0"));
                p.setCoefVariation(cov(ae));
                p.setThinkTime(fl(ae, "think-time", "0"));
                p.setMaxServiceTime(fl(ae, "max-service-time", "0"));
                p.setStochastic(!"DETERMINISTIC".equals(ae.getAttribute("call-order")));
                results(ae, "result-activity", p);
                for (Element ce : children(ae, "synch-call", "asynch-call"))
                    p.getCallsOut().add(call(ce, new EntryCall(p, null)));
            }
        }
        // Forwarding is stored as a call in phase 1. Its nonzero forwarding probability is what
        // XmlParser uses to tell it apart from ordinary calls.
        for (Element fe : children(ee, "forwarding")) {
            GenericCall c = new EntryCall(e.getPhase(0), null);
            c.setDestinationName(fe.getAttribute("dest"));
            c.setProbForwarding(fl(fe, "prob", "0"));
            results(fe, "result-call", c);
            e.getPhase(0).getCallsOut().add(c);
        }
    }

    GenericCall call(Element ce, GenericCall c) {
        c.setDestinationName(ce.getAttribute("dest"));
        // The element tag alone decides whether the call is a rendezvous or asynchronous.
        c.setRendezvous(ce.getTagName().equals("synch-call"));
        c.setMeanCallsString(att(ce, "calls-mean", "1"));
        c.setFanInString(att(ce, "fanin", "1"));
        c.setFanOutString(att(ce, "fanout", "1"));
        results(ce, "result-call", c);
        return c;
    }

    /** The COV from its square (a variable stays a placeholder). */
    float cov(Element ae) {
        // The file holds the squared COV, defaulting to 1. For example, 0.25 gives 0.5. A negative
        // value is returned unchanged, which the writer keeps the same way.
        float v = fl(ae, "host-demand-cvsq", "1");
        return v < 0 ? v : (float) Math.sqrt(v);
    }

    void ports(Element se, String tag, HashMap ports) {
        for (Element pe : children(se, tag))
            ports.put(pe.getAttribute("name"), new Port(pe.getAttribute("name"), pe.getAttribute("entry")));
    }

    /** Every attribute of the node's result element goes into its results. */
    void results(Element e, String tag, ModelNode n) {
        // Every result element with the tag is read, and each of its attributes is copied as text.
        // Finding any one marks the model as having results.
        for (Element r : children(e, tag)) {
            NamedNodeMap at = r.getAttributes();
            for (int i = 0; i < at.getLength(); i++)
                n.getNormalResults().put(at.item(i).getNodeName(), at.item(i).getNodeValue());
            model.results = true;
        }
    }

    char sched(Element e, String chars, String[] names) {
        // The name's position in the table picks the code. For example, "ps" is at index 4 of
        // PROC_NAMES, which gives 's' from PROC_SCHED. A missing attribute counts as "fcfs".
        return chars.charAt(Arrays.asList(names).indexOf(att(e, "scheduling", "fcfs")));
    }

    String att(Element e, String name, String def) {
        // The default is used only when the attribute is absent. An attribute present but empty
        // stays "".
        return e.hasAttribute(name) ? e.getAttribute(name) : def;
    }

    float fl(Element e, String name, String def) {
        return model.toFloat(att(e, name, def));
    }

    int in(Element e, String name, String def) {
        return model.toInt(att(e, name, def));
    }

    /** The child elements with one of the tags (any tag when none is given), in order. */
    static Vector<Element> children(Element e, String... tags) {
        // Only direct child elements are collected. Text, comments and deeper descendants are
        // skipped.
        Vector<Element> v = new Vector<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tags.length == 0 || Arrays.asList(tags).contains(n.getNodeName())))
                v.add((Element) n);
        return v;
    }
}
