/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. A user: the roles it holds are the DNs
 * in its nsRoleDN attribute.
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

import java.util.Set;

import com.iplanet.sso.SSOException;

public class AMUser extends AMObject {

	AMUser(AMStoreConnection store, String dn) {
		super(store, dn);
	}

	public Set getRoleDNs() throws AMException, SSOException {
		return getAttribute("nsRoleDN");
	}
}
