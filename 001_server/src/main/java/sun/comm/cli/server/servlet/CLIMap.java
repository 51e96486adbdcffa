/*
 * Answers a request with a serialized reply about the command-line objects and tasks available to
 * the caller's authenticated domain in the caller's accepted language. execute takes the domain's
 * configuration from the shared ConfigurationStore cache, or builds and caches a
 * CLIConfigurationSet when none of that type is cached. It then writes an int status followed by
 * exactly one serialized object: the object list, the object's task list, or the requested task.
 */
package sun.comm.cli.server.servlet;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import netscape.ldap.util.DN;

import sun.comm.cli.server.util.CLIConfigurationSet;
import sun.comm.cli.server.util.CLIConfigurationStore;
import sun.comm.cli.server.util.ConfigurationSet;
import sun.comm.cli.server.util.ConfigurationStore;
import sun.comm.cli.server.util.Debug;
import sun.comm.cli.server.util.Session;

public class CLIMap extends commServlet
{
    /**
     * Status codes sent as the first int of every reply; a reader must handle all three, since
     * each selects a different kind of object after it.
     */
    private int STATUS_SUCCESS = 0;
    private int STATUS_INVALID_OBJECT = 1;
    private int STATUS_INVALID_TASK = 2;
    
    public void init (ServletConfig config) throws ServletException {
        super.init(config);
    }

    protected void execute(HttpSession s,
                           HttpServletRequest req,
                           HttpServletResponse res) throws ServletException, 
                                                           IOException {
                Debug.trace(8, "ENtered CLIMap.execute");

        // The domain DN is normalized through DN and then lowercased, so the cache key does not
        // depend on the case of the session attribute.
        String domainDNString =
            (new DN((String)s.getAttribute("authdomaindn")).toString()).toLowerCase();
        String sAcceptLangLocale = Session.getAcceptLang(s);
        Debug.trace(8,"start of climap servlet");

        ConfigurationSet configSet = ConfigurationStore.getConfiguration(
            domainDNString, sAcceptLangLocale);

        Debug.trace(8, "After ConfigurationStore.getConfiguration ");
        // A cached set of some other ConfigurationSet type is rebuilt as well, because the cast
        // further down needs a CLIConfigurationSet.
        if ((configSet == null) || !(configSet instanceof CLIConfigurationSet)) {
            // Load the new configuration for the domain
            try {
                Debug.trace(8,"going to call CLIConfig constructor");
                configSet = new CLIConfigurationSet(domainDNString,
                    sAcceptLangLocale);
                Debug.trace(8, "Created CLIConfigurationSet");
            } catch (Exception e) {
                Debug.stackTrace(8, e);
                // Only the message survives in the ServletException; the stack trace is logged
                // just before.
                throw new ServletException(e.getMessage());
            }
            // Any entry in CLIConfigurationStore for this domain and locale is removed before the
            // new set goes into ConfigurationStore.
            CLIConfigurationStore.removeConfiguration(domainDNString,
                sAcceptLangLocale);
            ConfigurationStore.addConfiguration(domainDNString,
                sAcceptLangLocale, configSet);
            // A set that reports itself as the default configuration is also stored under the key
            // "default" for the same locale.
            if (configSet.isDefaultConfiguration())
                ConfigurationStore.addConfiguration("default",
                    sAcceptLangLocale, configSet);
        } else
            Debug.trace(8, "cliconfigSet already in cache");

        // Locals, not fields: one servlet instance answers concurrent requests.
        CLIConfigurationSet cliConfigSet = (CLIConfigurationSet) configSet;
        res.setContentType("text/plain");
        ServletOutputStream out = res.getOutputStream();
        ObjectOutputStream objOut = new ObjectOutputStream(out);
        Debug.trace(8, "Created ObjectOutputStream");

        String objectId = req.getParameter("object");
        String taskId = req.getParameter("task");
        Debug.trace(8, (new StringBuffer("Obj: ")).append(objectId).append("; ").
                append("Task: ").append(taskId).toString());
        // The object is checked before the task, so a missing or unknown object yields status 1
        // and the full object list even when a task is given.
        if ((objectId == null) || (cliConfigSet.getObject(objectId) == null)) {
            Debug.trace(8, "Sending invalid data:getObject returned null");
            objOut.writeInt(STATUS_INVALID_OBJECT);
            objOut.writeObject(cliConfigSet.getObjects());
        } else if ((taskId == null)
                || (cliConfigSet.getTask(objectId, taskId) == null)) {
            objOut.writeInt(STATUS_INVALID_TASK);
            objOut.writeObject(cliConfigSet.getTasks(objectId));
        } else {
            objOut.writeInt(STATUS_SUCCESS);
            objOut.writeObject(cliConfigSet.getTask(objectId, taskId));
        }
        out.close();
    }
}
