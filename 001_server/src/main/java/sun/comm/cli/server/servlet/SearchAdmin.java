/*
 * Finds administrators matching a user ID pattern under the admin role of the operation domain and
 * hands them to the output page. doTask runs the base task, requires exactly one parameter as the
 * pattern, and passes it with the inherited opDomain to doSearch. doSearch resolves the admin
 * role, checks the caller's role type and domain, and stores the matches in orgAdmins.
 * prepareForPrint must run after doTask because it copies orgAdmins into the page data.
 * printSearchResults writes an "OK" line and then one line per result.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMRole;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import sun.comm.cli.server.util.Debug;
import sun.comm.server.pagegen.CLIPageData;

public class SearchAdmin
extends Task
{
   /**
    * Holds the result of the last search; it stays null if no search ran or searchUsers returned
    * null, and prepareForPrint passes it on unchanged.
    */
   private Set orgAdmins = null;
   
   public void doTask(TaskData td)
   throws Exception
   {
      String[] parameters = null;
      
      super.doTask(td);
      
      parameters = Admin.getParameters(td);
      
      // Any other count, including zero, is reported as an internal error and no search runs.
      if (parameters.length != 1) {
         throw new Exception(td.resource.getString(
               "error", "adminGroupInternalError"));
      }
      
      Debug.trace(8, "Parameters returned: \"" +
            parameters[0] + "\"");
      
      doSearch(td, parameters[0], opDomain);
   }
   
   protected void doSearch(
         TaskData td, String adminUID, String adminDomain)
   throws Exception
   {
      String adminRoleDN = null;
      AMRole adminRole = null;
      
      // get the DN of the appropriate admin role
      adminRoleDN = Admin.getAdminRole(td, amstore, adminDomain);
      
      // get the appropriate admin role
      adminRole = amstore.getRole(adminRoleDN);

      // A null or blank ID becomes "*", so a value such as " " searches for every user of the
      // role.
      if ( (adminUID == null) || (adminUID.trim().equals("")) )
      {
        adminUID = "*";
      }

      Debug.trace(8, "Role type is " + authRoleType);
      Debug.trace(8, "Auth domain is " + authDomain);

      // role type 1 may search any domain, role type 2 only its own
      if ( (authRoleType == 1) ||
           ( (authRoleType == 2) &&
             (authDomain.equalsIgnoreCase(adminDomain)) 
           )
         )
      {
        orgAdmins = adminRole.searchUsers(adminUID, 2);
        if ( (orgAdmins != null) && (orgAdmins.size() > 0) )
        {
          Debug.trace(8, "Found " + orgAdmins.size() +
                      " matching users");
          Iterator it = orgAdmins.iterator();
          while (it.hasNext() )
          {
            // Each member is cast to String, so a set holding other types would fail here with
            // ClassCastException.
            Debug.trace(8, "Matched DN: " + (String)it.next());
          }
        } else
        {
          Debug.trace(8, "No matching users found");
        }
      }
      else
      {
        // Any other role type, or type 2 against a different domain (compared ignoring case), is
        // rejected here, and orgAdmins keeps whatever value it held before.
        throw new Exception(td.resource.getString("error",
                                "notAdmin"));
      }
   }
   
   public void prepareForPrint(TaskData theTaskData, CLIPageData theOpData)
   throws Exception
   {
      theOpData.setSearchFlag(true);
      theOpData.setSearchResults(orgAdmins);

      theOpData.setStatus(0);
   }

   public static void printSearchResults(
      Set results, final String thePrefix, PrintWriter out, int theDebugSwitch)
   {
      Iterator resultsIterator = null;
      String resultsUser = null;

      Debug.trace(8, thePrefix + " Returning to client...");
      out.println("OK");

      // results must not be null because size() is called directly; an empty set produces "OK"
      // followed by the no-match line.
      if ( results.size() > 0 ) {
         resultsIterator = results.iterator();
         while ( resultsIterator.hasNext() ) {
            resultsUser = (String)resultsIterator.next();
            Debug.trace(8, "Working on " + resultsUser);
            out.println(resultsUser);
         }
      } else {
        out.println("No users match search criteria");
      }
   }

}
