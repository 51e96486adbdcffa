/*
 * Searches for resources inside an organization's default people container and passes the results
 * to the inherited formatter. Both entry points take the same path: doSearchWithoutTemplate
 * delegates to doSearchWithTemplate. That method reads the wildcard, attribute pairs, template
 * name and search control from searchTaskData, builds the container DN and calls searchResources.
 * When debug is above 3, the inputs are traced first.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMOrganization;
import com.iplanet.am.sdk.AMPeopleContainer;
import com.iplanet.am.sdk.AMSearchControl;
import com.iplanet.am.sdk.AMSearchResults;

import java.util.Map;

import sun.comm.cli.server.util.Debug;

public class SearchResource extends SearchTask {

  String prefix = "SearchResource - ";
  
  public void doTask(TaskData theTaskData) throws Exception {
    super.doTask(theTaskData);
  }

  protected void doSearchWithoutTemplate(TaskData theTaskData,
      AMOrganization theOrganization) throws Exception, AMException {

   // The template name from searchTaskData is used even on this path, so whatever templateName
   // holds, including null, reaches searchResources.
   doSearchWithTemplate(theTaskData, theOrganization);
  }

  protected void doSearchWithTemplate(TaskData theTaskData,
      AMOrganization theOrganization) throws Exception, AMException {

   AMSearchResults aSearchResults = null;
   String aWildCard = theTaskData.searchTaskData.wildCardValue;
   AMSearchControl aSearchControl = theTaskData.searchTaskData.searchControl;
   Map aAvPairs = theTaskData.searchTaskData.avPairs;
   String aSearchTemplate = theTaskData.searchTaskData.templateName;;

   if (debug > 3) {
      Debug.trace(8, "SearchResource - doSearchWithTemplates - start");
   }

   if (debug > 3) {
     Debug.trace(8, "SearchResource - doSearchWithTemplates - wildcard =>" + aWildCard);
     SearchTask.DebugPrintMapWithSet(aAvPairs, 
               "SearchResource - doSearchWithTemplates - avPairs => ");
     SearchTask.DebugPrintSearchControl(aSearchControl);
   }


   // get people container
   String pcDN = theTaskData.resource.getString("DefaultPeopleContainer", "rdn") + ","+
		         theOrganization.getDN(); 
   // The container DN is the configured relative name followed by the organization DN; for
   // example, "ou=People" with "o=example" gives "ou=People,o=example".
   Debug.trace(8, "people container for rsrc=" + pcDN);
   AMPeopleContainer thePC= amstore.getPeopleContainer(pcDN);
       
   // The wildcard, attribute pairs, template and search control are passed through exactly as
   // stored in searchTaskData.
   aSearchResults = thePC.searchResources(
           aWildCard, aAvPairs, aSearchTemplate, aSearchControl);   

   formatSearchResults(theTaskData, aSearchResults);

  }



}
