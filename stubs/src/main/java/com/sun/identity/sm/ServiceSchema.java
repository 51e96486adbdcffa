/*
 * Stand-in for the identity-server SDK class of the same name (com.sun.identity.sm), written
 * from its callers in 001_server. Not the product's code. One sub-schema of a service, read
 * as plain data from its directory entry (see ServiceSchemaManager): the attribute names
 * (commSchemaAttribute), the status attribute (commSchemaStatusAttribute) and the defaults
 * (commSchemaDefault: <name>=<value>, e.g. serviceObjectClasses=inetMailUser).
 */
package com.sun.identity.sm;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

public class ServiceSchema {

	private final String serviceName;
	private final LDAPEntry entry;

	ServiceSchema(String serviceName, LDAPEntry entry) {
		this.serviceName = serviceName;
		this.entry = entry;
	}

	public String getServiceName() {
		return serviceName;
	}

	private Set values(String name) {
		Set set = new HashSet();
		LDAPAttribute a = entry.getAttribute(name);
		if (a != null) {
			Enumeration en = a.getStringValues();
			while (en != null && en.hasMoreElements())
				set.add(en.nextElement());
		}
		return set;
	}

	public Set getAttributeSchemaNames() {
		return values("commSchemaAttribute");
	}

	public String getStatusAttribute() {
		Set v = values("commSchemaStatusAttribute");
		return v.isEmpty() ? null : (String) v.iterator().next();
	}

	public Map getAttributeDefaults() {
		Map defaults = new HashMap();
		Object[] v = values("commSchemaDefault").toArray();
		for (int i = 0; i < v.length; i++) {
			String s = (String) v[i];
			int eq = s.indexOf('=');
			if (eq <= 0)
				continue;
			Set set = (Set) defaults.get(s.substring(0, eq));
			if (set == null)
				defaults.put(s.substring(0, eq), set = new HashSet());
			set.add(s.substring(eq + 1));
		}
		return defaults;
	}
}
