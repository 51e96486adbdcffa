/*
 * Stand-in for the identity-server SDK class of the same name (com.sun.identity.sm), written
 * from its callers in 001_server. Not the product's code. Reads a service's schema as plain
 * data from the directory: the service is the entry ou=<service>,ou=services,o=comms-config,
 * each sub-schema the entry ou=<Global|Organization|Domain|User|Group> below it (attributes
 * in ServiceSchema). A missing sub-schema gives null; a missing service an AMException.
 */
package com.sun.identity.sm;

import javax.naming.ldap.Rdn;

import netscape.ldap.LDAPEntry;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;

public class ServiceSchemaManager {

	private final String serviceName;
	private final String serviceDN;

	/**
	 * version is ignored here; the real ServiceSchemaManager reads that version's schema.
	 */
	public ServiceSchemaManager(SSOToken token, String serviceName, String version)
		throws SSOException, AMException {
		if (token == null || !token.isValid())
			throw new SSOException("Invalid SSO token");
		this.serviceName = serviceName;
		this.serviceDN = "ou=" + Rdn.escapeValue(serviceName) + "," + AMStoreConnection.SERVICES_BASE;
		if (AMStoreConnection.read(serviceDN, new String[] {"1.1"}) == null)
			throw new AMException("No such service: " + serviceName);
	}

	public ServiceSchema getSchema(SchemaType type) throws AMException {
		LDAPEntry e = AMStoreConnection.read("ou=" + type.getType() + "," + serviceDN, null);
		return (e == null) ? null : new ServiceSchema(serviceName, e);
	}

	public ServiceSchema getGlobalSchema() throws AMException {
		return getSchema(SchemaType.GLOBAL);
	}

	public ServiceSchema getUserSchema() throws AMException {
		return getSchema(SchemaType.USER);
	}
}
