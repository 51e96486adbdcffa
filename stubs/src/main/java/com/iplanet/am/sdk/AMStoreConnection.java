/*
 * Stand-in for the identity-server SDK (com.iplanet.am.sdk and the classes beside it in
 * com.iplanet.sso, com.iplanet.am.util, com.sun.identity.*), written from its callers in
 * 001_server. Not the product's code. Every call works on the directory over LDAP with
 * netscape.ldap, bound as the administrator; host, port, root suffix and the administrator's
 * DN and password are read from SystemProperties on each connection (AMConfig.properties,
 * a JVM system property of the same name wins).
 *
 * Data model (attribute names are matched ignoring case):
 *
 * o=comms (setting com.iplanet.am.rootsuffix)   root organization, domain example.com
 *   objectclass organization, sunManagedOrganization; the DNS domain name in
 *   sunPreferredDomain (also in associatedDomain, with any aliases).
 *   getOrganizationDN("/" or null) = the root; getOrganizationDN(domain) = the organization
 *   whose sunPreferredDomain equals domain; unknown -> null.
 * o=<rdn>,o=comms                                a domain: organization made by createOrganization
 *   ou=People,<org>    organizationalUnit + iplanet-am-managed-people-container
 *   ou=Groups,<org>    organizationalUnit + iplanet-am-managed-group-container
 *   cn=Organization Admin Role,<org>   nsRoleDefinition + iplanet-am-role,
 *                      iplanet-am-role-type 1 (root) or 2 (made by createOrganization)
 *   cn=<service>,<org> a service template of type 302: objectclass extensibleObject +
 *                      commServiceTemplate, commTemplateType: 302, the template's attributes
 *   sunRegisteredServiceName (on the organization): the services registered to it
 * uid=<uid>,ou=People,<org>   user: top, person, organizationalPerson, inetOrgPerson, inetUser,
 *   iplanet-am-user-service; uid, cn, sn, givenname, userPassword (plain), inetUserStatus;
 *   the roles it holds as DNs in nsRoleDN.
 * uid=<id>,ou=People,<org>    calendar resource: icsCalendarResource (icsCalendar, icsStatus, owner)
 * cn=<name>,ou=Groups,<org>   static group: groupOfUniqueNames + iplanet-am-managed-static-group
 *   (uniquemember); dynamic: groupOfURLs + iplanet-am-managed-filtered-group (memberurl).
 * getAMObjectType by objectclass: icsCalendarResource 21, inetOrgPerson 1, organization 2,
 *   iplanet-am-managed-assignable-group 12, iplanet-am-managed-filtered-group or groupOfURLs 11,
 *   iplanet-am-managed-static-group 10, other groupOfUniqueNames 9, role 6,
 *   organizationalUnit 3, else -1.
 *
 * Service schemas (read by ServiceSchemaManager), one entry per service and schema type:
 *   ou=<service>,ou=services,o=comms-config
 *   ou=<Global|Organization|Domain|User|Group>,ou=<service>,ou=services,o=comms-config
 *     commSchemaAttribute: <attribute name>          (getAttributeSchemaNames, one per value)
 *     commSchemaStatusAttribute: <attribute name>    (getStatusAttribute)
 *     commSchemaDefault: <attribute name>=<value>     (getAttributeDefaults, one per value)
 *   The Global schema's default serviceObjectClasses are the service's object classes.
 *   Attribute names in the schemas are stored in lower case, as the callers match them
 *   against lower-case attribute maps.
 * A service is assigned to an entry when the entry has all its serviceObjectClasses.
 * assignServices adds those object classes and the given attributes, and sets the service's
 * status attribute (from the schema of the entry's kind: Domain for organizations, User for
 * users, Group for groups) to "active" unless given; a service the entry has already is left
 * as it is. unassignServices removes the object classes and attributes no other assigned
 * service still uses.
 *
 * Status lifecycle: active -> deleted -> removed. Whenever a status attribute (any schema's
 * commSchemaStatusAttribute) is written with the value "deleted", the time is recorded on the
 * entry as commStatusDeletedTime: <status attribute, lower case>=<yyyyMMddHHmmss>Z (UTC)
 * (writing "deleted" again keeps the first time); writing another value drops it. purge(domain, grace) turns every "deleted" status in that
 * domain's own entries (not those of its sub-organizations) that was set at least grace days
 * ago (grace < 0: at once; no recorded time counts as long ago) into "removed".
 * AMObject.purge deletes an entry whose status attributes are all "removed".
 *
 * Searches on an organization see its own entries only, not those of sub-organizations
 * (each domain is one organization). Patterns match the naming attribute (uid, cn, or
 * sunPreferredDomain for organizations) with * as wildcard; avPairs (attribute -> Set of
 * values, * allowed) are ANDed, every value of one attribute too. Scope 1 = one level, 2 = subtree.
 */
package com.iplanet.am.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.util.DN;

import com.iplanet.am.util.SystemProperties;
import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.sun.identity.security.AdminDNAction;
import com.sun.identity.security.AdminPasswordAction;

public class AMStoreConnection {

	public static final String SERVICES_BASE = "ou=services,o=comms-config";
	static final String DELETED_TIME = "commStatusDeletedTime";
	static final String ADMIN_ROLE_RDN = "cn=Organization Admin Role";

	private SSOToken token;

	public AMStoreConnection(SSOToken token) throws SSOException {
		if (token == null || !token.isValid())
			throw new SSOException("Invalid SSO token");
		this.token = token;
	}

	SSOToken getToken() {
		return token;
	}

	public static String getRootSuffix() {
		return SystemProperties.get("com.iplanet.am.rootsuffix");
	}

	/**
	 * In this stub startDN is ignored and the search always begins at the root suffix. The SDK
	 * begins it at startDN.
	 */
	public String getOrganizationDN(String domainName, String startDN) throws AMException {
		if (domainName == null || domainName.equals("/"))
			return getRootSuffix();
		Vector found = search(getRootSuffix(), LDAPConnection.SCOPE_SUB,
			"(&(objectclass=organization)(sunPreferredDomain=" + escape(domainName) + "))", new String[] {"o"});
		return found.isEmpty() ? null : ((LDAPEntry) found.elementAt(0)).getDN();
	}

	public AMOrganization getOrganization(String dn) {
		return new AMOrganization(this, dn);
	}

	public AMUser getUser(String dn) {
		return new AMUser(this, dn);
	}

	public AMRole getRole(String dn) {
		return new AMRole(this, dn);
	}

	public AMGroupContainer getGroupContainer(String dn) {
		return new AMGroupContainer(this, dn);
	}

	public AMPeopleContainer getPeopleContainer(String dn) {
		return new AMPeopleContainer(this, dn);
	}

	public AMGroup getStaticGroup(String dn) {
		return new AMGroup(this, dn);
	}

	public AMGroup getDynamicGroup(String dn) {
		return new AMGroup(this, dn);
	}

	public AMGroup getAssignableDynamicGroup(String dn) {
		return new AMGroup(this, dn);
	}

	public AMResource getResource(String dn) {
		return new AMResource(this, dn);
	}

	public boolean isValidEntry(String dn) throws AMException {
		return dn != null && read(dn, new String[] {"objectclass"}) != null;
	}

	public int getAMObjectType(String dn) throws AMException {
		return objectType(values(readExisting(dn, new String[] {"objectclass"}), "objectclass"));
	}

	static int objectType(Set objectClasses) {
		Set oc = lower(objectClasses);
		if (oc.contains("icscalendarresource"))
			return 21;
		if (oc.contains("inetorgperson"))
			return 1;
		if (oc.contains("organization"))
			return 2;
		if (oc.contains("iplanet-am-managed-assignable-group"))
			return 12;
		if (oc.contains("iplanet-am-managed-filtered-group") || oc.contains("groupofurls"))
			return 11;
		if (oc.contains("iplanet-am-managed-static-group"))
			return 10;
		if (oc.contains("groupofuniquenames"))
			return 9;
		if (oc.contains("nsroledefinition") || oc.contains("iplanet-am-role"))
			return 6;
		if (oc.contains("organizationalunit"))
			return 3;
		return -1;
	}

	/*
	 * Turns every "deleted" status of the domain's own entries that was set at least
	 * gracePeriod days ago (negative: at once) into "removed".
	 */
	public void purge(String domainName, int gracePeriod) throws AMException, SSOException {
		String orgDN = getOrganizationDN(domainName, null);
		if (orgDN == null || !isValidEntry(orgDN))
			throw new AMException("No such domain: " + domainName);
		Set statusAttrs = statusAttributes();
		if (statusAttrs.isEmpty())
			return;
		StringBuffer filter = new StringBuffer("(|");
		for (Iterator it = statusAttrs.iterator(); it.hasNext();)
			filter.append("(").append(it.next()).append("=deleted)");
		filter.append(")");
		long now = System.currentTimeMillis();
		Vector entries = searchOwn(orgDN, LDAPConnection.SCOPE_SUB, filter.toString(), null);
		for (int i = 0; i < entries.size(); i++) {
			LDAPEntry e = (LDAPEntry) entries.elementAt(i);
			Map times = deletedTimes(values(e, DELETED_TIME));
			Map changes = new HashMap();
			for (Iterator it = statusAttrs.iterator(); it.hasNext();) {
				String attr = (String) it.next();
				if (!containsIgnoreCase(values(e, attr), "deleted"))
					continue;
				Long when = (Long) times.get(attr.toLowerCase());
				if (gracePeriod < 0 || when == null
					|| now - when.longValue() >= gracePeriod * 24L * 3600L * 1000L) {
					HashSet v = new HashSet();
					v.add("removed");
					changes.put(attr, v);
				}
			}
			if (!changes.isEmpty())
				writeAttributes(e.getDN(), changes);
		}
	}

	/* ---- directory access shared by the stand-in's classes ---- */

	public static LDAPConnection connect() throws AMException {
		String host = SystemProperties.get("com.iplanet.am.directory.host");
		int port = Integer.parseInt(SystemProperties.get("com.iplanet.am.directory.port"));
		LDAPConnection conn = new LDAPConnection();
		try {
			conn.connect(3, host, port, (String) new AdminDNAction().run(), (String) new AdminPasswordAction().run());
			LDAPSearchConstraints cons = conn.getSearchConstraints();
			cons.setMaxResults(0);
			conn.setSearchConstraints(cons);
		} catch (LDAPException e) {
			throw amException(e);
		}
		return conn;
	}

	static void close(LDAPConnection conn) {
		try {
			if (conn != null)
				conn.disconnect();
		} catch (LDAPException e) {
		}
	}

	/* The directory's own message, and an LDAPException that names the result code. */
	static AMException amException(LDAPException e) {
		String detail = e.getLDAPErrorMessage();
		if (detail == null || detail.length() == 0)
			detail = e.getMessage();
		return new AMException(detail, new LDAPException("LDAP error " + e.getLDAPResultCode(),
			e.getLDAPResultCode(), e.getLDAPErrorMessage(), e.getMatchedDN()));
	}

	/* The entry, or null when there is none. */
	public static LDAPEntry read(String dn, String[] attrs) throws AMException {
		Vector found = search(dn, LDAPConnection.SCOPE_BASE, "(objectclass=*)", attrs);
		return found.isEmpty() ? null : (LDAPEntry) found.elementAt(0);
	}

	/* The entry; an AMException (no such object) when there is none. */
	static LDAPEntry readExisting(String dn, String[] attrs) throws AMException {
		LDAPEntry e = read(dn, attrs);
		if (e == null)
			throw new AMException("No such entry: " + dn, new LDAPException("No such object", LDAPException.NO_SUCH_OBJECT));
		return e;
	}

	/* Entries found; none when the base is null (not the root DSE) or does not exist. */
	public static Vector search(String base, int scope, String filter, String[] attrs) throws AMException {
		Vector found = new Vector();
		if (base == null)
			return found;
		LDAPConnection conn = connect();
		try {
			LDAPSearchResults res = conn.search(base, scope, filter, attrs, false);
			while (res.hasMoreElements())
				found.addElement(res.next());
		} catch (LDAPException e) {
			if (e.getLDAPResultCode() != LDAPException.NO_SUCH_OBJECT)
				throw amException(e);
		} finally {
			close(conn);
		}
		return found;
	}

	/* Like search, without the entries of organizations below orgDN. */
	static Vector searchOwn(String orgDN, int scope, String filter, String[] attrs) throws AMException {
		Vector found = search(orgDN, scope, filter, attrs);
		Vector subOrgs = search(orgDN, LDAPConnection.SCOPE_SUB, "(objectclass=organization)", new String[] {"o"});
		DN org = new DN(orgDN);
		Vector own = new Vector();
		for (int i = 0; i < found.size(); i++) {
			DN dn = new DN(((LDAPEntry) found.elementAt(i)).getDN());
			boolean under = false;
			for (int j = 0; j < subOrgs.size() && !under; j++) {
				DN sub = new DN(((LDAPEntry) subOrgs.elementAt(j)).getDN());
				under = !sub.equals(org) && (sub.equals(dn) || dn.isDescendantOf(sub));
			}
			if (!under)
				own.addElement(found.elementAt(i));
		}
		return own;
	}

	static Set dnSet(Vector entries) {
		Set dns = new HashSet();
		for (int i = 0; i < entries.size(); i++)
			dns.add(((LDAPEntry) entries.elementAt(i)).getDN());
		return dns;
	}

	/* Adds an entry from a Map of attribute -> Set (or String); null and empty values are left out. */
	static void add(String dn, Map attrs) throws AMException {
		LDAPAttributeSet set = new LDAPAttributeSet();
		for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			String[] v = strings(me.getValue());
			if (v.length > 0)
				set.add(new LDAPAttribute((String) me.getKey(), v));
		}
		LDAPConnection conn = connect();
		try {
			conn.add(new LDAPEntry(dn, set));
		} catch (LDAPException e) {
			throw amException(e);
		} finally {
			close(conn);
		}
	}

	static void modify(String dn, LDAPModificationSet mods) throws AMException {
		if (mods.size() == 0)
			return;
		LDAPConnection conn = connect();
		try {
			conn.modify(dn, mods);
		} catch (LDAPException e) {
			throw amException(e);
		} finally {
			close(conn);
		}
	}

	/*
	 * Replaces each attribute of the Map (an empty or null value set removes it), recording
	 * the time a status attribute is set to "deleted".
	 */
	static void writeAttributes(String dn, Map attrs) throws AMException {
		LDAPEntry e = readExisting(dn, null);
		Set statusAttrs = lower(statusAttributes());
		Map times = null;
		LDAPModificationSet mods = new LDAPModificationSet();
		for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			String name = (String) me.getKey();
			String[] v = strings(me.getValue());
			if (v.length > 0)
				mods.add(LDAPModification.REPLACE, new LDAPAttribute(name, v));
			else if (e.getAttribute(name) != null)
				mods.add(LDAPModification.DELETE, new LDAPAttribute(name));
			if (statusAttrs.contains(name.toLowerCase())) {
				if (times == null)
					times = deletedTimes(values(e, DELETED_TIME));
				if (!containsIgnoreCase(toSet(v), "deleted"))
					times.remove(name.toLowerCase());
				else if (!containsIgnoreCase(values(e, name), "deleted") || !times.containsKey(name.toLowerCase()))
					times.put(name.toLowerCase(), Long.valueOf(System.currentTimeMillis()));
			}
		}
		if (times != null) {
			Set tv = new HashSet();
			SimpleDateFormat f = timeFormat();
			for (Iterator it = times.entrySet().iterator(); it.hasNext();) {
				Map.Entry me = (Map.Entry) it.next();
				tv.add(me.getKey() + "=" + f.format(new Date(((Long) me.getValue()).longValue())));
			}
			if (!tv.isEmpty())
				mods.add(LDAPModification.REPLACE, new LDAPAttribute(DELETED_TIME, strings(tv)));
			else if (!values(e, DELETED_TIME).isEmpty())
				mods.add(LDAPModification.DELETE, new LDAPAttribute(DELETED_TIME));
		}
		modify(dn, mods);
	}

	/* Deletes an entry and everything below it. */
	static void deleteTree(String dn) throws AMException {
		Vector children = search(dn, LDAPConnection.SCOPE_ONE, "(objectclass=*)", new String[] {"1.1"});
		for (int i = 0; i < children.size(); i++)
			deleteTree(((LDAPEntry) children.elementAt(i)).getDN());
		LDAPConnection conn = connect();
		try {
			conn.delete(dn);
		} catch (LDAPException e) {
			throw amException(e);
		} finally {
			close(conn);
		}
	}

	/* The status attribute names of all service schemas. */
	static Set statusAttributes() throws AMException {
		Set names = new HashSet();
		Vector found = search(SERVICES_BASE, LDAPConnection.SCOPE_SUB, "(commSchemaStatusAttribute=*)",
			new String[] {"commSchemaStatusAttribute"});
		for (int i = 0; i < found.size(); i++) {
			Iterator it = values((LDAPEntry) found.elementAt(i), "commSchemaStatusAttribute").iterator();
			while (it.hasNext()) {
				String name = (String) it.next();
				if (!containsIgnoreCase(names, name))
					names.add(name);
			}
		}
		return names;
	}

	static SimpleDateFormat timeFormat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	/* "attr=time" values -> Map lower-case attr -> Long millis. */
	static Map deletedTimes(Set values) {
		Map times = new HashMap();
		SimpleDateFormat f = timeFormat();
		for (Iterator it = values.iterator(); it.hasNext();) {
			String v = (String) it.next();
			int eq = v.indexOf('=');
			try {
				times.put(v.substring(0, eq).toLowerCase(), Long.valueOf(f.parse(v.substring(eq + 1)).getTime()));
			} catch (Exception ex) {
			}
		}
		return times;
	}

	/* The values of one attribute of an entry (empty Set when absent). */
	static HashSet values(LDAPEntry e, String name) {
		HashSet set = new HashSet();
		LDAPAttribute a = (e == null) ? null : e.getAttribute(name);
		if (a != null) {
			Enumeration en = a.getStringValues();
			while (en != null && en.hasMoreElements())
				set.add(en.nextElement());
		}
		return set;
	}

	/* All attributes of an entry: lower-case name -> HashSet of String values. */
	static Map toMap(LDAPEntry e) {
		Map map = new HashMap();
		Enumeration en = e.getAttributeSet().getAttributes();
		while (en.hasMoreElements()) {
			LDAPAttribute a = (LDAPAttribute) en.nextElement();
			HashSet set = (HashSet) map.get(a.getName().toLowerCase());
			if (set == null) {
				set = new HashSet();
				map.put(a.getName().toLowerCase(), set);
			}
			Enumeration v = a.getStringValues();
			while (v != null && v.hasMoreElements())
				set.add(v.nextElement());
		}
		return map;
	}

	static String[] strings(Object value) {
		Set set = toSet(value);
		Vector v = new Vector();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o != null)
				v.addElement(o.toString());
		}
		return (String[]) v.toArray(new String[v.size()]);
	}

	static Set toSet(Object value) {
		Set set = new HashSet();
		if (value instanceof Set)
			set.addAll((Set) value);
		else if (value instanceof String[])
			for (int i = 0; i < ((String[]) value).length; i++)
				set.add(((String[]) value)[i]);
		else if (value != null)
			set.add(value.toString());
		return set;
	}

	static Set lower(Set values) {
		Set set = new HashSet();
		for (Iterator it = values.iterator(); it.hasNext();)
			set.add(((String) it.next()).toLowerCase());
		return set;
	}

	static boolean containsIgnoreCase(Set values, String value) {
		for (Iterator it = values.iterator(); it.hasNext();)
			if (value.equalsIgnoreCase((String) it.next()))
				return true;
		return false;
	}

	/* Escapes a value for an LDAP filter (RFC 4515). */
	public static String escape(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '*' || c == '(' || c == ')' || c == '\\' || c == 0)
				sb.append('\\').append(Integer.toHexString(0x100 | c).substring(1));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/* A filter assertion value with * kept as wildcard and everything else escaped. */
	static String pattern(String value) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		for (int star; (star = value.indexOf('*', start)) >= 0; start = star + 1)
			sb.append(escape(value.substring(start, star))).append('*');
		return sb.append(escape(value.substring(start))).toString();
	}

	/* (&<base>(<naming>=<pattern>)<avPairs...>) */
	static String filter(String base, String namingAttr, String patternValue, Map avPairs) {
		StringBuffer f = new StringBuffer("(&").append(base);
		if (patternValue != null && !patternValue.equals("*"))
			f.append("(").append(namingAttr).append("=").append(pattern(patternValue)).append(")");
		if (avPairs != null) {
			for (Iterator it = avPairs.entrySet().iterator(); it.hasNext();) {
				Map.Entry me = (Map.Entry) it.next();
				Set vals = toSet(me.getValue());
				for (Iterator v = vals.iterator(); v.hasNext();) {
					Object o = v.next();
					if (o != null)
						f.append("(").append(me.getKey()).append("=").append(pattern(o.toString())).append(")");
				}
			}
		}
		return f.append(")").toString();
	}

	static int scope(int level) {
		return (level == 1) ? LDAPConnection.SCOPE_ONE : LDAPConnection.SCOPE_SUB;
	}
}
