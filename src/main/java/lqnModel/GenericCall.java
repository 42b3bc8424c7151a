package lqnModel;

/**
 * A call to an entry: rendezvous (synchronous) or send-no-reply, or a forwarding when the
 * forwarding probability is above 0. The destination is an Entry object; a reader may leave only
 * its name, which Model.fixLinks resolves. Mean calls, fan-in and fan-out are kept as text.
 */
public class GenericCall extends ModelNode {
    Entry source;
    Entry destination;
    String destinationName = "";
    float probForwarding = 0;
    boolean rendezvous = true;
    String meanCalls = "1";
    String fanIn = "1";
    String fanOut = "1";

    public GenericCall() {
    }

    public String getSourceName() {
        return source == null ? "" : source.getName();
    }

    public Entry getDestination() { return destination; }

    /** The destination entry's name, or the name a reader left when it is not resolved yet. */
    public String getDestinationName() {
        return destination == null ? destinationName : destination.getName();
    }

    public void setDestinationName(String name) { destinationName = name; }

    /** Sets the destination and keeps the destinations' lists of incoming calls up to date. */
    public void setDestination(Entry destination) {
        unlink();
        this.destination = destination;
        if (destination != null) destination.callsIn.add(this);
    }

    /** Takes this call off its destination's list of incoming calls. */
    void unlink() {
        if (destination != null) destination.callsIn.remove(this);
    }

    public float getProbForwarding() { return probForwarding; }
    public boolean isRendezvous() { return rendezvous; }
    public void setRendezvous(boolean rendezvous) { this.rendezvous = rendezvous; }
    public void setProbForwarding(float probForwarding) { this.probForwarding = probForwarding; }
    public String getFanIn() { return fanIn; }
    public String getFanOut() { return fanOut; }
    public String getMeanCallsString() { return meanCalls; }
    public void setFanInString(String fanIn) { this.fanIn = fanIn; }
    public void setFanOutString(String fanOut) { this.fanOut = fanOut; }
    public void setMeanCallsString(String meanCalls) { this.meanCalls = meanCalls; }

    /** A null source keeps the current one (an activity call has no source entry). */
    public void setValues(Entry destination, Entry source, float probForwarding, boolean rendezvous) {
        setDestination(destination);
        if (source != null) this.source = source;
        this.probForwarding = probForwarding;
        this.rendezvous = rendezvous;
    }
}
