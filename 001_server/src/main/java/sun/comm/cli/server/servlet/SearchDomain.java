/*
 * Selects organizations whose attributes contain all requested attribute values and records their
 * full attribute maps as search results. doSearchWithoutTemplate tests an organization with
 * hasDomainService. On a match, formatSearchResults stores the organization's DN and attribute map
 * in the shared searchTaskData.returnValues map. hasDomainService lower-cases both the requested
 * values and the organization's values, so the comparison ignores case.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMOrganization;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import sun.comm.cli.server.util.Debug;

public class SearchDomain extends SearchTask {

  String prefix = "SearchDomain - ";
  
  public void doTask(TaskData theTaskData) throws Exception {
    super.doTask(theTaskData);
  }

  // here we prebuild the results set to return to client
  protected void doSearchWithoutTemplate(TaskData theTaskData, 
      AMOrganization theOrganization) throws Exception, AMException {

    if ( hasDomainService(theTaskData, theOrganization) ) {
      formatSearchResults(theTaskData, theOrganization);
    }

  }

  protected void formatSearchResults(TaskData theTaskData, 
      AMOrganization theOrganization) throws Exception, AMException {

	String aDomainDn = null;
	Map aDomainAttributeMap = null;
	
	aDomainDn = theOrganization.getDN();
	aDomainAttributeMap = theOrganization.getAttributes();
	// The map is keyed by DN, so a second call for the same organization replaces its earlier
	// attribute map.
	theTaskData.searchTaskData.returnValues.put(aDomainDn, aDomainAttributeMap);
  }

  // returns true if every requested attribute has all requested values,
  //         false otherwise
  protected boolean hasDomainService(TaskData theTaskData, 
    AMOrganization theOrganization) throws Exception, AMException {

	Map aRequestedServices = theTaskData.searchTaskData.avPairs;
	Map aDomainAttributes = theOrganization.getAttributes();
	
	// if no services is specified, return true
	if (aRequestedServices == null)
		return true;

	// iterate each service
	for (Iterator ik = theTaskData.searchTaskData.avPairs.entrySet().iterator(); 
    		ik.hasNext(); ) { 
         Map.Entry entry = (Map.Entry) ik.next(); 
         String attr = (String) entry.getKey(); 

         // lower case the requested values
         HashSet aRequestedValues = (HashSet)entry.getValue();
         // The requested values are copied in lower case into a fresh HashSet, which leaves the
         // sets inside avPairs unchanged.
         Object[] arrayRequestedValues = aRequestedValues.toArray();
         aRequestedValues = new HashSet();
         for (int i = 0; i < arrayRequestedValues.length; i++) {
           aRequestedValues.add(
               ((String)arrayRequestedValues[i]).toLowerCase());
         }         
         Debug.trace(8, "Matching attribute " + attr +
                 " with values: " + aRequestedValues);

         // do case insensitive check on the values of the service
         Set aValues = (Set)aDomainAttributes.get(attr);
         // An organization that lacks any requested attribute fails at once, whatever the
         // remaining entries hold.
         if (aValues == null) {
           return false;
         } 
    
         // lower case the domain values
         Object[] arrayValues = aValues.toArray();
         // The domain values are lower-cased the same way; for example, a request for {"Mail"}
         // matches {"mail","calendar"} because both sides become "mail".
         aValues = new HashSet();
         for (int i = 0; i < arrayValues.length; i++) {
		   aValues.add(((String)arrayValues[i]).toLowerCase());
	     }
         Debug.trace(8, "Domain attribute " + attr + 
                 " has values: " + aValues);

         // Every requested value must be present; an empty requested set always passes
         // containsAll.
         if ( !aValues.containsAll(aRequestedValues) ) {
            return false;
         }
    }
	// This is also reached when avPairs is an empty map, so an empty filter matches every
	// organization.
	return true;
  }

}
