package sun.comm.client;

/**
 * Debug output of the client. Everything goes to standard error, and only
 * while debugging is switched on.
 */
public class Debug {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    /**
     * Off until setDebug(true); the flag is static, so it holds for the whole JVM.
     */
    private static boolean debug = false;

    public static void setDebug(boolean on) {
	debug = on;
    }

    public static void println(String msg) {
	if (debug)
	    System.err.println(msg);
    }

    public static void print(String msg) {
	if (debug)
	    System.err.print(msg);
    }

    public static void stackTrace(Exception e) {
	// The trace also goes to standard error.
	if (debug)
	    e.printStackTrace();
    }
}
