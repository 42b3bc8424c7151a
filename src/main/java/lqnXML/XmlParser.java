/*
 * Builds a DOM document in the doc field and writes it to a file with an indenting Transformer.
 * Three entry points write a model, a model plus a sub-model element, or a component file. Each
 * one creates the document with newDocument first, because add, results and save all work on doc.
 * Scheduling codes map to XML names through the position tables, which LqnXMLmediator also uses
 * when reading. Result maps of the nodes become result elements placed first in their parent.
 */
package lqnXML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.ModelNode;
import lqnModel.Phase;
import lqnModel.Processor;
import lqnModel.Task;

/**
 * Writes a model as XML: the model file, the sub-model file and the component
 * file.
 */
public class XmlParser {
    /** Scheduling characters and their XML names, position by position. */
    static final String PROC_SCHED = "fhprsic";
    /**
     * Index i of PROC_NAMES names the code at index i of PROC_SCHED, so 'p' at index 2 gives "pp".
     * A code that is not in the string gives index -1, and the array lookup throws.
     */
    static final String[] PROC_NAMES = {"fcfs", "hol", "pp", "rand", "ps", "inf", "cfs"};
    /**
     * Same pairing for tasks: 'r' is "ref" and 'i' is "inf".
     */
    static final String TASK_SCHED = "rbfhpi";
    static final String[] TASK_NAMES = {"ref", "burst", "fcfs", "hol", "poll", "inf"};

    /**
     * Replaced by jLQNtoXMLsubModel, so later calls on the same writer use that model.
     */
    Model model;
    /**
     * Created by newDocument and read by add, results and save.
     */
    Document doc;

    public XmlParser(Model model) {
        this.model = model;
    }

    /** Writes the XML model, with result elements for the nodes that hold results. */
    public void jLQNtoXMLmodel(File file) throws IOException {
        // The file's base name also becomes the root's name attribute.
        modelElement(file);
        save(file);
    }

    /** Writes the XML model plus its sub-model element; false when it could not be written. */
    public boolean jLQNtoXMLsubModel(Model m, File file, SubModelInterface subInterface, HashMap params,
                                     String description) {
        // Written values go through num, which asks this model for variable names.
        model = m;
        try {
            // The sub-model element follows the processors and LQX text, and is named after the
            // file like the root.
            Element sub = add(modelElement(file), "sub-model", "name", baseName(file), "description", description);
            ports(sub, "in-port", subInterface.getInPorts());
            ports(sub, "out-port", subInterface.getOutPorts());
            for (Iterator it = params.values().iterator(); it.hasNext();) {
                Parameter p = (Parameter) it.next();
                // The parameter value is returned as Object and cast back to String here.
                add(sub, "parameter", "name", p.getName(), "value", (String) p.getValue());
            }
            save(file);
            return true;
        } catch (Exception e) {
            // Any failure, I/O or otherwise, is reported only as false.
            return false;
        }
    }

    /**
     * Writes the component file from the records MainWindow.menuActionSaveAsComponent builds. An
     * IOException is passed on as an UncheckedIOException.
     */
    public void jLQNtoCBMLmodel(Vector components, Vector underscoreTasks, Vector slotInputs,
                                Vector slotOutputs, Vector slots, File file) {
        try {
            Element root = newDocument("lqn-component", file);
            for (int i = 0; i < components.size(); i++) {
                Element c = add(root, "component", "name", (String) components.get(i));
                // Component names found in underscoreTasks get underscore="yes".
                if (underscoreTasks.contains(components.get(i))) c.setAttribute("underscore", "yes");
            }
            portRecords(root, "input-port", slotInputs);
            portRecords(root, "output-port", slotOutputs);
            for (int i = 0; i < slots.size(); i++) {
                // A slot record is a Vector: type at 0, entry names at 1, callers at 2, call
                // destinations at 3, call counts at 4 and name parts at 5. Index 2 pairs with 1
                // and index 4 with 3, position by position.
                Vector s = (Vector) slots.get(i);
                Element se = add(root, "slot", "type", (String) s.get(0));
                Vector entries = (Vector) s.get(1), callers = (Vector) s.get(2);
                Vector dests = (Vector) s.get(3), counts = (Vector) s.get(4), parts = (Vector) s.get(5);
                for (int j = 0; j < entries.size(); j++)
                    add(se, "entry", "name", (String) entries.get(j), "callers", ((String) callers.get(j)).trim());
                for (int j = 0; j < dests.size(); j++)
                    add(se, "call", "dest", (String) dests.get(j), "calls", (String) counts.get(j));
                for (int j = 0; j < parts.size(); j++)
                    add(se, "name-part", "value", (String) parts.get(j));
            }
            save(file);
        } catch (IOException e) {
            // Keeps the method free of a checked exception for its callers.
            throw new UncheckedIOException(e);
        }
    }

    /** Each record is {entry name, connected entry names joined by spaces}. */
    void portRecords(Element root, String tag, Vector records) {
        for (int i = 0; i < records.size(); i++) {
            Vector r = (Vector) records.get(i);
            // Trailing spaces of the joined names are trimmed, so "a b " is written as "a b".
            add(root, tag, "entry", (String) r.get(0), "connected", ((String) r.get(1)).trim());
        }
    }

    void ports(Element sub, String tag, HashMap ports) {
        for (Iterator it = ports.values().iterator(); it.hasNext();) {
            Port p = (Port) it.next();
            // Ports are written in the map's iteration order.
            add(sub, tag, "name", p.getName(), "entry", p.getEntry());
        }
    }

    Element newDocument(String tag, File file) throws IOException {
        try {
            // Each call starts a new document and drops the one built before.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
        Element root = doc.createElement(tag);
        doc.appendChild(root);
        root.setAttribute("name", baseName(file));
        return root;
    }

    static String baseName(File file) {
        String n = file.getName();
        int i = n.lastIndexOf('.');
        // Strips the last extension: "net.lqnx" gives "net" and "a.b.c" gives "a.b". A name
        // starting with its only dot, such as ".x", is kept whole because i is 0.
        return i > 0 ? n.substring(0, i) : n;
    }

    void save(File file) throws IOException {
        // The stream is closed by try-with-resources on every path.
        try (OutputStream out = new FileOutputStream(file)) {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets the indent width through the output property of the JDK's built-in transformer.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            t.transform(new DOMSource(doc), new StreamResult(out));
        } catch (TransformerException e) {
            // Transformer failures reach callers as IOException, like write errors.
            throw new IOException(e);
        }
    }

    /** Appends a new element with the given attribute name/value pairs (null values left out). */
    Element add(Element parent, String tag, String... attributes) {
        // Attributes come in name/value pairs, and a null value drops its pair. For example, a
        // post element with loopEnd null gets no "end".
        Element e = doc.createElement(tag);
        for (int i = 0; i < attributes.length; i += 2)
            if (attributes[i + 1] != null) e.setAttribute(attributes[i], attributes[i + 1]);
        parent.appendChild(e);
        return e;
    }

    /** A number as written: an LQX variable's name for a placeholder. */
    String num(Object value) {
        // The value's text, such as "0.9" for 0.9f, goes to model.getVariable, whose result is
        // what is written.
        return model.getVariable(String.valueOf(value));
    }

    Element modelElement(File file) throws IOException {
        Element root = newDocument("lqn-model", file);
        // The comment is written both as the root description and in solver-params, while the
        // reader takes it from the root.
        root.setAttribute("description", model.getComment());
        add(root, "solver-params", "comment", model.getComment(), "conv_val", num(model.getConvergence()),
            "it_limit", num(model.getIterationLimit()), "print_int", num(model.getPrintInterval()),
            "underrelax_coeff", num(model.getRelaxation()));
        // Processors are written in the order of the model's map, each with its tasks nested
        // inside.
        for (Iterator it = model.getProcessors().values().iterator(); it.hasNext();) {
            Processor p = (Processor) it.next();
            Element pe = add(root, "processor", "name", p.getName(),
                             "scheduling", PROC_NAMES[PROC_SCHED.indexOf(p.getScheduling())],
                             "quantum", num(p.getQuantum()), "multiplicity", p.getMultiplicity(),
                             "replication", num(p.getReplication()), "speed-factor", num(p.getSpeedFactor()));
            results(pe, "result-processor", p);
            for (int i = 0; i < p.getTasks().size(); i++) task(pe, (Task) p.getTasks().get(i));
        }
        // The LQX text goes in a CDATA section, so its characters need no escaping.
        if (model.getLqxString().length() > 0)
            add(root, "lqx").appendChild(doc.createCDATASection(model.getLqxString()));
        return root;
    }

    void task(Element pe, Task t) {
        Element te = add(pe, "task", "name", t.getName(),
                         "scheduling", TASK_NAMES[TASK_SCHED.indexOf(t.getScheduling())],
                         "multiplicity", t.getMultiServer(), "replication", num(t.getReplication()),
                         "think-time", num(t.getThinkTime()), "priority", num(t.getPriority()));
        results(te, "result-task", t);
        for (int i = 0; i < t.FanInName.size(); i++)
            add(te, "fan-in", "source", (String) t.FanInName.get(i), "value", (String) t.FanInValue.get(i));
        for (int i = 0; i < t.FanOutName.size(); i++)
            add(te, "fan-out", "dest", (String) t.FanOutName.get(i), "value", (String) t.FanOutValue.get(i));
        for (int i = 0; i < t.getNumOfEntries(); i++) entry(te, (Entry) t.getEntries().get(i));
        // A task with no activities, precedences or replies gets no task-activities element.
        if (t.getNumOfActivities() == 0 && t.getPrecedences().isEmpty() && t.getReplies().isEmpty()) return;

        Element ta = add(te, "task-activities");
        for (Iterator it = t.getActivities().values().iterator(); it.hasNext();) {
            Activity a = (Activity) it.next();
            Element ae = activity(ta, a, a.getName(), a.getServiceTimeString(), a.getCoefVariation(),
                                  a.getThinkTime(), a.getMaxServiceTime(), a.isStochastic(), a.getCallsOut());
            for (int i = 0; i < t.getNumOfEntries(); i++) {
                Entry e = (Entry) t.getEntries().get(i);
                // A start activity is marked with its entry's name, which the reader uses to
                // restore it.
                if (e.getStartActivity() == a) ae.setAttribute("bound-to-entry", e.getName());
            }
        }
        for (int i = 0; i < t.getPrecedences().size(); i++) {
            Object[] p = (Object[]) t.getPrecedences().get(i);
            Element pr = add(ta, "precedence");
            // The pre side has no values, only activity names.
            activities(add(pr, (String) p[0]), (Vector) p[1], null, null);
            if (p[2] == null) continue;
            // The "end" attribute carries loopEnd and is omitted when that is null.
            Element post = add(pr, (String) p[2], "end", (String) p[5]);
            // OR probabilities go into "prob" and loop counts into "count". Other kinds hold no
            // values, so nothing is set.
            activities(post, (Vector) p[3], (Vector) p[4], "post-OR".equals(p[2]) ? "prob" : "count");
        }
        for (int i = 0; i < t.getReplies().size(); i++) {
            String[] r = (String[]) t.getReplies().get(i);
            // Each reply gets its own reply-entry element, even when several name the same entry.
            add(add(ta, "reply-entry", "name", r[0]), "reply-activity", "name", r[1]);
        }
    }

    void activities(Element side, Vector names, Vector values, String attribute) {
        for (int i = 0; i < names.size(); i++) {
            Element a = add(side, "activity", "name", (String) names.get(i));
            // Names beyond the end of values get no value attribute.
            if (values != null && i < values.size()) a.setAttribute(attribute, (String) values.get(i));
        }
    }

    void entry(Element te, Entry e) {
        // An entry with a start activity is written as type NONE with no phase activities.
        boolean act = e.hasStartActivity();
        Element ee = add(te, "entry", "name", e.getName(), "type", act ? "NONE" : "PH1PH2",
                         "open-arrival-rate", num(e.getArrivalRate()), "priority", num(e.getPriority()));
        results(ee, "result-entry", e);
        Vector calls = e.getPhase(0).getCallsOut();
        for (int i = 0; i < calls.size(); i++) {
            GenericCall c = (GenericCall) calls.get(i);
            // Only calls with a nonzero forwarding probability become forwarding elements.
            // activity() skips them, so none is written twice.
            if (c.getProbForwarding() != 0)
                results(add(ee, "forwarding", "dest", c.getDestinationName(), "prob", num(c.getProbForwarding())),
                        "result-call", c);
        }
        if (act) return;
        Element pa = add(ee, "entry-phase-activities");
        for (int i = 0; i < e.getNumberOfPhases(); i++) {
            Phase p = e.getPhase(i);
            activity(pa, p, p.getName(), p.getServiceTimeString(), p.getCoefVariation(), p.getThinkTime(),
                     p.getMaxServiceTime(), p.isStochastic(), p.getCallsOut())
                .setAttribute("phase", String.valueOf(i + 1));
        }
    }

    /** An activity element for an activity or a phase, with its results and calls. */
    Element activity(Element parent, ModelNode n, String name, String demand, float cov, float think,
                     float max, boolean stochastic, Vector calls) {
        // The square root of a float's square rounded to float gives the float back.
        Element ae = add(parent, "activity", "name", name, "host-demand-mean", model.getVariable(demand),
                         "host-demand-cvsq", num(cov < 0 ? cov : cov * cov),
                         "think-time", num(think), "max-service-time", num(max),
                         "call-order", stochastic ? "STOCHASTIC" : "DETERMINISTIC");
        results(ae, "result-activity", n);
        for (int i = 0; i < calls.size(); i++) {
            GenericCall c = (GenericCall) calls.get(i);
            // Forwarding calls were already written by entry().
            if (c.getProbForwarding() != 0) continue;
            results(add(ae, c.isRendezvous() ? "synch-call" : "asynch-call", "dest", c.getDestinationName(),
                        "calls-mean", c.getMeanCallsString(), "fanin", c.getFanIn(), "fanout", c.getFanOut()),
                    "result-call", c);
        }
        return ae;
    }

    void results(Element parent, String tag, ModelNode n) {
        // A node with an empty result map gets no result element.
        if (!n.hasResults()) return;
        Element r = doc.createElement(tag);
        for (Iterator it = n.getNormalResults().entrySet().iterator(); it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            r.setAttribute((String) me.getKey(), (String) me.getValue());
        }
        // The result element goes before the parent's other children. When the parent is still
        // empty, insertBefore with a null reference simply appends it.
        parent.insertBefore(r, parent.getFirstChild());
    }
}
