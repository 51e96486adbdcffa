package sun.comm.client;

/**
 * Marks an option that was given as a switch, without a value (see GetOpts).
 */
public class NullObject {
    /**
     * Has no state; only whether a stored value is a NullObject matters.
     */
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}
}
