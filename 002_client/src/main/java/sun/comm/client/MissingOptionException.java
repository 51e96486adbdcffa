package sun.comm.client;

/**
 * Thrown when a required option has no value; the message is the option name.
 */
public class MissingOptionException extends Exception {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    /**
     * printMissing adds the dash itself, so a name passed on to it should not carry one.
     */
    public MissingOptionException(String option) {
	super(option);
    }
}
