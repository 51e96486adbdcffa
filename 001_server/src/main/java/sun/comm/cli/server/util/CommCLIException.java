package sun.comm.cli.server.util;

import javax.servlet.ServletException;

/**
 * Failure of a CLI task; the message goes back to the client after the FAIL line.
 */
public class CommCLIException extends ServletException {

    public CommCLIException(String msg) {
        super(msg);
    }

    /**
     * @return the LDAP detail of the failure: none is carried, so always "" (never null)
     */
    public String getLDAPMessage() {
        // Callers can append the result without a null check; it adds nothing.
        return "";
    }
}
