package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMException;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import netscape.ldap.LDAPException;

import sun.comm.cli.server.util.CommCLIException;
import sun.comm.cli.server.util.Debug;
import sun.comm.cli.server.util.ResourceSet;
import sun.comm.cli.server.util.Session;
import sun.comm.server.pagegen.CLIPageData;
import sun.comm.server.pagegen.CLIPageGenerator;

/**
 * Service request manager. This class receives requests, then calls the
 * appropriate handlers. It is the base dispatcher for all requests made
 * by the CLI client.
 */
public class commTaskManager extends commServlet {
    
/**
 * Created in init, one table for each servlet instance.
 */
private Hashtable       _taskObjects;
    
    /**
     * Creates a new Hashtable that stores instances of task handling
     * objects.
     *
     * @param config The servlet configuration information
     * @throw ServletException Thrown if an error occurs during the servlet
     *        operation.
     */
public void init(ServletConfig config)
            throws ServletException {
        super.init(config);
        
        // Create a place to hold onto task object instances
        _taskObjects = new Hashtable();
    }
    
    /**
     * Receives requests from servlet base class, then performs the requested
     * operation by calling the appropriate operation handler class. Those
     * operation classes must implement the Task interface.
     *
     * @param s The user session
     * @param req The service request that has been made
     * @param res The response that will be provided
     * @throw ServletException Thrown if an error occurs during the servlet
     *        operation.
     * @throw IOException Thrown if an I/O error occurs.
     */
    protected void execute(HttpSession s, HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        String task;
        Task taskObject;
        int startAfter;
        int progressInterval;
        
        Debug.trace(8,"Entered commTaskmanager.execute()");
        
            // Get character set information as soon as possible
        req.setCharacterEncoding("UTF-8");
        
        // These session attributes are the ones commAuth stores at login.
        ResourceSet resource   = Session.getResourceSet(s);
        String charSetEnc      = Session.getCharSetEncoding(s);
        Session.getDomain(s);
        Session.getAcceptLang(s);
        
            // Look for requested task
        task = req.getParameter("task");
        String statusTitle = resource.getString("status", "title") +
        " " + task;
        
        resource.getString("status", "fail");
        resource.getString("status", "ok");
        String userAgent = (String) s.getAttribute("useragent");
        
        String stitle = (String) s.getAttribute("statustitle");
        String smsg = (String) s.getAttribute("statusmessage");
        String msg=null;
        
        // statustitle is set when absent and removed when present, so it alternates across
        // successive requests.
        if( null == stitle )
            s.setAttribute("statustitle", statusTitle);
        
        if( null != stitle )
            s.removeAttribute("statustitle");
        
        if( null != smsg )
            s.removeAttribute("statusmessage");
        
            // get startAfter time
        
        startAfter = 2000;
        // The 2000 defaults are overridden per task by resource keys; a non-numeric value throws
        // NumberFormatException before the push thread exists.
        progressInterval = 2000;
        
        String startAfterStr = resource.getString(task, "startAfter");
        String progressIntervalStr = resource.getString(task, "progressInterval");
        
            // Get the startAfter and progressInterval
        if (null != startAfterStr)
            startAfter = Integer.parseInt(startAfterStr);
        
        if (null != progressIntervalStr)
            progressInterval = Integer.parseInt(progressIntervalStr);

            // Create the instance of the ServerPushThread
        ServerPushThread spt = new ServerPushThread(res, resource, charSetEnc,
                userAgent, startAfter, progressInterval);
        
        CLIPageData cliData = null;
        
        try {
                // Start the server push thread, which keeps the connection alive while the
                // current operation is taking place.
            spt.start();
            
                // Instantiate the task handler named in the resource set
            taskObject = null;
            
            Debug.trace(8,"Task is " + task);
            
            String classname = resource.getString("class", task);
            Debug.trace(8,"Trying to instantiate class " + classname);
            // The class name comes from the resource "class" section keyed by the task; it must
            // implement Task and have a no-argument constructor.
            Class taskClass = Class.forName(classname);
            taskObject = (Task) taskClass.newInstance();
            
                // Get a place to store stuff
            TaskData taskData = new TaskData(s, req, res, null, resource);
            
                // Perform the task
            taskObject.doTask(taskData);
            
            Debug.trace(8,
                    "Returned from doTask() for task = " + req.getParameter("task"));
            
            Debug.trace(8, "commTaskManager: about to stop progress thread");
            
                // Stop the server push thread
            spt.setStopFlag(true);
            
            Debug.trace(8, "commTaskManager: progress thread stopped");
            
                // Clear out the status element
            s.setAttribute("statusmessage", "");
            
                // Prepare for "success" output
            Debug.trace(8,"Going to generate response in commTaskManager.execute()");
            res.setContentType("text/html; charset=" + charSetEnc);
            
            // 0 selects the success page; the catch path uses 1.
            cliData = new CLIPageData(s, 0);
            taskObject.prepareForPrint(taskData, cliData);
        } catch (Exception e) {

                // Stop the server push thread
            spt.setStopFlag(true);
            
            Debug.trace(8, "commTaskManager: progress thread stopped");
            
            Debug.stackTrace(8, e);
            
            if (e instanceof AMException) {
                AMException ae = (AMException)e;
                msg = ae.getMessage();
                
                LDAPException le = ae.getLDAPException();
                if (le != null) {
                    msg = msg + "\n" + le.getMessage();
                }
            } else if (e instanceof CommCLIException) {
                CommCLIException ce = (CommCLIException)e;
                msg = ce.getMessage();
                String ldapmsg = ce.getLDAPMessage();
                
                // An empty LDAP message adds nothing to the status text.
                msg += ((ldapmsg.length() >0 ) ? "\n" + ldapmsg : "");
            } else
                msg = e.getMessage();
            
            s.setAttribute("statusmessage", msg);
            res.setContentType("text/html; charset=" + charSetEnc);
            
            cliData = new CLIPageData(s, 1);
        }
        
        try {
                // Generate output
            Debug.trace(8,"commTaskManager - execute => generateOutput");
            // Output failures are rethrown as CommCLIException carrying only the message.
            CLIPageGenerator.generateOutput(cliData, res.getWriter());
        } catch (Exception ie) {
            throw new CommCLIException(ie.getMessage());
        }
    }
}
