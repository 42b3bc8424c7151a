package lqnXML;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The interface of a sub-model: its in-ports and out-ports by name, and its replicated processors.
 */
public class SubModelInterface {
    HashMap inPorts = new LinkedHashMap();
    HashMap outPorts = new LinkedHashMap();
    HashMap repProcessors = new LinkedHashMap();

    public HashMap getInPorts() { return inPorts; }
    public HashMap getOutPorts() { return outPorts; }
    public HashMap getRepProcessors() { return repProcessors; }
}
