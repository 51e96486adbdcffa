/*
 * Stand-in for the identity-server SDK class of the same name (com.sun.identity.security),
 * written from its callers in 001_server. Not the product's code. run() gives the directory
 * administrator's bind DN: setting com.iplanet.am.admin.dn (see SystemProperties).
 */
package com.sun.identity.security;

import java.security.PrivilegedAction;

import com.iplanet.am.util.SystemProperties;

public class AdminDNAction implements PrivilegedAction {

	public Object run() {
		return SystemProperties.get("com.iplanet.am.admin.dn");
	}
}
