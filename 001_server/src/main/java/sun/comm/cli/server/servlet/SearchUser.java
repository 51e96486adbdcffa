/*
 * Searches the users of an organization, with or without a search template, and passes the results
 * to the inherited formatter. Both paths read the wildcard, attribute pairs and search control
 * from searchTaskData. They differ only in whether templateName is passed to searchUsers.
 * isOperationAuthorized is overridden to return true unconditionally.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMOrganization;
import com.iplanet.am.sdk.AMSearchControl;
import com.iplanet.am.sdk.AMSearchResults;

import java.util.Map;

import sun.comm.cli.server.util.Debug;

public class SearchUser extends SearchTask {

  String prefix = "SearchUser - ";
  
  public void doTask(TaskData theTaskData) throws Exception {
    super.doTask(theTaskData);
  }

  // always authorized for user search
  public boolean isOperationAuthorized() {
    return true;
  }

  protected void doSearchWithoutTemplate(TaskData theTaskData, 
      AMOrganization theOrganization) throws Exception, AMException {

    AMSearchResults aSearchResults = null;
    String aWildCard = theTaskData.searchTaskData.wildCardValue;
    AMSearchControl aSearchControl = theTaskData.searchTaskData.searchControl;
    Map aAvPairs = theTaskData.searchTaskData.avPairs;

    // Tracing happens only when the inherited debug level is above 3, and it includes the pairs
    // and the control.
    if (debug > 3) {
      Debug.trace(8, "SearchUser - doSearchWithoutTemplates - start");
    }

    if (debug > 3) {
      Debug.trace(8, "SearchUser - doSearchWithoutTemplates - wildcard =>" + aWildCard);
      SearchTask.DebugPrintMapWithSet(aAvPairs, 
                 "SearchUser - doSearchWithoutTemplates - avPairs => ");
      SearchTask.DebugPrintSearchControl(aSearchControl);
    }

    // searchUsers(String pattern, Map matchingAVPairs, AMSearchControl searchCtrl)
    aSearchResults = theOrganization.searchUsers(
            aWildCard, aAvPairs, aSearchControl);   

    // Both paths hand their results to the same formatSearchResults, so the output format does not
    // depend on whether a template was used.
    formatSearchResults(theTaskData, aSearchResults);

  }

  protected void doSearchWithTemplate(TaskData theTaskData,
      AMOrganization theOrganization) throws Exception, AMException {

    AMSearchResults aSearchResults = null;
    String aWildCard = theTaskData.searchTaskData.wildCardValue;
    AMSearchControl aSearchControl = theTaskData.searchTaskData.searchControl;
    Map aAvPairs = theTaskData.searchTaskData.avPairs;
    // templateName is read only on this path; the three-argument searchUsers call above ignores
    // it.
    String aSearchTemplate = theTaskData.searchTaskData.templateName;

    if (debug > 3) {
      Debug.trace(8, "SearchUser - doSearchWithTemplates - start");
    }

    if (debug > 3) {
       Debug.trace(8, "SearchUser - doSearchWithTemplates - wildcard =>" + aWildCard);
       SearchTask.DebugPrintMapWithSet(aAvPairs, 
                 "SearchUser - doSearchWithTemplates - avPairs => ");
       SearchTask.DebugPrintSearchControl(aSearchControl);
    }

    // This four-argument overload places the template name between the attribute pairs and the
    // search control.
    aSearchResults = theOrganization.searchUsers(
          aWildCard, aAvPairs, aSearchTemplate, aSearchControl);   

    formatSearchResults(theTaskData, aSearchResults);

  }

}
