package lqnModel;

/**
 * The bottleneck strength of a task, computed by Task.calculateBNS() from solver results.
 */
public class BottleNeckStrength {
    public static String STRONG_TYPE = "Strong";
    public static String WEAK_TYPE = "Weak";
    public static String NO_TYPE = "None";

    float value;
    String status;
    String type;
    String clasification;
    String[] callOutTaskNames;

    BottleNeckStrength(float value, String status, String type, String clasification,
                       String[] callOutTaskNames) {
        this.value = value;
        this.status = status;
        this.type = type;
        this.clasification = clasification;
        this.callOutTaskNames = callOutTaskNames;
    }

    public float getBNSValue() { return value; }
    public String getStatus() { return status; }
    public String getBNType() { return type; }
    public String getClasification() { return clasification; }

    /** The names of the tasks this task calls. */
    public String[] getCallOutTaskNames() { return callOutTaskNames; }
}
