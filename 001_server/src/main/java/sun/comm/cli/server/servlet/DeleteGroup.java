/*
 * Deletes a group in a domain, or only marks the listed services deleted on it. delete resolves
 * the domain and finds the group by its common name in the default group container. It then loads
 * the group as dynamic or static according to its object type, and either changes service status
 * or deletes the entry. isDebug, set in doTask, controls the extra tracing in delete.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMGroup;
import com.iplanet.am.sdk.AMGroupContainer;
import com.iplanet.am.sdk.AMOrganization;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import sun.comm.cli.server.util.CommCLIException;
import sun.comm.cli.server.util.Debug;

public class DeleteGroup extends DeleteTask {
	private AMGroup theGroup = null;
	private boolean isDebug = false;
	
	@SuppressWarnings("unchecked")
	public void doTask(TaskData td) throws Exception {
		super.doTask(td);
		String services[] = null;
		String servicesToDelete[] = null;

		if (!objectType.equalsIgnoreCase("group")) {
			throw new CommCLIException(td.resource.getString("error", "internalConfig"));
		}

		// Bit 1 of the debug state turns on the extra parameter and step traces in delete.
		if ((Debug.getState() & 1) == 1) {
			isDebug = true;
		}

		services = td.req.getParameterValues("delete_services");

		if ((services != null) && (services.length != 0)) {
			servicesToDelete = getServiceNames(services);
		}
		
		delete(td, servicesToDelete); 
	}

	@SuppressWarnings("unchecked")
	protected void delete(TaskData td, String[] servicesToDelete) throws Exception {
		if(isDebug) {
			Enumeration params = td.req.getParameterNames();
			while(params.hasMoreElements()) {
				Debug.trace(8, "Parameter name: " + params.nextElement());
			}
		}
		String domainName = null;
		String theOrgDN = null;
		AMOrganization theOrg = null;
		String groupName = null;
		
		// Falls back to opDomain when the request has no domain parameter; if neither is set, the
		// task fails.
		domainName = td.req.getParameter("domain");
		if(domainName == null)
			domainName = opDomain;
		if(domainName == null)
			throw new CommCLIException("Domain name is null.");
		if(isDebug)
			Debug.trace(8, "domainName: " + domainName);
		
		theOrgDN =  amstore.getOrganizationDN(domainName, null);
		theOrg = amstore.getOrganization(theOrgDN);
		if(isDebug)
			Debug.trace(8, "Organization is " + theOrg.getDN());
		
		// The group container DN is the configured relative name followed by the organization DN.
		String gcDN = td.resource.getString("DefaultGroupContainer", "rdn") + "," + theOrgDN;
		if(isDebug)
			Debug.trace(8, "Group container DN=" + gcDN);

        AMGroupContainer groupContainer = amstore.getGroupContainer(gcDN);

        // The request parameter that carries the group name is itself named by the resource's
        // "attr"/"cn" entry.
        groupName = td.req.getParameter(td.resource.getString("attr", "cn"));
        if(groupName == null)
            throw new CommCLIException("cn is null");
        if(isDebug)
		Debug.trace(8, "groupName: " + groupName);

        Map avPairs = new HashMap();
        Set groupNames = new HashSet();
        groupNames.add(groupName);
        avPairs.put("cn", groupNames);
        // Searches the container for cn equal to the given name, passing 1 as the level. Both zero
        // matches and several matches fail, so an ambiguous name deletes nothing.
        Set groups = groupContainer.searchGroups("*", avPairs, 1);
        if (groups.size() != 1) {
            throw new CommCLIException("No group found that matches name " +
				       groupName);
        }

		String groupDN = (String)groups.iterator().next();
		// The object type of the single matching DN decides which loader is used below.
		int groupType = amstore.getAMObjectType(groupDN);

		// type 11 is looked up as a dynamic group, types 9 and 10 as static groups
		if (groupType == 11) {
		    theGroup = amstore.getDynamicGroup(groupDN);
		} else if((groupType == 10) ||
			   (groupType == 9)) {
		    theGroup = amstore.getStaticGroup(groupDN);
		} else {
		    throw new CommCLIException("Invalid group type: " + groupType);
		}

		// When services are listed, each service's status is set to "deleted" and the group entry
		// stays.
		if ((servicesToDelete != null) && (servicesToDelete.length != 0)) {
			if(isDebug)
				Debug.trace(8, "Deleting Services");
			for (int j=0 ; j<servicesToDelete.length ; j++) {
				theGroup.setServiceStatus(servicesToDelete[j], "deleted");
				if(isDebug)
					Debug.trace(8, "deleted " + servicesToDelete[j] + " from group " + groupName);
				}
		} else {
			if(isDebug)
				Debug.trace(8, "Deleting group " + groupDN + ", no service to be deleted");
			theGroup.delete();
		}	
	}
}
