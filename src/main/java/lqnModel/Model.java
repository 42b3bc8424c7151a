package lqnModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import lqnXML.Port;
import lqnXML.Slot;
import lqnXML.SubModel;

/**
 * The whole LQN model: solver parameters, comment, LQX text, processors, tasks and slots (each kept
 * by name in insertion order) and the LQX variables met in numeric fields.
 */
public class Model {
    /** True once a model read from a file holds results. */
    public boolean results = false;
    /** True when the model was read from a sub-model file. */
    public boolean isSubModel = false;

    String comment = "";
    String lqxString = "";
    float convergence = 0.00001f;
    int iterationLimit = 50;
    int printInterval = 10;
    float relaxation = 0.9f;
    HashMap processors = new LinkedHashMap();
    HashMap tasks = new LinkedHashMap();
    HashMap slots = new LinkedHashMap();
    /** Variable name ("$x") to its placeholder (-2, -3, ...). */
    HashMap variables = new LinkedHashMap();
    int numberOfLayers = 0;
    SubModel subModel;

    public Model() {
    }

    public float getConvergence() { return convergence; }
    public int getIterationLimit() { return iterationLimit; }
    public int getPrintInterval() { return printInterval; }
    public float getRelaxation() { return relaxation; }

    public void setValues(float convergence, int iterationLimit, float relaxation, int printInterval) {
        this.convergence = convergence;
        this.iterationLimit = iterationLimit;
        this.relaxation = relaxation;
        this.printInterval = printInterval;
    }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public String getLqxString() { return lqxString; }
    public void setLqxString(String lqxString) { this.lqxString = lqxString; }

    /**
     * Turns a placeholder in any numeric form ("-2", "-2.0") back into its variable's name ("$x");
     * any other text is returned unchanged.
     */
    public String getVariable(String s) {
        try {
            float f = Float.parseFloat(s.trim());
            for (Iterator i = variables.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                if (((Integer) e.getValue()).intValue() == f) return (String) e.getKey();
            }
        } catch (NumberFormatException e) {
        }
        return s;
    }

    /**
     * Parses a whole number; text starting with "$" records the variable and returns its
     * placeholder. Anything else throws NumberFormatException.
     */
    public int toInt(String s) {
        s = s.trim();
        if (s.startsWith("$") && s.length() > 1) {
            if (!variables.containsKey(s)) variables.put(s, Integer.valueOf(-2 - variables.size()));
            return ((Integer) variables.get(s)).intValue();
        }
        return Integer.parseInt(s);
    }

    /** As toInt, for a real number. */
    public float toFloat(String s) {
        return s.trim().startsWith("$") ? toInt(s) : Float.parseFloat(s);
    }

    public HashMap getProcessors() { return processors; }
    public Processor getProcessor(String name) { return (Processor) processors.get(name); }
    public int getNumberProcessor() { return processors.size(); }
    public void addProcessor(Processor p) { processors.put(p.getName(), p); }
    public void removeProcessor(String name) { processors.remove(name); }

    public HashMap getTasks() { return tasks; }
    public Task getTask(String name) { return (Task) tasks.get(name); }
    public int getNumberTask() { return tasks.size(); }

    /** Adds the task under its name (its processor's list is left to the caller). */
    public void addTask(Task t) { tasks.put(t.getName(), t); }

    /** Removes the task from the model and its processor, and disconnects its entries. */
    public void removeTask(String name) {
        Task t = (Task) tasks.remove(name);
        if (t == null) return;
        if (t.getProcessor() != null) t.getProcessor().removeTask(t);
        for (Iterator i = t.getEntries().iterator(); i.hasNext();)
            ((Entry) i.next()).disconnect();
    }

    /** Keys the task under its new name (the task itself already carries it), keeping the order. */
    public void renameTask(String oldName, String newName) throws ObjectNotFoundException {
        if (!tasks.containsKey(oldName)) throw new ObjectNotFoundException("Task " + oldName);
        LinkedHashMap m = new LinkedHashMap();
        for (Iterator i = tasks.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            m.put(e.getKey().equals(oldName) ? newName : e.getKey(), e.getValue());
        }
        tasks.clear();
        tasks.putAll(m);
    }

    /** The names of all the other tasks. */
    public Vector getTaskList(String taskName) {
        return getTaskList(taskName, new Vector());
    }

    /** The names of all the other tasks that are not in names. */
    public Vector getTaskList(String taskName, Vector names) {
        Vector v = new Vector();
        for (Iterator i = tasks.keySet().iterator(); i.hasNext();) {
            Object n = i.next();
            if (!n.equals(taskName) && !names.contains(n)) v.add(n);
        }
        return v;
    }

    /** Every entry of every task, by name, in task order (a new map). */
    public HashMap getEntries() {
        HashMap m = new LinkedHashMap();
        for (Iterator i = tasks.values().iterator(); i.hasNext();)
            for (Iterator j = ((Task) i.next()).getEntries().iterator(); j.hasNext();) {
                Entry e = (Entry) j.next();
                m.put(e.getName(), e);
            }
        return m;
    }

    public Entry getEntry(String name) { return (Entry) getEntries().get(name); }
    public int getNumberEntry() { return getEntries().size(); }

    public int getNumberOfLayers() { return numberOfLayers; }
    public void setNumberOfLayers(int n) { numberOfLayers = n; }

    /** Slots by ID. */
    public HashMap getSlots() { return slots; }
    public boolean hasSlot() { return !slots.isEmpty(); }
    public void addSlot(Slot s) { slots.put(s.getID(), s); }
    public void removeSlot(String id) { slots.remove(id); }

    public SubModel getSubModel() { return subModel; }
    public void setSubModel(SubModel subModel) { this.subModel = subModel; }

    /**
     * For each in-port of the sub-model's interface, a reference task "__port" on a pseudo
     * processor whose entry calls the port's entry; for each out-port whose entry the model lacks,
     * a server task "__port" holding that entry. Tasks that exist already are left alone.
     */
    public void createPseudosForSubModel() {
        if (subModel == null) return;
        Processor pp = getProcessor("__pseudo");
        for (int out = 0; out < 2; out++) {
            HashMap ports = out == 0 ? subModel.getSubInterface().getInPorts()
                : subModel.getSubInterface().getOutPorts();
            for (Iterator i = ports.values().iterator(); i.hasNext();) {
                Port port = (Port) i.next();
                String name = "__" + port.getName();
                if (tasks.containsKey(name) || out == 1 && getEntry(port.getEntry()) != null) continue;
                if (pp == null) {
                    pp = new Processor();
                    pp.setValues("__pseudo", 'i', 0, "1", 1, 1);
                    addProcessor(pp);
                }
                Task t = new Task();
                t.setValues(name, out == 0 ? 'r' : 'f', pp, 0, 0, "1", 1);
                Entry e = new Entry();
                if (out == 0) {
                    e.setName(name + "_E1");
                    EntryCall c = new EntryCall(e.getPhase(0), getEntry(port.getEntry()));
                    c.setDestinationName(port.getEntry());
                    e.getPhase(0).getCallsOut().add(c);
                } else
                    e.setName(port.getEntry());
                t.addEntry(e);
                addTask(t);
            }
        }
    }

    /**
     * Resolves what readers and dialogs left as names into objects: call destinations, start
     * activities that are not the task's own; and puts each task on its processor's list.
     */
    public void fixLinks() {
        for (Iterator i = tasks.values().iterator(); i.hasNext();) {
            Task t = (Task) i.next();
            if (t.getProcessor() != null) t.getProcessor().addTask(t);
            for (Iterator j = t.allCalls().iterator(); j.hasNext();) {
                GenericCall c = (GenericCall) j.next();
                if (c.getDestination() == null) c.setDestination(getEntry(c.getDestinationName()));
            }
            for (Iterator j = t.getEntries().iterator(); j.hasNext();) {
                Entry e = (Entry) j.next();
                if (e.hasStartActivity() && t.getActivity(e.getStartActivity().getName()) != null)
                    e.setStartActivity(t.getActivity(e.getStartActivity().getName()));
            }
        }
    }

    /**
     * Per task, a Vector: its name, then one Vector per task it calls and per reference task that
     * calls it: that task's name, "Y" or "N" (reference task or not), then that task's entry names.
     */
    public Vector getTreeModel() {
        Vector v = new Vector();
        for (Iterator i = tasks.values().iterator(); i.hasNext();) {
            Task t = (Task) i.next();
            Vector item = new Vector();
            item.add(t.getName());
            Vector children = t.calledTasks(false);
            for (Iterator j = tasks.values().iterator(); j.hasNext();) {
                Task r = (Task) j.next();
                if (r.isReferenceTask() && r.calledTasks(false).contains(t)) children.add(r);
            }
            for (Iterator j = children.iterator(); j.hasNext();) {
                Task c = (Task) j.next();
                Vector child = new Vector();
                child.add(c.getName());
                child.add(c.isReferenceTask() ? "Y" : "N");
                for (Iterator k = c.getEntries().iterator(); k.hasNext();)
                    child.add(((Entry) k.next()).getName());
                item.add(child);
            }
            v.add(item);
        }
        return v;
    }

    /** Per entry, a Vector: its name, then the names of the entries it calls. */
    public Vector getEntryCallNames() {
        Vector v = new Vector();
        for (Iterator i = getEntries().values().iterator(); i.hasNext();) {
            Entry e = (Entry) i.next();
            Vector item = new Vector();
            item.add(e.getName());
            for (Iterator j = e.callsMade().iterator(); j.hasNext();) {
                String d = ((GenericCall) j.next()).getDestinationName();
                if (!item.subList(1, item.size()).contains(d)) item.add(d);
            }
            v.add(item);
        }
        return v;
    }

    /**
     * Per entry not named in v, a Vector: its name, then one Vector {destination name, mean calls
     * text} per call it makes.
     */
    public Vector getEntryCalls(Vector v) {
        Vector r = new Vector();
        for (Iterator i = getEntries().values().iterator(); i.hasNext();) {
            Entry e = (Entry) i.next();
            if (v.contains(e.getName())) continue;
            Vector item = new Vector();
            item.add(e.getName());
            for (Iterator j = e.callsMade().iterator(); j.hasNext();) {
                GenericCall c = (GenericCall) j.next();
                item.add(new Vector(Arrays.asList(c.getDestinationName(), c.getMeanCallsString())));
            }
            r.add(item);
        }
        return r;
    }

    /**
     * The model in the LQN text format, one item a line, numbers as Java writes them and
     * placeholders as their variables ("$x"); parts in [ ] are written only when they differ from
     * the defaults (quantum 0, priority 0, think time 0, multiplicity 1, replicas 1, speed 1); an
     * empty line comes before each section after G:
     * <pre>
     * G "COMMENT" CONVERGENCE ITERATIONS PRINT RELAXATION -1   (the comment as is, between quotes)
     * P 0
     * p NAME SCHED [QUANTUM] [m MULT] [r REPL] [F SPEED]       per processor; SCHED f h p r s i c
     * -1
     * T 0
     * t NAME TYPE ENTRY... -1 PROC [PRIO] [z THINK] [m MULT] [r REPL]   per task; TYPE r b n h P i
     * I SOURCE NAME VALUE                                     after its t line, per fan-in pair
     * O NAME DEST VALUE                                       then per fan-out pair
     * -1
     * E 0
     * a ENTRY RATE                 per entry: open arrival rate, when not 0
     * A ENTRY ACTIVITY             its start activity; otherwise, one value per phase in use:
     * s ENTRY D1 [D2 [D3]] -1      demand
     * Z ENTRY T1 [T2 [T3]] -1      think time, when one is not 0
     * c ENTRY C1 [C2 [C3]] -1      COV as kept, when one is not 1
     * f ENTRY F1 [F2 [F3]] -1      0 stochastic / 1 deterministic, when one is deterministic
     * M ENTRY M1 [M2 [M3]] -1      max service time, when one is not 0
     * y ENTRY DEST C1 [C2 [C3]] -1 rendezvous mean calls per phase (0 in a phase without a call)
     * z ENTRY DEST C1 [C2 [C3]] -1 send-no-reply, likewise; one y or z line per destination
     * F ENTRY DEST PROB -1         forwarding; the y, z and F lines in the order of their first call
     * -1
     * A TASK                       per task with activities, then per activity:
     * s ACT D                      demand
     * Z ACT T                      think time, when not 0
     * c ACT C                      COV, when not 1
     * f ACT 1                      when deterministic
     * M ACT M                      max service time, when not 0
     * y ACT DEST CALLS             per rendezvous call
     * z ACT DEST CALLS             per send-no-reply call
     * :
     * STATEMENT;                   the connection text, one statement a line, ';' after each
     * STATEMENT                    but the last
     * -1
     * </pre>
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("G \"" + comment + "\" " + v(convergence) + " " + v(iterationLimit) + " "
                 + v(printInterval) + " " + v(relaxation) + " -1\n\nP 0\n");
        for (Iterator i = processors.values().iterator(); i.hasNext();) {
            Processor p = (Processor) i.next();
            b.append("p " + p.getName() + " " + p.getScheduling());
            if (p.getQuantum() != 0) b.append(" " + v(p.getQuantum()));
            opt(b, " m ", p.getMultiplicity(), "1");
            opt(b, " r ", v(p.getReplication()), "1");
            opt(b, " F ", v(p.getSpeedFactor()), "1.0");
            b.append("\n");
        }
        b.append("-1\n\nT 0\n");
        for (Iterator i = tasks.values().iterator(); i.hasNext();) {
            Task t = (Task) i.next();
            b.append("t " + t.getName() + " " + "rbnhPi".charAt("rbfhpi".indexOf(t.getScheduling())));
            for (Iterator j = t.getEntries().iterator(); j.hasNext();)
                b.append(" " + ((Entry) j.next()).getName());
            b.append(" -1 " + t.getProcessor().getName());
            opt(b, " ", v(t.getPriority()), "0");
            opt(b, " z ", v(t.getThinkTime()), "0.0");
            opt(b, " m ", t.getMultiServer(), "1");
            opt(b, " r ", v(t.getReplication()), "1");
            b.append("\n");
            for (int j = 0; j < t.FanInName.size(); j++)
                b.append("I " + t.FanInName.get(j) + " " + t.getName() + " " + t.FanInValue.get(j) + "\n");
            for (int j = 0; j < t.FanOutName.size(); j++)
                b.append("O " + t.getName() + " " + t.FanOutName.get(j) + " " + t.FanOutValue.get(j) + "\n");
        }
        b.append("-1\n\nE 0\n");
        for (Iterator i = getEntries().values().iterator(); i.hasNext();) {
            Entry e = (Entry) i.next();
            String n = e.getName();
            if (e.getArrivalRate() != 0) b.append("a " + n + " " + v(e.getArrivalRate()) + "\n");
            if (e.hasStartActivity()) {
                b.append("A " + n + " " + e.getStartActivity().getName() + "\n");
                continue;
            }
            int np = e.getNumberOfPhases();
            String[][] l = new String[5][np];
            for (int k = 0; k < np; k++) {
                Phase ph = e.getPhase(k);
                l[0][k] = getVariable(ph.getServiceTimeString());
                l[1][k] = v(ph.getThinkTime());
                l[2][k] = v(ph.getCoefVariation());
                l[3][k] = ph.isStochastic() ? "0" : "1";
                l[4][k] = v(ph.getMaxServiceTime());
            }
            String[] keys = { "s", "Z", "c", "f", "M" }, defaults = { null, "0.0", "1.0", "0", "0.0" };
            for (int k = 0; k < 5; k++)
                if (k == 0 || !Arrays.asList(l[k]).equals(Collections.nCopies(np, defaults[k])))
                    b.append(keys[k] + " " + n + " " + String.join(" ", l[k]) + " -1\n");
            LinkedHashMap calls = new LinkedHashMap();
            for (int k = 0; k < np; k++) {
                for (Iterator j = e.getPhase(k).getCallsOut().iterator(); j.hasNext();) {
                    GenericCall c = (GenericCall) j.next();
                    boolean fw = c.getProbForwarding() > 0;
                    String key = (fw ? "F " : c.isRendezvous() ? "y " : "z ") + n + " " + c.getDestinationName();
                    String[] cv = (String[]) calls.get(key);
                    if (cv == null) calls.put(key, cv = Collections.nCopies(fw ? 1 : np, "0").toArray(new String[0]));
                    cv[fw ? 0 : k] = fw ? v(c.getProbForwarding()) : getVariable(c.getMeanCallsString());
                }
            }
            for (Iterator j = calls.keySet().iterator(); j.hasNext();) {
                String key = (String) j.next();
                b.append(key + " " + String.join(" ", (String[]) calls.get(key)) + " -1\n");
            }
        }
        b.append("-1\n");
        for (Iterator i = tasks.values().iterator(); i.hasNext();) {
            Task t = (Task) i.next();
            if (t.getNumOfActivities() == 0) continue;
            b.append("\nA " + t.getName() + "\n");
            for (Iterator j = t.getActivities().values().iterator(); j.hasNext();) {
                Activity a = (Activity) j.next();
                String n = a.getName();
                b.append("s " + n + " " + getVariable(a.getServiceTimeString()) + "\n");
                opt(b, "Z " + n + " ", v(a.getThinkTime()), "0.0");
                opt(b, "c " + n + " ", v(a.getCoefVariation()), "1.0");
                opt(b, "f " + n + " ", a.isStochastic() ? "0" : "1", "0");
                opt(b, "M " + n + " ", v(a.getMaxServiceTime()), "0.0");
                for (Iterator k = a.getCallsOut().iterator(); k.hasNext();) {
                    GenericCall c = (GenericCall) k.next();
                    b.append((c.isRendezvous() ? "y " : "z ") + n + " " + c.getDestinationName() + " "
                             + getVariable(c.getMeanCallsString()) + "\n");
                }
            }
            b.append(":\n" + String.join(";\n", Task.statements(t.getActivityConnections())) + "\n-1\n");
        }
        return b.toString();
    }

    /** The text of a number, or its variable when it is a placeholder. */
    String v(Object number) {
        return getVariable(String.valueOf(number));
    }

    /** Appends prefix and value, with a line end for a line, unless the value is the default. */
    static void opt(StringBuffer b, String prefix, String value, String defaultValue) {
        if (!value.equals(defaultValue))
            b.append(prefix + value + (prefix.startsWith(" ") ? "" : "\n"));
    }
}
