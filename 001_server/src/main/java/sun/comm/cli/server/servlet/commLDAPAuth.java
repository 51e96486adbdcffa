package sun.comm.cli.server.servlet;

import com.iplanet.sso.SSOToken;
import com.sun.identity.authentication.AuthContext;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import sun.comm.cli.server.util.Debug;

/**
 * This class implements authentication against the iPlanet Directory Server
 * using iPlanet SSO API to communicate with Access Manager instance.
 */
public class commLDAPAuth extends commAuth {

     /**
     * Authenticate user using Login Context through Access Manager SSO service.
     * @param req The HTTP request containing the User Identification information,
     *        which includes the user name and the user password.
     * @throw LoginException Thrown if there is a login error.
     * @return The SSOToken object for the authenticated user, null if the
     *         authentication fails.
     */
    protected SSOToken authenticate(HttpServletRequest req) throws LoginException {
       
        // Both calls mirror execute: the second refreshes organizationDN and its result is
        // ignored.
        String domain = getAuthDomainName(req);
        getAuthDomainName(req, true);
        if (domain == null) {
            return authenticationError("Null domain");
        }

       // get user name and password from the login request of the user
       String username = req.getParameter("username");

       // A missing username or password returns null through authenticationError without
       // contacting the auth service.
       if (username == null) {
            return authenticationError("Null username");
        }

        String password = req.getParameter("password");

        if (password == null) {
            return authenticationError("Null password");
         }

        Debug.trace(8,"Try to authenticate user " + username + " in domain " + domain);
       final AuthContext authC = new AuthContext(domain);

       if (authC == null) {
              Debug.trace(8,"AuthContext is null");
          return null;
       }
       
       // using module instance 'LDAP'
       authC.login(AuthContext.IndexType.MODULE_INSTANCE, "LDAP");
       Debug.trace(8,"Auth Status: " + authC.getStatus());
       
       // received Callbacks from AM Auth Module
       Debug.trace(8,"Auth has more req: " + authC.hasMoreRequirements());
       
       int loopCount = 0;
       // Runs until the module has no more requirements; each round fills name and password
       // callbacks from the request.
       while(authC.hasMoreRequirements()) {
           ++loopCount;
           Callback[] requirements = authC.getRequirements();
           if (requirements != null) {
               Debug.trace(8,"Passed in #req: " + requirements.length +
                       " on loop count "+loopCount);
               for (int i = 0; i < requirements.length; i++) {
                   Callback cb = requirements[i];
                   if (cb == null) {
                       Debug.trace(8,"Callback "+i+" is null");
                   }
                   else if (cb instanceof NameCallback) {
                       ((NameCallback)cb).setName(username);
                       Debug.trace(8,"Set username "+username);
                   } else if (cb instanceof PasswordCallback) {
                       ((PasswordCallback)cb).setPassword(password.toCharArray());
                       Debug.trace(8,"Set password");
                   } else {
                       // Any other callback type ends the login and returns null without
                       // submitting.
                       return authenticationError("Unknown auth requirement: " +
                           cb.toString());
                   }
               }
           }
           // Submitted even when requirements is null.
           authC.submitRequirements(requirements);
       }
       
       Debug.trace(8,"Finished login on loop count " + loopCount);
       // Only SUCCESS yields a token; any other final status returns null.
       if (! authC.getStatus().equals(AuthContext.Status.SUCCESS)) {
           Debug.trace(8,"Login status: " + authC.getStatus() +
               " Expected: " + AuthContext.Status.SUCCESS );
              return authenticationError("Authentication Failed: "+
                   authC.getStatus().toString());
        }
       
        try {
                 SSOToken token = authC.getSSOToken();
                 Debug.trace(8,"Got token " + token.getTokenID().toString());
                 return(token);
        }
        catch (Exception e) {
                 // Failure to obtain the token also returns null rather than throwing.
                 return authenticationError(e.toString());
        }
      
    }
}
