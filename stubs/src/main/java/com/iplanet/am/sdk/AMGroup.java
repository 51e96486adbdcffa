/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. A static or dynamic group.
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

public class AMGroup extends AMObject {

	AMGroup(AMStoreConnection store, String dn) {
		super(store, dn);
	}
}
