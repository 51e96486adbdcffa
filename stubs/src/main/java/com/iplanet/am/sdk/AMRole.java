/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. A role: its type is iplanet-am-role-type;
 * its members are the users whose nsRoleDN holds its DN.
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

import java.util.Set;

import com.iplanet.sso.SSOException;

public class AMRole extends AMObject {

	AMRole(AMStoreConnection store, String dn) {
		super(store, dn);
	}

	public int getRoleType() throws AMException, SSOException {
		Set type = getAttribute("iplanet-am-role-type");
		return type.isEmpty() ? -1 : Integer.parseInt(((String) type.iterator().next()).trim());
	}

	/* Members anywhere below the root suffix whose uid matches pattern. */
	public Set searchUsers(String pattern, int level) throws AMException, SSOException {
		return AMStoreConnection.dnSet(AMStoreConnection.search(AMStoreConnection.getRootSuffix(),
			AMStoreConnection.scope(level), AMStoreConnection.filter(AMOrganization.USER_FILTER
			+ "(nsRoleDN=" + AMStoreConnection.escape(dn) + ")", "uid", pattern, null), new String[] {"1.1"}));
	}
}
