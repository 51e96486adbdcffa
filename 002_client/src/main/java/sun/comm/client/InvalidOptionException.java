package sun.comm.client;

/**
 * Thrown for an unknown option or for words that no option takes.
 */
public class InvalidOptionException extends Exception {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    /**
     * The options that were valid where the exception was raised.
     */
    private CLIValidOptions validOptions = null;

    /**
     * The message is the offending word, e.g. "-Q" (see OptionParsingTest).
     */
    public InvalidOptionException(String msg) {
	super(msg);
    }

    /**
     * validOptions stays null until this is called.
     */
    public void setValidOptions(CLIValidOptions valid) {
	validOptions = valid;
    }
}
