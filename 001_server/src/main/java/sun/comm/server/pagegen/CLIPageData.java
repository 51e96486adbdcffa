package sun.comm.server.pagegen;

import javax.servlet.http.HttpSession;

/**
 * What the reply to a CLI task holds: the status (0 success, 1 failure), the status message
 * the task manager left in the session, and the search results of a search task.
 */
public class CLIPageData {

    /**
     * Any non-zero status is written as a failure by CLIPageGenerator.
     */
    private int status = 0;
    private boolean search = false;
    private Object searchResults = null;
    private String statusMessage = null;

    public CLIPageData(HttpSession s, int status) {
        this.status = status;
        // The message is read once here; later changes to the session attribute statusmessage are
        // not seen.
        statusMessage = (String) s.getAttribute("statusmessage");
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSearch() {
        return search;
    }

    public void setSearchFlag(boolean search) {
        this.search = search;
    }

    /**
     * @return a Map of DN to attribute map (SearchTask) or a Set of DNs (SearchAdmin), or null
     */
    public Object getSearchResults() {
        // CLIPageGenerator picks the printer by whether this is a Set; any other value, null
        // included, goes to the Map printer.
        return searchResults;
    }

    public void setSearchResults(Object results) {
        searchResults = results;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
