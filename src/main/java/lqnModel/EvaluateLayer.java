package lqnModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Places the tasks in layers: reference tasks and tasks nobody calls are on layer 0, every other
 * task one layer below its deepest caller.
 */
public class EvaluateLayer {

    /** Gives a layer only to tasks that have none (-1), keeping layers the user arranged. */
    public static void update(Model m) {
        layers(m, false);
    }

    /** Recomputes every task's layer. */
    public static void updateDeeperTree(Model m) {
        layers(m, true);
    }

    /**
     * Sets the layers (of every task, or of those without one) and the number of layers: exactly
     * the deepest layer + 1 for all, else at least that.
     */
    static void layers(Model m, boolean all) {
        HashMap callers = new HashMap();
        for (Iterator i = m.getTasks().values().iterator(); i.hasNext();) {
            Task t = (Task) i.next();
            for (Iterator j = t.calledTasks(false).iterator(); j.hasNext();) {
                Object c = j.next();
                if (!callers.containsKey(c)) callers.put(c, new Vector());
                ((Vector) callers.get(c)).add(t);
            }
        }
        HashMap known = new HashMap();
        int deepest = -1;
        for (Iterator i = m.getTasks().values().iterator(); i.hasNext();) {
            Task t = (Task) i.next();
            if (all || t.getLayer() < 0) t.setLayer(depth(t, callers, known, new HashSet(), new int[1]));
            deepest = Math.max(deepest, t.getLayer());
        }
        m.setNumberOfLayers(all ? deepest + 1 : Math.max(m.getNumberOfLayers(), deepest + 1));
    }

    /**
     * One below the deepest caller, at most 99. Callers already on the path are skipped (cycles),
     * counted in cuts; a depth found without a cut is kept in known.
     */
    static int depth(Task t, HashMap callers, HashMap known, HashSet path, int[] cuts) {
        if (known.containsKey(t)) return ((Integer) known.get(t)).intValue();
        int d = 0, before = cuts[0];
        Vector c = (Vector) callers.get(t);
        if (!t.isReferenceTask() && c != null) {
            path.add(t);
            for (Iterator i = c.iterator(); i.hasNext();) {
                Task caller = (Task) i.next();
                if (path.contains(caller)) cuts[0]++;
                else d = Math.max(d, Math.min(99, depth(caller, callers, known, path, cuts) + 1));
            }
            path.remove(t);
        }
        if (cuts[0] == before) known.put(t, Integer.valueOf(d));
        return d;
    }
}
