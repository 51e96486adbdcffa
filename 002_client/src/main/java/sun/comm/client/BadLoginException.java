package sun.comm.client;

/**
 * Thrown when the server does not accept the login.
 */
public class BadLoginException extends Exception {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    /**
     * Called with the message to report; it is kept unchanged as the exception message.
     */
    public BadLoginException(String msg) {
	super(msg);
    }
}
