package sun.comm.cli.server.util;

import javax.servlet.http.HttpSession;

/**
 * Reads the session attributes that commAuth stores at login.
 */
public class Session implements SessionConstants {

    private Session() {
    }

    /**
     * Falls back to the default resource set when the session holds none.
     */
    public static ResourceSet getResourceSet(HttpSession s) {
        ResourceSet rs = (ResourceSet) s.getAttribute(SERVLET_RESOURCE_SET);
        if (rs == null) {
            // The fallback is not stored in the session, so each call goes through
            // ResourceSetManager's cache.
            rs = ResourceSetManager.getResourceSet("sun.comm.cli.server.servlet.resource",
                getAcceptLang(s));
        }
        return rs;
    }

    public static String getCharSetEncoding(HttpSession s) {
        String enc = (String) s.getAttribute(CHAR_SET_ENCODING);
        // A login that recorded no encoding is read as UTF-8.
        return (enc == null) ? "UTF-8" : enc;
    }

    public static String getDomain(HttpSession s) {
        // Null when the login stored no domain.
        return (String) s.getAttribute(DOMAIN);
    }

    /**
     * @return the Accept-Language value of the login, or null when it had none
     */
    public static String getAcceptLang(HttpSession s) {
        return (String) s.getAttribute(ACCEPT_LANG);
    }
}
