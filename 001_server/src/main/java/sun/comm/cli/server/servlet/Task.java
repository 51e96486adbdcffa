package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMOrganization;
import com.iplanet.am.sdk.AMRole;
import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.am.sdk.AMUser;
import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.sun.identity.sm.SchemaType;
import com.sun.identity.sm.ServiceSchemaManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import sun.comm.cli.server.util.CommCLIException;
import sun.comm.cli.server.util.Debug;
import sun.comm.cli.server.util.Validator;
import sun.comm.server.pagegen.CLIPageData;

/**
** A task can used to define the behavior of an operation.
*/
public class Task {
	protected String objectType = null;
	protected SSOToken ssoToken = null;
	protected AMStoreConnection amstore = null;
	protected String authDomain = null;
	protected String opDomain = null;
	/**
	 * Starts at 3, a value that isAuthorized rejects, so a user holding no role of type 1 or 2 is
	 * refused.
	 */
	protected int authRoleType = 3;
	protected TaskData td = null;
	protected boolean isDebug = false;

	/**
 	* Sets up the common task state from the request and session and
 	* checks that the authenticated user may perform the operation.
 	* 
 	* @param td TaskData Container which has references to data related to
 	* the request, response, session. It also has some processing state data 
 	* and commCLI global data.
 	* @throws Exception If the user is not authorized or the setup fails.
 	*/
	public void doTask(TaskData td) throws Exception {
		this.td = td;

		// Only bit 1 of the debug state turns on the extra traces in this class; Debug.trace calls
		// elsewhere are not gated by it.
		if ((Debug.getState() & 1) == 1) {
			this.isDebug = true;
		}

		this.objectType = td.req.getParameter("objecttype");

		/* Set up SSO Token & AMStoreConnection object */
		this.ssoToken = (SSOToken) td.s.getAttribute("ssotoken");
		this.amstore = new AMStoreConnection(this.ssoToken);

		this.authDomain = (String) td.s.getAttribute("domain");
		// With no domain parameter the operation targets the administrator's own domain, which
		// always passes the same-domain check.
		this.opDomain = td.req.getParameter("domain");
		if (this.opDomain == null) {
			this.opDomain = this.authDomain;
		}

		/* Identify the current user and determine their administrative role type */
		String authUserDN = this.ssoToken.getPrincipal().getName();
		AMUser authUser = this.amstore.getUser(authUserDN);
		Set roles = authUser.getRoleDNs();

		Iterator it = roles.iterator();
		while (it.hasNext()) {
			AMRole role = this.amstore.getRole((String)it.next());
			Debug.trace(8, "User current role: " +
				role.getDN());

			// Type 1 outranks type 2, so a user holding both ends up as 1 whatever order the roles
			// come in.
			switch (role.getRoleType()) {
			case 1:
				this.authRoleType = 1;
				break;
			case 2:
				if (this.authRoleType != 1) {
					this.authRoleType = 2;
				}
				break;
			default:
				// ignore any other roletype...
			}
		}
		// Runs after the role scan, because the check depends on authRoleType and both domain
		// fields.
		if (!isOperationAuthorized()) {
			throw new Exception(td.resource.getString(
				"error", 
				"notAdmin"));
		}
	}

	/**
	* Hook for processing left to be done after the actual task.
	* The base implementation does nothing.
	*
	* @param theTaskData Task Data Object
	* @param theData Page Data Container
	*/
	public void prepareForPrint(TaskData theTaskData, CLIPageData theData) throws Exception {
		// nothing to do
	}

	/**
	* Validate parameters.
	* 
	* Does some parameter validation if needed.
	* @throws Exception If there are errors in parameter validation.
	*/

	protected void validateParameters(TaskData td) throws Exception {
		// nothing to do
	}

	/**
	* Get the parameters from the TaskData and return the maps of name=>value pairs.
	* The base implementation returns null.
	*
	* @param td The TaskData object from Dispatcher
	* @param skipEmpty whether empty values should be skipped
	* @return Map[] the maps of name=>value pairs
	* 
	* @throws Exception in case of errors.
	*/

	protected Map[] readStuffFromTaskData(TaskData td, boolean skipEmpty) throws Exception {
		return null; // nothing to do
	}

	/**
 	* Convert a uid or an email address to the DN of the matching user
 	* in the given organization.
 	*
 	* @param name uid or email address
 	* @param amOrg organization to search in
 	* @return String The DN of the user
 	* @throws CommCLIException if no user or more than one user is found.
 	*/

	protected String convertUidOrEmailToDN(String name, AMOrganization amOrg) throws CommCLIException {
		AMUser user = null;
		Map avPairs = null;
		Set matches = null;
		Set mailValues = null;

		// A name with no '@' is treated as a uid and anything else as a mail address. A uid lookup
		// that finds nothing falls through to the userNotFound throw at the end.
		if (name.indexOf("@") == -1) {
			if (this.isDebug) {
				Debug.trace(8, "cUOETD: Looking for user with uid " + name);
			}
			user = null;
			try {
				user = amOrg.getUser(name, null);
			} catch (AMException ame) {
				Debug.error(8, "cUOETD: Error finding user " + name);
				Debug.error(8, "AMException: " + ame.toString());
			} catch (SSOException ssoe) {
				Debug.error(8, "cUOETD: Error finding user " + name);
				Debug.error(8, "SSOException: " + ssoe.toString());
			}
			if (user != null) {
				return user.getDN();
			}
		} else {
			if (this.isDebug) {
				Debug.trace(8, "cUOETD: Looking for user with email addr " + name);
			}
			avPairs = new HashMap();
			mailValues = new HashSet();
			mailValues.add(name);
			// The mail attribute name comes from the resource bundle, so the search follows
			// whatever the bundle maps "mail" to.
			avPairs.put(td.resource.getString("attr",
				"mail"), mailValues);
			matches = null;
			try {
				matches = amOrg.searchUsers("*", avPairs, 2);
			} catch (AMException ame) {
				Debug.error(8, "cUOETD: Error finding user " + name);
				Debug.error(8, "AMException: " + ame.toString());
			} catch (SSOException ssoe) {
				Debug.error(8, "cUOETD: Error finding user " + name);
				Debug.error(8, "SSOException: " + ssoe.toString());
			}
			if (matches != null) {
				// Exactly one match is required. Two users sharing the address fail with the count
				// appended, for example "... : a@b:2".
				if (matches.size() > 1) {
					throw new CommCLIException(
						td.resource.getString(
						"error",
						"multipleUsersFound") +
						" : " + name + ":"+matches.size());
				} else if (matches.size() == 0) {
					throw new CommCLIException(
						td.resource.getString(
						"error",
						"userNotFound") +
						" : " + name);
				} else {
					// only one entry found.
					return (String)matches.iterator().next();
				}
			}
		}
		// Reached when the uid lookup found no user, or when the mail search failed with an
		// exception and left matches null.
		throw new CommCLIException(td.resource.getString(
			"error",
			"userNotFound") + " : " + name);
	}

	/**
	* Read service schemas.
	*
	* @param services list of the service names
	* @return Hashtable contains all attributes in lowercase for the serviceschema
	* that has service name to be the key and set consists of attributes for every service as value.
	* @throws Exception on error.
	*/	

	protected Hashtable readServiceSchema(String services[]) throws Exception {
		Hashtable ht = new Hashtable();
		// objectType must be set by doTask before this runs; a null here throws
		// NullPointerException at the first comparison.
		for (int i=0; i < services.length; i++) {
			String svcName= null;
			ServiceSchemaManager schemaMgr = null;
			Set attributes = null;
			Object attrs[] = null;
			HashSet attrsInLowerCase = new HashSet();
			SchemaType svcType = null;

			if (services[i].equalsIgnoreCase("mail") 
				&& objectType.equalsIgnoreCase("domain")) {
				svcName = "DomainMailService";
				svcType = SchemaType.DOMAIN;
			} else if (services[i].equalsIgnoreCase("cal") 
				&& objectType.equalsIgnoreCase("domain")) {
				svcName = "DomainCalendarService";
				svcType = SchemaType.DOMAIN;
			} else if (services[i].equalsIgnoreCase("mail") 
				&& objectType.equalsIgnoreCase("user")) {
				svcName = "UserMailService";
				svcType = SchemaType.USER;
			} else if (services[i].equalsIgnoreCase("cal") 
				&& objectType.equalsIgnoreCase("user")) {
				svcName = "UserCalendarService";
				svcType = SchemaType.USER;
			} else if (services[i].equalsIgnoreCase("mail") 
				&& objectType.equalsIgnoreCase("group")) {
				svcName = "GroupMailService";
				svcType = SchemaType.GROUP;
			} else if ((services[i].equalsIgnoreCase("core") 
					&& objectType.equalsIgnoreCase("domain")) ||
					(services[i].equalsIgnoreCase("ldap") 
					&& objectType.equalsIgnoreCase("domain"))) {
				continue;
			} else {
				throw new Exception(td.resource.getString(
					"error",
					"invalidService") + ": " + services[i]);
			}

			Debug.trace(8, "Going to read " + svcName);

			schemaMgr = new ServiceSchemaManager(this.ssoToken, svcName, 
			"1.0");
			 if (this.ssoToken ==null ) {
			 	Debug.trace(8, "SSOToken is null");
			  }
			 if (schemaMgr ==null ) {
			 	Debug.trace(8, "Schema Manager is null");
			  }
			attributes = schemaMgr.getSchema(svcType).getAttributeSchemaNames();
			// A schema with no attribute names still gets an entry, mapped to an empty set.
			if (attributes != null) {
				attrs = attributes.toArray();
				for (int k = 0; k < attrs.length; k++) {
					Debug.trace(8, "Attribute " + attrs[k].toString() + 
					" read from Service Schema");
					attrsInLowerCase.add(attrs[k].toString().toLowerCase());
				}
			} 
			ht.put(svcName, attrsInLowerCase);
		}		
		return ht;
	}

	/**
	* Checks whether the authenticated administrator may operate on the
	* requested domain.
	*
	* @return boolean true if operation is allowed else false
	*/	

	public boolean isOperationAuthorized() {
		// Only role types 1 and 2 may operate at all, and type 2 only within its own domain.
		if ((authRoleType == 1) ||
			(authRoleType == 2))  {
			// help-desk adminstrators can operate only on their own domain
			// in other words, there is no cross domain privilige.
			if ((authRoleType == 2) &&
				(!this.opDomain.equals(this.authDomain))) {
				return false;
			} else {
				return true;
			}
		} else 
			return false;
	}

	/**
	* validateAttributes.
	*
	* We have a resourcebundle which tells us the
	* corresponding validation class for each attribute.
	* @param	td	How we got here
	* @param	avPairs		Attr, Value pairs
	* @return	boolean	true if all values pass validation
	* @throws	Exception	if validation fails.
	*/

	protected boolean validateAttributes(TaskData td, Map avPairs) throws Exception {
		Iterator ik;
		Map.Entry entry;
		String attr;
		String validationClass;

		ik = avPairs.entrySet().iterator();
		while (ik.hasNext()) {
			entry = (Map.Entry) ik.next();
			attr = (String) entry.getKey();
			// The validator class name is looked up by the lower-cased attribute name. A missing
			// entry or "novalidation" skips the attribute.
			validationClass = td.resource.getString(
				"validateAttr", 
					attr.toLowerCase());

			if (validationClass == null || validationClass.equalsIgnoreCase("novalidation")) {
				continue;
			}
			Debug.trace(8, "Validation class for attribute " +
				attr + " = " + validationClass);

			// A new validator instance is made for each attribute. The class must have a public
			// no-arg constructor and implement Validator.
			Class clsValidator = Class.forName(validationClass);
			Validator validator = (Validator) clsValidator.newInstance();

			// Values must be a HashSet of Strings; another Set type fails the cast here.
			Set values = (HashSet) entry.getValue();
			Iterator iv = values.iterator();
			while (iv.hasNext()) {
				String aValue = (String)iv.next();
				if (!validator.validate(aValue)) {
					Debug.trace(8, 
						"Validating value " + aValue + ": FAILED");
					// Validators whose class name ends in ValDomain report invalidDomain; all
					// others report invalidValue. The first failing value stops validation.
					if (validationClass.endsWith("ValDomain")) {
						throw new Exception(td.resource.getString(
							"error",
							"invalidDomain") + " " +
							td.resource.getString(
							"error",
							"attrName") + " " +
							attr + ": " + aValue);
					} else {
						throw new Exception(td.resource.getString(
							"error",
							"invalidValue") + " " +
							td.resource.getString(
							"error",
							"attrName") + " " +
							attr + ": " + aValue);
					}
				} else {
					Debug.trace(8, 
						"Validating value " + aValue + ": PASSED");
				}
			}
		}
		// Failure is reported by exception, so this method never returns false.
		return true;
	}

	/**
	*	If the mgrpmoderator list has values that do not look
	*	like ldap:/// or mailto: URIs, then assume that they are uids
	*	or email addresses within the same organization and convert them.
	*	Values that cannot be converted but contain an '@' are
	*	turned into mailto: URIs.
	*/

	protected void validateMgrpmoderator(Map attrMap, AMOrganization amOrg)
	throws CommCLIException {
		if (attrMap.containsKey(td.resource.getString(
			"attr",
			"mgrpmoderator"))) {
			Set moderators;
			moderators = (Set)attrMap.get(td.resource.getString(
				"attr",
				"mgrpmoderator"));
			Set newModerators = new HashSet();
			Iterator modIter = moderators.iterator();
			while (modIter.hasNext()) {
				String moderator = (String)modIter.next();
				if (moderator.startsWith("ldap:///") ||
					(moderator.startsWith("mailto:") && moderator.indexOf('@') > 0)) {
					newModerators.add(moderator);
					continue;
				} else {
					try {
						// the convertUidOrEmailToDN function will return a
						// DN or throw an exception. If it throws an exception
						// and the value has an '@' in it, we can assume that
						// it is a mailto: url, else we have to throw an
						// invalid value exception.

						String userDN = convertUidOrEmailToDN(moderator, amOrg);
						newModerators.add("ldap:///" + userDN);
					} catch (CommCLIException cce) {
						// The '@' must come after position 0, so "@x" is rejected while "a@x"
						// becomes "mailto:a@x".
						if (moderator.indexOf('@') > 0) {
							newModerators.add("mailto:" + moderator);
							continue;
						} else {
							throw new CommCLIException(td.resource.getString(
								"error",
								"invalidValue") + " " +
								td.resource.getString(
								"attr",
								"mgrpmoderator") + " : " + moderator);
						}
					}
				}
			}
			// The converted set replaces the original value in the caller's map.
			attrMap.put(td.resource.getString(
				"attr",
				"mgrpmoderator"), 
				newModerators);
		}
	}
}
