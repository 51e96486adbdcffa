/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.sdk), written
 * from its callers in 001_server. Not the product's code. Base class of plug-ins called before and
 * after an entry is created, modified or deleted; every hook is a no-op that passes the
 * values through. (The stand-in registers no plug-in and calls no hook.)
 * The directory layout it works on is described in AMStoreConnection.
 */
package com.iplanet.am.sdk;

import java.util.Map;
import java.util.Set;

import com.iplanet.sso.SSOToken;

public class AMCallBack {

	public Map preProcessCreate(SSOToken token, String entryDN, Map attributes, int objectType)
		throws AMPreCallBackException {
		return attributes;
	}

	public Map preProcessModify(SSOToken token, String entryDN, Map oldAttributes, Map newAttributes,
		int objectType) throws AMPreCallBackException {
		return newAttributes;
	}

	public void preProcessDelete(SSOToken token, String entryDN, Map attributes, boolean softDeleteEnabled,
		int objectType) throws AMPreCallBackException {
	}

	public void postProcessCreate(SSOToken token, String entryDN, Map attributes, int objectType)
		throws AMPostCallBackException {
	}

	public void postProcessModify(SSOToken token, String entryDN, Map oldAttributes, Map newAttributes,
		int objectType) throws AMPostCallBackException {
	}

	public void postProcessDelete(SSOToken token, String entryDN, Map attributes, boolean softDeleteEnabled,
		int objectType) throws AMPostCallBackException {
	}

	public Set preProcessAddUser(SSOToken token, String entryDN, Set members, int objectType)
		throws AMPreCallBackException {
		return members;
	}

	public void postProcessAddUser(SSOToken token, String entryDN, Set members, int objectType)
		throws AMPostCallBackException {
	}

	public Set preProcessRemoveUser(SSOToken token, String entryDN, Set members, int objectType)
		throws AMPreCallBackException {
		return members;
	}

	public void postProcessRemoveUser(SSOToken token, String entryDN, Set members, int objectType)
		throws AMPostCallBackException {
	}
}
