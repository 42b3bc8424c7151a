package lqnModel;

/**
 * A call made by an activity. Its source name is the activity's name.
 */
public class ActivityCall extends GenericCall {
    Activity activity;

    /** The destination may be null, with setDestinationName giving its name for fixLinks. */
    public ActivityCall(Activity source, Entry destination) {
        activity = source;
        setDestination(destination);
    }

    public Activity getActivity() { return activity; }

    public String getSourceName() {
        return activity.getName();
    }
}
