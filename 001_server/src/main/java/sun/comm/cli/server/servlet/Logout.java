/*
 * Ends a client session by destroying the SSO token stored under the "ssotoken" session attribute.
 * It writes the token ID and the outcome to the response, then invalidates the HTTP session.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import sun.comm.cli.server.util.Debug;

public class Logout extends commServlet {

    protected void execute(HttpSession s, HttpServletRequest req, 
			   HttpServletResponse res) 
	throws ServletException, IOException {
	// destroy the session's SSOToken and invalidate the session
	if (s != null) {
	    try {
		SSOTokenManager tokenManager = SSOTokenManager.getInstance();
		SSOToken token = (SSOToken)s.getAttribute("ssotoken");
		res.getWriter().println("SSOToken id " + 
					token.getTokenID().toString());
		tokenManager.destroyToken(token);
		res.getWriter().println(" destroyed");
	    } catch (SSOException ssoe) {
		Debug.trace(8, "Exception destroying SSOToken.");
		res.getWriter().println("SSOToken destroy exception: \n"+
					ssoe.toString());
	    }
	    // This runs after the catch as well, so the session is invalidated even when the token
	    // could not be destroyed.
	    s.invalidate();
	}
    }

    /**
     * For an invalid session, only writes a notice to the response and returns true.
     */
    protected boolean invalidSession(HttpServletRequest req, 
				     HttpServletResponse res) 
	throws ServletException, IOException  {
	res.getWriter().println("Invalid session detected.");
	return true;
    }
}
