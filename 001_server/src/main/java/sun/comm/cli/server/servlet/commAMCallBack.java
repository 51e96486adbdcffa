package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMCallBack;
import com.iplanet.am.sdk.AMPostCallBackException;
import com.iplanet.am.sdk.AMPreCallBackException;
import com.iplanet.am.util.Debug;
import com.iplanet.sso.SSOToken;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
* Callback class invoked before and after the create, delete or modify
* operations on managed entries.
* <p> Deletion is refused with an AMPreCallBackException unless the
* service status attributes of the entry are set to removed.
* Other operations are only logged.
*/

public class commAMCallBack extends AMCallBack {

    static Debug debug = Debug.getInstance("callback.log");

    /**
     * Returns true only when every value of every status attribute for the type equals "removed",
     * ignoring case. Absent attributes and types with no status attributes count as true.
     */
    protected boolean checkStatus(int theObjectType, Map theAttributes) {
        Set aStatusSet = null;
	Set aStatusValuesSet = null;
	Iterator aIterator = null;
	Iterator aValuesIterator = null;
	String aStatusValue = null;
	String aStatusAttribute = null;

	//get set of status attributes to look for deleted
        aStatusSet = getStatusSet(theObjectType);
                    	    
	for ( aIterator = aStatusSet.iterator(); aIterator.hasNext(); ) {
	    aStatusAttribute = (String) aIterator.next();	
	    // Routine tracing goes through debug.error, so it is written whatever the debug level.
	    debug.error("checkstatus => status attribute : " + aStatusAttribute);

	    aStatusValuesSet = getAttributeValue(theAttributes, aStatusAttribute);
	    // getAttributeValue never returns an empty result in place of a missing attribute that is
	    // present; when the attribute is absent it returns an empty set, so this cannot fail on a
	    // null.
	    debug.error("checkstatus => values set is empty : " + aStatusValuesSet.isEmpty());

	    for ( aValuesIterator = aStatusValuesSet.iterator(); aValuesIterator.hasNext(); ) {
		aStatusValue = (String)aValuesIterator.next();
		debug.error("checkstatus => status value : " + aStatusValue);		
		if (!aStatusValue.equalsIgnoreCase("removed")) {
		    return false;
		}
	    }
	}
	    	
        return true;
    }

    protected Set getAttributeValue(Map theAttributes, String theAttributeName) {
        Iterator aIterator = theAttributes.keySet().iterator();
	Set aAttributeValues = new HashSet();
	String aAttributeName = null;

	while ( aIterator.hasNext() ) {
	    aAttributeName = (String) aIterator.next();
	    // Attribute names are matched ignoring case, and the first match wins.
	    if (theAttributeName.equalsIgnoreCase(aAttributeName)) {
		aAttributeValues = (Set) theAttributes.get(aAttributeName);
		break;
	    }
	}

	return aAttributeValues;
    }

    /**
     * The status attribute names checked for each object type. Types not listed here get an empty
     * set, which makes the deletion check pass.
     */
    protected Set getStatusSet(int theObjectType) {
        Set aStatusSet = new HashSet();
	
	switch (theObjectType) {
	    case 1:
	        aStatusSet.add("icsStatus");
		aStatusSet.add("mailUserStatus");
		break;
	    case 2:
	        aStatusSet.add("icsStatus");
		aStatusSet.add("mailDomainStatus");
		break;
	    case 21:
	        aStatusSet.add("icsStatus");
		break;
	    case 9:
	    case 10:
	    case 11:
	    case 12:
	        aStatusSet.add("inetMailGroupStatus");		
		break;
	    default:		        
		break;
	}
        
	return aStatusSet;	
    }

    protected static String mapToString(Map map) {
        if (map == null || map.size() == 0) {
                // Each entry is written as "\nname=[values]"; every value must be a Set, or the
                // cast fails.
                return("");
        }

        Set set = map.keySet();
        Object[] names = set.toArray();

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < names.length; i++) {
            sb.append("\n");
            sb.append((String)names[i]).append("=").append(
                ((Set)map.get(names[i])).toString());
        }

        return(sb.toString());
    }
    
    /**
    *   This method is used to map objectType (integer constant) to a
    *   readable string. It is used to print the objectType in logs for
    *   debugging purposes
    * 	@param objectType object type
    * 	@return A string mapping to the given object type.
    */

    private String getObjectTypeStr(int objectType) {
        switch (objectType) {
            case 1:
                        return "Type = USER";
            case 2:
                        return "Type = ORGANIZATION";
            case 3:
                        return "Type = ORGANIZATIONAL_UNIT";
            case 6:
                        return "Type = ROLE";
            case 8:
                        return "Type = FILTERED_ROLE";
            case 9:
                        return "Type = GROUP";
            case 11:
                        return "Type = DYNAMIC_GROUP";
            case 12:
                        return "Type = ASSIGNABLE_DYNAMIC_GROUP";
            default:
                        return "Type = " + objectType;
        }
    }

    /**
    * Called before creation of an entry.
    * @param token SSOToken of admininistrator
    * @param userDN Distingiushed name of the user
    * @param attributes Map of attribute names and values of the new entry
    * @param objectType operation's type
    * @return Map the attributes to create the entry with.
    */
    public Map preProcessCreate(SSOToken token, String userDN, 
        Map attributes, int objectType) throws AMPreCallBackException {

    /* Not changing any attributes during creation; so return same map */
        return attributes;
    }    

    /**
     * Called before modifying an entry
     * @param token Single Sign On Token of administrator.
     * @param userDN Distingiushed name of the user.
     * @param oldAttributes attributes before the modification
     * @param newAttributes attributes to be set
     * @param objectType operation's type
     * @return Map the attributes to modify the entry with.
     */
	
    public Map preProcessModify(SSOToken token, String userDN, 
	Map oldAttributes, Map newAttributes, int objectType) 
        throws AMPreCallBackException {

    /* Not changing any attributes during modification; so return same map */
	return newAttributes;
    }

   /**
    * Called before delete an entry.
    * @param token SSOToken of administrator
    * @param userDN Distingiushed name of the user
    * @param attributes Set of attribute name and values
    * @param softDeleteEnabled flag indicates soft deletion is enabled or not
    * @param objectType operation's type
    */

    public void preProcessDelete(SSOToken token, String userDN, 
        Map attributes, boolean softDeleteEnabled,
        int objectType) throws AMPreCallBackException {

	String aMessage = null;
	String aErrorCode = null;

	debug.error("In CommAMCallBack(): preProcessDelete().." +
        getObjectTypeStr(objectType));

	// These codes match getStatusSet. For any other type the message and code stay null, but
	// checkStatus then returns true, so nothing is thrown.
	switch (objectType) {
	    case 1:
		aMessage = "User Service Status not set to removed";
		aErrorCode = "10002";
		break;
	    case 2:
		aMessage = "Organization Service Status not set to removed";
                aErrorCode = "10001";
		break;
	    case 21:
		aMessage = "Resource Service Status not set to removed";
                aErrorCode = "10003";
		break;
	    case 9:
	    case 10:
	    case 11:
	    case 12:
		aMessage = "Group Service Status not set to removed";
                aErrorCode = "10004";
		break;
	}
        
	// Deletion is blocked unless the entry's service status is already "removed", whether or not
	// soft delete is enabled.
	if (!checkStatus(objectType, attributes)) {
	    throw new AMPreCallBackException(aMessage, aErrorCode);			
	}
    }

    /**
      *  Called after entry creation
	* @param	ssoToken	Access token of the administrator.
	* @param	dn		new distinguished name of entry.
	* @param	attributes	Map of the attributes of the new entry,
	*				format is map of attribute name, Set of values. 
	*/

    public void postProcessCreate(SSOToken ssoToken, String dn, 
					Map attributes, int objectType) throws AMPostCallBackException {
	debug.error("In CommAMCallBack(): postProcessCreate().." +
		getObjectTypeStr(objectType));
	debug.error("In CommAMCallBack(): postProcessCreate(): " +
		"new Attributes" + mapToString(attributes));
    }

    /**
        *  Called after entry modification.
	* @param ssoToken  Access token of the administrator.
	* @param dn distinguished name of entry.
	* @param oldAttrs	old attributes (Map).
	* @param currentAttrs current attrbiutes (Map).
	* @param	objectType	The object Type
	*/

    public void postProcessModify(SSOToken ssoToken, String dn,
    					Map      oldAttrs,
					Map      currentAttrs,
					int      objectType) throws AMPostCallBackException {
	debug.error("In CommAMCallBack(): postProcessModify().." +
		getObjectTypeStr(objectType));
	debug.error("In CommAMCallBack(): postProcessModify(): " +
		"old Attributes" + mapToString(oldAttrs));
	debug.error("In CommAMCallBack(): postProcessModify(): " +
		"new Attributes" + mapToString(currentAttrs));
    }

    /**
     *  Called after entry deletion.
     * @param ssoToken  Access token of the administrator.
     * @param dn distinguished name of entry.
     * @param objectType The object Type
     * @param softDeleteEnabled flag indicates soft deletion is enabled or not
     * @param oldAttrs old attributes as a Map.
     */

    public void postProcessDelete(SSOToken ssoToken, String dn,  	
    				Map 	  oldAttrs,
                                boolean softDeleteEnabled, 
				int       objectType) throws AMPostCallBackException {
	debug.error("In CommAMCallBack(): postProcessDelete().." +
		getObjectTypeStr(objectType));
	debug.error("In CommAMCallBack(): postProcessDelete(): " +
		"old Attributes" + mapToString(oldAttrs) + "\n" +
                "Soft Delete: " + softDeleteEnabled);
   }
    
    /**
     * Called before adding users to an entry.
     * @param token SSOToken of the administrator
     * @param entryDN entry DN.
     * @param users Set of users
     * @param objectType operation's type
     */
    
    public Set preProcessAddUser(SSOToken token, String entryDN, 
        Set users, int objectType) throws AMPreCallBackException {
	// The set of users is returned unchanged, so all requested users are added.
	return users;
    }
    
    /**
     * Called after users are added.
     * @param token SSOToken of the administrator
     * @param entryDN entry DN.
     * @param users Set of users
     * @param objectType operation's type
     */

    public void postProcessAddUser(SSOToken token, String entryDN,
        Set users, int objectType) throws AMPostCallBackException {

	debug.error("In CommAMCallBack(): postProcessAddUser().." +
		getObjectTypeStr(objectType));
     }
    
    /**
     * Called before removing users.
     * @return	users returns the set of users to be removed
     * @param token SSO of the administrator
     * @param entryDN entry DN.
     * @param users Set of users
     * @param objectType operation's type
     */
    
    public Set preProcessRemoveUser(SSOToken token, String entryDN, 
        Set users, int objectType)  throws AMPreCallBackException {
     	debug.error("In CommAMCallBack(): preProcessRemoveUser().." +
		getObjectTypeStr(objectType));
     	debug.error("Members being removed: " + users);
    	return users;
    }
    
    /**
     * Called after users are removed.
     * @param token SSO of the administrator
     * @param entryDN entry DN.
     * @param users Set of users
     * @param objectType operation's type 
     */
    
    public void postProcessRemoveUser(SSOToken token, String entryDN, 
        Set users, int objectType)
								throws AMPostCallBackException {

	debug.error("In CommAMCallBack(): postProcessRemoveUser().." +
		getObjectTypeStr(objectType));
     	debug.error("Members removed: " + users);
    }
     
}
