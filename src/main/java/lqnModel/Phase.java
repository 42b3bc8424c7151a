package lqnModel;

import java.util.Iterator;
import java.util.Vector;

/**
 * Phase 1, 2 or 3 of an entry. getIndex() is 0-based; the name is the entry's name with "_ph1",
 * "_ph2" or "_ph3". The demand (service time) is kept as text, so it may hold a variable.
 */
public class Phase extends ModelNode {
    Entry entry;
    int index;
    boolean stochastic = true;
    float coefVariation = 1;
    float maxServiceTime = 0;
    String serviceTime = "0";
    float thinkTime = 0;
    Vector callsOut = new Vector();

    public Phase(Entry entry, int index) {
        this.entry = entry;
        this.index = index;
    }

    public String getName() { return entry.getName() + "_ph" + (index + 1); }
    public int getIndex() { return index; }
    public Entry getEntry() { return entry; }
    public boolean isStochastic() { return stochastic; }
    public float getCoefVariation() { return coefVariation; }
    public float getMaxServiceTime() { return maxServiceTime; }
    public String getServiceTimeString() { return serviceTime; }
    public float getThinkTime() { return thinkTime; }
    public void setStochastic(boolean stochastic) { this.stochastic = stochastic; }
    public void setCoefVariation(float coefVariation) { this.coefVariation = coefVariation; }
    public void setMaxServiceTime(float maxServiceTime) { this.maxServiceTime = maxServiceTime; }
    public void setServiceTimeString(String serviceTime) { this.serviceTime = serviceTime; }
    public void setThinkTime(float thinkTime) { this.thinkTime = thinkTime; }

    /** The EntryCalls this phase makes (live); forwarding calls are kept in the first phase. */
    public Vector getCallsOut() { return callsOut; }

    /** Replaces the calls; each call's phase becomes this phase. */
    public void setCallsOut(Vector calls) {
        callsOut = calls;
        for (Iterator i = calls.iterator(); i.hasNext();)
            ((EntryCall) i.next()).setPhase(this);
    }
}
