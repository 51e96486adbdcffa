/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.sso), written from
 * its callers in 001_server. Not the product's code. destroyToken ends a token; an
 * AMStoreConnection refuses a token that has been ended.
 */
package com.iplanet.sso;

public class SSOTokenManager {

	private static final SSOTokenManager instance = new SSOTokenManager();

	public static SSOTokenManager getInstance() throws SSOException {
		return instance;
	}

	public void destroyToken(SSOToken token) throws SSOException {
		if (token == null || !token.isValid())
			throw new SSOException("Invalid SSO token");
		token.invalidate();
	}
}
