/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. A group container: creates and finds
 * groups.
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

import java.util.Map;
import java.util.Set;

import com.iplanet.sso.SSOException;
import com.sun.identity.sm.SchemaType;

public class AMGroupContainer extends AMObject {

	AMGroupContainer(AMStoreConnection store, String dn) {
		super(store, dn);
	}

	public AMGroup createStaticGroup(String name, Map attributes, Map servicesAndAttrs)
		throws AMException, SSOException {
		return new AMGroup(store, addEntry("cn", name, new String[] {"top", "groupOfUniqueNames",
			"iplanet-am-managed-static-group"}, attributes, servicesAndAttrs, SchemaType.GROUP));
	}

	public AMGroup createDynamicGroup(String name, Map attributes, Map servicesAndAttrs)
		throws AMException, SSOException {
		return new AMGroup(store, addEntry("cn", name, new String[] {"top", "groupOfURLs",
			"iplanet-am-managed-filtered-group"}, attributes, servicesAndAttrs, SchemaType.GROUP));
	}

	public Set searchGroups(String pattern, Map avPairs, int level) throws AMException, SSOException {
		return searchDNs(AMStoreConnection.filter(AMOrganization.GROUP_FILTER, "cn", pattern, avPairs), level);
	}
}
