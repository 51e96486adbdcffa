package sun.comm.client;

/**
 * Thrown when there is no further option set to run (no input file, or its end).
 */
public class NoMoreOptionsException extends Exception {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    /**
     * Carries no message, so getMessage() gives null.
     */
    public NoMoreOptionsException() {
	super();
    }
}
