/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.sso), written from
 * its callers in 001_server. Not the product's code. A token is made by a successful
 * AuthContext login; its principal's name is the DN of the user who logged in. It stays
 * valid until SSOTokenManager.destroyToken ends it.
 */
package com.iplanet.sso;

import java.security.Principal;

public class SSOToken {

	private final String userDN;
	private final String tokenID;
	private boolean valid = true;

	public SSOToken(String userDN) {
		this.userDN = userDN;
		this.tokenID = Long.toHexString(Double.doubleToLongBits(Math.random()))
			+ Long.toHexString(System.nanoTime());
	}

	public Principal getPrincipal() {
		return new Principal() {
			public String getName() {
				return userDN;
			}
			public String toString() {
				return userDN;
			}
		};
	}

	public String getTokenID() {
		return tokenID;
	}

	public boolean isValid() {
		return valid;
	}

	void invalidate() {
		valid = false;
	}
}
