/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. An SDK failure; getLDAPException()
 * gives the directory error behind it, if any.
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

import netscape.ldap.LDAPException;

public class AMException extends Exception {

	private LDAPException ldapException;

	public AMException(String msg) {
		super(msg);
	}

	public AMException(String msg, LDAPException le) {
		super(msg);
		ldapException = le;
	}

	public LDAPException getLDAPException() {
		return ldapException;
	}
}
