package lqnModel;

import java.util.Vector;

/**
 * A host processor. Scheduling is one character: f FCFS, h head of line, p preemptive priority,
 * r random, s processor sharing (with a quantum), i delay, c completely fair share. Multiplicity is
 * kept as text ("i" is infinite, "$name" a variable).
 */
public class Processor extends ModelNode {
    String name = "";
    char scheduling = 'f';
    float quantum = 0;
    String multiplicity = "1";
    int replication = 1;
    float speedFactor = 1;
    Vector tasks = new Vector();

    public Processor() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public char getScheduling() { return scheduling; }
    public float getQuantum() { return quantum; }
    public String getMultiplicity() { return multiplicity; }
    public int getReplication() { return replication; }
    public float getSpeedFactor() { return speedFactor; }

    public void setValues(String name, char scheduling, float quantum, String multiplicity,
                          int replication, float speedFactor) {
        this.name = name;
        this.scheduling = scheduling;
        this.quantum = quantum;
        this.multiplicity = multiplicity;
        this.replication = replication;
        this.speedFactor = speedFactor;
    }

    /** The tasks running on this processor, in the order they were added (live). */
    public Vector getTasks() { return tasks; }

    /** Adds the task unless it is already on the list. */
    public void addTask(Task task) {
        if (!tasks.contains(task)) tasks.add(task);
    }

    public void removeTask(Task task) {
        tasks.remove(task);
    }
}
