/*
 * Drives a purge request for a domain in one of two modes, chosen by the request parameters.
 * doTask stores the task data, then getArgs fills the shared fields: getServices turns each
 * "services" value into one commServiceInfo per object type 1, 9, 2 and 21 in serviceMap,
 * getDomain either resolves matching organizations into organizationSet (when services were named)
 * or keeps the raw "domain" value in domainNames, and "purgegrace" sets gracePeriod. purge then
 * either removes the mapped services from, or purges, the entries a subclass returns for each
 * organization, or hands each domain name to the subclass's purgeObject. getServices must run
 * before getDomain, which branches on hasServices, and taskData must be set before any
 * resource-bundle lookup.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMObject;
import com.iplanet.am.sdk.AMOrganization;
import com.sun.identity.sm.ServiceSchema;
import com.sun.identity.sm.ServiceSchemaManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import sun.comm.cli.server.util.CommCLIException;
import sun.comm.cli.server.util.Debug;

/**
 * Subclasses supply getAMObjectsForService, which must return a non-null set because purge
 * iterates it directly, and purgeObject for the whole-domain case; unassignDomainServices is an
 * optional hook run once per organization and service name.
 */
public abstract class PurgeTask extends Task {

    //--------------------------------------------------------------------------
    // Member Data
    //--------------------------------------------------------------------------
    int gracePeriod = 5;

    /**
     * Only printed by DebugPrintPurge; nothing else in this class sets or reads it.
     */
    boolean recursive = false;

    /**
     * Also only printed by DebugPrintPurge in this class.
     */
    String[] identifier = null;

    /**
     * Maps each lowercased CLI service name to a Set of commServiceInfo, one added per object type
     * for which createCommServiceInfo succeeded; a key is created only together with its first
     * entry, so no set here is empty. A non-empty map selects the service-removal branch of purge.
     */
    Map serviceMap = new HashMap();
    // for use when forcing a purge on the domain
    Set domainNames = new HashSet();

    /**
     * AMOrganization objects resolved by getDomain when services were named, limited to those
     * carrying the domain naming attribute; purge walks these in its service branch.
     */
    Set organizationSet = new HashSet();

    Set AMObjects = new HashSet();

    /**
     * Set by getServices as soon as the "services" parameter has at least one value, even if no
     * service info is built later; getDomain reads it, so getServices has to run first.
     */
    boolean hasServices = false;

    /**
     * Assigned in doTask before getArgs; discoverServiceName, discoverObjectClasses,
     * discoverStatusAttribute and getStatusAttribute read its resource bundle, so they only work
     * once doTask has set it.
     */
    TaskData taskData = null;

    /**
     * With the default of 5, the debugLevel > 3 guards in this class pass and those traces are
     * issued.
     */
    int debugLevel = 5;

    String prefix = "PurgeTask : ";


    //--------------------------------------------------------------------------
    // base task
    //
    // Parse Arguments
    // Purge the Object - Implemented in sub task
    //--------------------------------------------------------------------------
    public void doTask(TaskData theTaskData)
        throws Exception, AMException {
        // Runs the Task base step before any argument parsing; this class reads amstore and
        // ssoToken but never assigns them itself.
        super.doTask(theTaskData);

        // Stored before getArgs because the service discovery that getArgs triggers reads
        // taskData.resource through this field rather than through the parameter.
        this.taskData = theTaskData;

        // get the args
        getArgs(theTaskData);

        // debug print
        DebugPrintPurge(theTaskData);

        // purge the object on the server(s)
        purge(theTaskData);

    }
    //--------------------------------------------------------------------------




    //--------------------------------------------------------------------------
    // Purge Controller logic... by default purges domains
    // purges set of services service/object
    //--------------------------------------------------------------------------
    protected void purge(TaskData theTaskData)
        throws Exception, AMException {
        int aObjectType=-1;

        Iterator aOrgIterator = null;
        Iterator aServiceNameIterator = null;
        Iterator aCommServiceInfoIterator = null;
        Iterator aAMObjectIterator = null;
        Iterator aDomainIterator = null;

        AMOrganization aOrganization = null;

        Set aServiceSet = null;
        Set aAMObjectsSet = null;
        Set aUnassignedServices = null;

        AMObject aAMEntry = null;

        String aServiceName = null;

        commServiceInfo aCommServiceInfo = null;

        // serviceMap is non-empty only when services were named and at least one commServiceInfo
        // was built. If services were named but none was built, getDomain filled organizationSet
        // instead of domainNames, so the else branch below finds domainNames empty and purges
        // nothing.
        if (!serviceMap.isEmpty()) {

            Debug.trace(8, prefix
                + "purge : purging services in the domain");

            // unpack the org from AMOrganization organizationSet
            aOrgIterator = organizationSet.iterator();

            // Nested walk: organization, then CLI service name, then each per-object-type service
            // info, then each entry the subclass returns for that organization and info. Example:
            // services=mail with one organization gives up to four infos (types 1, 9, 2 and 21),
            // each producing its own entry set.
            while (aOrgIterator.hasNext()) {

                aOrganization = (AMOrganization) aOrgIterator.next();

                if (debugLevel > 3) {
                    Debug.trace(8, prefix +
                           "purging services for organization => " +
                            aOrganization.getDN());
                }

                aServiceNameIterator = serviceMap.keySet().iterator();

                while (aServiceNameIterator.hasNext()) {
                    aServiceName = (String) aServiceNameIterator.next();
                    aServiceSet = (Set) serviceMap.get(aServiceName);
                    Debug.trace(8, prefix +
                        "purge : cli service name => " + aServiceName);

                    aCommServiceInfoIterator = aServiceSet.iterator();
                    while (aCommServiceInfoIterator.hasNext()) {
                        aCommServiceInfo = (commServiceInfo)
                            aCommServiceInfoIterator.next();

                        // The subclass decides which entries of the organization belong to this
                        // info; purge iterates the result at once, so it must not be null.
                        aAMObjectsSet = getAMObjectsForService(aOrganization,
                            aCommServiceInfo);

                        aAMObjectIterator = aAMObjectsSet.iterator();

                        while (aAMObjectIterator.hasNext()) {
                            aAMEntry = (AMObject) aAMObjectIterator.next();
                            aUnassignedServices = aCommServiceInfo
                                .getServiceSet();
                            // The branch below uses the type of the entry itself, looked up from
                            // its DN through amstore, rather than the object type stored in the
                            // info.
                            aObjectType = amstore.getAMObjectType(aAMEntry.getDN());

                            Debug.trace(8, prefix +
                                    "purge : removing services : entry type => "
                                         + aObjectType);

                            Debug.trace(8, prefix +
                                "purge : removing services : entry => " +
                                aAMEntry.getDN());

                            SearchTask.DebugPrintSet(aUnassignedServices,
                                "service set => ");

                            // Type 21 is the type getObjectTypeString names "resource"; such
                            // entries are purged outright with gracePeriod instead of losing
                            // services, so with purgegrace=0 they are purged with -1.
                            if (aObjectType == 21) {
                                Debug.trace(8, prefix +
                                    "purge : removing services : " +
                                    "purging resources");
                                aAMEntry.purge(false, gracePeriod);
                            } else {
                                Debug.trace(8, prefix +
                                    "purge : removing services "
                                    + ": unassigning services");
                                // Every other entry stays in place but loses the info's service
                                // set, which is the same set for all entries of one info.
                                aAMEntry.unassignServices(aUnassignedServices);
                            }
                        }
                    }
                    // Runs once per organization and CLI name, after all infos of that name are
                    // processed, with the name's whole info set; the default implementation does
                    // nothing.
                    unassignDomainServices(aOrganization, aServiceSet);
                }
            }
        } else {
            Debug.trace(8, prefix +
                "purge : purging entries in the domain");
            // domainNames holds at most the one "domain" parameter value added by getDomain, which
            // may be null when the parameter is missing; each value goes to the subclass's
            // purgeObject.
            aDomainIterator = domainNames.iterator();
            while (aDomainIterator.hasNext()) {
                purgeObject(theTaskData, (String) aDomainIterator.next());
            }
        }
    }
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // Get the objects associated with the service for the organizations...
    //--------------------------------------------------------------------------
    abstract protected Set getAMObjectsForService(AMOrganization theDomain,
        commServiceInfo aCommServiceInfo) throws AMException, Exception;
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // Purge a domain
    //--------------------------------------------------------------------------
    abstract protected void purgeObject(TaskData theTaskData,
        String theDomainName) throws Exception, AMException;
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // unassign the domain services, does nothing by default
    //--------------------------------------------------------------------------
    protected void unassignDomainServices(AMOrganization theDomain,
        Set theServiceSet)
        throws Exception, AMException {
    }
    //--------------------------------------------------------------------------



    //--------------------------------------------------------------------------
    // parse the purge arguments
    //--------------------------------------------------------------------------
    protected void getArgs(TaskData theTaskData)
        throws Exception, AMException {

        // getServices has to run before getDomain, because getDomain picks its mode from the
        // hasServices flag that getServices sets.
        String aGracePeriod = null;

        // get the services
        getServices(theTaskData);

        // get the domain(s)
        getDomain(theTaskData);

        // get the grace period
        aGracePeriod = theTaskData.req.getParameter("purgegrace");
        Debug.trace(8, prefix 
             + "getArgs : (cli)gracePeriod => " + aGracePeriod);

        // A missing parameter keeps the default 5, while a non-numeric value makes
        // Integer.parseInt throw NumberFormatException out of doTask. Examples: "7" gives 7, "0"
        // gives -1.
        if (aGracePeriod != null) {
            gracePeriod = Integer.parseInt(aGracePeriod);

            // if 0 make it -1
            if (gracePeriod == 0)  {
                gracePeriod = -1;
            }
        }

        if (debugLevel > 3) {
            Debug.trace(8, prefix 
                 + "getArgs : gracePeriod => " + gracePeriod);
        }
    }
    //--------------------------------------------------------------------------



    //--------------------------------------------------------------------------
    // getServices
    //--------------------------------------------------------------------------
    protected void getServices(TaskData theTaskData) throws Exception,
        AMException {

        int aObjectType = 0;
        int aIdx = 0;

        boolean aMore = true;

        String[] aServiceNames = null;

        // getParameterValues returns every "services" value of the request, or null when there is
        // none; null or an empty array leaves hasServices false and serviceMap empty.
        aServiceNames = theTaskData.req.getParameterValues("services");

        SearchTask.DebugPrintValues(aServiceNames, prefix 
             + "getServices " + "service names");

        // check if we need to add services
        if ((aServiceNames != null) && (aServiceNames.length > 0))  {

            hasServices = true;

            // The switch picks object types 1, 9, 2 and 21 for indices 1 to 4; index 5 clears
            // aMore, so the guarded call is skipped and the loop test then ends the loop.
            // addServices therefore runs four times with the full name list, once per type.
            for (aIdx = 1; aMore ; aIdx++) {
                switch (aIdx) {
                    case 1:
                        aObjectType = 1;
                        break;

                    case 2:
                        aObjectType = 9;
                        break;

                    case 3:
                        aObjectType = 2;
                        break;

                    case 4:
                        aObjectType = 21;
                        break;

                    case 5:
                        aMore = false;
                        break;
                }

                if (aMore) {
                    Debug.trace(8,  prefix +
                    "getServices :: adding services :: objectType =>"
                         + Integer.toString(aObjectType));

                    addServices(theTaskData, aServiceNames, aObjectType);
                }
            }
        }
    }
    //--------------------------------------------------------------------------




    //--------------------------------------------------------------------------
    // addServices to the appropriate added list
    //--------------------------------------------------------------------------
    protected void addServices(TaskData theTaskData, String[] theServiceNames,
        int theObjectType)
        throws Exception, AMException {

        // A value of "all" in the request is expanded into the two fixed names below for the
        // current object type.
        String aAllServices = "all";
        String aServiceName = null;
        String[] aServices = { "mail",
                               "calendar" };

        int aIdx = 0;

        // getServices never passes null here, so this guard only matters for other callers; it
        // returns without touching serviceMap.
        if (theServiceNames == null) {

            if (debugLevel > 3) {
                Debug.trace(8, prefix +
                "Add Services => no service names");
            }
            return;
        }

        // add listed service for the object
        for (aIdx = 0; aIdx < theServiceNames.length; aIdx++) {

            // message service names are in lowercase
            aServiceName = theServiceNames[aIdx].toLowerCase();

            // On "all" in any letter case, the mail and calendar names are added for this object
            // type and the method returns, so names after "all" are skipped while names before it
            // were already added. Example: {"mail", "all", "foo"} adds mail, then mail and
            // calendar, and never foo.
            if (aServiceName.equalsIgnoreCase(aAllServices)) {
                addServices(theTaskData, aServices, theObjectType);
                // the list is the world so break, so that
                // we don't add anymore (ie domain)
                return;
            }

            Debug.trace(8, prefix +
                "addServices :: service => " + aServiceName);

            // Names are lowercased before they become serviceMap keys, so "Mail" and "mail" share
            // one key.
            addServiceForObject(theObjectType, aServiceName);
        }
    }
    //--------------------------------------------------------------------------



    //--------------------------------------------------------------------------
    // get the service hashset
    //--------------------------------------------------------------------------
    protected Set getServiceSet(String theServiceName) throws Exception,
        AMException {

        Set aServiceSet = null;


        Debug.trace(8, prefix + "getServiceSet");

        // Get-or-create: an unknown name gets a new empty set registered in serviceMap, so a plain
        // lookup through this method would add a key; addServiceForObject calls it only once an
        // info exists.
        aServiceSet = (Set) serviceMap.get(theServiceName);

        if (aServiceSet == null) {
            Debug.trace(8, prefix
                + "getServiceSet - adding new service set");
            aServiceSet = new HashSet();
            serviceMap.put(theServiceName, aServiceSet);
        }

        return aServiceSet;
    }
    //--------------------------------------------------------------------------




    //--------------------------------------------------------------------------
    // get the status attribute for the object type
    //--------------------------------------------------------------------------
    protected String getStatusAttribute(Set theServiceSet, int theObjectType)
        throws Exception {

        commServiceInfo aCommServiceInfo = null;

        // Returns the status attribute of the first info in the set whose object type matches, or
        // null when none matches.
        aCommServiceInfo = getServiceInfo(theServiceSet, theObjectType);

        if (aCommServiceInfo != null) {
            return aCommServiceInfo.getStatusAttribute();
        } else {
            return null;
        }
    }
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // get the service names for the object type
    //--------------------------------------------------------------------------
    protected Set getServiceNames(Set theServiceSet, int theObjectType)
        throws Exception {

        commServiceInfo aCommServiceInfo = null;

        // Null when the set holds no info of that object type, otherwise that info's own service
        // set.
        aCommServiceInfo = getServiceInfo(theServiceSet, theObjectType);

        if (aCommServiceInfo != null) {
            return aCommServiceInfo.getServiceSet();
        } else {
            return null;
        }
    }
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // get the service info for the object type
    //--------------------------------------------------------------------------
    protected commServiceInfo getServiceInfo(Set theServiceSet, int theObjectType)
        throws Exception {

        commServiceInfo aCommServiceInfo = null;

        Iterator aIterator = null;

        // theServiceSet must be non-null. With the HashSet sets this class builds, iteration order
        // is unspecified, so if more than one info matched the type, which one is returned is not
        // fixed.
        aIterator = theServiceSet.iterator();
        while (aIterator.hasNext()) {
            aCommServiceInfo = (commServiceInfo) aIterator.next();
            if (aCommServiceInfo.equalObjectType(theObjectType)) {
                return aCommServiceInfo;
            }
        }

        // none of the object type
        return null;
    }
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // addService
    //--------------------------------------------------------------------------
    protected void addServiceForObject(int theObjectType,
        String theCliServiceName) throws Exception, AMException {

        commServiceInfo aCommServiceInfo = null;

        Set aServiceSet = null;

        Debug.trace(8, prefix + "addServiceForObject");

        // When createCommServiceInfo returns null, nothing is registered, so this CLI name gets no
        // info for this object type and, if no type succeeds, no serviceMap key at all.
        aCommServiceInfo = createCommServiceInfo(theObjectType,
            theCliServiceName);

        if (aCommServiceInfo != null) {
            aServiceSet = getServiceSet(theCliServiceName);
            aServiceSet.add(aCommServiceInfo);
        } else {
            Debug.trace(8, prefix
                + "addServiceForObject - no commclinfo");
        }
    }
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // create new serviceinfo object
    // set isservice, objectclasses and status attribute
    //--------------------------------------------------------------------------
    protected commServiceInfo createCommServiceInfo(int theObjectType,
        String theCliServiceName) throws Exception {

        String aIsServiceName = null;
        String aStatusAttribute = null;

        Set aObjectClasses = null;

        commServiceInfo aCommServiceInfo = null;

        Debug.trace(8, prefix + "createCommServiceInfo");

        // Only the literal CLI name "cal" (any case) for object type 21 takes this fixed path,
        // bypassing the resource bundle and the schema; "calendar", which the "all" expansion
        // adds, goes through discovery like any other name.
        if ((theObjectType == 21) &&
            (theCliServiceName.equalsIgnoreCase("cal"))) {

            aObjectClasses = new HashSet();
            aObjectClasses.add("icsCalendarResource");

            aCommServiceInfo = new commServiceInfo(theObjectType,
                "resourceCalendarService", aObjectClasses,
                "icsstatus");

        } else if ((aIsServiceName = discoverServiceName(
            theObjectType, theCliServiceName)) != null) {

            // get the object classes for the service name
            aObjectClasses = discoverObjectClasses(aIsServiceName);

            // The status attribute comes from the "statusattribute" resource bundle through
            // getStatusAttribute(int, String), not from the service schema.
            aStatusAttribute = getStatusAttribute(theObjectType,
                aIsServiceName);

            aCommServiceInfo = new commServiceInfo(
                theObjectType, aIsServiceName, aObjectClasses,
                aStatusAttribute);
        }

        // Null when discoverServiceName returned no service name for this type and CLI name.
        return aCommServiceInfo;
    }
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // discover the service name given the type of object and the CLI
    // service name
    //--------------------------------------------------------------------------
    protected String discoverServiceName(int theObjectType,
        String theCliServiceName) throws Exception {

        String aObjectString = null;
        String aCliResourceName = null;
        String aIsServiceName = null;

        Debug.trace(8, prefix +
            "discoverServiceName :: theCliServiceName => " + theCliServiceName);

        // Throws CommCLIException for object types other than 1, 2, 9 to 12 and 21; getServices
        // only passes 1, 9, 2 and 21.
        aObjectString = getObjectTypeString(theObjectType);

        // Builds the resource key from type prefix, CLI name and "service". Example: type 9 with
        // "mail" gives "groupmailservice", type 1 with "calendar" gives "usercalendarservice".
        aCliResourceName = aObjectString + theCliServiceName + "service";

        // to lower case for the message resource bundle
        aIsServiceName = taskData.resource.getString(
            "schema", aCliResourceName.toLowerCase());

        Debug.trace(8, prefix +
            "discoverServiceName :: aIsServiceName => " + aIsServiceName);

        // Returned as looked up; createCommServiceInfo treats a null here as no service for this
        // object type.
        return aIsServiceName;
    }
    // ------------------------------------------------------------------------


    // ------------------------------------------------------------------------
    // get object classes...
    // ------------------------------------------------------------------------
    protected Set discoverObjectClasses(String theIsServiceName)
        throws Exception, AMException {

        ServiceSchemaManager aSchemaManager = null;
        ServiceSchema aGlobalSchema = null;

        Map aSchemaAttributes = null;

        Set aServiceOCValues = null;

        String aSchemaVersion = null;

        Debug.trace(8, prefix +
            "discoverObjectClasses");

        // The schema version comes from the same "schema" resource bundle that holds the service
        // names.
        aSchemaVersion = taskData.resource.getString(
            "schema", "version");

        // The schema manager is built from the inherited ssoToken, the discovered service name and
        // that version.
        aSchemaManager = new ServiceSchemaManager(ssoToken, theIsServiceName,
            aSchemaVersion);

        aGlobalSchema = aSchemaManager.getGlobalSchema();

        aSchemaAttributes = aGlobalSchema.getAttributeDefaults();

        // Object classes are the default values of the global schema's serviceObjectClasses
        // attribute; Map.get yields null when the defaults lack that attribute, and the null is
        // handed on to commServiceInfo.
        aServiceOCValues = (Set) aSchemaAttributes.get(
            "serviceObjectClasses");

        return aServiceOCValues;
    }
    // ------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // get the default status attribute for the objectType
    //--------------------------------------------------------------------------
    protected String discoverStatusAttribute(int theObjectType,
        String theIsServiceName) throws Exception, AMException {

        String aStatusAttribute = null;
        String aSchemaVersion = null;

        ServiceSchemaManager aSchemaManager = null;
        ServiceSchema aGlobalSchema = null;

        Debug.trace(8, prefix + "discoverStatusAttribute");

        aSchemaVersion = taskData.resource.getString(
            "schema", "version");

        Debug.trace(8, prefix
             + "discoverStatusAttribute :: schema version => " 
             + aSchemaVersion);

        Debug.trace(8, prefix
            + "discoverStatusAttribute :: service name   => " 
            + theIsServiceName);

        aSchemaManager = new ServiceSchemaManager(ssoToken, 
            theIsServiceName, aSchemaVersion);

        // Despite the variable name, the status attribute is read from the service's user schema,
        // not its global schema.
        aGlobalSchema = aSchemaManager.getUserSchema();

        aStatusAttribute = aGlobalSchema.getStatusAttribute();

        Debug.trace(8, prefix
             + "discoverStatusAttribute :: service name => " +
             aGlobalSchema.getServiceName());

        Debug.trace(8, prefix
            + "addStatusAttribute :: status attribute  => " +
             aStatusAttribute);

        return aStatusAttribute;
    }
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // get the commserviceInfo object for the service Name and objectType
    //--------------------------------------------------------------------------
    protected commServiceInfo getServiceInfo(String theCliServiceName,
        int theObjectType) throws Exception, AMException {

        Set aServiceSet = null;

        commServiceInfo aCommServiceInfo = null;

        Iterator aIterator = null;

        Debug.trace(8, prefix +
            "getServiceInfo - objectType => " + theObjectType);

        // read without getServiceSet, which would add an empty set for an unknown name
        aServiceSet = (Set) serviceMap.get(theCliServiceName);
        // Reads serviceMap directly, so an unknown CLI name returns null at once without adding a
        // key.
        if (aServiceSet == null) {
            return null;
        }

        // Returns the first info of the name whose object type matches, or null when none matches.
        aIterator = aServiceSet.iterator();
        // get the right aCommServiceInfo
        while (aIterator.hasNext()) {

            aCommServiceInfo = (commServiceInfo) aIterator.next();

            // return it if the object types are the same
            if (aCommServiceInfo.equalObjectType(theObjectType)) {
                return aCommServiceInfo;
            }
        }
        return null;
    }
    //--------------------------------------------------------------------------



    //--------------------------------------------------------------------------
    // get the commserviceInfo object for the service Name and objectType
    //--------------------------------------------------------------------------
    protected commServiceInfo getServiceInfo(String theCliServiceName,
        AMObject theObject) throws Exception, AMException {

        String aDn = null;

        int aObjectType = -1;

        commServiceInfo aCommServiceInfo = null;

        Debug.trace(8, prefix +
            "getServiceInfo - objectType => " + theObject.getDN());

        aDn = theObject.getDN();

        // get the objectType
        aObjectType = amstore.getAMObjectType(aDn);

        // The entry's type comes from its DN through amstore, so the lookup picks the info built
        // for that kind of entry; for example an entry of type 21 gets the info made for type 21
        // under this CLI name.
        aCommServiceInfo = getServiceInfo(theCliServiceName, aObjectType);

        return aCommServiceInfo;
    }
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // get the status attribute for the service
    //--------------------------------------------------------------------------
    protected String getStatusAttribute(int theObjectType,
        String theIsServiceName) throws Exception, AMException {


        String aStatusAttribute = null;


        Debug.trace(8, prefix +
            "getStatusAttribute : objectType => " + theObjectType +
            "service name => " + theIsServiceName);

        // Keyed only by the lowercased service name; theObjectType appears only in the trace, so
        // every object type of one service gets the same status attribute.
        aStatusAttribute = taskData.resource.getString(
            "statusattribute", theIsServiceName.toLowerCase());

        Debug.trace(8, prefix
             + ": getStatusAttribute :: status attribute => " 
             + aStatusAttribute);

        return aStatusAttribute;
    }
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    // map the object type to its resource name prefix
    //--------------------------------------------------------------------------
    public static String getObjectTypeString(int theObjectType)
        throws Exception, AMException {

        String aObjectString = null;

        Debug.trace(8, "getObjectTypeString :: objectType => "
             + Integer.toString(theObjectType));

        // Types 9 to 12 all map to "group"; any other value falls to the default, leaves the
        // string null and triggers the exception below.
        switch (theObjectType) {
            case 1 :
                aObjectString = "user";
                Debug.trace(8, 
                    "getObjectTypeString :: user : objectstring => " 
                    + aObjectString);
                break;
            case 2 :
                aObjectString = "domain";
                Debug.trace(8, 
                    "getObjectTypeString :: organization : objectstring => " 
                    + aObjectString);
                break;
            case 9 :
            case 10 :
            case 11 :
            case 12 :
                aObjectString = "group";
                Debug.trace(8, "getObjectTypeString :: group : objectstring => "
                     + aObjectString);
                break;
            case 21 :
                aObjectString = "resource";
                Debug.trace(8, "getObjectTypeString :: resource : objectstring => "
                     + aObjectString);
                break;
            default :
                Debug.trace(8, "getObjectTypeString :: default");
                break;
        }

        if (aObjectString == null) {
            throw new CommCLIException("1005 : unknown object type");
        }

        return aObjectString;
    }
    //-------------------------------------------------------------------------


    //-------------------------------------------------------------------------
    // get domain
    //-------------------------------------------------------------------------
    protected void getDomain(TaskData theTaskData)
        throws AMException, Exception {

        AMOrganization aAMOrganization = null;

        Set aOrgDnSet = null;
        Set aAttributeValues = null;

        String aDomainDnAttribute = null;
        String aDomainName = null;

        Iterator aIterator = null;


        // purge all the domain services
        if (hasServices) {

            // if services were specified get the domain... if not we
            // will use the  domain name to purge the domain
            aOrgDnSet = getDomainList(theTaskData);

            // An empty search result aborts the task with the purgeNoDomain message followed by
            // the domain argument.
            if (aOrgDnSet.isEmpty()) {
                aDomainName = theTaskData.req.getParameter("domain");
                throw new Exception(
                    theTaskData.resource.getString("error","purgeNoDomain")
                    + " : domain => " + aDomainName);
            }

            // The name of the attribute that marks an organization as a domain is itself read from
            // the "namingattr" bundle.
            aDomainDnAttribute = theTaskData.resource.getString(
                "namingattr", "DomainDns");

            aIterator = aOrgDnSet.iterator();
            while (aIterator.hasNext()) {

                // get the organization
                aAMOrganization = amstore.getOrganization((String)
                    aIterator.next());

                // get the domain attribute value
                aAttributeValues = aAMOrganization.getAttribute(
                    aDomainDnAttribute);

                // skip organizations without the domain attribute
                if (aAttributeValues.isEmpty()) {
                    continue;
                }

                // add the organization to the organization list
                organizationSet.add(aAMOrganization);
            }

        // purging the entries of the domain
        } else {
            // get the domain
            aDomainName = theTaskData.req.getParameter("domain");
            // Without services the raw parameter value is kept as is, even when null, and left to
            // the subclass's purgeObject to resolve.
            domainNames.add(aDomainName);
        }
    }
    // -----------------------------------------------------------------------


    // -----------------------------------------------------------------------
    // get the DN of the domain for the search arguments
    // -----------------------------------------------------------------------
    protected Set getDomainList(TaskData theTaskData)
        throws Exception {

        String aDomainName = null;
        String aRootOrganizationDn = null;

        Set aOrgDnSet = null;

        AMOrganization aOrganization = null;

        aDomainName = theTaskData.req.getParameter("domain");

        // A missing "domain" parameter aborts before any directory access.
        if (aDomainName == null) {
            throw new Exception(theTaskData.resource.getString("error","purgeNoDomain"));
        }

        // use the root domain to start the search
        aRootOrganizationDn = amstore.getOrganizationDN(null, null);

        // check whether the domain exists or not
        if (!amstore.isValidEntry(aRootOrganizationDn)) {
            // The search starts from the root organization, which must exist as a valid entry.
            throw new Exception("root domain" + taskData.resource.getString(
                        "error", "domainNotFound"));
        }

        Debug.trace(8, 
            "PurgeTask :: getDomainList : root org dn => " 
            + aRootOrganizationDn);

        aOrganization = amstore.getOrganization(aRootOrganizationDn);

        Debug.trace(8, 
            "PurgeTask :: getDomainList : domain arg => " + aDomainName);

        // Searches the root organization's sub-organizations using the domain argument; getDomain
        // treats each element of the result as a DN string.
        aOrgDnSet = aOrganization.searchSubOrganizations(aDomainName,
            2);

            SearchTask.DebugPrintSet(aOrgDnSet, prefix
                     + "getDomainList : domainNames => ");

        return aOrgDnSet;
    }
    // -----------------------------------------------------------------------

    /**
     * DebugPrint
     */
    public void DebugPrintPurge(TaskData theTaskData)
        throws Exception, AMException {

        // Called by doTask after getArgs, so it prints the parsed gracePeriod, the resolved
        // organizations or domain names, and the built serviceMap.
        Debug.trace(8, prefix
             + " ");
        Debug.trace(8, prefix
             + "---------- PURGE OBJECT START -------- ");
        Debug.trace(8, prefix
             + "gracePeriod => " + gracePeriod);
        Debug.trace(8, prefix
             + "recursive => " + recursive);

        SearchTask.DebugPrintSet(domainNames, prefix
             + "domainNames => ");
        SearchTask.DebugPrintOrganizationSet(organizationSet, prefix
             + "organizations => ");

        DebugPrintServices(prefix + "services => ");

        SearchTask.DebugPrintValues(identifier, prefix
             + "identifiers => ");
        Debug.trace(8, prefix
             + "---------- PURGE OBJECT FINISH -------- ");
        Debug.trace(8, prefix
             + " ");

    }
    // -----------------------------------------------------------------------


    // -----------------------------------------------------------------------
    // DebugPrint
    // -----------------------------------------------------------------------
    public void DebugPrintServices(String thePrefix) throws Exception {

        Iterator aServiceNameIterator = null;
        Iterator aCommServiceInfoIterator = null;

        commServiceInfo aCommServiceInfo = null;

        String aServiceName = null;

        Set aServiceSet = null;

        // Prints each CLI name, then each of its infos through commServiceInfo.debugPrint with the
        // same prefix.
        aServiceNameIterator = serviceMap.keySet().iterator();

        while (aServiceNameIterator.hasNext()) {
            aServiceName = (String) aServiceNameIterator.next();
            aServiceSet = (Set) serviceMap.get(aServiceName);
            Debug.trace(8, thePrefix
                     + "cli service name => " + aServiceName);

            aCommServiceInfoIterator = aServiceSet.iterator();
            while (aCommServiceInfoIterator.hasNext()) {
                aCommServiceInfo = (commServiceInfo)
                    aCommServiceInfoIterator.next();

                aCommServiceInfo.debugPrint(thePrefix);
            }
        }
    }
    // -----------------------------------------------------------------------


}
