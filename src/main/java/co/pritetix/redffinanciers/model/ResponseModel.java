package co.pritetix.redffinanciers.model;

/**
 * Base of every response body: the server's "message". Java, so callers may read it both as
 * message and as getMessage(); each subclass declares its own data.
 */
public class ResponseModel {
    /**
     * Callers fall back to their own text when this is empty or null.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
