package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMStoreConnection;

/**
 * Helpers of the administrator search.
 */
public class Admin {

    private Admin() {
    }

    /**
     * @return the values of the request parameter uid (the administrator uid pattern), or
     *         {"*"} when it is absent
     */
    public static String[] getParameters(TaskData td) throws Exception {
        // getParameterValues gives null only when uid is absent; several uid parameters give
        // several patterns, each kept as sent.
        String[] values = td.req.getParameterValues("uid");
        if (values == null) {
            values = new String[] { "*" };
        }
        return values;
    }

    /**
     * @return the DN of the administrator role of the domain's organization
     */
    public static String getAdminRole(TaskData td, AMStoreConnection amstore, String domain)
            throws Exception {
        String orgDN = amstore.getOrganizationDN(domain, null);
        if (orgDN == null) {
            throw new Exception(td.resource.getString("error", "noSuchDomain") + ": " + domain);
        }
        // The role DN is built as text from the organization DN, so o=example.net,o=comms gives
        // cn=Organization Admin Role,o=example.net,o=comms.
        return "cn=Organization Admin Role," + orgDN;
    }
}
