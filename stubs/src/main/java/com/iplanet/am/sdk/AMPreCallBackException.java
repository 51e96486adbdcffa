/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. Raised by an AMCallBack pre-hook to veto
 * an operation.
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

public class AMPreCallBackException extends AMException {

	public AMPreCallBackException(String msg, String errorCode) {
		super((errorCode == null) ? msg : msg + " (" + errorCode + ")");
	}
}
