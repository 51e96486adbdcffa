/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. An organization (a domain): its users,
 * groups, sub-organizations, registered services and service templates.
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import javax.naming.ldap.Rdn;

import com.iplanet.sso.SSOException;
import com.sun.identity.sm.SchemaType;

public class AMOrganization extends AMObject {

	static final String USER_FILTER = "(objectclass=inetOrgPerson)";
	static final String GROUP_FILTER = "(|(objectclass=groupOfUniqueNames)(objectclass=groupOfURLs))";
	static final String RESOURCE_FILTER = "(objectclass=icsCalendarResource)";

	AMOrganization(AMStoreConnection store, String dn) {
		super(store, dn);
	}

	/*
	 * Creates the organization o=<rdnValue> below this one for domainName, with its people
	 * and group containers and its administrator role (type 2); returns its DN.
	 */
	public String createOrganization(String rdnValue, String domainName, Map attributes, Map servicesAndAttrs)
		throws AMException, SSOException {
		Map attrs = new HashMap();
		if (attributes != null)
			attrs.putAll(attributes);
		Set domain = new HashSet();
		domain.add(domainName);
		attrs.put("sunPreferredDomain", domain);
		Set associated = AMStoreConnection.toSet(attrs.remove("associateddomain"));
		associated.add(domainName);
		attrs.put("associatedDomain", associated);
		String orgDN = addEntry("o", rdnValue,
			new String[] {"top", "organization", "sunManagedOrganization"}, attrs, servicesAndAttrs, SchemaType.DOMAIN);
		AMOrganization org = new AMOrganization(store, orgDN);
		org.addEntry("ou", "People", new String[] {"top", "organizationalUnit", "iplanet-am-managed-people-container"},
			null, null, null);
		org.addEntry("ou", "Groups", new String[] {"top", "organizationalUnit", "iplanet-am-managed-group-container"},
			null, null, null);
		Map role = new HashMap();
		role.put("iplanet-am-role-type", "2");
		org.addEntry("cn", "Organization Admin Role", new String[] {"top", "nsRoleDefinition", "iplanet-am-role"},
			role, null, null);
		return orgDN;
	}

	public AMUser getUser(String uid, String startDN) throws AMException, SSOException {
		Set found = searchDNs("(&" + USER_FILTER + "(uid=" + AMStoreConnection.escape(uid) + "))", 2);
		return found.isEmpty() ? null : new AMUser(store, (String) found.iterator().next());
	}

	public Set searchUsers(String pattern, Map avPairs, int level) throws AMException, SSOException {
		return searchDNs(AMStoreConnection.filter(USER_FILTER, "uid", pattern, avPairs), level);
	}

	public AMSearchResults searchUsers(String pattern, Map avPairs, AMSearchControl ctl)
		throws AMException, SSOException {
		return searchResults(AMStoreConnection.filter(USER_FILTER, "uid", pattern, avPairs), ctl);
	}

	/* The template argument does not narrow the search. */
	public AMSearchResults searchUsers(String pattern, Map avPairs, String searchTemplate, AMSearchControl ctl)
		throws AMException, SSOException {
		return searchUsers(pattern, avPairs, ctl);
	}

	public Set searchGroups(String pattern, Map avPairs, int level) throws AMException, SSOException {
		return searchDNs(AMStoreConnection.filter(GROUP_FILTER, "cn", pattern, avPairs), level);
	}

	public Set getPeopleContainers(int level) throws AMException, SSOException {
		return searchDNs("(objectclass=iplanet-am-managed-people-container)", level);
	}

	/* Organizations at or below this one whose domain name matches pattern. */
	public Set searchSubOrganizations(String pattern, int level) throws AMException, SSOException {
		return AMStoreConnection.dnSet(AMStoreConnection.search(dn, AMStoreConnection.scope(level),
			AMStoreConnection.filter("(objectclass=organization)", "sunPreferredDomain", pattern, null),
			new String[] {"1.1"}));
	}

	/**
	 * The createTemplate and activate arguments are ignored in this stub, which only adds the name
	 * to sunRegisteredServiceName; in the identity-server SDK a true createTemplate asks for the
	 * service's template to be created and a true activate asks for the service to be activated.
	 */
	public void registerService(String serviceName, boolean createTemplate, boolean activate)
		throws AMException, SSOException {
		if (AMStoreConnection.containsIgnoreCase(getRegisteredServiceNames(), serviceName))
			return;
		LDAPModificationSet mods = new LDAPModificationSet();
		mods.add(LDAPModification.ADD, new LDAPAttribute("sunRegisteredServiceName", serviceName));
		AMStoreConnection.modify(dn, mods);
	}

	public void unregisterService(String serviceName) throws AMException, SSOException {
		if (!AMStoreConnection.containsIgnoreCase(getRegisteredServiceNames(), serviceName))
			return;
		LDAPModificationSet mods = new LDAPModificationSet();
		mods.add(LDAPModification.DELETE, new LDAPAttribute("sunRegisteredServiceName", serviceName));
		AMStoreConnection.modify(dn, mods);
	}

	public Set getRegisteredServiceNames() throws AMException, SSOException {
		return getAttribute("sunRegisteredServiceName");
	}

	/*
	 * A template entry cn=<service>,<org> holding the attributes (null: the defaults of the
	 * service's Organization schema).
	 */
	public AMTemplate createTemplate(int templateType, String serviceName, Map attributes)
		throws AMException, SSOException {
		Map attrs = new HashMap();
		if (attributes != null)
			attrs.putAll(attributes);
		else if (schemaManager(serviceName).getSchema(SchemaType.ORGANIZATION) != null)
			attrs.putAll(schemaManager(serviceName).getSchema(SchemaType.ORGANIZATION).getAttributeDefaults());
		attrs.put("commTemplateType", String.valueOf(templateType));
		return new AMTemplate(store, addEntry("cn", serviceName,
			new String[] {"top", "extensibleObject", "commServiceTemplate"}, attrs, null, null));
	}

	public AMTemplate getTemplate(String serviceName, int templateType) throws AMException, SSOException {
		String templateDN = "cn=" + Rdn.escapeValue(serviceName) + "," + dn;
		LDAPEntry e = AMStoreConnection.read(templateDN, new String[] {"commTemplateType"});
		if (e == null || !AMStoreConnection.values(e, "commTemplateType").contains(String.valueOf(templateType)))
			throw new AMException("No template of type " + templateType + " for " + serviceName + " in " + dn);
		return new AMTemplate(store, templateDN);
	}
}
