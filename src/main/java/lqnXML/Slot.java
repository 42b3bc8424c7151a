package lqnXML;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A slot of a component model: its ID, its type and its parameters by name.
 */
public class Slot {
    String id;
    String type;
    HashMap parameters = new LinkedHashMap();

    public Slot(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getID() { return id; }
    public void setID(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public HashMap getParameters() { return parameters; }
    public void addParameter(Parameter p) { parameters.put(p.getName(), p); }
}
