package sun.comm.cli.server.util;

import java.io.PrintStream;

/**
 * Server debug log. The state is a bit mask read once from the system property
 * sun.comm.cli.server.debug (default 0, quiet); any non-zero state writes traces and errors to
 * standard error, never to a servlet response.
 */
public class Debug {

    /**
     * Integer.getInteger gives 0 when the property is absent or not a number; the value is read
     * once at class load.
     */
    private static int state = Integer.getInteger("sun.comm.cli.server.debug", 0).intValue();

    private static PrintStream out = System.err;

    private Debug() {
    }

    public static int getState() {
        return state;
    }

    public static void trace(int level, String msg) {
        // The level is printed but never filters: any non-zero state prints every level.
        if (state != 0) {
            out.println("commcli[" + level + "]: " + msg);
        }
    }

    public static void error(int level, String msg) {
        if (state != 0) {
            out.println("commcli[" + level + "] ERROR: " + msg);
        }
    }

    public static void stackTrace(int level, Throwable e) {
        if (state != 0) {
            out.println("commcli[" + level + "]: stack trace:");
            e.printStackTrace(out);
        }
    }
}
