/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.sso), written from
 * its callers in 001_server. Not the product's code. Raised when a single sign-on token is
 * missing or no longer valid.
 */
package com.iplanet.sso;

public class SSOException extends Exception {

	public SSOException(String msg) {
		super(msg);
	}
}
