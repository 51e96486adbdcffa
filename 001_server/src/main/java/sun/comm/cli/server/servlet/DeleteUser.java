/*
 * Deletes a user in the operating domain's default people container, or only marks the requested
 * services deleted on it. The user DN is built directly from the uid request parameter rather than
 * looked up by search, so the uid is escaped first.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMOrganization;
import com.iplanet.am.sdk.AMUser;

import sun.comm.cli.server.util.CommCLIException;
import sun.comm.cli.server.util.Debug;

public class DeleteUser extends DeleteTask {
	private String uid = null;

	public void doTask(TaskData td) throws Exception {
		super.doTask(td);
		
		if (!objectType.equalsIgnoreCase("user")) {
			throw new CommCLIException(td.resource.getString("error", "internalConfig"));
		}
	
		String services[] = null;
		String servicesToDelete[] = null;
		
		services = td.req.getParameterValues("delete_services");
		if ((services!=null) && (services.length!=0)) {				
			servicesToDelete = getServiceNames(services);
		}
		delete(td, servicesToDelete); 	
	}

	protected void delete(TaskData td, String[] servicesToDelete) throws Exception {
		String orgDN = null;
		
		AMOrganization amOrg = null;
		AMUser amUser = null;
		String pcDN = null;
		String userDN = null;
		
		uid = td.req.getParameter("uid");
		orgDN = 	amstore.getOrganizationDN(opDomain, null);
		amOrg = amstore.getOrganization(orgDN);

		pcDN = td.resource.getString("DefaultPeopleContainer", "rdn") + "," + orgDN;
		// The DN takes the form uid=<escaped uid>,<people container DN>, and the people container
		// DN ends with the organization DN.
		userDN = "uid=" + escapeDNValue(uid) + "," + pcDN;

		amUser = amstore.getUser(userDN);
		Debug.trace(8, "the DN of the user for this delete operation is " + userDN);

		// When services are listed, each service's status is set to "deleted" and the user entry
		// remains.
		if ((servicesToDelete != null) && (servicesToDelete.length != 0)){
			for (int j=0 ; j<servicesToDelete.length ; j++) {
				amUser.setServiceStatus(servicesToDelete[j], "deleted");
				Debug.trace(8, "deleted "+servicesToDelete[j]+" from user "+userDN);
				}
		}else {
			Debug.trace(8, "deleting user, no service to be deleted");
			amUser.delete();
		}	
	}

	/**
	 * Backslash-escapes characters that have special meaning in a DN value: any of , + " \ < > ;
	 * =, a leading # or space, and a trailing space. For example, "a,b " becomes "a\,b\ " and "#x"
	 * becomes "\#x"; null gives null.
	 */
	private static String escapeDNValue(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (",+\"\\<>;=".indexOf(c) >= 0
					|| (i == 0 && (c == '#' || c == ' '))
					|| (i == value.length() - 1 && c == ' ')) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
