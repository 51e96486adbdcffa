/*
 * Stand-in for the identity-server SDK class of the same name (com.sun.identity.authentication),
 * written from its callers in 001_server. Not the product's code. new AuthContext(domain),
 * login(MODULE_INSTANCE, "LDAP"), then one round of requirements (a NameCallback and a
 * PasswordCallback): the user with that uid in the domain's organization (see
 * AMStoreConnection) is looked up and bound as over LDAP. SUCCESS gives an SSOToken whose
 * principal name is the user's DN; anything else ends FAILED.
 */
package com.sun.identity.authentication;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;

import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.am.sdk.AMUser;
import com.iplanet.am.util.SystemProperties;
import com.iplanet.sso.SSOToken;

public class AuthContext {

	public static class IndexType {
		public static final IndexType MODULE_INSTANCE = new IndexType("moduleInstance");

		private final String name;

		private IndexType(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	public static class Status {
		public static final Status NOT_STARTED = new Status("not_started");
		public static final Status IN_PROGRESS = new Status("in_progress");
		public static final Status SUCCESS = new Status("success");
		public static final Status FAILED = new Status("failed");

		private final String name;

		private Status(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	private final String domain;
	private Status status = Status.NOT_STARTED;
	private SSOToken token;

	public AuthContext(String domain) throws LoginException {
		this.domain = domain;
	}

	public void login(IndexType type, String moduleName) throws LoginException {
		// Only a module-instance login to the LDAP module is accepted here; the real AuthContext
		// also takes other index types, such as by service or user.
		if (type != IndexType.MODULE_INSTANCE || !"LDAP".equals(moduleName))
			throw new LoginException("Unknown authentication module: " + moduleName);
		status = Status.IN_PROGRESS;
	}

	public Status getStatus() {
		return status;
	}

	public boolean hasMoreRequirements() {
		return status == Status.IN_PROGRESS;
	}

	public Callback[] getRequirements() {
		if (status != Status.IN_PROGRESS)
			return null;
		return new Callback[] {new NameCallback("User name: "), new PasswordCallback("Password: ", false)};
	}

	public void submitRequirements(Callback[] callbacks) throws LoginException {
		String name = null;
		char[] password = null;
		for (int i = 0; callbacks != null && i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback)
				name = ((NameCallback) callbacks[i]).getName();
			else if (callbacks[i] instanceof PasswordCallback)
				password = ((PasswordCallback) callbacks[i]).getPassword();
		}
		status = Status.FAILED;
		if (name == null || password == null || password.length == 0)
			return;
		String userDN = findUser(name);
		if (userDN == null)
			return;
		LDAPConnection conn = new LDAPConnection();
		try {
			conn.connect(3, SystemProperties.get("com.iplanet.am.directory.host"),
				Integer.parseInt(SystemProperties.get("com.iplanet.am.directory.port")), userDN, new String(password));
			token = new SSOToken(userDN);
			status = Status.SUCCESS;
		} catch (LDAPException e) {
			// a wrong password leaves the status FAILED
		} finally {
			try {
				conn.disconnect();
			} catch (LDAPException e) {
			}
		}
	}

	/* The DN of the user with that uid in the domain's own organization, or null. */
	private String findUser(String uid) throws LoginException {
		try {
			SSOToken admin = new SSOToken(null);
			AMStoreConnection amstore = new AMStoreConnection(admin);
			String orgDN = amstore.getOrganizationDN(domain, null);
			if (orgDN == null || !amstore.isValidEntry(orgDN))
				return null;
			AMUser user = amstore.getOrganization(orgDN).getUser(uid, null);
			return (user == null) ? null : user.getDN();
		} catch (Exception e) {
			throw new LoginException("Cannot look up user " + uid + ": " + e.getMessage());
		}
	}

	public SSOToken getSSOToken() throws LoginException {
		if (status != Status.SUCCESS)
			throw new LoginException("Not logged in");
		return token;
	}
}
