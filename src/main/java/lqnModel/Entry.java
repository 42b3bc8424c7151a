package lqnModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * An entry of a task, defined either by 1 to 3 phases or by a start activity. Three Phase objects
 * always exist, so getPhase(i) answers for i up to 2; getNumberOfPhases() tells how many are in use
 * (a new entry uses one).
 */
public class Entry extends ModelNode {
    public static final int MAXCALL = 1000;

    String name = "";
    Task task;
    Activity startActivity;
    float arrivalRate = 0;
    int priority = 0;
    Phase[] phases = { new Phase(this, 0), new Phase(this, 1), new Phase(this, 2) };
    int numberOfPhases = 1;
    /** Calls made to this entry, kept by GenericCall.setDestination. */
    Vector callsIn = new Vector();

    public Entry() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** Renames the entry; the calls made to it show the new name. */
    public void rename(String newName) {
        name = newName;
    }

    public Task getTask() { return task; }
    public void setTask(Task task) { this.task = task; }

    /** False when there is none, or when it is a nameless new Activity(). */
    public boolean hasStartActivity() {
        return startActivity != null && startActivity.getName() != null
            && !startActivity.getName().equals("");
    }

    public Activity getStartActivity() { return startActivity; }
    public void setStartActivity(Activity startActivity) { this.startActivity = startActivity; }
    public float getArrivalRate() { return arrivalRate; }
    public int getPriority() { return priority; }

    public void setValues(String name, float arrivalRate, int priority) {
        this.name = name;
        this.arrivalRate = arrivalRate;
        this.priority = priority;
    }

    public int getNumberOfPhases() { return numberOfPhases; }

    /** The phases in use, in order (a new Vector). */
    public Vector getPhases() {
        Vector v = new Vector();
        for (int i = 0; i < numberOfPhases; i++) v.add(phases[i]);
        return v;
    }

    public Vector getAllPhases() { return getPhases(); }

    /** Phase i, 0-based, for i from 0 to 2 whether or not it is in use. */
    public Phase getPhase(int i) { return phases[i]; }

    /** Puts one more phase in use (at most 3). */
    public void addPhase() {
        if (numberOfPhases < 3) numberOfPhases++;
    }

    /** Takes the last phase out of use; it starts afresh if added again. */
    public void removePhase() {
        numberOfPhases--;
        for (Iterator i = phases[numberOfPhases].getCallsOut().iterator(); i.hasNext();)
            ((GenericCall) i.next()).unlink();
        phases[numberOfPhases] = new Phase(this, numberOfPhases);
    }

    /** All the EntryCalls of the phases in use (a new Vector). */
    public Vector getCallOuts() {
        Vector v = new Vector();
        for (int i = 0; i < numberOfPhases; i++) v.addAll(phases[i].getCallsOut());
        return v;
    }

    public int getNumberOfCalls() { return getCallOuts().size(); }

    /**
     * The calls this entry makes: those of its phases in use and, with a start activity, those of
     * the activities reached from it, loop bodies included (a new Vector).
     */
    Vector callsMade() {
        Vector v = getCallOuts();
        if (!hasStartActivity()) return v;
        Vector todo = new Vector();
        todo.add(startActivity);
        HashSet seen = new HashSet(todo);
        while (!todo.isEmpty()) {
            Activity a = (Activity) todo.remove(0);
            v.addAll(a.getCallsOut());
            Vector next = new Vector(a.getNext());
            for (Iterator i = task.getPrecedences().iterator(); i.hasNext();) {
                Object[] p = (Object[]) i.next();
                if ("post-LOOP".equals(p[2]) && ((Vector) p[1]).contains(a.getName()))
                    for (Iterator j = ((Vector) p[3]).iterator(); j.hasNext();)
                        next.add(task.getActivity((String) j.next()));
            }
            for (Iterator i = next.iterator(); i.hasNext();) {
                Object n = i.next();
                if (n != null && seen.add(n)) todo.add(n);
            }
        }
        return v;
    }

    /** Calls made to this entry (live, kept by GenericCall.setDestination). */
    public Vector getCallsIn() { return callsIn; }

    /**
     * Cuts a deleted entry off the model: every call made to it is removed from its caller's
     * phase or activity, and its own calls leave their destinations' lists.
     */
    public void disconnect() {
        for (Iterator i = callsIn.iterator(); i.hasNext();) {
            GenericCall c = (GenericCall) i.next();
            if (c instanceof EntryCall) ((EntryCall) c).getPhase().getCallsOut().remove(c);
            else ((ActivityCall) c).getActivity().getCallsOut().remove(c);
        }
        callsIn.clear();
        for (int i = 0; i < 3; i++)
            for (Iterator j = phases[i].getCallsOut().iterator(); j.hasNext();)
                ((GenericCall) j.next()).unlink();
    }
}
