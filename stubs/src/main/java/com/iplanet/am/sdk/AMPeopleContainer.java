/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. A people container: creates users and
 * calendar resources, searches resources.
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.iplanet.sso.SSOException;
import com.sun.identity.sm.SchemaType;

public class AMPeopleContainer extends AMObject {

	AMPeopleContainer(AMStoreConnection store, String dn) {
		super(store, dn);
	}

	public AMUser createUser(String uid, Map attributes, Map servicesAndAttrs) throws AMException, SSOException {
		Map attrs = new HashMap();
		if (attributes != null)
			attrs.putAll(attributes);
		if (!attrs.containsKey("inetuserstatus"))
			attrs.put("inetuserstatus", "Active");
		return new AMUser(store, addEntry("uid", uid, new String[] {"top", "person", "organizationalPerson",
			"inetOrgPerson", "inetUser", "iplanet-am-user-service"}, attrs, servicesAndAttrs, SchemaType.USER));
	}

	public Set createResources(Set names) throws AMException, SSOException {
		Set resources = new HashSet();
		for (Iterator it = names.iterator(); it.hasNext();) {
			String name = (String) it.next();
			Map attrs = new HashMap();
			attrs.put("cn", name);
			resources.add(new AMResource(store, addEntry("uid", name,
				new String[] {"top", "icsCalendarResource"}, attrs, null, null)));
		}
		return resources;
	}

	public Set searchResources(String pattern, int level, String searchTemplate, Map avPairs)
		throws AMException, SSOException {
		return searchDNs(AMStoreConnection.filter(AMOrganization.RESOURCE_FILTER, "uid", pattern, avPairs), level);
	}

	/* The template argument does not narrow the search. */
	public AMSearchResults searchResources(String pattern, Map avPairs, String searchTemplate, AMSearchControl ctl)
		throws AMException, SSOException {
		return searchResults(AMStoreConnection.filter(AMOrganization.RESOURCE_FILTER, "uid", pattern, avPairs), ctl);
	}
}
