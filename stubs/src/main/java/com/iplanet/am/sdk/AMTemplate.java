/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. A service template: its attributes.
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

public class AMTemplate extends AMObject {

	AMTemplate(AMStoreConnection store, String dn) {
		super(store, dn);
	}
}
