package sun.comm.cli.server.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import sun.comm.cli.server.util.Debug;

/**
 * Base of the CLI servlets. A request is handed to execute with the caller's existing session;
 * a session is never created here. Without one, invalidSession decides whether execute runs.
 */
public abstract class commServlet extends HttpServlet {

    protected void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // With false, a missing session gives null instead of a new one, so no session is ever
        // opened here.
        HttpSession s = req.getSession(false);
        // invalidSession runs only without a session; a false result ends the request with the
        // reply it wrote.
        if ((s == null) && !invalidSession(req, res)) {
            return;
        }
        // s is null here whenever an override of invalidSession returned true, so execute must
        // accept that.
        execute(s, req, res);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // GET takes exactly the POST path.
        doPost(req, res);
    }

    protected abstract void execute(HttpSession s, HttpServletRequest req,
            HttpServletResponse res) throws ServletException, IOException;

    /**
     * Called when the request has no session.
     * @return true to run execute anyway (with a null session), false when the reply is written
     */
    protected boolean invalidSession(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        Debug.trace(8, getClass().getName() + ": request without a session");
        res.setContentType("text/plain");
        // FAIL must be the first line, as the client reads the status from it.
        res.getWriter().println("FAIL");
        res.getWriter().println("Invalid session: please log in");
        return false;
    }
}
