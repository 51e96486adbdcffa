/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. Search settings: scope (1 one level, 2
 * subtree), the attributes to return, size and time limits (0 = none).
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

import java.util.HashSet;
import java.util.Set;

public class AMSearchControl {

	private int maxResults = 0;
	private int searchScope = 2;
	private int timeOut = 0;
	private Set returnAttributes = null;

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setSearchScope(int searchScope) {
		this.searchScope = searchScope;
	}

	public int getSearchScope() {
		return searchScope;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setReturnAttributes(Set attrNames) {
		returnAttributes = (attrNames == null) ? null : new HashSet(attrNames);
	}

	public String[] getReturnAttributes() {
		if (returnAttributes == null)
			return null;
		return (String[]) returnAttributes.toArray(new String[returnAttributes.size()]);
	}
}
