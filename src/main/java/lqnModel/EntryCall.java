package lqnModel;

/**
 * A call made by a phase of an entry. The source is the phase's entry.
 */
public class EntryCall extends GenericCall {
    Phase phase;

    /** The destination may be null, with setDestinationName giving its name for fixLinks. */
    public EntryCall(Phase phase, Entry destination) {
        setPhase(phase);
        setDestination(destination);
    }

    public Phase getPhase() { return phase; }

    public void setPhase(Phase phase) {
        this.phase = phase;
        source = phase.getEntry();
    }
}
