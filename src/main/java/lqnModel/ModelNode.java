package lqnModel;

import java.util.HashMap;

/**
 * Base of every model element that can hold solver results. The results map goes from the result
 * name (utilization, throughput, ...) to its value as a String.
 */
public class ModelNode {
    protected HashMap normalResults = new HashMap();

    public HashMap getNormalResults() {
        return normalResults;
    }

    public boolean hasResults() {
        return !normalResults.isEmpty();
    }
}
