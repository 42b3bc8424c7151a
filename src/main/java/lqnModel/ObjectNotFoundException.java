package lqnModel;

/**
 * Thrown when a model element looked up by name does not exist.
 */
public class ObjectNotFoundException extends Exception {
    public ObjectNotFoundException(String message) {
        super(message);
    }
}
