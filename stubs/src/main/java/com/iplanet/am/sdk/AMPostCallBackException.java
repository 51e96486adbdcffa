/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. Raised by an AMCallBack post-hook.
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

public class AMPostCallBackException extends AMException {

	public AMPostCallBackException(String msg) {
		super(msg);
	}
}
