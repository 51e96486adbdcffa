package sun.comm.server.pagegen;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

import sun.comm.cli.server.servlet.SearchAdmin;
import sun.comm.cli.server.servlet.SearchTask;

/**
 * Writes the plain-text reply the CLI client reads: the first line is OK or FAIL, then the
 * status message or the search results.
 */
public class CLIPageGenerator {

    private CLIPageGenerator() {
    }

    public static void generateOutput(CLIPageData data, PrintWriter out) throws Exception {
        String msg = data.getStatusMessage();
        // Status is checked before the search flag, so a failed search prints FAIL and its
        // message, not results.
        if (data.getStatus() != 0) {
            out.println("FAIL");
            out.println((msg == null) ? "Operation failed" : msg);
        } else if (data.isSearch() && (data.getSearchResults() instanceof Set)) {
            SearchAdmin.printSearchResults((Set) data.getSearchResults(), "", out, 0);
        } else if (data.isSearch()) {
            SearchTask.printSearchResults((Map) data.getSearchResults(), "", out, 0);
        } else {
            out.println("OK");
            // A success without a search prints the message only when it is non-empty.
            if ((msg != null) && (msg.length() > 0))
                out.println(msg);
        }
        // Flushed so the reply reaches the client even if the writer is never closed.
        out.flush();
    }
}
