/*
 * Deletes a domain's organization entry or, when delete_services names are given, only marks those
 * services deleted on it. doTask checks the object type and maps the requested names through
 * getServiceNames before delete runs.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMOrganization;

import sun.comm.cli.server.util.CommCLIException;
import sun.comm.cli.server.util.Debug;

public class DeleteDomain extends DeleteTask {

	public void doTask(TaskData td) throws Exception {

		super.doTask(td);
		String[] services = null;
		String[] servicesToDelete = null;
		
		if (!objectType.equalsIgnoreCase("domain")) {
			throw new CommCLIException(td.resource.getString("error", "internalConfig"));
		}
	
		services = td.req.getParameterValues("delete_services");
		if ((services!=null) && (services.length!=0)){
			servicesToDelete = getServiceNames(services);
		}
		delete(td, servicesToDelete);
	}
	
	protected void delete(TaskData td, String[] servicesToDelete) throws Exception {
		String domainDN = null;
		String domainName = null;
		AMOrganization domainAMOrg = null;
		
		// The domain comes from the "domain" request parameter here, not from opDomain.
		domainName = td.req.getParameter("domain");
		domainDN = 	amstore.getOrganizationDN(domainName, null);
		Debug.trace(8, "the DN of the domain for this delete operation is " + domainDN);
		domainAMOrg = amstore.getOrganization(domainDN);

		// When services are listed, the organization stays and each service's status is set to
		// "deleted"; only an empty or absent list removes the organization itself.
		if ((servicesToDelete != null) && (servicesToDelete.length != 0)){
			for (int j=0 ; j<servicesToDelete.length ; j++) {
				domainAMOrg.setServiceStatus(servicesToDelete[j], "deleted");
				Debug.trace(8, "deleted "+servicesToDelete[j]+" from domain "+domainName);
				}
		}
		else {
			Debug.trace(8, "deleting Domain, no service to be deleted");
			domainAMOrg.delete();
		}
			
	}

	public boolean isOperationAuthorized() {
		// only auth role type 1 may delete domains
		if(authRoleType != 1)
			return false;
		else
			return true;
	}
}
