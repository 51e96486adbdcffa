/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. The result of a controlled search:
 * getResultAttributes() maps each found DN to its returned attributes (lower-case name ->
 * Set of String values).
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

import java.util.Map;

public class AMSearchResults {

	private Map resultAttributes;

	AMSearchResults(Map resultAttributes) {
		this.resultAttributes = resultAttributes;
	}

	public Map getResultAttributes() {
		return resultAttributes;
	}
}
