package lqnXML;

/**
 * A port of a sub-model's interface: its name and the name of the model entry it binds.
 */
public class Port {
    String name;
    String entry;

    public Port(String name, String entry) {
        this.name = name;
        this.entry = entry;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEntry() { return entry; }
    public void setEntry(String entry) { this.entry = entry; }
}
