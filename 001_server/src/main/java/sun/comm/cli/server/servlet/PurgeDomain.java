/*
 * Purges communication domains from an organization and, once a domain is marked for removal,
 * unassigns and unregisters its services. purgeObject hands the domain name and the inherited
 * grace period to amstore.purge. unassignDomainServices first checks the organization's domain
 * status values for "deleted" or "removed", then confirms that no entries remain for any service,
 * and only then unassigns and unregisters. getDnOrObjectSet routes each service by object type to
 * the user, group or resource search, and each search returns either DN strings or loaded SDK
 * objects. Every search builds its attribute filter through makeAvPair, which stores it in the
 * shared sAvPair field.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMObject;
import com.iplanet.am.sdk.AMOrganization;
import com.iplanet.am.sdk.AMPeopleContainer;
import com.iplanet.am.sdk.AMResource;
import com.iplanet.am.sdk.AMUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import sun.comm.cli.server.util.Debug;

/**
 * This class is responsible for purging 
 * communication domains from an organization
 *
 */
public class PurgeDomain extends PurgeTask {

    /**
     * Filter map shared by the search helpers: makeAvPair replaces it with a new map on each call,
     * while addAvPair adds keys to whatever map it currently holds.
     */
    Map sAvPair = null;

    public PurgeDomain () {
	super ();
    }

    /**
     * Delegates wholly to PurgeTask, so the order in which purge steps run is decided there.
     */
    public void doTask (TaskData td)
                        throws Exception {
	super.doTask (td);
    }

    /**
     * Unassigns the domain services in theServiceSet from theOrganization, but only when the
     * domain status is deleted or removed and no entries of any listed service remain; otherwise
     * it changes nothing.
     */
    protected void unassignDomainServices (AMOrganization theOrganization, Set theServiceSet)
                                           throws Exception {
        Set aDnSet = null;
        Iterator aIterator = null;
        Iterator aStatusIterator = null;
        Iterator aCommServiceIterator = null;
        Iterator aServiceSetIterator = null;
        commServiceInfo aCommServiceInfo = null;
        boolean aUnassignDomainService = false;
        boolean aCheckServiceEntries = false;
        String aDomainStatusAttributeName = null;
        String aStatusAttributeValue = null;
        String aServiceName = null;
        String aServiceToRemove = null;
        Set aDomainStatusValueSet = null;
        Set aServiceSet = null;
        Set aRegisteredServices = null;
        Set aAssignedServices = null;

        Debug.trace (8, "PurgeDomain :: unassignDomainServices");
        // The status attribute name is derived from the service set, and its values are read from
        // the organization entry itself.
        aDomainStatusAttributeName = getStatusAttribute (theServiceSet,
                                                         2);
        aDomainStatusValueSet = theOrganization.getAttribute (aDomainStatusAttributeName);
        Debug.trace (8,
                     "PurgeDomain :: unassignDomainServices - status attr name => " +
                       aDomainStatusAttributeName);
        SearchTask.DebugPrintSet (aDomainStatusValueSet,
                     "PurgeDomain :: unassignDomainServices : status value set => ");
        aStatusIterator = aDomainStatusValueSet.iterator();
        // Stops at the first matching value; for example the values {"active", "Deleted"} set
        // aCheckServiceEntries on the second value, because the comparison ignores case.
        while ((aStatusIterator.hasNext()) && (!aCheckServiceEntries)) {
            aStatusAttributeValue = (String) aStatusIterator.next();
            Debug.trace (8,
                     "PurgeDomain :: unassignDomainServices - status value => " +
                       aStatusAttributeValue);
            if (aStatusAttributeValue.equalsIgnoreCase ("deleted") ||
                aStatusAttributeValue.equalsIgnoreCase ("removed")) {
                Debug.trace (8,
		                 "PurgeDomain :: unassignDomainServices - domain marked for unassign");
                aCheckServiceEntries = true;
            }
        }
        // we will now loop thru the service set
        // and make sure there are no entries associated
        // with this service
        if (aCheckServiceEntries) {
            Debug.trace (8,
	                 "PurgeDomain :: unassignDomainServices - checking for service entries");
            // Starts as true, so an empty theServiceSet leaves it true and the services are
            // unassigned with no entry check at all.
            aUnassignDomainService = true;
            aIterator = theServiceSet.iterator();
            while ((aIterator.hasNext()) && (aUnassignDomainService)) {
                aCommServiceInfo = (commServiceInfo) aIterator.next();
                // Runs a DN-only search with "*" as the status value; any entry returned for any
                // service blocks the unassign and ends the loop early.
                aDnSet = getDnOrObjectSet (theOrganization,
                                           aCommServiceInfo,
                                           "*",
                                           true);
                if (!aDnSet.isEmpty()) {
                    Debug.trace (8,
		                 "PurgeDomain :: unassignDomainServices - found service entries - set to false");
                    aUnassignDomainService = false;
                }
            }
        }
        if (aUnassignDomainService) {
            // Names of the services to unassign are taken from the same service set, using the
            // same selector value as the status attribute lookup.
            aServiceSet = getServiceNames (theServiceSet,
                                           2);
            aServiceSetIterator = aServiceSet.iterator();
            aAssignedServices = theOrganization.getAssignedServices();
            Debug.trace (8,
                         "PurgeDomain :: unassignDomainServices => unassigning services");
            SearchTask.DebugPrintSet (aServiceSet,
                                      "PurgeDomain :: unassigned services ");
            SearchTask.DebugPrintSet (aAssignedServices,
                                      "PurgeDomain :: assigned services ");
            while (aServiceSetIterator.hasNext()) {
                aServiceToRemove = (String) aServiceSetIterator.next();
                Debug.trace (8,
                         "PurgeDomain :: unassignDomainServices - check to remove => " +
                             aServiceToRemove);
                // Matching ignores case, so "MailSvc" in aServiceSet matches "mailsvc" among the
                // assigned services.
                if (hasStringInSet  (aAssignedServices,
                                     aServiceToRemove)) {

                    Debug.trace (8,
                         "PurgeDomain :: unassignDomainServices - unassigning  => " +
                             aServiceToRemove);
                    // Passes the full aServiceSet, so the first name found assigned triggers
                    // unassigning every name in that set, followed by the unregister pass below.
                    theOrganization.unassignServices (aServiceSet);

                    // unregister the services associated to the domain
                    aCommServiceIterator = theServiceSet.iterator();
                    // The registered names are read after the unassign call, so they reflect the
                    // organization's state at that point.
                    aRegisteredServices = theOrganization.getRegisteredServiceNames();
                    SearchTask.DebugPrintSet (aRegisteredServices,
                             "PurgeDomain :: registered services");

                    while (aCommServiceIterator.hasNext()) {
                        aCommServiceInfo = (commServiceInfo) aCommServiceIterator.next();
                        // Only services whose object type is not 21 are considered for
                        // unregistering; each is unregistered only if its name appears, ignoring
                        // case, among the registered names.
                        switch (aCommServiceInfo.getObjectType()) {
                            case 21: {
                                // services of object type 21 are skipped
                                break;
                            }
                            default: {
                                aServiceName = aCommServiceInfo.getServiceName();
                                Debug.trace (8,
                                     "PurgeDomain :: unassignDomainServices - check to unregister => " +
                                         aServiceName);
                                if (hasStringInSet (aRegisteredServices,
                                                    aServiceName)) {
                                    Debug.trace (8,
                                         "PurgeDomain :: unassignDomainServices - unregistering => " +
                                             aServiceName);
                                    // Unregisters using the service's own spelling of the name,
                                    // not the spelling returned by getRegisteredServiceNames.
                                    theOrganization.unregisterService (aServiceName);
                                }
                            }
                        } // end switch
                    } // end while
                } // end if string in set
            } // end while
        } // end if remove domain service
    }

    /**
     * Purges one domain through amstore, honouring the inherited gracePeriod; an AMException
     * becomes a plain Exception carrying the localized purgeFailure text plus the domain name,
     * while any other exception propagates unchanged.
     */
    protected void purgeObject (TaskData theTaskData,
                                String theDomainName)
                                throws Exception {
        try {
            Debug.trace (8,
                         "purgeDomain : purgeObject => domain name  => " +
                         theDomainName);  
            Debug.trace (8,
                         "purgeDomain : purgeObject => grace period => " +
                         gracePeriod);
            amstore.purge (theDomainName, gracePeriod); 
        }
        catch (AMException aException) {
            throw new Exception (
		    taskData.resource.getString("error",
                                                "purgeFailure") +
		    " domain => " + theDomainName
		    );
        }
    }

    /**
     * Linear, case-insensitive membership test; every element is cast to String, and an empty set
     * returns false. For example, {"MailService"} with "mailservice" returns true.
     */
    protected boolean hasStringInSet (Set theSet, 
                                      String theString) {
        Iterator aIterator = null;
        String aSetString = null;
        aIterator = theSet.iterator();
        while (aIterator.hasNext()) {
            aSetString = (String)aIterator.next();
            if (aSetString.equalsIgnoreCase(theString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the loaded SDK objects, not DNs, for the entries of this service whose status
     * attribute holds "removed".
     */
    protected Set getAMObjectsForService (AMOrganization theOrganization,
                                          commServiceInfo theCommServiceInfo)
				  throws AMException, Exception {
	Set aSet = null;

        Debug.trace (8,
                     "purgeDomain : getAMObjectsForService - objectID => " +
                     theCommServiceInfo.getObjectType()
                     );
        aSet = getDnOrObjectSet (theOrganization, theCommServiceInfo, "removed", false);
        return aSet; 
    }

    /**
     * Chooses the search by the service's object type: 1 goes to users, 9 through 12 to groups and
     * 21 to resources. theDnSetOnly picks DN strings over loaded objects.
     */
    protected Set getDnOrObjectSet (AMOrganization theOrganization,
                                    commServiceInfo theCommServiceInfo,
                                    String theStatusValue,
                                    boolean theDnSetOnly)
                                    throws AMException, Exception {
        Set aSet = null;
        switch (theCommServiceInfo.getObjectType()) {
            case 1 : {
                    aSet = getUsersForService (theOrganization,
                                             theCommServiceInfo.getStatusAttribute(),
                                             theStatusValue,
                                             theDnSetOnly);
                break;
            }
            case 9 : 
            case 10 : 
            case 11 : 
            case 12 : {
                aSet = getGroupsForService (theOrganization,
                                          theCommServiceInfo.getStatusAttribute(),
                                          theStatusValue,
                                          theDnSetOnly);
                break;
            }
            case 21 : {
                aSet = getResourcesForService (theOrganization,
                                             theCommServiceInfo.getStatusAttribute(),
                                             theStatusValue,
                                             theDnSetOnly);
                break;
            }
            default: {
                Debug.trace (8,
                             "purgeDomain : getDnOrObjectSet - default => no dns to retrieve");
                // Any other type gets a new empty set, so callers can call isEmpty or iterate
                // without a null check on this branch.
                aSet = new HashSet();
                break;
            }
	}// end switch
        return aSet;
    }

    /**
     * Searches the organization's groups whose status attribute equals theAttributeValue, then
     * returns either the DN set or the group objects loaded through amstore.
     */
    protected Set getGroupsForService (AMOrganization theOrganization,
                                       String theStatusAttribute,
                                       String theAttributeValue,
                                       boolean theDnSetOnly)
				    throws Exception, AMException {
        Map aAvPairs = null;
        Set aGroupDnSet = null;
	Set aAMObjectSet = null;
        Iterator aIterator = null;
	String aGroupDn = null;
	int aObjectType = 0;
	Object aObject = null;
        Debug.trace (8,
		     "purgeDomain : getGroupsForService");
	aAMObjectSet = new HashSet ();
        aAvPairs = makeAvPair (theStatusAttribute, theAttributeValue);
        // The same search covers all group kinds, so each DN's concrete type is looked up below
        // before loading.
        aGroupDnSet = theOrganization.searchGroups ("*", aAvPairs, 2);
        Debug.trace (8,
                     "purgeDomain : getGroupsForService : dnSet is empty => " +
                     aGroupDnSet.isEmpty()
                     );
	if (theDnSetOnly) {
	    // In DN-only mode the search result set itself is returned, replacing the empty set
	    // created above.
	    aAMObjectSet = aGroupDnSet;
	}
	else {
	    aIterator = aGroupDnSet.iterator();
            while(aIterator.hasNext()) {
	        aGroupDn = (String) aIterator.next();
	        // The object type of each DN decides which amstore getter loads it; types 9 and 10 are
	        // both loaded as static groups.
	        aObjectType = amstore.getAMObjectType(aGroupDn);
	        // The extra DN and type traces are written only when the inherited debugLevel is above
	        // 3.
	        if (debugLevel > 3) {
                    Debug.trace (8,
		    	         "purgeDomain : getGroupsForService : aGroupDn    => " +
    		    		 aGroupDn);
		    Debug.trace (8,
		                 "purgeDomain : getGroupsForService : aObjectType => " +
                                 aObjectType);
	        }
	        switch (aObjectType) {
	            case 9 : 
	            case 10 : {
                        Debug.trace (8,
	    	    		     "purgeDomain : getGroupsForService : searching all - static");
	        	aObject = amstore.getStaticGroup (aGroupDn);
                        break;
	            }
                    case 11 : {
                        Debug.trace(8, 
		    		     "purgeDomain : getGroupsForService : searching all - dynamic");
		        aObject = amstore.getDynamicGroup (aGroupDn);
		        break;
	            }
                    case 12 : {
                        Debug.trace(8,
		    		     "purgeDomain : getGroupsForService : searching all - assignable dynamic");
	        	aObject = amstore.getAssignableDynamicGroup (aGroupDn);
                        break;
	            }
                    default: {
                        // DNs of any other type are skipped before the null check; aObject is
                        // still null here because it is cleared after each add.
                        continue;
                    }
	        }
	        if (aObject != null) {
		    Debug.trace(8,
		                 "purgeDomain : getGroupsForService : adding Group Object");
		    aAMObjectSet.add (aObject);
		    // Cleared so that a later failed load is not mistaken for the object of this
		    // iteration.
		    aObject = null;
	        }
	        else {
		    Debug.trace(8,
		                 "purgeDomain : getGroupsForService : failed to get group object");
	        }
	    }
	}
        return aAMObjectSet;
    }

    /**
     * Searches users whose status attribute equals theAttributeValue, returning the DN set as is,
     * or the AMUser objects that amstore loads; any DN for which getUser returns null is silently
     * left out.
     */
    protected Set getUsersForService (AMOrganization theOrganization,
				      String theStatusAttribute,
				      String theAttributeValue,
				      boolean theDnSetOnly)
				    throws Exception, AMException {
        Map aAvPairs = null;
        Set aUserDnSet = null;
	Set aAMObjectSet = null;
        Iterator aIterator = null;
	String aUserDn = null;
	AMObject aAMObject = null;
        Debug.trace (8,
		     "purgeDomain : getUsersForService");
	aAMObjectSet = new HashSet ();
        aAvPairs = makeAvPair (theStatusAttribute, theAttributeValue);
        aUserDnSet = theOrganization.searchUsers ("*", aAvPairs, 2);
        Debug.trace (8,
                     "purgeDomain : getUsersForService : dnSet is empty => " +
                     aUserDnSet.isEmpty()
                     );
	if (theDnSetOnly) {
	    aAMObjectSet = aUserDnSet;
	}
	else {
	    aIterator = aUserDnSet.iterator();
            while(aIterator.hasNext()) {
	        aUserDn = (String) aIterator.next();
		AMUser user =  amstore.getUser (aUserDn);
	        if (user != null) {
		    Debug.trace(8,
		                 "purgeDomain : getUsersForService : adding user object  => " +
    				 aUserDn);
                    aAMObjectSet.add (user); 
		    aAMObject = null;
	        }
	    }
	}
        return aAMObjectSet;
    }

    /**
     * Resources are searched per people container rather than from the organization, so results
     * from every container returned by getPeopleContainers are merged into a single set.
     */
    protected Set getResourcesForService (AMOrganization theOrganization,
                                          String theStatusAttribute,
                                          String theAttributeValue,
                                          boolean theDnSetOnly)
				       throws Exception, AMException {
        Map aAvPairs = null;
        Set aResourceDnSet = null;
	Set aAMObjectSet = null;
	Set aResourceDnTotalSet = null;
	Set aPeopleContainerSet = null;
        Iterator aPeopleContainerIterator = null;
        Iterator aResourceIterator = null;
	String aResourceDn = null;
	String aPeopleContainerDn = null;
	AMObject aAMObject = null;
	AMPeopleContainer aPeopleContainer = null;
        Debug.trace(8,
		    "purgeDomain : getResourcesForService");
	aAMObjectSet = new HashSet ();
	// Accumulates DNs across containers; it is used only in DN-only mode.
	aResourceDnTotalSet = new HashSet ();
        aAvPairs = makeAvPair (theStatusAttribute, theAttributeValue);
        aPeopleContainerSet = theOrganization.getPeopleContainers (2);
        aPeopleContainerIterator = aPeopleContainerSet.iterator();
	while (aPeopleContainerIterator.hasNext()) {
	    aPeopleContainerDn = (String) aPeopleContainerIterator.next();
            Debug.trace (8,
                         "purgeDomain : getResourcesForService : container dn => " +
                         aPeopleContainerDn
                         );
	    aPeopleContainer = amstore.getPeopleContainer (aPeopleContainerDn);
            // Searches each container with the "*" pattern and the status filter built above; the
            // same aAvPairs map is reused for every container.
            aResourceDnSet = aPeopleContainer.searchResources ("*", 
					            2, 
						    null, 
						    aAvPairs);
	    if (theDnSetOnly) {
		// addAll merges the results, so a DN that two containers return appears only once.
		aResourceDnTotalSet.addAll (aResourceDnSet);
	    }
	    else {
                aResourceIterator = aResourceDnSet.iterator();
                while(aResourceIterator.hasNext()) {
                    aResourceDn = (String) aResourceIterator.next();
	            Debug.trace (8,
		    	         "purgeDomain : getResourcesForService : getting resourece object => " +
    				 aResourceDn);
		    // Resources that amstore cannot load come back null and are not added.
		    AMResource resource =  amstore.getResource (aResourceDn);
                    if (resource != null) {
                        Debug.trace (8,
	    	                     "purgeDomain : getResourcesForService : adding resource object  => " +
		    		     aResourceDn);
                        aAMObjectSet.add (resource);
                        aAMObject = null;
	            }
		}
	    }
	}
	// Returns the merged DN set in DN-only mode; otherwise it returns the loaded resource objects,
	// which may be empty if no container held matching resources.
	if (theDnSetOnly) {
	    Debug.trace (8, 
		         "purgeDomain : getResourcesForService : dn set is empty " +
		         aResourceDnTotalSet.isEmpty());
	    return aResourceDnTotalSet;
	}
	Debug.trace (8, 
		     "purgeDomain : getResourcesForService : object set is empty " +
		     aAMObjectSet.isEmpty());
        return aAMObjectSet;
    }

    /**
     * Builds a one-entry filter mapping the attribute to a single-value set; for example
     * ("status", "removed") gives {status=[removed]}. Each call stores a new map in sAvPair, so
     * maps returned by earlier calls are left unchanged.
     */
    protected Map makeAvPair (String theStatusAttribute, String theStatusValue)
                           throws Exception {
        Set aValueSet = new HashSet ();
        sAvPair = new HashMap();
        aValueSet.add (theStatusValue);
        sAvPair.put (theStatusAttribute, aValueSet);
        return sAvPair;
    }


    /**
     * Adds or overwrites one attribute in the current sAvPair map, creating the map if none exists
     * yet; called after makeAvPair, it extends that filter and alters the map makeAvPair returned.
     */
    protected Map addAvPair (String theStatusAttribute, String theStatusValue)
                           throws Exception {
        Set aValueSet = new HashSet ();
        Debug.trace (8,
                     "purgeDomain : addAvPair");
        if (sAvPair == null) {
            sAvPair = new HashMap();
        }
        aValueSet.add (theStatusValue);
        sAvPair.put (theStatusAttribute, aValueSet);
        return sAvPair;
    }
}
