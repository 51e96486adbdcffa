/*
 * Stand-in for the identity-server SDK class of the same name (com.sun.identity.security),
 * written from its callers in 001_server. Not the product's code. run() gives the directory
 * administrator's password: setting com.iplanet.am.admin.password (see SystemProperties).
 */
package com.sun.identity.security;

import java.security.PrivilegedAction;

import com.iplanet.am.util.SystemProperties;

public class AdminPasswordAction implements PrivilegedAction {

	public Object run() {
		return SystemProperties.get("com.iplanet.am.admin.password");
	}
}
