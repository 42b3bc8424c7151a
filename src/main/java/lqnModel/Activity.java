package lqnModel;

import java.util.Vector;

/**
 * An activity of a task. Besides its demand and calls it holds the links built from the task's
 * connection text: getNext()/getPrevious() (Activities), getNextProbabilities() (Doubles, one per
 * next activity; the branch probability for an OR fork, 1.0 otherwise) and the connection kinds
 * "next", "ANDfork", "ANDjoin", "ORfork", "ORjoin" (null at the ends). The mark is used by the
 * drawing to walk the graph once.
 */
public class Activity extends ModelNode {
    String name;
    Task task;
    boolean stochastic = true;
    float coefVariation = 1;
    float maxServiceTime = 0;
    String serviceTime = "0";
    float thinkTime = 0;
    Vector callsOut = new Vector();
    Vector next = new Vector();
    Vector nextProbabilities = new Vector();
    Vector previous = new Vector();
    String nextConnection;
    String prevConnection;
    boolean marked;

    /** A new activity has no name; an entry whose start activity has none has no start activity. */
    public Activity() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Task getTask() { return task; }
    public void setTask(Task task) { this.task = task; }

    /** The GenericCalls (ActivityCalls) this activity makes (live). */
    public Vector getCallsOut() { return callsOut; }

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

    public Vector getNext() { return next; }
    public Vector getNextProbabilities() { return nextProbabilities; }
    public Vector getPrevious() { return previous; }
    public String getNextConnection() { return nextConnection; }
    public String getPrevConnection() { return prevConnection; }
    public boolean hasMoreActivities() { return !next.isEmpty(); }
    public boolean getMarked() { return marked; }
    public void setMarked() { marked = true; }
    public void clearMarked() { marked = false; }
}
