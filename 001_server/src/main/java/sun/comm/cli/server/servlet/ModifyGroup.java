/*
 * Finds one existing group by its cn, in the default group container of the organization for a
 * domain, and then changes it from the request parameters. doTask resolves the organization, the
 * group and its current attributes into fields. readStuffFromTaskData then turns the add_,
 * replace_ and delete_ parameters into five change maps. modify applies those maps to the group.
 * The fields are filled only by doTask, so both later methods depend on it having run first.
 * currentAttributes is also updated while parameters are read, so later changes to an attribute
 * build on earlier ones in the same request.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMGroup;
import com.iplanet.am.sdk.AMGroupContainer;
import com.iplanet.am.sdk.AMOrganization;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import sun.comm.cli.server.util.CommCLIException;
import sun.comm.cli.server.util.Debug;

/** The task we use for modifying a group can validate checking for deletion and for attribute
 * values existance.  It also allows for modifiying a mail service, services, and attributes Also
 * allows modifying attributes in group object class apart from mail service or service
 */
public class ModifyGroup
        extends ModifyTask {

    /**
     * Organization that owns the domain. It is set in doTask and used to resolve uid or email
     * values to DNs and to supply mail-domain and mail-host defaults.
     */
    private AMOrganization theOrg = null;

    /**
     * Group being modified, fetched as dynamic or static by doTask. All service and attribute
     * writes in modify go through this object.
     */
    private AMGroup theGroup = null;

    /**
     * The group's attributes as read in doTask. readStuffFromTaskData uses them as running state:
     * after each add or value delete, the new full value set is put back here.
     */
    private Map currentAttributes = null;

    /**
     * Set to true only when doTask fetches the group through the dynamic-group lookup.
     */
    private boolean isDynamicGroup = false;

    /**
     * Domain from the "domain" parameter, or opDomain when that parameter is absent. It is also
     * the domain part of the default group email address.
     */
    private String domainName = null;

    public ModifyGroup() throws Exception {
        super();
    }

    /**
     * Runs the whole modification. It checks the object type, finds the organization and group
     * container, finds exactly one group by cn, and loads that group and its attributes. It then
     * builds the change maps, calls the validateParameters hook and applies the maps in modify.
     */
    public void doTask(TaskData td) throws Exception {
        // The inherited setup runs first, and objectType, opDomain, amstore and isDebug are read
        // from it below.
        super.doTask(td);
        Map[] maps = null;
        // make sure we have the correct type
        if (!objectType.equalsIgnoreCase("Group")) {
            // Only the object type "Group" (compared ignoring case) is accepted, so this task is
            // never run against another object type.
            throw (new CommCLIException(td.resource.getString("error",
                    "internalConfig")));
        }

        domainName = td.req.getParameter("domain");
        if (domainName == null) {
            domainName = opDomain;
        }
        if (domainName == null) {
            throw (new CommCLIException("Domain name is null."));
        }

        if (isDebug) {
            Debug.trace(8, "domainName: " + domainName);
        }

        // The organization DN is resolved from the domain name, and that DN is the base for the
        // group container DN built below.
        String theOrgDN = amstore.getOrganizationDN(domainName, null);
        theOrg = amstore.getOrganization(theOrgDN);
        if (isDebug) {
            Debug.trace(8,
                    "Organization is " + theOrg.getDN());
        }

        // The container DN is the configured default group container RDN, a comma, then the
        // organization DN; for an RDN R and an org DN O the result is "R,O".
        String gcDN = new StringBuffer().append(
                td.resource.getString("DefaultGroupContainer", "rdn"))
                .append(",").append(theOrgDN).toString();
        if (isDebug) {
            Debug.trace(8, "Group container DN=" + gcDN);
        }
        AMGroupContainer groupContainer = amstore.getGroupContainer(gcDN);

        // first thing we do is get the dn, call the store get the group
        // corectly.
        String cn = td.req.getParameter(td.resource.getString("attr", "cn"));
        // Without a cn the group cannot be located, so the request fails before any search is
        // made.
        if (cn == null) {
            throw new CommCLIException("cn is null");
        }
        if (isDebug) {
            Debug.trace(8, "cn value is " + cn);
        }

        String groupDN = null;
        Map avPairs = new HashMap();
        Set groupNames = new HashSet();
        // The search filter maps the cn attribute name to a set holding the one requested name.
        groupNames.add(cn);
        avPairs.put(td.resource.getString("attr", "cn"), groupNames);

        // The search is limited to the default group container built above, so groups held in
        // other containers are not found.
        Set groups = groupContainer.searchGroups("*", avPairs,
                1);  // always in the default group
        // container
        if (groups.size() != 1) {
            // Zero matches and more than one match both fail, so a later step never has to choose
            // between groups.
            throw (new CommCLIException("No group found that matches name " +
                    cn));
        }
        groupDN = (String) groups.iterator().next();

        if (isDebug) {
            Debug.trace(8, "The group dn is: " + groupDN);
        }
        // The object type returned for the DN decides which store lookup is used: 11 uses the
        // dynamic-group lookup, 10 and 9 use the static-group lookup, and any other value is
        // rejected.
        int groupType = amstore.getAMObjectType(groupDN);

        if (groupType == 11) {
            theGroup = amstore.getDynamicGroup(groupDN);
            isDynamicGroup = true;
        } else if ((groupType == 10) ||
                (groupType == 9)) {
            theGroup = amstore.getStaticGroup(groupDN);
        } else {
            throw (new CommCLIException("Invalid group type: " + groupType));
        }

        // The object returned by the lookup is checked against the store, so a group that no
        // longer exists is reported here instead of failing during the write.
        if (!theGroup.isExists()) {
            throw (new CommCLIException("The group does not exist: " +
                    groupDN));
        }

        // get the current attributes
        currentAttributes = theGroup.getAttributes();
        // skipEmpty is false here. A parameter holding a single blank value is therefore kept and
        // reaches the attribute branches as the value "".
        maps = readStuffFromTaskData(td, false);
        validateParameters(td);
        // The five maps are passed in the order the builder fills the array: add services, modify
        // services, add, delete and replace attributes.
        modify(td, maps[0], maps[1], maps[2], maps[3], maps[4]);
    }

    /**
     * Applies the change maps in a fixed order: service assignment first, then changes to assigned
     * services, then delete, replace and add attribute maps, and finally one store. Null or empty
     * maps are skipped.
     */
    protected void modify(TaskData td, Map addServicesAndAttributes,
                          Map modServicesAndAttributes, Map addAttributes, Map deleteAttributes,
                          Map replaceAttributes)
            throws Exception {
        // services to add
        if ((addServicesAndAttributes != null) && (addServicesAndAttributes.size() != 0)) {
            if (isDebug) {
                Debug.trace(8, "mod: addServicesAndAttributes contains keys " +
                        addServicesAndAttributes.keySet());
                Debug.trace(8,
                        "mod: first service contains values " +
                                addServicesAndAttributes.get(addServicesAndAttributes.keySet().
                                        iterator().next()));
                Debug.trace(8, "mod: Attempting to call assignServices");
            }
            // The map holds at most the GroupMailService entry with its initial attribute values,
            // as built by readStuffFromTaskData.
            theGroup.assignServices(addServicesAndAttributes);
        }

        // services to modify
        if ((modServicesAndAttributes != null) && (modServicesAndAttributes.size() != 0)) {
            // Each modified service is changed with its own call, using that service's attribute
            // map.
            Set services = modServicesAndAttributes.keySet();
            Iterator itr = services.iterator();
            while (itr.hasNext()) {
                String serviceName = (String)itr.next();
                Map attrMap = (Map)modServicesAndAttributes.get(serviceName);
                if (isDebug) {
                    Debug.trace(8, "mod: Attempting to call modifyService");
                }
                theGroup.modifyService(serviceName, attrMap);
            }
        }

        // each attribute map is written with its own setAttributes() call,
        // and the group is stored once at the end
        boolean toCallStore = false;

        // delete
        if ((deleteAttributes != null) && (deleteAttributes.size() != 0)) {
            if (isDebug) {
                Debug.trace(8,
                        "mod: Attempting to call theGroup.setAttributes for deleteAttributes");
            }
            // Each delete entry holds the full set of values that remain, or an empty set to
            // remove the whole attribute. It is not a list of values to remove.
            theGroup.setAttributes(deleteAttributes);
            toCallStore = true;
        }
        // Modify.  This set is the same type as the addAttributes set below.
        if ((replaceAttributes != null) && (replaceAttributes.size() != 0)) {
            if (isDebug) {
                Debug.trace(8,
                        "mod: Attempting to call theGroup.setAttributes for replaceAttributes");
            }
            // Replace values are the parameter values as given (uid or email converted to DNs for
            // member and owner), with no merge with existing values.
            theGroup.setAttributes(replaceAttributes);
            toCallStore = true;
        }
        // merge mode
        if ((addAttributes != null) && (addAttributes.size() != 0)) {
            if (isDebug) {
                Debug.trace(8,
                        "mod: Attempting to call theGroup.setAttributes for addAttributes");
            }
            // Add entries hold the merged set of old and new values that addToExistingValues
            // computed, not only the new values.
            theGroup.setAttributes(addAttributes);
            toCallStore = true;
        }
        if (toCallStore) {
            if (isDebug) {
                Debug.trace(8,
                        "mod: Attempting to call theGroup.store()");
            }
            // The store runs only when at least one attribute map was written. A request that only
            // assigns or modifies services does not reach this call.
            theGroup.store();
        }
    }

    /**
     * Builds the maps of changes from the http parameters passed in.
     *
     * The array contains five maps.
     *
     * Map 0 : services to be assigned to the group. Key of the map is the name of the
     * service and the value is the map of attribute values for the service.
     *
     * Map 1 : services to be modified. Key of the map is the name of the service and the
     * value is the map of attribute values for the service.
     *
     * Map 2 : attributes to be added, merged with the existing values.
     *
     * Map 3 : attributes with values to be deleted.
     *
     * Map 4 : attributes to be replaced.
     */
    protected Map[] readStuffFromTaskData(TaskData td, boolean skipEmpty)
            throws Exception {
        // Array slots follow the order in the Javadoc above, and doTask and modify rely on that
        // order.
        Map[] mapsToReturn = new Map[5];
        Map addServicesAndAttributes = new HashMap();
        Map modServicesAndAttributes = new HashMap();
        Map addAttributes = new HashMap();
        Map deleteAttributes = new HashMap();
        Map replaceAttributes = new HashMap();
        // Names of the mail service's multi-valued attributes. An attribute whose name appears
        // here goes to a mail-service map, not to the plain group attribute maps.
        HashSet mailAttributeNames = new HashSet();
        Hashtable serviceAttrNames = null;
        // Set when "mail" appears in add_services. It decides whether mail attributes go to the
        // add-service map or the modify-service map.
        boolean toAddMailService = false;
        HashMap addMailServiceAttrAndValues = new HashMap();
        HashMap modMailServiceAttrAndValues = new HashMap();

        // Services to add
        String[] servicesToAdd = td.req.getParameterValues("add_services");

        if (isDebug) {
            Debug.trace(8,
                    "rSFTD: Attempting to get assigned services");
        }
        // The set of services already assigned is read before parameters are parsed, so a request
        // to add the mail service can be checked against it.
        Set currentServices = theGroup.getAssignedServices();

        if (servicesToAdd != null) {
            for (int i = 0; i < servicesToAdd.length; i++) {
                // add mailGroup service
                if (servicesToAdd[i].equalsIgnoreCase("mail")) {
                    if (currentServices == null) {
                        currentServices = new HashSet();
                    }
                    if (currentServices.contains("GroupMailService")) {
                        // Asking to add the mail service to a group that already has it is an
                        // error and stops the whole request.
                        throw (new CommCLIException(
                                "Group already has the mail service"));
                    } else {
                        toAddMailService = true;
                        // The new service is added to the set so that its schema is read below
                        // together with the services already assigned.
                        currentServices.add("GroupMailService");
                        if (isDebug) {
                            Debug.trace(8,
                                    "rSFTD: Adding mail service");
                        }
                    }
                }
            }
        }

        if ((currentServices != null) &&
                (currentServices.size() > 0)) {
            // replace GroupMailService service with mail service
            if (currentServices.contains("GroupMailService")) {
                // In the set passed to readServiceSchema, GroupMailService is given as "mail".
                currentServices.remove("GroupMailService");
                currentServices.add("mail");
            }

            // get hashtable of mapping for multi-valued attributes
            Object[] servicesArray = currentServices.toArray();
            String[] serviceStringArray = new String[servicesArray.length];
            for (int j = 0; j < servicesArray.length; j++) {
                serviceStringArray[j] = (String)servicesArray[j];
            }

            // read multi-valued attribute names for services from service
            // schema
            serviceAttrNames = readServiceSchema(serviceStringArray);
            // Multi-valued mail attribute names are taken from the schema result stored under
            // GroupMailService.
            mailAttributeNames = (HashSet)serviceAttrNames.get(
                    "GroupMailService");

        }

        Enumeration params = td.req.getParameterNames();

        while (params.hasMoreElements()) {
            String pname = null;
            String aname = null;
            String[] valuesArray = null;
            Set attributeValues = null;
            Set newAttributeValues = null;

            pname = (String) params.nextElement();
            if (isDebug) {
                Debug.trace(8, "rSFTD: pname= " + pname);
            }

            // These control parameters are skipped. Parameters with no add_, replace_ or delete_
            // prefix, such as the cn parameter, match no branch below and are ignored.
            if (!pname.equalsIgnoreCase("add_services") &&
                    !pname.equalsIgnoreCase("domain") &&
                    !pname.equalsIgnoreCase("objecttype") &&
                    !pname.equalsIgnoreCase("task")) {
                valuesArray = td.req.getParameterValues(pname);
                // if just one value, it is a empy string. Need to check here
                if ((null == valuesArray) ||
                        (valuesArray.length == 1) && (valuesArray[0].trim().equals("")) && skipEmpty) {
                    continue;
                }

                // the attributeValues may not include the comma values.
                // it needs to be passed through the addToExistingValues
                // if there are already attribute values by that name. addRights
                // would handle the case of icsallowrights	
                attributeValues = new HashSet();
                // Duplicate values in the request collapse into one set entry.
                for (int x = 0; x < valuesArray.length; x++) {
                    attributeValues.add(valuesArray[x]);
                    if (isDebug) {
                        Debug.trace(8, "rSFTD: attribute value[" + x +
                                "] = " + valuesArray[x]);
                    }
                }

                if (pname.startsWith("add_")) {
                    // The attribute name is whatever follows the prefix; for "add_description" it
                    // is "description".
                    aname = pname.substring("add_".length());
                    if (aname.equalsIgnoreCase(
                            td.resource.getString("attr", "uniquemember")) ||
                            aname.equalsIgnoreCase(
                                    td.resource.getString("attr", "owner"))) {
                        if (isDebug) {
                            Debug.trace(8, "rSFTD-convDN: attribute name = " +
                                    aname);
                            Debug.trace(8,
                                    "rSFTD-convDN: attribute values = " + valuesArray);
                        }
                        // For member and owner, the raw values are replaced by user DNs. A value
                        // that does not resolve to a DN is dropped, so the set can end up smaller
                        // than the request, or empty.
                        attributeValues = new HashSet();
                        for (int i = 0; i < valuesArray.length; i++) {
                            // convert the uid or email to the user DN; null values are skipped
                            String userDN = convertUidOrEmailToDN(
                                    valuesArray[i], theOrg);

                            if (userDN != null) {
                                if (isDebug) {
                                    Debug.trace(8,
                                            "rSFTD-convDN: Adding user: " + userDN);
                                }
                                attributeValues.add(userDN);
                            }
                        }
                    }


                    // if mailAttributeNames contains aname, this mail service
                    // attribute should be removed from parameter so it is not
                    // stored in regular group attributes
                    if (mailAttributeNames.contains(aname)) {
                        // When the mail service is being assigned in this request, its attributes
                        // are stored as given. They are not merged with existing values, because
                        // the service's values are being set for the first time.
                        if (toAddMailService) {
                            addMailServiceAttrAndValues.put(aname.toLowerCase(),
                                    attributeValues);
                            if (isDebug) {
                                Debug.trace(8,
                                        "rSFTD: Mail Service attribute with add_" +
                                                aname + " matched from service for add service");
                            }
                            continue;         // done processing for this attribute
                        } else {
                            // For a mail service that is already assigned, the added values are
                            // merged with the current ones. addToExistingValues throws if every
                            // value is already present.
                            newAttributeValues = addToExistingValues(currentAttributes,
                                    aname.toLowerCase(), attributeValues);
                            modMailServiceAttrAndValues.
                                    put(aname.toLowerCase(), newAttributeValues);
                            currentAttributes.put(aname.toLowerCase(), newAttributeValues);

                            if (isDebug) {
                                Debug.trace(8,
                                        "rSFTD: Mail Service attribute with add_" +
                                                aname + " matched from service for modify service");
                            }

                            continue;
                        }
                    } else {          // regular group attribute
                        if (isDebug) {
                            Debug.trace(8, "rSFTD: Old atts=" +
                                    currentAttributes);
                            Debug.trace(8, "rSFTD: Old vals=" +
                                    attributeValues);
                        }
                        // Merge example: current {a,b} plus requested {c} gives {a,b,c}. A request
                        // of {a} alone throws "attributeValueAlreadyExist", and an attribute that
                        // does not exist yet gets the requested set as it is.
                        newAttributeValues = addToExistingValues(currentAttributes,
                                aname.toLowerCase(), attributeValues);
                        if (isDebug) {
                            Debug.trace(8, "rSFTD: New vals=" +
                                    newAttributeValues);
                            Debug.trace(8, "rSFTD: Adding attribute " +
                                    aname + " in addAttributes in ModifyGroup");
                        }
                        // Keys are lowercased so that different spellings of the same attribute
                        // name share one entry.
                        addAttributes.put(aname.toLowerCase(),
                                newAttributeValues);
                        // a later +/- value of the same attribute builds on this result
                        currentAttributes.put(aname.toLowerCase(), newAttributeValues);
                        // The add map now holds the latest full value set, so an earlier delete
                        // entry for the same attribute is dropped. Otherwise modify would write a
                        // stale set before this one.
                        deleteAttributes.remove(aname.toLowerCase());
                    }
                } else if (pname.startsWith("replace_")) {
                    // Replace takes no account of the current values and needs no existing
                    // attribute. The given set becomes the new value.
                    aname = pname.substring("replace_".length());
                    if (aname.equalsIgnoreCase(
                            td.resource.getString("attr", "uniquemember")) ||
                            aname.equalsIgnoreCase(
                                    td.resource.getString("attr", "owner"))) {
                        if (isDebug) {
                            Debug.trace(8, "rSFTD-convDN: attribute name = " +
                                    aname);
                            Debug.trace(8,
                                    "rSFTD-convDN: attribute values = " + valuesArray);
                        }
                        attributeValues = new HashSet();
                        for (int i = 0; i < valuesArray.length; i++) {
                            // convert the uid or email to the user DN; null values are skipped
                            String userDN = convertUidOrEmailToDN(
                                    valuesArray[i], theOrg);

                            if (userDN != null) {
                                if (isDebug) {
                                    Debug.trace(8,
                                            "rSFTD-convDN: Adding user: " + userDN);
                                }
                                attributeValues.add(userDN);
                            }
                        }
                    }
                	
                    // if mailAttributeNames contains aname, this mail service 
                    // attribute should be removed from parameter so it is not
                    // stored in regular group attributes
                    if (mailAttributeNames.contains(aname)) {
                        if (toAddMailService) {
                            addMailServiceAttrAndValues.put(aname.toLowerCase(),
                                    attributeValues);
                            if (isDebug) {
                                Debug.trace(8,
                                        "rSFTD: Mail Service attribute with replace_" +
                                                aname + " matched from service for add service");
                            }
                            continue;           // all done for this attribute
                        } else {
                            // For an assigned mail service a replace goes straight into the
                            // modify-service map, again without merging.
                            modMailServiceAttrAndValues.put(aname.toLowerCase(),
                                    attributeValues);

                            if (isDebug) {
                                Debug.trace(8,
                                        "rSFTD: Mail Service attribute with replace_ " +
                                                aname + " matched from service for modify service");
                            }
                            continue;
                        }
                    } else {
                        // Make it replace, we always want to add it or
                        // replace it even if not exists.
                        replaceAttributes.put(aname.toLowerCase(),
                                attributeValues);
                        if (isDebug) {
                            Debug.trace(8, "rSFTD: Adding attribute " +
                                    aname + " in replaceAttributes in ModifyGroup");
                        }
                    }
                } else if (pname.startsWith("delete_")) {
                    aname = pname.substring("delete_".length());
                    // A first value of "*" means the whole attribute is to be deleted. The value
                    // set is emptied so that the whole-attribute branch below is taken.
                    if (valuesArray[0].equals("*")) {
                        attributeValues = new HashSet();
                    }
                    if (aname.equalsIgnoreCase(
                            td.resource.getString("attr", "uniquemember")) ||
                            aname.equalsIgnoreCase(
                                    td.resource.getString("attr", "owner"))) {
                        if (isDebug) {
                            Debug.trace(8, "rSFTD-convDN: attribute name = " +
                                    aname);
                            Debug.trace(8,
                                    "rSFTD-convDN: attribute values = " + valuesArray);
                        }
                        // For member and owner the "*" entries are skipped and the other values
                        // are converted to DNs. Values that cannot be converted are dropped.
                        attributeValues = new HashSet();

                        for (int i = 0; i < valuesArray.length; i++) {
                            if (!valuesArray[i].equals("*")) {
                                String userDN = convertUidOrEmailToDN(
                                        valuesArray[i], theOrg);

                                if (userDN != null) {
                                    if (isDebug) {
                                        Debug.trace(8,
                                                "rSFTD-convDN: Adding user: " + userDN);
                                    }
                                    attributeValues.add(userDN);
                                }
                            }
                        }
                    }
                    if (mailAttributeNames.contains(aname)) {
                        // An empty set, or a set holding only "", means the whole attribute is
                        // deleted. Otherwise only the listed values are removed.
                        if ((attributeValues.size() == 0) ||
                                valueIsEmpty(attributeValues)) {
                            // check if this attribute exists already.
                            // has attribute but no values are to be
                            // deleted.  So, client request to delete
                            // the whole attribute
                            if (!currentAttributes.containsKey(aname)) {
                                throw new CommCLIException(
                                        td.resource.getString("error",
                                                "attributeNotExist") + ": " +
                                                aname);
                            }
                            // An empty set in the modify-service map marks the mail attribute for
                            // removal.
                            modMailServiceAttrAndValues.
                                    put(aname.toLowerCase(), new HashSet());
                        } else {
                            // delete certain values of the attrubte
                            newAttributeValues = deleteFromExistingValues(
                                    currentAttributes, aname.toLowerCase(),
                                    attributeValues);
                            modMailServiceAttrAndValues.
                                    put(aname.toLowerCase(), newAttributeValues);
                            currentAttributes.put(aname.toLowerCase(), newAttributeValues);
                        }
                        if (isDebug) {
                            Debug.trace(8,
                                    "rSFTD: Mail Service attribute with delete_ " +
                                            aname + " matched from service for modify service");
                        }
                    } else {
                        // check if this attribute exists already.
                        // has attribute but no values are to be
                        // deleted.  So, client request to delete
                        // the whole attribute
                        if ((attributeValues.size() == 0) ||
                                valueIsEmpty(attributeValues)) {
                            if (!currentAttributes.containsKey(aname.toLowerCase())) {
                                throw new CommCLIException(
                                        td.resource.getString("error",
                                                "attributeNotExist") + ": " +
                                                aname);
                            }
                            deleteAttributes.put(aname.toLowerCase(),
                                    new HashSet()); // Calling setAttributes
                            // on currentAttributes for y attribute
                            // with empty value will remove y attribute
                        } else {
                            // delete certain values of the attrubte
                            newAttributeValues = deleteFromExistingValues(
                                    currentAttributes, aname.toLowerCase(),
                                    attributeValues);
                            // The remaining values are stored as the new full set. The add entry
                            // for this attribute is then dropped, because it would carry values
                            // that have just been removed.
                            deleteAttributes.put(aname.toLowerCase(),
                                    newAttributeValues);
                            currentAttributes.put(aname.toLowerCase(), newAttributeValues);
                            addAttributes.remove(aname.toLowerCase());
                        }
                        if (isDebug) {
                            Debug.trace(8, "rSFTD: Adding attribute " +
                                    aname +
                                    " in deleteAttributes in ModifyGroup");
                        }
                    }
                }
            }
        }
        // fill in the mail service attributes only when the mail service
        // is being added
        if (toAddMailService) {
            // When the mail service is being added and no mail value was given, the address
            // defaults to the cn, then "@", then the domain name.
            if (!addMailServiceAttrAndValues.containsKey(
                    td.resource.getString("attr", "mail"))) {
                Set groupEmailAddr = new HashSet();
                groupEmailAddr.add(td.req.getParameter(
                        td.resource.getString("attr", "cn")) +
                        "@" + domainName);
                addMailServiceAttrAndValues.put(
                        td.resource.getString("attr", "mail"), groupEmailAddr);
            } else {
                // check if the email domain is the org domain or a valid alias 
                // domain
                Set mailSet = (Set)addMailServiceAttrAndValues.
                        get(td.resource.getString("attr", "mail"));
                // Only the first mail value is checked. Its domain is the text after the first
                // '@'. With no '@', indexOf returns -1, so the whole string is compared.
                String mailString = (String)(mailSet.iterator().next());
                String mailDomain = mailString.substring(
                        (mailString.indexOf('@')) + 1);
                // A domain that differs from the group's domain must equal one of the
                // organization's associatedDomain values (ignoring case), or the request fails.
                if (!mailDomain.equalsIgnoreCase(domainName)) {
                    // get alias domain from org
                    boolean validDomain = false;
                    Set associatedDomains = theOrg.getAttribute(
                            "associatedDomain");
                    if (associatedDomains != null) {
                        Iterator domainIter = associatedDomains.iterator();
                        while (domainIter.hasNext()) {
                            if (mailDomain.equalsIgnoreCase(
                                    (String)domainIter.next())) {
                                validDomain = true;
                            }
                        }
                    }

                    if (!validDomain) {
                        throw new CommCLIException(
                                td.resource.getString("error",
                                        "emailDomainIncorrect") + ": " + mailString);
                    }
                }
            }

            // mailhost
            if (!addMailServiceAttrAndValues.containsKey(
                    td.resource.getString("attr", "mailhost"))) {
                // set to be org's preferred mail host
                Set groupMailhost =
                        theOrg.getAttribute(td.resource.getString(
                                "attr", "preferredMailHost"));
                addMailServiceAttrAndValues.
                        put(td.resource.getString("attr", "mailhost"),
                                groupMailhost);
            }
            // The mail service is assigned under GroupMailService, with the attributes collected
            // and defaulted above.
            addServicesAndAttributes.put("GroupMailService",
                    addMailServiceAttrAndValues);
        } else {
            if (toAddMailService) {
                addServicesAndAttributes.put("GroupMailService", new HashMap());
            }
        }

        // The modify-service entry is added only when at least one mail attribute changed, so
        // modify makes no modifyService call otherwise.
        if (modMailServiceAttrAndValues.size() > 0) {
            modServicesAndAttributes.put("GroupMailService",
                    modMailServiceAttrAndValues);
        }

        // Each map built above is checked before anything is written. A failure here stops the
        // request before modify runs.
        validateAttributes(td, addMailServiceAttrAndValues);
        validateAttributes(td, modMailServiceAttrAndValues);
        validateAttributes(td, addAttributes);
        validateAttributes(td, deleteAttributes);
        validateAttributes(td, replaceAttributes);

        // validate mgrpModerator Attribute
        validateMgrpmoderator(addMailServiceAttrAndValues, theOrg);
        validateMgrpmoderator(modMailServiceAttrAndValues, theOrg);

        mapsToReturn[0] = addServicesAndAttributes;
        mapsToReturn[1] = modServicesAndAttributes;
        mapsToReturn[2] = addAttributes;
        mapsToReturn[3] = deleteAttributes;
        mapsToReturn[4] = replaceAttributes;
        return mapsToReturn;
    }

    /**
     * The body is empty in this class, so the call in doTask has no effect unless a subclass
     * overrides it.
     */
    protected void validateParameters(TaskData td)
            throws Exception {
    }

}
