package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMOrganization;
import com.iplanet.am.sdk.AMUser;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.ldap.Rdn;

import sun.comm.cli.server.util.CommCLIException;
import sun.comm.cli.server.util.Debug;

/*
 * This class, ModifyUser, is responsible for doing all the work
 * for the "modify" operation for users.
 */
public class ModifyUser extends ModifyTask {

    /**
     * These fields are filled by doTask and then read by modify and the validate methods, so those
     * methods depend on doTask having run first.
     */
    private String orgDN = null;
    private AMOrganization amOrg = null;
    private String uid = null;
    private AMUser amUser = null;

    private Map currentAttributes = null;

    public ModifyUser() throws Exception {
    }

    public void doTask(TaskData td) throws Exception {
        super.doTask(td);

        // Only the "user" object type is valid here; any other type reaching this class is a
        // configuration error.
        if (!objectType.equalsIgnoreCase("user")) {
            throw new CommCLIException(td.resource.getString("error", "internalConfig"));
        }

        Debug.trace(8, "opDomain = " + opDomain);
        // The operation's domain is resolved to its organization DN, and this anchors the user DN
        // built below.
        orgDN = amstore.getOrganizationDN(opDomain, null);
        Debug.trace(8, "orgDN = " + orgDN);

        amOrg = amstore.getOrganization(orgDN);

        uid = td.req.getParameter("uid");
        Debug.trace(8, "uid = " + uid);

        // The user is always looked up in the default people container under the organization; for
        // example, an rdn of "ou=People" and an orgDN of "o=example" give "ou=People,o=example".
        String pcDN = td.resource.getString("DefaultPeopleContainer", "rdn") + "," + orgDN;
        // The uid is escaped as an RDN value so that characters such as a comma or plus sign stay
        // part of the name and don't split the DN; for example "a,b" becomes "a\,b".
        String userDN = "uid=" + Rdn.escapeValue(uid) + "," + pcDN;

        amUser = amstore.getUser(userDN);
        Debug.trace(8, "the DN of the user for this modify operation is " + amUser.getDN());
        // The DN is built without a lookup, so a missing user is caught here before any attributes
        // are read.
        if (!amUser.isExists()) {
            throw new CommCLIException(td.resource.getString("error", "userNotFound") + ": " + userDN);
        }

        // Get the user's attributes and save them in our member variable, currentAttributes
        currentAttributes = amUser.getAttributes();
        Debug.trace(8, "user current attributes: " + currentAttributes);

        // skipEmpty is false here, so a parameter with a single empty value still reaches the add,
        // replace and delete routing; for delete_ that means removing the whole attribute.
        Map[] maps = readStuffFromTaskData(td, false);

        // Subclass checks run after the maps are built, so readStuffFromTaskData can already have
        // thrown on a bad service or attribute before this hook sees the request.
        validateParameters(td);

        // Do the real work
        modify(td, maps[0], maps[1], maps[2], maps[3], maps[4]);
    }

    /**
     * Allows updating an entry. The updating is done within a try/catch to
     * allow rollback to be tried in case updating fails. This method handles
     * assigning and modifying services as well as adds, replaces, and
     * deletes of attributes.
     *
     * @param td TaskData
     * @param addServicesAndAttributes Map of services and attributes and
     * their values
     * @param modServicesAndAttributes Map of services and attributes and
     * their values for modify case
     * @param addAttributes Map of attributes and their values
     * @param deleteAttributes Map of attributes and their values
     * @param replaceAttributes Map of attributes and their values
     */
    protected void modify(
        TaskData td,
        Map addServicesAndAttributes,
        Map modServicesAndAttributes,
        Map addAttributes,
        Map deleteAttributes,
        Map replaceAttributes
    ) throws Exception {

        // Used to keep track of if we actually DID anything, so we know if
        // we need to roll back or not
        boolean isDirty = false;

        // doTask has already checked that the user exists, so this return only matters if modify
        // is called another way.
        if (!amUser.isExists()) {
            return;
        }

        try {
            // Service assignment comes before service modification and plain attribute changes,
            // and it marks the entry dirty so that a later failure triggers the rollback.
            if ((addServicesAndAttributes != null) && (addServicesAndAttributes.size() != 0)) {

                Debug.trace(8, "Going to call AMUser.assignServices()");
                Debug.trace(8, "addServicesAndAttributes dump: " + addServicesAndAttributes);
                amUser.assignServices(addServicesAndAttributes);
                isDirty = true;
            }

            if ((modServicesAndAttributes != null) && (modServicesAndAttributes.size() != 0)) {
                Set services = modServicesAndAttributes.keySet();
                Iterator itr = services.iterator();
                while (itr.hasNext()) {
                    String serviceName = (String)itr.next();
                    Map attrMap = (Map)modServicesAndAttributes.get(serviceName);
                    Debug.trace(8, "Going to call AMUser.modifyService");
                    amUser.modifyService(serviceName, attrMap);
                    isDirty = true;
                }

            }

            // Next, take care of the add/replace/delete of attributes, if there were
            // any; we have to register whether we actually made these or not.
            boolean toCallStore = false;

            // The order is delete, then replace, then add; all three go through setAttributes on
            // the same entry before the single store below.
            if ((deleteAttributes != null) && (deleteAttributes.size() != 0)) {
                Debug.trace(8, "Going to call AMUser.setAttributes for deleteAttributes");
                amUser.setAttributes(deleteAttributes);
                toCallStore = true;
                isDirty = true;
            }
            if ((replaceAttributes != null) && (replaceAttributes.size() != 0)) {
                Debug.trace(8, "Going to call AMUser.setAttributes for replaceAttributes");
                amUser.setAttributes(replaceAttributes);
                toCallStore = true;
                isDirty = true;
            }
            if ((addAttributes != null) && (addAttributes.size() != 0)) {
                Debug.trace(8, "Going to call AMUser.setAttributes for addAttributes");
                amUser.setAttributes(addAttributes);
                toCallStore = true;
                isDirty = true;
            }

            // store() is called once, after all three attribute maps are set, so delete, replace
            // and add changes are committed together.
            if (toCallStore) {
                Debug.trace(8, "Going to call AMUser.store()");
                amUser.store();
            }

            // Catch an exception and roll back if necessary. Then either way, throw
            // the error out to the client.
        }
        catch (Exception e) {
            // Only when something was written is the snapshot from doTask set back and stored; if
            // nothing was changed, the entry is left untouched.
            if (isDirty) {
                Debug.trace(8, "ModifyUser failed: rolling back updates");
                amUser.setAttributes(currentAttributes);
                amUser.store();
            }
            // The original failure is always passed on as the cause, even after a rollback
            // succeeds, so the client still gets an error.
            throw new Exception(e);
        }
    }

    /**
     * Reads attributes/service info that are taken in as part of the request.
     * It sorts them into services to assign, services to modify, and
     * attributes to add, delete or replace, each kept in a separate Map.
     *
     * @param td TaskData
     * @param skipEmpty Should we ignore parameters with empty string values?
     *
     * @return array of Map: [0] - add services [1] - modify services
     * [2] - add attrs [3] - delete attrs [4] - replace attrs
     */
    protected Map[] readStuffFromTaskData(TaskData td, boolean skipEmpty) throws Exception {
        Debug.trace(8, "Going to read stuff from TaskData in ModifyUser");

        // Always five entries, in the order add services, modify services, add, delete, replace.
        Map[] mapsToReturn = new Map[5];

        Map addServicesAndAttributes = null;
        Map modServicesAndAttributes = null;
        Map addAttributes = null;
        Map deleteAttributes = null;
        Map replaceAttributes = null;
        
        HashSet mailAttributeNames = null;
        HashSet calAttributeNames = null;
        
        Hashtable serviceAttrNames = null;
        
        boolean toAddMailService = false;
        boolean toAddCalendarService = false;
        
        HashMap addMailServiceAttrAndValues = null;
        HashMap addCalServiceAttrAndValues = null;
        
        HashMap modMailServiceAttrAndValues = null;
        HashMap modCalServiceAttrAndValues = null;
        
        String [] servicesAll = { "mail","cal" };
        // The returned table is keyed by service name, and each value is a set of attribute names
        // used to route parameters below.
        serviceAttrNames = readServiceSchema(servicesAll);
        if ( serviceAttrNames == null) {
            Debug.trace(8, "Service Definition could not be read" );
            throw new CommCLIException(
                td.resource.getString("error", "readSvcSchema") + ": " + Arrays.toString(servicesAll));
        }
        Debug.trace(8,"Read Service in ModifyUser" );
        mailAttributeNames = (HashSet) serviceAttrNames.get("UserMailService");
        calAttributeNames = (HashSet) serviceAttrNames.get("UserCalendarService");
        
        // Need to get current service list from the user entry
        Set servicesExisting = amUser.getAssignedServices();
        Debug.trace(8, "user has assigned services: " + servicesExisting);
        
        // Check what services are trying to be ADDED and make sure that
        // they aren't already there.
        String[] servicesToAdd = td.req.getParameterValues("add_services");
        // A repeated "mail" or "cal" in add_services is accepted, because the check is against
        // services already on the entry and not against earlier values in this request.
        if ((servicesToAdd != null) && (servicesToAdd.length != 0)) {
            for (int i = 0; i < servicesToAdd.length; i++) {
                // Service names in add_services are matched ignoring case, and any value other
                // than mail or cal is silently ignored.
                if (servicesToAdd[i].equalsIgnoreCase("mail")) {
                    if (servicesExisting.contains("UserMailService")) {
                        // Oops, already exists. This is an error.
                        throw new CommCLIException(
                            td.resource.getString("error", "alreadyAssigned") + ": " + servicesToAdd[i]);
                        }
                    else {
                        // Doesn't already exist. We're all set to add it to the entry.
                        toAddMailService = true;
                    }
                }
                else if (servicesToAdd[i].equalsIgnoreCase("cal")) {
                    if (servicesExisting.contains("UserCalendarService")) {
                        // Oops, already exists. This is an error.
                        throw new CommCLIException(
                            td.resource.getString("error", "alreadyAssigned") + ": " + servicesToAdd[i]);
                        }
                    else {
                        // Doesn't already exist. We're all set to add it to the entry.
                        toAddCalendarService = true;
                    }
                }
            }
        }
                
        Enumeration params = td.req.getParameterNames();

        while (params.hasMoreElements()) {

            String pname = null;
            String aname = null;
            String[] valuesArray = null;
            Set attributeValues = null;
            Set newAttributeValues = null;
            
            pname = (String)params.nextElement();
            Debug.trace(8, "In ModifyUser ,pname= " + pname );
            valuesArray = td.req.getParameterValues(pname);
            if (null == valuesArray ) {
                continue;
            }
            
            // Load all the attribute values into attributeValues
            attributeValues = new HashSet();
            
            for (int x = 0; x < valuesArray.length; x++) {
                attributeValues.add(valuesArray[x]);
                Debug.trace(8, "attribute value[" + x + "] = " + valuesArray[x]);
            }

            // do the rest of params processing only if it is not any of below
            if (
                (pname.equalsIgnoreCase("add_services")) ||
                (pname.equalsIgnoreCase("domain")) ||
                (pname.equalsIgnoreCase("objecttype")) ||
                (pname.equalsIgnoreCase("task")) ||
                (pname.equalsIgnoreCase("uid")) ||
                (
                    (valuesArray != null) &&
                    (valuesArray.length == 1) &&
                    (valuesArray[0].trim().equals("")) &&
                    skipEmpty
                )
            ) {
                continue;
            }

            // The prefix match is case-sensitive, unlike the control names above, and any
            // parameter without an add_, replace_ or delete_ prefix is dropped.
            if (pname.startsWith("add_")) {
                /*
                 * this parameter is about add attributes or add services/or add both
                 */
                aname = pname.substring("add_".length());
                /* check if it is mailservice attribute for mailservice */
                if ( ( mailAttributeNames != null) && (mailAttributeNames.contains(aname ) ) ) { 
                    // If the mail service is being added in this request, its attributes go into
                    // the assign map with only the request values; otherwise they become a
                    // modification of the existing service.
                    if (toAddMailService) {
                        // We are planning to ADD the service
                        if ( addMailServiceAttrAndValues == null ) {
                            addMailServiceAttrAndValues = new HashMap();
                        }
                        addMailServiceAttrAndValues.put(aname.toLowerCase(), attributeValues);
                        Debug.trace(8, "Mail Service attribute with add_" + aname +
                           " matched from service for add service");
                    } else {
                        // We are modifying the service
                        if ( modMailServiceAttrAndValues == null) {
                            modMailServiceAttrAndValues = new HashMap();
                        }
                        // For an existing service, add_ values go through addToExistingValues
                        // together with the entry's current attributes, while a service being
                        // added uses the request values as they are.
                        newAttributeValues = addToExistingValues(
                            this.currentAttributes,
                            aname.toLowerCase(),
                            attributeValues
                        );
                        modMailServiceAttrAndValues.put(aname.toLowerCase(), newAttributeValues);
                        Debug.trace(8, "Mail Service attribute with add_" + aname + 
                            " matched from service for modify service");
                    }
             
                } else if ( (calAttributeNames != null) && (calAttributeNames.contains(aname) )) {
                    if (toAddCalendarService) {
                        // We are planning to ADD the service
                        if ( addCalServiceAttrAndValues == null ) {
                            addCalServiceAttrAndValues = new HashMap();
                        }
                        addCalServiceAttrAndValues.put(aname.toLowerCase(), attributeValues);
                        Debug.trace(8, "Calendar Service attribute with add_" + aname +
                           " matched from service for add service"); 
                    } else {
                        // We are modifying the service
                        if ( modCalServiceAttrAndValues == null ) {
                            modCalServiceAttrAndValues = new HashMap();

                        }
                        newAttributeValues = addToExistingValues(
                            this.currentAttributes,
                            aname.toLowerCase(),
                            attributeValues
                        );
                        
                        modCalServiceAttrAndValues.put(aname.toLowerCase(), newAttributeValues);
                        Debug.trace(8, "Calendar Service attribute with add_" + aname + 
                            " matched from service for modify service");
                    }
                } else { //attribute is for adding
                    if ( addAttributes == null ) {
                        addAttributes = new HashMap();
                    }
                    newAttributeValues = addToExistingValues(
                        this.currentAttributes,
                        aname.toLowerCase(),
                        attributeValues
                    );
                    
                    addAttributes.put(aname.toLowerCase(), newAttributeValues);
                    Debug.trace(8, "Adding attribute " + aname + " in addAttributes in ModifyUser");
                }
            } else if (pname.startsWith("replace_")) {
                /*
                 * this parameter is about replace attributes or modify services
                 */
                aname = pname.substring("replace_".length());

                if ( (mailAttributeNames != null) && ( mailAttributeNames.contains(aname) ) ) { 
                    if (toAddMailService) {
                        // We are planning to ADD the service
                        if ( addMailServiceAttrAndValues == null ) {
                            addMailServiceAttrAndValues = new HashMap();
                        }
                        addMailServiceAttrAndValues.put(aname.toLowerCase(), attributeValues);
                        Debug.trace(8, "Mail Service attribute with replace_" + aname +
                           " matched from service for add service");
                    } else {
                        // We are modifying the service
                        if ( modMailServiceAttrAndValues == null) {
                            modMailServiceAttrAndValues = new HashMap();
                        }
                        // replace_ puts the request values in unchanged, with no merge against
                        // current values.
                        modMailServiceAttrAndValues.put(aname.toLowerCase(), attributeValues);
                        Debug.trace(8, "Mail Service attribute with replace_" + aname + 
                            " matched from service for modify service");
                    }
             
                } else if ((calAttributeNames != null) && (calAttributeNames.contains(aname))) {
                    if (toAddCalendarService) {
                        // We are planning to ADD the service
                        if ( addCalServiceAttrAndValues == null ) {
                            addCalServiceAttrAndValues = new HashMap();
                        }
                        addCalServiceAttrAndValues.put(aname.toLowerCase(), attributeValues);
                        Debug.trace(8, "Calendar Service attribute with replace_" + aname +
                           " matched from service for add service"); 
                    } else {
                        // We are modifying the service
                        if ( modCalServiceAttrAndValues == null ) {
                            modCalServiceAttrAndValues = new HashMap();

                        }
                        modCalServiceAttrAndValues.put(aname.toLowerCase(), attributeValues);
                        Debug.trace(8, "Calendar Service attribute with replace_" + aname + 
                            " matched from service for modify service");
                    }
                } else { //attribute is for replacing
                    if ( replaceAttributes == null ) {
                        replaceAttributes = new HashMap();
                    }
                    replaceAttributes.put(aname.toLowerCase(), attributeValues);
                    Debug.trace(8, "Adding attribute " + aname + " in replaceAttributes in ModifyUser");
                }
            } else if (pname.startsWith("delete_")) {
                /*
                 * this parameter is about delete attributes or modify services
                 */
                aname = pname.substring("delete_".length());

                // delete_ for a service attribute always goes to the modify map, even if that
                // service is being added in this request; the later check then throws notAssigned
                // because the service isn't on the entry yet.
                if ((mailAttributeNames != null) && ( mailAttributeNames.contains(aname) ) ) { 
                    // We are modifying the service
                    if ( modMailServiceAttrAndValues == null ) {
                        modMailServiceAttrAndValues = new HashMap();
                    }
                    // No values, or only empty values, means the whole attribute is removed; this
                    // is stored as an empty set rather than a list of values.
                    if (
                        (attributeValues.size() == 0) ||
                        valueIsEmpty(attributeValues)
                    ) {
                        // There are no values to be deleted associated with this
                        // attribute, so just delete it completely. 
                        // But first make sure there is something to delete.
                        if (this.currentAttributes.containsKey(aname)) {
                            modMailServiceAttrAndValues.put(aname.toLowerCase(), new HashSet());
                        }
                        else {
                            throw new CommCLIException(
                                td.resource.getString("error", "attributeNotExist") + ": " + aname
                            );
                        }
                    }
                    else {
                        // With values given, the map holds whatever deleteFromExistingValues
                        // computes from the current values, not the values that were sent.
                        newAttributeValues = deleteFromExistingValues(
                            this.currentAttributes,
                            aname.toLowerCase(),
                            attributeValues
                        );
                        modMailServiceAttrAndValues.put(aname.toLowerCase(), newAttributeValues);
                    }
                    Debug.trace(8, "Mail Service attribute with delete_ " + aname + 
                        " matched from service for modify service");
             
                } else if ((calAttributeNames != null) && (calAttributeNames.contains(aname))) {
                    // We are modifying the service
                    if ( modCalServiceAttrAndValues == null ) {
                        modCalServiceAttrAndValues = new HashMap();

                    }
                    if (
                        (attributeValues.size() == 0) ||
                        valueIsEmpty(attributeValues)
                    ) {
                        // There are no values to be deleted associated with this
                        // attribute, so just delete it completely. 
                        // But first make sure there is something to delete.
                        if (this.currentAttributes.containsKey(aname)) {
                            modCalServiceAttrAndValues.put(aname.toLowerCase(), new HashSet());
                        }
                        else {
                            throw new CommCLIException(
                                td.resource.getString("error", "attributeNotExist") + ": " + aname
                            );
                        }
                    }
                    else {
                        newAttributeValues = deleteFromExistingValues(
                            this.currentAttributes,
                            aname.toLowerCase(),
                            attributeValues
                        );
                        modCalServiceAttrAndValues.put(aname.toLowerCase(), newAttributeValues);
                    }
                    Debug.trace(8, "Calendar Service attribute with delete_ " + aname + 
                        " matched from service for modify service");
                } else { //attribute is for deleting
                    if ( deleteAttributes == null ) {
                        deleteAttributes = new HashMap();
                    }
                    if (
                        (attributeValues.size() == 0) ||
                        valueIsEmpty(attributeValues)
                    ) {
                        // There are no values to be deleted associated with this
                        // attribute, so just delete it completely. 
                        // But first make sure there is something to delete.
                        if (this.currentAttributes.containsKey(aname.toLowerCase())) {
                            deleteAttributes.put(aname.toLowerCase(), new HashSet());
                        }
                        else {
                            throw new CommCLIException(
                                td.resource.getString("error", "attributeNotExist") + ": " + aname
                            );
                        }
                    }
                    else {
                        newAttributeValues = deleteFromExistingValues(
                            this.currentAttributes,
                            aname.toLowerCase(),
                            attributeValues
                        );
                        deleteAttributes.put(aname.toLowerCase(), newAttributeValues);
                    }
                    Debug.trace(8, "Adding attribute " + aname + " in deleteAttributes in ModifyUser");
                }
            }

        }

        // Rights changes in one request add up, and the add map is stored last: it gets the
        // final value, so a removal sent after an addition is not undone.
        if ((addAttributes != null) && addAttributes.containsKey("icsallowrights"))
            addAttributes.put("icsallowrights", sCommAccessRights.getRightsAsSet());

        // Only plain add and replace attributes are checked here; service attributes are checked
        // in validateMailAttrs and validateCalAttrs.
        if ( addAttributes != null )
            validateAttributes(td,addAttributes);
        if ( replaceAttributes != null )
            validateAttributes(td,replaceAttributes);
        
        // The map is created even when no mail attributes were sent, so the defaults in
        // validateMailAttrs are still applied to a newly assigned service.
        if (toAddMailService) {
            if ( addMailServiceAttrAndValues == null ) {
                addMailServiceAttrAndValues = new HashMap();
            }
            validateMailAttrs(td, addMailServiceAttrAndValues, true);
            // now add the map to pass to assign service functions.
            if ( addServicesAndAttributes == null) {
                addServicesAndAttributes = new HashMap();
            }
            addServicesAndAttributes.put("UserMailService",addMailServiceAttrAndValues);
        }
        
   
        // This must run after the mail block: by then the mail map holds "mail", possibly the
        // default, so the calendar service won't add its own default mail value.
        if (toAddCalendarService) {
            if ( addCalServiceAttrAndValues == null ) {
                addCalServiceAttrAndValues = new HashMap();
            }
            validateCalAttrs(td, addCalServiceAttrAndValues, addMailServiceAttrAndValues, true);
            // now add the map to pass to assign service functions.
            if ( addServicesAndAttributes == null) {
                addServicesAndAttributes = new HashMap();
            }
            addServicesAndAttributes.put("UserCalendarService",addCalServiceAttrAndValues);
        }
        
        // Modifying a service's attributes requires that the service is already assigned;
        // otherwise the whole request fails with notAssigned.
        if (modMailServiceAttrAndValues != null) {
            // make sure the service exists.
            if (servicesExisting.contains("UserMailService")) {
                validateMailAttrs(td, modMailServiceAttrAndValues, false);
                if ( modServicesAndAttributes == null) {
                    modServicesAndAttributes = new HashMap();
                }
                modServicesAndAttributes.put("UserMailService",modMailServiceAttrAndValues);
            }
            else {
                throw new CommCLIException(
                    td.resource.getString("error", "notAssigned") + ": " + "mail"
                );
            }
        }
        if (modCalServiceAttrAndValues != null) {
            // make sure the service exists.
            if (servicesExisting.contains("UserCalendarService")) {
                // The service is only modified, so no defaults are set: the entry keeps its mail
                // and icscalendar values.
                validateCalAttrs(td, modCalServiceAttrAndValues, addMailServiceAttrAndValues, false);
                if ( modServicesAndAttributes == null) {
                    modServicesAndAttributes = new HashMap();
                }
                modServicesAndAttributes.put("UserCalendarService",modCalServiceAttrAndValues);
            }
            else {
                throw new CommCLIException(
                    td.resource.getString("error", "notAssigned") + ": " + "cal"
                );
            }
        }
        // The slots match the arguments of modify(); a slot stays null when nothing of that kind
        // was requested.
        mapsToReturn[0] = addServicesAndAttributes;
        mapsToReturn[1] = modServicesAndAttributes;
        mapsToReturn[2] = addAttributes;
        mapsToReturn[3] = deleteAttributes;
        mapsToReturn[4] = replaceAttributes;

        return mapsToReturn;
    }

    // Hook for subclasses to check the request parameters
    protected void validateParameters(TaskData td) throws Exception { }
    
    /**
     * this is where the service attribute values are "touched"
     * validated and put defaults for not supplied ones
     */
    private void validateMailAttrs(
         TaskData td,
         Map mailServiceAttrAndValues,
         boolean bAddMailService
         ) throws Exception { 
         
        Set attributeValues;
        
        //add default mail attribute
        if (bAddMailService && (!mailServiceAttrAndValues.containsKey("mail"))) {
             attributeValues = new HashSet();
             // Default mail attribute is <uid>@<domain>
             attributeValues.add(uid + "@" + opDomain);
             mailServiceAttrAndValues.put("mail",attributeValues);
        }

        //  If mailhost is not specified, use the preferred mailhost of
        //  the organization
         if (bAddMailService && (!mailServiceAttrAndValues.containsKey("mailhost"))) {
            // The mailhost value is taken straight from the organization's preferredmailhost
            // attribute.
            mailServiceAttrAndValues.put("mailhost", amOrg.getAttribute("preferredmailhost"));
        }

        //  If mailforwardingaddress is specified then 'forward'
        //  has to be added
        attributeValues = (HashSet)mailServiceAttrAndValues.get("mailforwardingaddress");
        // A non-empty forwarding address requires "forward" among the delivery options; if no
        // options were given, they become {mailbox, forward}.
        if ( (attributeValues != null) && (!attributeValues.isEmpty()) ) {
            if (!mailServiceAttrAndValues.containsKey("maildeliveryoption")) {
                attributeValues = new HashSet();
                attributeValues.add("mailbox");
                attributeValues.add("forward");
                mailServiceAttrAndValues.put("maildeliveryoption",attributeValues);
            }
            else {
                // add forward to the existing delivery options
                attributeValues = (HashSet)mailServiceAttrAndValues.get("maildeliveryoption");
                if ( (attributeValues != null) && (!attributeValues.contains("forward")) ) {
                    attributeValues.add("forward");
                }
            }
        } else if (!bAddMailService) {
            // remove 'forward' if exists from the delivery option
            if (mailServiceAttrAndValues.containsKey("maildeliveryoption")) {
                attributeValues = (HashSet)mailServiceAttrAndValues.get("maildeliveryoption");
                if ( (attributeValues != null) && (attributeValues.contains("forward")) ) {
                    attributeValues.remove("forward");
                }
            } else {
                attributeValues = (HashSet)this.currentAttributes.get("maildeliveryoption");
                if ( (attributeValues != null) && (attributeValues.contains("forward")) ) {
                    // a copy, so the saved attributes still restore 'forward' on rollback
                    attributeValues = new HashSet(attributeValues);
                    attributeValues.remove("forward");
                }
                // The entry's current option set, with "forward" removed, is written back as the
                // new value, so the other existing options are kept.
                mailServiceAttrAndValues.put("maildeliveryoption",attributeValues);
            }
        }
        
        // If mailprogramdeliveryinfo has non empty values then 'program'
        // has to be in delivery option
        attributeValues = (HashSet)mailServiceAttrAndValues.get("mailprogramdeliveryinfo");
        // This follows the same rule as forwarding, with "program" tied to
        // mailprogramdeliveryinfo; it runs after the forward step, so both can change the same
        // option set.
        if ( (attributeValues != null) && (!attributeValues.isEmpty()) ) {
            if (!mailServiceAttrAndValues.containsKey("maildeliveryoption")) {
                attributeValues = new HashSet();
                attributeValues.add("mailbox");
                attributeValues.add("program");
                mailServiceAttrAndValues.put("maildeliveryoption",attributeValues);
            }
            else {

                attributeValues = (HashSet)mailServiceAttrAndValues.get("maildeliveryoption");
                if ( (attributeValues != null) && (!attributeValues.contains("program")) ) {
                    attributeValues.add("program");
                }
            }
        } else if (!bAddMailService) {
            // remove 'program' if exists from the delivery option
            if (mailServiceAttrAndValues.containsKey("maildeliveryoption")) {
                attributeValues = (HashSet)mailServiceAttrAndValues.get("maildeliveryoption");
                if ( (attributeValues != null) && (attributeValues.contains("program")) ) {
                    attributeValues.remove("program");
                }
            } else {
                attributeValues = (HashSet)this.currentAttributes.get("maildeliveryoption");
                if ( (attributeValues != null) && (attributeValues.contains("program")) ) {
                    attributeValues = new HashSet(attributeValues);
                    attributeValues.remove("program");
                }
                mailServiceAttrAndValues.put("maildeliveryoption", attributeValues);
            }
        }
        
        // Validate the attributes specified for all types of objects
        validateAttributes(td,mailServiceAttrAndValues);
    }
     
    /**
     * Enforces calendar rules: icscalendar and icscalendarowned can't be supplied; when the service
     * is assigned, icscalendar is set to uid@domain and "mail" gets a default when neither map
     * provides one.
     */
    private void validateCalAttrs(TaskData td, 
                                Map ServiceAttrAndValues, 
                                Map MailServiceAttrAndValues,
                                boolean  bAddCalService) throws Exception {
        Set attributeValues ;
                            
        // This check must come before the put below, or the value set here would trigger the
        // error.
        if (ServiceAttrAndValues.containsKey("icscalendar")) {
            throw new CommCLIException(
               td.resource.getString("error", "attrName") + " icscalendar "+
               td.resource.getString("error","noTouch"));
        }

        if (bAddCalService) {
            attributeValues = new HashSet();
            attributeValues.add(uid + "@" + opDomain);
            ServiceAttrAndValues.put("icscalendar",attributeValues);
        }
        
        // When the service is assigned, a default mail value is added only when neither the
        // calendar map nor the mail map being assigned already has one, so mail isn't set twice
        // with different values.
        if ( bAddCalService && !ServiceAttrAndValues.containsKey("mail")) {
            if ( MailServiceAttrAndValues == null  ||
                 !MailServiceAttrAndValues.containsKey("mail") ) {    

                attributeValues = new HashSet();
                // Default mail attribute is <uid>@<domain>
                attributeValues.add(uid + "@" + opDomain);
                ServiceAttrAndValues.put("mail",attributeValues);
            }
        }
          
        // cannot give icscalendarowned
        if (ServiceAttrAndValues.containsKey("icscalendarowned")) {
            throw new CommCLIException(
               td.resource.getString("error", "attrName") + 
                " icscalendarowned "+
               td.resource.getString("error","noTouch"));
        }

        validateAttributes(td,ServiceAttrAndValues); 
     
    }    
    
}
