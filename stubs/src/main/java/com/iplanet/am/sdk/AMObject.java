/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. A handle on one directory entry
 * (which need not exist): attributes, staged changes written by store(), services and their
 * status, delete and purge. The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.ldap.Rdn;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.util.DN;

import com.iplanet.sso.SSOException;
import com.sun.identity.sm.SchemaType;
import com.sun.identity.sm.ServiceSchema;
import com.sun.identity.sm.ServiceSchemaManager;

public class AMObject {

	protected AMStoreConnection store;
	protected String dn;
	private Map staged = new HashMap();

	AMObject(AMStoreConnection store, String dn) {
		this.store = store;
		this.dn = dn;
	}

	public String getDN() {
		return dn;
	}

	public boolean isExists() throws AMException, SSOException {
		return store.isValidEntry(dn);
	}

	LDAPEntry readEntry(String[] attrs) throws AMException {
		return AMStoreConnection.readExisting(dn, attrs);
	}

	public Set getAttribute(String attrName) throws AMException, SSOException {
		return AMStoreConnection.values(readEntry(new String[] {attrName}), attrName);
	}

	public Map getAttributes() throws AMException, SSOException {
		return AMStoreConnection.toMap(readEntry(null));
	}

	/* Staged until store(); an empty Set removes the attribute. */
	public void setAttributes(Map attributes) throws AMException, SSOException {
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			staged.put(((String) me.getKey()).toLowerCase(), AMStoreConnection.toSet(me.getValue()));
		}
	}

	public void store() throws AMException, SSOException {
		if (staged.isEmpty())
			return;
		AMStoreConnection.writeAttributes(dn, staged);
		staged.clear();
	}

	public void delete() throws AMException, SSOException {
		readEntry(new String[] {"1.1"});
		AMStoreConnection.deleteTree(dn);
	}

	/* Deletes the entry when all its status attributes are "removed". */
	public void purge(boolean recursive, int gracePeriod) throws AMException, SSOException {
		LDAPEntry e = readEntry(null);
		boolean removed = false;
		for (Iterator it = AMStoreConnection.statusAttributes().iterator(); it.hasNext();) {
			Set v = AMStoreConnection.values(e, (String) it.next());
			if (v.isEmpty())
				continue;
			if (v.size() != 1 || !AMStoreConnection.containsIgnoreCase(v, "removed"))
				throw new AMException("Entry is not in removed status: " + dn);
			removed = true;
		}
		if (!removed)
			throw new AMException("Entry is not in removed status: " + dn);
		AMStoreConnection.deleteTree(dn);
	}

	/* ---- services ---- */

	/* The schema type that holds this entry's service attributes. */
	SchemaType schemaType() throws AMException {
		int type = store.getAMObjectType(dn);
		if (type == 2)
			return SchemaType.DOMAIN;
		if (type >= 9 && type <= 12)
			return SchemaType.GROUP;
		return SchemaType.USER;
	}

	ServiceSchemaManager schemaManager(String serviceName) throws AMException, SSOException {
		return new ServiceSchemaManager(store.getToken(), serviceName, "1.0");
	}

	static Set objectClasses(ServiceSchemaManager ssm) throws AMException, SSOException {
		ServiceSchema global = ssm.getGlobalSchema();
		Set oc = (global == null) ? null : (Set) global.getAttributeDefaults().get("serviceObjectClasses");
		return (oc == null) ? new HashSet() : oc;
	}

	static String statusAttribute(ServiceSchemaManager ssm, SchemaType type) throws AMException, SSOException {
		ServiceSchema schema = ssm.getSchema(type);
		return (schema == null) ? null : schema.getStatusAttribute();
	}

	/*
	 * Adds to attrs (lower-case name -> Set, with "objectclass") the object classes and the
	 * attributes of each service (null or empty values left out), and the status "active"
	 * where the service has a status attribute that is neither given nor in the existing entry.
	 */
	void mergeServices(Map attrs, Map servicesAndAttrs, SchemaType type, LDAPEntry existing)
		throws AMException, SSOException {
		if (servicesAndAttrs == null)
			return;
		for (Iterator it = servicesAndAttrs.entrySet().iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			ServiceSchemaManager ssm = schemaManager((String) me.getKey());
			Set oc = (Set) attrs.get("objectclass");
			if (oc == null)
				attrs.put("objectclass", oc = new HashSet());
			Iterator o = objectClasses(ssm).iterator();
			while (o.hasNext()) {
				String name = (String) o.next();
				if (!AMStoreConnection.containsIgnoreCase(oc, name))
					oc.add(name);
			}
			Map svcAttrs = (Map) me.getValue();
			if (svcAttrs != null) {
				for (Iterator a = svcAttrs.entrySet().iterator(); a.hasNext();) {
					Map.Entry av = (Map.Entry) a.next();
					Set v = AMStoreConnection.toSet(av.getValue());
					v.remove(null);
					if (!v.isEmpty())
						attrs.put(((String) av.getKey()).toLowerCase(), v);
				}
			}
			String status = statusAttribute(ssm, type);
			if (status != null && !attrs.containsKey(status.toLowerCase())
				&& (existing == null || existing.getAttribute(status) == null)) {
				Set v = new HashSet();
				v.add("active");
				attrs.put(status.toLowerCase(), v);
			}
		}
	}

	/* Adds a new entry below this one: attrs plus the services' object classes and attributes. */
	String addEntry(String rdnAttr, String rdnValue, String[] objectClasses, Map attrs, Map servicesAndAttrs,
		SchemaType type) throws AMException, SSOException {
		Map entry = new HashMap();
		if (attrs != null)
			for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
				Map.Entry me = (Map.Entry) it.next();
				entry.put(((String) me.getKey()).toLowerCase(), AMStoreConnection.toSet(me.getValue()));
			}
		Set oc = AMStoreConnection.toSet(entry.get("objectclass"));
		for (int i = 0; i < objectClasses.length; i++)
			if (!AMStoreConnection.containsIgnoreCase(oc, objectClasses[i]))
				oc.add(objectClasses[i]);
		entry.put("objectclass", oc);
		Set rdn = AMStoreConnection.toSet(entry.get(rdnAttr));
		rdn.add(rdnValue);
		entry.put(rdnAttr, rdn);
		mergeServices(entry, servicesAndAttrs, type, null);
		String newDN = rdnAttr + "=" + Rdn.escapeValue(rdnValue) + "," + dn;
		AMStoreConnection.add(newDN, entry);
		return newDN;
	}

	/* A service the entry has already is left as it is. */
	public void assignServices(Map servicesAndAttrs) throws AMException, SSOException {
		LDAPEntry e = readEntry(null);
		Map attrs = new HashMap();
		attrs.put("objectclass", AMStoreConnection.values(e, "objectclass"));
		Map services = new HashMap(servicesAndAttrs);
		services.keySet().removeAll(getAssignedServices());
		mergeServices(attrs, services, schemaType(), e);
		AMStoreConnection.writeAttributes(dn, attrs);
	}

	/* Replaces the given service attributes at once; an empty Set removes one, null leaves it. */
	public void modifyService(String serviceName, Map attributes) throws AMException, SSOException {
		Map attrs = new HashMap();
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			if (me.getValue() != null)
				attrs.put(me.getKey(), me.getValue());
		}
		AMStoreConnection.writeAttributes(dn, attrs);
	}

	/* The services whose object classes the entry has, as a fresh Set of names. */
	public Set getAssignedServices() throws AMException, SSOException {
		Set oc = AMStoreConnection.lower(AMStoreConnection.values(readEntry(new String[] {"objectclass"}), "objectclass"));
		Set assigned = new HashSet();
		Vector services = AMStoreConnection.search(AMStoreConnection.SERVICES_BASE, LDAPConnection.SCOPE_ONE,
			"(objectclass=*)", new String[] {"ou"});
		for (int i = 0; i < services.size(); i++) {
			String name = new DN(((LDAPEntry) services.elementAt(i)).getDN()).explodeDN(true)[0];
			Set svcOC = AMStoreConnection.lower(objectClasses(schemaManager(name)));
			if (!svcOC.isEmpty() && oc.containsAll(svcOC))
				assigned.add(name);
		}
		return assigned;
	}

	/*
	 * Removes each service's object classes and attributes (of this entry's schema type,
	 * with its status attribute), keeping those another assigned service still uses and
	 * the naming attribute.
	 */
	public void unassignServices(Set serviceNames) throws AMException, SSOException {
		SchemaType type = schemaType();
		Set remaining = getAssignedServices();
		for (Iterator it = serviceNames.iterator(); it.hasNext();)
			remaining.remove(it.next());
		Set keepOC = new HashSet();
		Set keepAttrs = new HashSet();
		keepAttrs.add(new DN(dn).explodeDN(false)[0].split("=")[0].toLowerCase());
		for (Iterator it = remaining.iterator(); it.hasNext();) {
			ServiceSchemaManager ssm = schemaManager((String) it.next());
			keepOC.addAll(AMStoreConnection.lower(objectClasses(ssm)));
			keepAttrs.addAll(AMStoreConnection.lower(serviceAttributes(ssm, type)));
		}
		LDAPEntry e = readEntry(null);
		Set oc = AMStoreConnection.values(e, "objectclass");
		Map attrs = new HashMap();
		for (Iterator it = serviceNames.iterator(); it.hasNext();) {
			ServiceSchemaManager ssm = schemaManager((String) it.next());
			for (Iterator o = objectClasses(ssm).iterator(); o.hasNext();) {
				String name = ((String) o.next()).toLowerCase();
				if (keepOC.contains(name))
					continue;
				for (Iterator c = oc.iterator(); c.hasNext();)
					if (name.equalsIgnoreCase((String) c.next()))
						c.remove();
			}
			for (Iterator a = serviceAttributes(ssm, type).iterator(); a.hasNext();) {
				String name = ((String) a.next()).toLowerCase();
				if (!keepAttrs.contains(name) && e.getAttribute(name) != null)
					attrs.put(name, new HashSet());
			}
		}
		attrs.put("objectclass", oc);
		AMStoreConnection.writeAttributes(dn, attrs);
	}

	static Set serviceAttributes(ServiceSchemaManager ssm, SchemaType type) throws AMException, SSOException {
		Set names = new HashSet();
		ServiceSchema schema = ssm.getSchema(type);
		if (schema != null) {
			names.addAll(schema.getAttributeSchemaNames());
			if (schema.getStatusAttribute() != null)
				names.add(schema.getStatusAttribute());
		}
		return names;
	}

	/* Writes the service's status attribute (of this entry's schema type). */
	public void setServiceStatus(String serviceName, String status) throws AMException, SSOException {
		String attr = statusAttribute(schemaManager(serviceName), schemaType());
		if (attr == null)
			throw new AMException("Service " + serviceName + " has no status attribute for " + dn);
		Map attrs = new HashMap();
		Set v = new HashSet();
		v.add(status);
		attrs.put(attr, v);
		AMStoreConnection.writeAttributes(dn, attrs);
	}

	/* ---- searches below this entry ---- */

	Set searchDNs(String filter, int level) throws AMException {
		return AMStoreConnection.dnSet(AMStoreConnection.searchOwn(dn, AMStoreConnection.scope(level), filter,
			new String[] {"1.1"}));
	}

	AMSearchResults searchResults(String filter, AMSearchControl ctl) throws AMException {
		Vector found = AMStoreConnection.searchOwn(dn, AMStoreConnection.scope(ctl.getSearchScope()), filter,
			ctl.getReturnAttributes());
		Map results = new HashMap();
		for (int i = 0; i < found.size() && (ctl.getMaxResults() <= 0 || i < ctl.getMaxResults()); i++) {
			LDAPEntry e = (LDAPEntry) found.elementAt(i);
			results.put(e.getDN(), AMStoreConnection.toMap(e));
		}
		return new AMSearchResults(results);
	}
}
