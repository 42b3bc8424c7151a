package lqnModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A task. Scheduling is one character: r reference, b bursty source, f FIFO server, h head of
 * line, p polled, i pure delay. Multiplicity is kept as text ("i" is infinite). The activity
 * connections are kept as the text the user types (syntax in TaskDialog's help); setting them
 * parses the text into precedences and activity links.
 */
public class Task extends ModelNode {
    /** Fan-in and fan-out pairs: names of the other tasks and their values, as Strings. */
    public Vector FanInName = new Vector();
    public Vector FanInValue = new Vector();
    public Vector FanOutName = new Vector();
    public Vector FanOutValue = new Vector();

    String name = "";
    char scheduling = 'f';
    Processor processor;
    int priority = 0;
    float thinkTime = 0;
    String multiServer = "1";
    int replication = 1;
    int layer = -1;
    Vector entries = new Vector();
    HashMap activities = new LinkedHashMap();
    String activityConnections = "";
    Vector precedences = new Vector();
    Vector replies = new Vector();
    BottleNeckStrength bns;

    public Task() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public char getScheduling() { return scheduling; }
    public boolean isReferenceTask() { return scheduling == 'r' || scheduling == 'b'; }
    public int getPriority() { return priority; }
    public float getThinkTime() { return thinkTime; }
    public String getMultiServer() { return multiServer; }
    public int getReplication() { return replication; }
    public Processor getProcessor() { return processor; }

    /** Moves the task to the processor: it leaves the old processor's task list, joins the new one's. */
    public void setProcessor(Processor p) {
        if (processor != null && processor != p) processor.removeTask(this);
        processor = p;
        if (p != null) p.addTask(this);
    }

    public void setValues(String name, char scheduling, Processor p, int priority, float thinkTime,
                          String multiServer, int replicas) {
        this.name = name;
        this.scheduling = scheduling;
        setProcessor(p);
        this.priority = priority;
        this.thinkTime = thinkTime;
        this.multiServer = multiServer;
        this.replication = replicas;
    }

    /** The layer in the layer view, -1 until EvaluateLayer gives it one. */
    public int getLayer() { return layer; }
    public void setLayer(int layer) { this.layer = layer; }

    /** The entries in order (live). */
    public Vector getEntries() { return entries; }
    public int getNumOfEntries() { return entries.size(); }

    public Entry getEntry(String name) {
        for (Iterator i = entries.iterator(); i.hasNext();) {
            Entry e = (Entry) i.next();
            if (e.getName().equals(name)) return e;
        }
        return null;
    }

    /** Appends the entry and sets its task. */
    public void addEntry(Entry e) {
        entries.add(e);
        e.setTask(this);
    }

    public void removeEntry(Entry e) {
        entries.remove(e);
    }

    /** Activities by name, in insertion order (live). */
    public HashMap getActivities() { return activities; }
    public void setActivities(HashMap activities) { this.activities = activities; }
    public Activity getActivity(String name) { return (Activity) activities.get(name); }
    public int getNumOfActivities() { return activities.size(); }

    /** Adds the activity under its name and sets its task. */
    public void addActivity(Activity a) {
        activities.put(a.getName(), a);
        a.setTask(this);
    }

    public String getActivityConnections() { return activityConnections; }

    /**
     * Stores the text and parses it into the precedences and the activity links (names that are
     * no activity of the task are left out of the links).
     */
    public void setActivityConnections(String text) {
        activityConnections = text;
        precedences.clear();
        replies.clear();
        Vector acts = new Vector(activities.values());
        activities.clear();
        for (Iterator i = acts.iterator(); i.hasNext();) {
            Activity a = (Activity) i.next();
            activities.put(a.getName(), a);
            a.next.clear();
            a.nextProbabilities.clear();
            a.previous.clear();
            a.nextConnection = a.prevConnection = null;
        }
        String[] st = statements(text);
        for (int i = 0; i < st.length; i++) {
            int arrow = st[i].indexOf("->");
            if (arrow < 0) {
                act(st[i]);
                continue;
            }
            String pre = st[i].substring(0, arrow), post = st[i].substring(arrow + 2);
            String preKind = pre.indexOf('&') >= 0 ? "pre-AND" : pre.indexOf('+') >= 0 ? "pre-OR" : "pre";
            String postKind = post.indexOf('*') >= 0 ? "post-LOOP" : post.indexOf('&') >= 0 ? "post-AND"
                : post.indexOf('+') >= 0 ? "post-OR" : "post";
            Vector pres = names(pre, null), posts = new Vector(), values = new Vector(), linked = posts;
            String loopEnd = null;
            if (postKind.equals("post-LOOP")) {
                linked = new Vector();
                String[] items = post.split(",");
                for (int j = 0; j < items.length; j++) {
                    int star = items[j].indexOf('*');
                    if (star < 0) linked.add(loopEnd = act(items[j]));
                    else {
                        values.add(items[j].substring(0, star).trim());
                        posts.add(act(items[j].substring(star + 1)));
                    }
                }
            } else
                posts = linked = names(post, postKind.equals("post-OR") ? values : null);
            precedences.add(new Object[] { preKind, pres, postKind, posts, values, loopEnd });
            String kind = preKind.equals("pre-AND") ? "ANDjoin" : preKind.equals("pre-OR") ? "ORjoin"
                : postKind.equals("post-AND") ? "ANDfork" : postKind.equals("post-OR") ? "ORfork" : "next";
            for (int k = 0; k < linked.size(); k++) {
                Activity q = getActivity((String) linked.get(k));
                for (Iterator j = pres.iterator(); j.hasNext() && q != null;) {
                    Activity p = getActivity((String) j.next());
                    if (p == null) continue;
                    p.next.add(q);
                    p.nextProbabilities.add(postKind.equals("post-OR") ? prob((String) values.get(k)) : 1.0);
                    p.nextConnection = kind;
                    q.previous.add(p);
                    q.prevConnection = kind;
                }
            }
        }
    }

    /**
     * The parsed statements of the connection text, in order. Each is an Object[6]:
     * {String preKind, Vector preNames, String postKind, Vector postNames, Vector postValues,
     * String loopEnd}; the kinds are the XML element names "pre", "pre-AND", "pre-OR" and "post",
     * "post-AND", "post-OR", "post-LOOP"; postValues holds the OR probabilities or the loop counts
     * as text (empty otherwise); loopEnd is the activity after a loop, or null.
     */
    public Vector getPrecedences() { return precedences; }

    /** The replies of the connection text, each a String[2] {entryName, activityName}. */
    public Vector getReplies() { return replies; }

    /** Computes the bottleneck strength from the results; getBNS() stays null without results. */
    public void calculateBNS() {
        if (!hasResults()) return;
        float own = saturation(this, multiServer);
        float proc = saturation(processor, processor.getMultiplicity());
        float max = proc;
        for (Iterator i = calledTasks(true).iterator(); i.hasNext();) {
            Task t = (Task) i.next();
            max = Math.max(max, saturation(t, t.getMultiServer()));
        }
        Vector called = calledTasks(false);
        String[] names = new String[called.size()];
        for (int i = 0; i < names.length; i++) names[i] = ((Task) called.get(i)).getName();
        float value = max == 0 ? own : own / max;
        boolean saturated = own >= 0.9f;
        bns = new BottleNeckStrength(value, saturated ? "Saturated" : "Not saturated",
            !saturated ? BottleNeckStrength.NO_TYPE
            : value > 1 ? BottleNeckStrength.STRONG_TYPE : BottleNeckStrength.WEAK_TYPE,
            proc > own ? "Hardware" : "Software", names);
    }

    public BottleNeckStrength getBNS() { return bns; }

    /** Utilization divided by multiplicity; 0 when either is not a number ("i" is infinite). */
    static float saturation(ModelNode n, String multiplicity) {
        try {
            return Float.parseFloat((String) n.getNormalResults().get("utilization"))
                / Float.parseFloat(multiplicity);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The statements of a connection text: split at ';' and line ends, trimmed, none empty. */
    static String[] statements(String text) {
        Vector v = new Vector();
        String[] s = text.split("[;\n]");
        for (int i = 0; i < s.length; i++)
            if (!s[i].trim().equals("")) v.add(s[i].trim());
        return (String[]) v.toArray(new String[0]);
    }

    /** The activity name of a token; a "[entry]" after it is recorded as a reply. */
    String act(String token) {
        String[] p = token.split("[\\[\\]]");
        if (p.length > 1) replies.add(new String[] { p[1].trim(), p[0].trim() });
        return p[0].trim();
    }

    /** The names of a side of "->" split at '&' or '+'; "(prob)" prefixes go to values. */
    Vector names(String side, Vector values) {
        Vector v = new Vector();
        String[] t = side.split("[&+]");
        for (int i = 0; i < t.length; i++) {
            int c = t[i].indexOf(')');
            if (values != null) values.add(c < 0 ? "" : t[i].substring(t[i].indexOf('(') + 1, c).trim());
            v.add(act(t[i].substring(c + 1)));
        }
        return v;
    }

    static Double prob(String s) {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The calls of the entries' phases in use and of the activities (a new Vector). */
    Vector allCalls() {
        Vector v = new Vector();
        for (Iterator i = entries.iterator(); i.hasNext();) v.addAll(((Entry) i.next()).getCallOuts());
        for (Iterator i = activities.values().iterator(); i.hasNext();)
            v.addAll(((Activity) i.next()).getCallsOut());
        return v;
    }

    /** The other tasks this task calls (only by rendezvous when synchronous), in order. */
    Vector calledTasks(boolean synchronous) {
        Vector v = new Vector();
        for (Iterator i = allCalls().iterator(); i.hasNext();) {
            GenericCall c = (GenericCall) i.next();
            Task t = c.getDestination() == null ? null : c.getDestination().getTask();
            if (t != null && t != this && !v.contains(t) && (!synchronous || c.isRendezvous())) v.add(t);
        }
        return v;
    }
}
