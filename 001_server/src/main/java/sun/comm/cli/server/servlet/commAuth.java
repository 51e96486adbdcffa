package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.sso.SSOToken;

import java.io.IOException;
import java.security.Principal;
import java.util.Vector;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import netscape.ldap.util.DN;

import sun.comm.cli.server.util.Debug;
import sun.comm.cli.server.util.ResourceSet;
import sun.comm.cli.server.util.ResourceSetManager;

/**
 * Base class for performing authentication
 * This class provides the common functions
 */
public abstract class commAuth extends commServlet {
    
    /**
     * The number of accesses to the service.
     */
    protected static int accessCount = 0;
    
    protected static String databaseCacheClassName = null;
    
   /**
    * The prefix for login (Sub Organization) where
    * the authentication occurs.
    */
    protected static String  _prefix = null;
    
   /**
    * Default Sub Organization to use when one cannot
    * be determined from the incoming user information.
    */
    public static String _defaultDomain = null;
    
    /**
     * Default Accept Language.
     */
    public static String _defaultAcceptLang = null;
    
    /**
     *  The home directory of the servlet configuration.
     */
    public static String _configHome = null;
    
    /**
     * Default html login page to look for in the configuration
     * directory if an organization-specific version is not found.
     */
    public static String _loginPage = null;
    
    /**
     * Default login page name prefix
     */
    public static String DEFAULT_LOGIN_PAGE = "login.htm";
    
    /**
     * Default NDA page URI.
     */
    public static String NDA_URI = "/nda";
    
    /**
     * Stores the organization DN according to the user.
     */
    protected String organizationDN = null;
    
    /**
     * Last fallback, used when neither the request nor the resource set names a charset.
     */
    protected final String _defaultCharset = "UTF-8";
    
    protected abstract SSOToken authenticate(HttpServletRequest req)
            throws LoginException;
    
    //...........................................................
    // commAuth Public Methods
    //...........................................................
    
   /**
    * Called when the servlet engine loads the servlet.
    * This method initializes the prefix and the default domain.
    * @param config The Servlet config object
    * @throws ServletException Thrown if there is a servlet error
    */
    public void init(ServletConfig config)
            throws ServletException {
        // The base servlet must be initialised before any of this class's setup.
        super.init(config);
        
         Debug.trace(8,this.getClass().getName() + ": Init");
         
        // These fields are static, so every instance's init overwrites the value for all of them.
        _prefix = "commAuth";
        
            // Get the default domain
        if ((_defaultDomain == null) || (_defaultDomain.length() == 0))  {
            // Assigned only when still unset, so a value set earlier is kept.
            _defaultDomain = "default";
        }
     }
    
    /**
     * Called when the servlet engine removes the servlet.
     */
    public void destroy() {
         Debug.trace(8,this.getClass().getName() +
        			": shutting down. Total access count = " + accessCount);
        
        super.destroy();
    }
    
    /**
     * Called by the servlet base class to perform the desired
     * service. This method authenticates the user. The authentication
     * happens as follows:
     *
     * 1.   The domain identifier is checked to ensure that it is
     *      present in the request. It is a required parameter.
     * 2.   The accept language and character set are determined.
     * 3.   The user is authenticated from the HTTP request.
     * 4.   If the user can be authenticated, the authentication
     *      information is stored in the session. Otherwise, an
     *      error message is written to the response.
     *
     * @param s The incoming session object
     * @param req The incoming HTTP request
     * @param res The outgoing HTTP response
     * @throw ServletException Thrown if there is a servlet error
     * @throw IOException Thrown if there is an I/O error
     */
    protected void execute(HttpSession s, HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        String userAgent    = null;
        String querystring  = null;

        Debug.trace(8,"commAuth: execute()");

        // This must be set before any getParameter call, because the servlet API applies the
        // encoding only to parameters read afterwards.
        req.setCharacterEncoding("UTF-8");
        
            // Increment access count
        incrementAccessCount();
        
            // Get the service resource set
        ResourceSet resource = ResourceSetManager.getResourceSet("sun.comm.cli.server.servlet.resource");
        
            // Get the Domain ID
        String domain = getAuthDomainName(req);
        // The return value is discarded. With returnDN true the call only refreshes
        // organizationDN, and only when the request has no domain parameter.
        getAuthDomainName(req, true);
        
        // Null when the request has no domain or organization and the orgid cannot be resolved.
        if (domain == null)  	{
            throw new ServletException(resource.getString("error", "noAuthDomain"));
        }
        
            // Get the Accept Language
        String acceptLang = req.getHeader("ACCEPT_LANGUAGE");
        if (acceptLang == null) {
            // Fallback to the standard header name.
            acceptLang = req.getHeader("accept-language");
            
            if (acceptLang == null) {
                // May still be null if _defaultAcceptLang was never set.
                acceptLang = _defaultAcceptLang;
            }
        }
        
         Debug.trace(8,"Accept Language = " + acceptLang);

            // Load up resource for right language
        resource = ResourceSetManager.getResourceSet("sun.comm.cli.server.servlet.resource", acceptLang);
        
            // Check for the charset
        String charSetEnc = req.getParameter("charsetenc");

         Debug.trace(8," charsetEnc from POST DATA = " + charSetEnc);
        
        // The charset is chosen in this order: the request parameter, then the GlobalDefault
        // charset resource, then UTF-8.
        if (charSetEnc == null) {
            Debug.trace(8,"No charsetEnc from POST DATA.");
            charSetEnc = resource.getString("GlobalDefault", "charset");
            if (charSetEnc == null) {
                 Debug.trace(8,"No GlobalDefault-charset in resource.properties.");
                charSetEnc = _defaultCharset;
            }
        }
        
         Debug.trace(8,"charsetenc = " + charSetEnc);
        
            // Authenticate
        SSOToken token = null;
        Principal prin  = null;
        try {
            // Any exception, including LoginException, is rethrown as a ServletException that
            // carries only its toString text.
            token = authenticate(req);
            if (token != null) {
                prin = token.getPrincipal();
            } else {
                // A null token writes a plain text reply and returns without creating or touching
                // the session.
                Debug.trace(8,"Token is null");
                res.getWriter().println("Authentication failed");
                return;
            }
        } catch (Exception e) {
            throw new ServletException(e.toString());
        }
        
         Debug.trace(8,"Authenticated principal = " + prin.getName());
        res.getWriter().println("Authenticated principal = " + prin.getName());

            // Store authentication information in a new session; one the request came with is
            // dropped, so its identifier never carries the login
        if (s != null)
            s.invalidate();
        s = req.getSession(true);
        s.setAttribute("ssotoken", token);

            // Store user agent id in the session
        userAgent = req.getHeader("USER_AGENT");
        if (userAgent == null) {
            userAgent = req.getHeader("user-agent");
        }
        
         Debug.trace(8,"User Agent = " + userAgent);
        s.setAttribute("useragent", userAgent);
        querystring = req.getQueryString();
        // An empty string is stored when there is no query string, so later reads never get null.
        if (querystring != null )
            s.setAttribute("querystring", querystring);
        else
            s.setAttribute("querystring", "");

            // Save character set encoding
        s.setAttribute("charsetenc", charSetEnc);
        s.setAttribute("servletresourceset", resource);
        s.setAttribute("acceptlang", acceptLang);
        s.setAttribute("domain", domain);
        try {
            s.setAttribute("authdomaindn", new AMStoreConnection(token).getOrganizationDN(domain, null));
        } catch (Exception e) {
            throw new ServletException(e.toString());
        }
        
        // Fresh empty vectors on every login, so any earlier ancestor lists are dropped.
        s.setAttribute("ancestordomaindns", new Vector());            	
        s.setAttribute("ancestordeptdns", new Vector());
        
    }
    
    /**
     * Determines if the session is invalid. The session may be invalid
     * if it is not an incoming session or has expired. You can provide
     * an implementation of this method to perform extra checks.
     *
     * @param req The incoming HTTP request
     * @param res The outgoing HTTP response
     * @throw ServletException Thrown if there is a servlet error
     * @throw IOException Thrown if there is an I/O error
     * @return True if the session is invalid
     */
    protected boolean invalidSession(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // Always reports the session as invalid.
        return true;
    }
    
    /**
     * Called when the user authentication fails. The failure string
     * is written to the error log.
     * @param msg The failure string
     */
    protected SSOToken authenticationError(String msg) {
         Debug.error(8,this.getClass().getName() + ": authenticate(): " + msg);
        return null;
    }
    
    /**
     * Allows implementors to set some kind of User info as attribute in session,
     * which could later be used in Validation e.g. to determine if Group Calendar
     * functionality needs to be allowed
     */
    protected void setUserType(HttpSession s, SSOToken token)
            throws ServletException {
        return;
    }
    
    /**
     * Resolves the domain from the domain parameter, then the organization parameter, then the
     * orgid parameter.
     */
    protected String getAuthDomainName(HttpServletRequest req) {
        return getAuthDomainName(req, false);
    }
    
    /**
     * If the domain parameter is present it is returned whatever returnDN is. Otherwise the
     * organization value is returned.
     */
    protected String getAuthDomainName(HttpServletRequest req, boolean returnDN) {
        
        ResourceSetManager.getResourceSet("sun.comm.cli.server.servlet.resource");
        
            // Check for the charset
        String charSetEnc = req.getParameter("charsetenc");
        if (charSetEnc == null) {
             Debug.trace(8,this.getClass().getName() +
                    ": getAuthDomainName(): the character set encoding (charsetenc) parameter must be provided in the authentication request.");
        }
        
            // Get user agent id
        String userAgent = req.getHeader("USER_AGENT");
        if (userAgent == null) {
            userAgent = req.getHeader("user-agent");
        }
        
         Debug.trace(8,"User Agent = " + userAgent);
        
            // Get the query string
        String querystring = req.getQueryString();
        if (querystring == null) {
            querystring = new String("");
        }
        
            // Get the Organization is supplied or
            // figure it out from the Organization ID
        String org = null;
        
            // Look for the domain name
        String domain = req.getParameter("domain");
        if ((domain == null) || (domain.length() == 0)) {
            
                // Get Organization
            org = req.getParameter("organization");
            if ((org == null) || (org.length() == 0)) {
                 Debug.trace(8,this.getClass().getName() +
                        ": getAuthDomainName(): no user organizationdn provided in the authentication request");
                
                    // Get Organization ID
                String orgId = req.getParameter("orgid");
                if ((orgId == null) || (orgId.length() == 0)) {
                    Debug.error(8,this.getClass().getName() +
                            ": getAuthDomainName(): No Organization " + "DN or Organization ID submitted in HTTP request.");
                    return null;
                } else {
                    org = getAuthDomainFromOrgID(orgId);
                    if (org == null) {
                        return null;
                    }
                }
            }
            // This instance field is written on each request, and the servlet instance is shared
            // across requests.
            organizationDN = org;
            
             Debug.trace(8,this.getClass().getName() +
                    ": getAuthDomainName(): Obtained Organization Value = "+organizationDN);
            if( returnDN ) return organizationDN;
            
            // The exploded result is not kept, but constructing the DN still runs on the
            // organization value.
            DN orgDN = new DN(organizationDN);
            
            orgDN.explodeDN(true);
            domain = organizationDN;
        }
        
         // On the fallback path this returns the organization value.
         Debug.trace(8,this.getClass().getName() +
                ": getAuthDomainName(): Returning domain Value = " + domain);
        
            // Return the domain value
        return domain;
    }
    
    /**
     * Increment the total number of accesses
     */
    private void incrementAccessCount() {
        // The count is static, so the lock is the class, shared by every subclass instance.
        synchronized (commAuth.class) {
            accessCount++;
            // Logs only on every 1000th access.
            if (accessCount % 1000 == 0) {
                 Debug.trace(8,this.getClass().getName() +
                        ": current access count = " + accessCount);
            }
        }
    }
    
    protected String getAuthDomainFromOrgID(String orgId) {
        // Returns null here, so the orgid path yields no domain unless a subclass overrides this.
        return null;
    }
    
} // End of commAuth class
