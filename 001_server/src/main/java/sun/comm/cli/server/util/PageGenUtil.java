package sun.comm.cli.server.util;

/**
 * Reports errors that have no response to go to (such as a command map that cannot be read):
 * they are written to standard error, the server log, whatever the debug state.
 */
public class PageGenUtil {

    private PageGenUtil() {
    }

    public static void reportError(String msg) {
        // Written even with debug state 0, unlike Debug.error, which writes nothing then.
        System.err.println("commcli ERROR: " + msg);
    }
}
