/*
 * Runs an identity-store search described by the HTTP request. doTask reads the template and
 * domain, builds attribute-value assertions, picks a wildcard value, fills the AMSearchControl
 * with return attributes from service schemas and resource keys, resolves the target
 * organizations, and then calls a per-organization search hook for each one. These steps share
 * state only through theTaskData.searchTaskData, so the order in doTask matters: the wildcard
 * lookup reads the avPairs built by parseArg, and the organization lookup reads the domain that
 * parseArg sets. formatSearchResults merges results into returnValues, prepareForPrint hands them
 * to the page data, and printSearchResults writes them as dn: and name: value lines. The remaining
 * static methods only write trace output of maps, sets and the search control.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMObject;
import com.iplanet.am.sdk.AMOrganization;
import com.iplanet.am.sdk.AMSearchControl;
import com.iplanet.am.sdk.AMSearchResults;
import com.sun.identity.sm.SchemaType;
import com.sun.identity.sm.ServiceSchema;
import com.sun.identity.sm.ServiceSchemaManager;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import sun.comm.cli.server.util.Debug;
import sun.comm.cli.server.util.ResourceSet;
import sun.comm.server.pagegen.CLIPageData;

public class SearchTask extends Task {
  /**
   * Trace verbosity threshold. Values above 3 turn on the step-by-step traces, and values above 1
   * turn on the full DebugPrintSearchTask dump before and after the search. With 5, both are on.
   */
  int debug = 5;
  /**
   * Put in front of each instance trace message so this class's lines can be told apart in the
   * shared Debug output.
   */
  String prefix = "SearchTask - ";
  
  /**
   * Per-organization hook for a search with no template. searchWithoutTemplate calls it once for
   * each organization that setOrganization collected. Its body is empty here, so through this
   * class the call does nothing.
   */
  protected void doSearchWithoutTemplate(TaskData theTaskData, AMOrganization theOrganization) throws Exception, AMException {
  }
  /**
   * Per-organization hook for a template search, called the same way from searchWithTemplate. Its
   * body here is empty as well.
   */
  protected void doSearchWithTemplate(TaskData theTaskData, AMOrganization theOrganization) throws Exception {
  }

  /**
   * Handles one search request. Each step writes into theTaskData.searchTaskData, and later steps
   * read what earlier ones wrote.
   */
  public void doTask(TaskData theTaskData) throws Exception {
    super.doTask(theTaskData);

    if (debug > 3) Debug.trace(8,prefix+"Setting arguments");
    // Must run first, because it sets templateName and domain and builds avPairs, which
    // setWildCard and setOrganization read.
    parseArg(theTaskData);

    if (debug > 3) Debug.trace(8,prefix+"Setting wildcard");
    // Reads avPairs, so it has to follow parseArg. If no pair matches the naming attribute, the
    // wildcard falls back to "*".
    setWildCard(theTaskData);

    if (debug > 3) Debug.trace(8,prefix+"Setting search control");
    setSearchControl(theTaskData);

    if (debug > 3) Debug.trace(8,prefix+"Setting organization");
    // Throws when no organization is found, so the search below only runs with at least one
    // organization in organizationSet.
    setOrganization(theTaskData);
    if (debug > 1) DebugPrintSearchTask(theTaskData);

    // A missing srch_template parameter leaves templateName null and picks the template-free path.
    if (theTaskData.searchTaskData.templateName == null) {
      if (debug > 3) Debug.trace(8,prefix+"Doing search withOUT template");
      searchWithoutTemplate(theTaskData);
    } else {
      if (debug > 3) Debug.trace(8,prefix+"Doing search with template");
      searchWithTemplate(theTaskData);
    }
    if (debug > 1) DebugPrintSearchTask(theTaskData);
  }
  
  /**
   * Walks organizationSet in its iteration order and hands each organization to the hook. An
   * exception from any one of them stops the loop for the rest.
   */
  protected void searchWithoutTemplate(TaskData theTaskData) throws Exception, AMException {
    Iterator aSetIterator = null;
    AMOrganization aOrganization = null;

    Debug.trace(8,prefix+"searchWithoutTemplate - start");
    aSetIterator = theTaskData.searchTaskData.organizationSet.iterator();
    while (aSetIterator.hasNext()) {
      aOrganization = (AMOrganization)aSetIterator.next();
      Debug.trace(8,prefix+"searchWithoutTemplate - organization =>"+aOrganization.getDN());
      doSearchWithoutTemplate(theTaskData, aOrganization);
    }
  }
  
  /**
   * Same walk as searchWithoutTemplate, but without the per-organization trace line.
   */
  protected void searchWithTemplate(TaskData theTaskData) throws Exception, AMException {
    Iterator aSetIterator = null;
    AMOrganization aOrganization = null;

    Debug.trace(8,prefix+"Doing search with template");
    aSetIterator = theTaskData.searchTaskData.organizationSet.iterator();
    while (aSetIterator.hasNext()) {
      aOrganization = (AMOrganization)aSetIterator.next();
      doSearchWithTemplate(theTaskData, aOrganization);
    }
  }

  /**
   * Finds the attribute whose request value becomes the wildcard, using two resource lookups. The
   * object type gives a naming attribute name, and the attr section then maps that to the name
   * used as an avPairs key.
   */
  protected void setWildCard(TaskData theTaskData) throws Exception {

    // resolve the naming attribute of the requested object type
    ResourceSet aResource = theTaskData.resource;
    String aObjectType = null;
    String aNamingParameter = null;

    aObjectType = theTaskData.req.getParameter("objecttype");
    if (debug > 3) Debug.trace(8,prefix+"setWildCard - objecttype => "+aObjectType);
    aNamingParameter = aResource.getString("namingattr",aObjectType);
    if (debug > 3) Debug.trace(8,prefix+"setWildCard - aNamingParameter => "+aNamingParameter);
    // now that we have naming parm name need to get mapped name from resources
    aNamingParameter = aResource.getString("attr",aNamingParameter);
    if (debug > 3) Debug.trace(8,prefix+"setWildCard - mapped name => "+aNamingParameter);

    // setAvPairs lowercases the avPairs keys, but setWildCardValue compares ignoring case, so the
    // mapped name need not be lowercase.
    setWildCardValue(theTaskData,aNamingParameter);
  }

  /**
   * Fills the shared searchControl and chooses which attributes each result returns. The set
   * starts with the user schema attribute names, then adds the names from each service listed for
   * the object type, then any return attributes listed in the resources.
   */
  protected void setSearchControl(TaskData theTaskData) throws Exception {
    ServiceSchemaManager aSchemaManager = null;
    ServiceSchema aObjSchema = null;
    Set aReturnAttributes = null;
    HashSet aResourceAttributes = new HashSet();
    String aObjectType = null;
    String aPrefix = null;
    String aSchemaVersion = null;
    String aServiceName = null;
    String aReturnAttributeName = null;
    int aIdx = 0;
    boolean aMore = false;

    // Zero max results and zero timeout are passed through as given. Scope and level are fixed at
    // 2 for every search.
    theTaskData.searchTaskData.searchControl.setMaxResults(0);
    theTaskData.searchTaskData.searchControl.setSearchScope(2);
    theTaskData.searchTaskData.searchControl.setTimeOut(0);
  
    theTaskData.searchTaskData.level = 2;

    // The starting attribute set always comes from version 1.0 of iPlanetAMUserService, whatever
    // the object type. It is then adjusted so that objectclass is in and userpassword is out.
    aSchemaManager = new ServiceSchemaManager(ssoToken,"iPlanetAMUserService","1.0");
    aObjSchema = aSchemaManager.getUserSchema();
    aReturnAttributes = aObjSchema.getAttributeSchemaNames();
    if (!aReturnAttributes.contains("objectclass")) {
      aReturnAttributes.add("objectclass");
    }
    if (aReturnAttributes.contains("userpassword")) {
      aReturnAttributes.remove("userpassword");
    }

    aObjectType = theTaskData.req.getParameter("objecttype");
    if (debug > 3) 
      Debug.trace(8,prefix+"setSearchControl - objecttype => "+aObjectType);

    // Example: objecttype user gives the resource section userTypeService, read below with the
    // keys "1", "2" and so on.
    aPrefix = aObjectType+"TypeService"; // for attributes from the resource bundle
    if (debug > 3) 
      Debug.trace(8,prefix+"setSearchControl - prefix => "+aPrefix);

    // get the schema version and all the services whose schema's we have to get
    aSchemaVersion = theTaskData.resource.getString("schema","version");

    // iterate over services
    aIdx = 1;
    aMore = true;
    // Reads keys 1, 2, 3 and onward until the first missing one, so a gap in the numbering hides
    // every service after it. Each service found is opened at the schema version given in the
    // resources.
    while (aMore) {
      aServiceName = theTaskData.resource.getString(aPrefix,Integer.toString(aIdx));
      if (aServiceName != null) {
        aSchemaManager = new ServiceSchemaManager(ssoToken,aServiceName,aSchemaVersion);
        // aObjSchema is not reset on each pass. For an objecttype other than domain, user or
        // group, it keeps the user schema from above, so those names are added again, which a Set
        // absorbs; userpassword is removed again after each add.
        if (aObjectType.equalsIgnoreCase("domain")) {
          aObjSchema = aSchemaManager.getSchema(SchemaType.DOMAIN);
        }
        else if (aObjectType.equalsIgnoreCase("user")) {
          aObjSchema = aSchemaManager.getSchema(SchemaType.USER);
        }
        else if (aObjectType.equalsIgnoreCase("group")) {
          aObjSchema = aSchemaManager.getSchema(SchemaType.GROUP);
        }
        if (aObjSchema != null) {
          aReturnAttributes.addAll(aObjSchema.getAttributeSchemaNames());
          aReturnAttributes.remove("userpassword");
        }
      }
      else { aMore = false; }
      ++aIdx;
    }

    // collect any return attributes from the resources
    aPrefix = aObjectType+"ReturnAttribute";
    aIdx = 1;
    aMore = true;
    // Same numbered-key walk as above, under <objecttype>ReturnAttribute. For example, if keys 1
    // and 2 exist and key 3 is missing, two names are collected and the walk stops.
    while (aMore) {
      aReturnAttributeName = theTaskData.resource.getString(aPrefix,Integer.toString(aIdx));
      if (aReturnAttributeName != null) {
        if (debug > 3) 
          Debug.trace(8,prefix+"setSearchControl - return attribute => "+aReturnAttributeName);
        aResourceAttributes.add(aReturnAttributeName);
      }
      else { aMore = false; }
      ++aIdx;
    }
    // now add these resource attributes to the attribute set
    if (!aResourceAttributes.isEmpty()) {
      if (!aReturnAttributes.isEmpty())
        aReturnAttributes.addAll(aResourceAttributes);
      else
        aReturnAttributes = aResourceAttributes;
    }

    // set attributes to return in search to object attributes
    if (!aReturnAttributes.isEmpty()) {
      if (debug > 3) 
        Debug.trace(8,prefix+"setSearchControl - setting return attributes: "+aReturnAttributes);
      theTaskData.searchTaskData.searchControl.setReturnAttributes(aReturnAttributes );
    }
  }

  /**
   * Resolves the domain parameter to the organizations to search and puts them in organizationSet.
   * Throws if that set ends up empty.
   */
  public void setOrganization(TaskData theTaskData) throws Exception, AMException {

    AMOrganization aOrganization = null;
    Set aOrgDnSet = null;
    String aOrganizationDn = null;
    String aRootOrganizationDn = null;
    Iterator aSetIterator = null;

    if (debug > 3) 
      Debug.trace(8,prefix+"getOrganization - domain => "+theTaskData.searchTaskData.domain);

    // The root organization DN is fetched with null arguments and must be a valid entry. Otherwise
    // the whole search fails before any domain is looked up.
    aRootOrganizationDn = amstore.getOrganizationDN(null,null);
    if (!amstore.isValidEntry(aRootOrganizationDn)) {
        throw new Exception("root domain"+theTaskData.resource.getString("error","domainNotFound"));
      }

    // A domain containing * is used as a pattern for the root's suborganizations. With the default
    // "*" from parseArg, every suborganization the search returns is passed on, and
    // addOrganization drops the root itself.
    if (theTaskData.searchTaskData.domain.indexOf("*") > -1) {	// search for matching domains
      aOrganization = amstore.getOrganization(aRootOrganizationDn);
      aOrgDnSet = aOrganization.searchSubOrganizations(theTaskData.searchTaskData.domain,2);
      if ((aOrgDnSet != null) && (!aOrgDnSet.isEmpty())) {
        if (debug > 3) 
          DebugPrintSet(aOrgDnSet,prefix+"getOrganization - orgDnSet => ");

        aSetIterator = aOrgDnSet.iterator();
        while (aSetIterator.hasNext()) {
          addOrganization(theTaskData,(String)aSetIterator.next(),aRootOrganizationDn);
        }
      }
    }
    else {				// exact domain match
      // Without *, the domain must resolve to a valid DN. An invalid one is ignored here and shows
      // up as the noSuchDomain error below.
      aOrganizationDn = amstore.getOrganizationDN(theTaskData.searchTaskData.domain,null);
      // check the return value...
      if (amstore.isValidEntry(aOrganizationDn)) {
        addOrganization(theTaskData,aOrganizationDn,aRootOrganizationDn);
      }
    }
    // Anything found?
    if (theTaskData.searchTaskData.organizationSet.isEmpty()) {
      throw new Exception(theTaskData.resource.getString("error","noSuchDomain"));
    }
  } 

  /**
   * Reads the reserved srch_template and srch_domain parameters and then builds avPairs in two
   * passes.
   */
  protected void parseArg(TaskData theTaskData) throws Exception {


    if (debug > 3) Debug.trace(8,prefix+"parseArge - starting ");
    // get the template and domain from the request
    theTaskData.searchTaskData.templateName = theTaskData.req.getParameter("srch_template");
    theTaskData.searchTaskData.domain = theTaskData.req.getParameter("srch_domain");

    // Without srch_domain every domain matches, because setOrganization treats * as a pattern.
    if (theTaskData.searchTaskData.domain == null)
      theTaskData.searchTaskData.domain = "*";

    // now let's get the OCs from the service schema's
    setServiceValues(theTaskData);

    // setServiceValues has already added the objectclass and status entries. setAvPairs below adds
    // request pairs to the same map, and a request pair with a matching key replaces the service
    // entry.
    if (debug > 3) Debug.trace(8,prefix+"parseArge - Setting attributes ");

    // read the search parms into the av pairs
    setAvPairs(theTaskData);

  }

  /**
   * Turns the srch_services values into search assertions. It adds an objectclass entry holding
   * the union of the services' serviceObjectClasses defaults, and sets the status attribute to
   * Active for each service whose type schema names one.
   */
  public void setServiceValues(TaskData theTaskData) throws Exception {
    ServiceSchemaManager aSchemaManager = null;
    ServiceSchema aGlobalSchema = null;
    Map aSchemaAttributes = null;
    Set aServiceOCValues = null;
    Set aAllOCValues = null;
    Map aHashMap = null;
    String[] aSearchServices = null;
    String aServiceName = null;
    String aSchemaVersion = null;
    String aObjectType = null;
    int aIdx = 0;
      
    if (debug > 3) Debug.trace(8,"SearchTask - setServiceValues - start");

    // start from any existing av pairs
    if (theTaskData.searchTaskData.avPairs == null) {
      aHashMap = new HashMap();
    }
    else {
      aHashMap = theTaskData.searchTaskData.avPairs;
    }

    // get the services
    aSearchServices = theTaskData.req.getParameterValues("srch_services");
    if (debug > 3) DebugPrintValues(aSearchServices,"SearchTask - setServiceValues => values");

    if (aSearchServices != null) {
      readServiceSchema(aSearchServices);

      // if services are being specified then we need to add these objectclass assertions
      aAllOCValues = new HashSet();

      // get the schema version and all the services whose schema's we have to get
      aSchemaVersion = theTaskData.resource.getString("schema","version");

      // get the object type so we can locate the appropriate mapping values
      aObjectType = theTaskData.req.getParameter("objecttype");

      // iterate over services
      for (aIdx = 0; aIdx < aSearchServices.length; aIdx++) {

        // Example: objecttype user and service Mail give userMailService, lowercased to
        // usermailservice. The schema section of the resources maps that to the service name
        // opened below at the configured version.
        aServiceName = aObjectType+aSearchServices[aIdx]+"Service";
        aServiceName = aServiceName.toLowerCase();
        if (debug > 3) 
          Debug.trace(8,prefix+"setSearchValues : service name (B4 mapping) => "+aServiceName);
        aServiceName = theTaskData.resource.getString("schema",aServiceName);
        if (debug > 3) 
          Debug.trace(8,prefix+"setSearchValues : service name (After mapping) => "+aServiceName);
        aSchemaManager = new ServiceSchemaManager(ssoToken,aServiceName,aSchemaVersion);
        aGlobalSchema = aSchemaManager.getGlobalSchema();
        aSchemaAttributes = aGlobalSchema.getAttributeDefaults();

        // retrieve and add the service objectclasses
        aServiceOCValues = (Set)aSchemaAttributes.get("serviceObjectClasses");
        // Union over all services, so an object class shared by two services appears once.
        aAllOCValues.addAll(aServiceOCValues);

	// for service statusAttribute
	ServiceSchema aObjSchema = null;
        String aStatusAttribute = null;
        // Only domain, user and group get a type schema here. For any other object type, no status
        // attribute is added.
        if (aObjectType.equalsIgnoreCase("domain")) {
          aObjSchema = aSchemaManager.getSchema(SchemaType.DOMAIN);
        }
        else if (aObjectType.equalsIgnoreCase("user")) {
          aObjSchema = aSchemaManager.getSchema(SchemaType.USER);
        }
        else if (aObjectType.equalsIgnoreCase("group")) {
          aObjSchema = aSchemaManager.getSchema(SchemaType.GROUP);
        }
        if (aObjSchema != null) {
          aStatusAttribute = aObjSchema.getStatusAttribute();
        }

        Debug.trace(8,prefix+"status attribute = "+aStatusAttribute);

        // Each service with a status attribute adds its own key, and two services naming the same
        // attribute share one entry.
        if (aStatusAttribute != null) {
          // add this to the search criteria
          Set attributeValues = new HashSet();
          attributeValues.add("Active");
          aHashMap.put(aStatusAttribute,attributeValues);
        }
      }

    }

    // The objectclass key replaces any earlier objectclass entry in the map.
    if ((aAllOCValues != null) && (aAllOCValues.size() > 0))
      aHashMap.put("objectclass",aAllOCValues);

    // now set object class assertions
    if (aHashMap.size() > 0) {
      Debug.trace(8,prefix+"setServiceValues - assigning service values ");
      theTaskData.searchTaskData.avPairs = aHashMap;
    }
    else {
      Debug.trace(8,prefix+"setServiceValues - assigning null service values");
      // An empty map becomes null, so readers such as setWildCardValue and getAvPairValue test for
      // null rather than for emptiness.
      theTaskData.searchTaskData.avPairs = null;
    }

    if (debug > 3) Debug.trace(8,"SearchTask - setServiceValues - finish");
  }

  /**
   * Adds one attribute-value pair for each srch_ request parameter other than the reserved
   * template, domain and services ones. Each pair is keyed by the lowercased name from the attr
   * resource section.
   */
  public void setAvPairs(TaskData theTaskData) throws Exception {

    String aParameterName = null;
    String[] aParameterValues = null;
    HttpServletRequest aRequest = null;
    Enumeration aParameters = null;
    ResourceSet aResource = null;
    Map aHashMap = null;
    HashSet aAttrValueSet = null;

    aRequest = theTaskData.req;
    aParameters = aRequest.getParameterNames();
    aResource = theTaskData.resource;

    // let's get the av pairs so that we can add them
    if (theTaskData.searchTaskData.avPairs == null) {
      aHashMap = new HashMap();
    }
    else {
      aHashMap = theTaskData.searchTaskData.avPairs;
    }

    // for each parameter in this search
    if (debug > 3) Debug.trace(8,prefix+"setArgs - looking for parameters");
    // Every request parameter is visited, and those without the srch_ prefix are ignored.
    while (aParameters.hasMoreElements()) {

      aParameterName = (String)aParameters.nextElement();
      aParameterValues = aRequest.getParameterValues(aParameterName);
      if (debug > 3) Debug.trace(8,prefix+"setArgs - parm name => "+aParameterName);
      if (debug > 3) DebugPrintValues(aParameterValues,prefix+"setArgs - ");

      // A parameter sent once with a blank or whitespace-only value is skipped, but a blank among
      // several values is kept.
      if (aParameterValues != null) {
        // skip a single blank value
        if ( (aParameterValues.length != 1) || (!aParameterValues[0].trim().equals("")) ) {
          if (aParameterName.startsWith("srch_")) {
            if (debug > 3) Debug.trace(8,prefix+"setArgs - src parm name => "+aParameterName);
            if (validAvPair(aParameterName)) {
              // Example: srch_cn becomes cn, which the attr section then maps. An unmapped name
              // aborts the whole request with badParmMap.
              aParameterName = aParameterName.substring("srch_".length());
              if (debug > 3) 
                Debug.trace(8,prefix+"setArgs - good parm name => "+aParameterName);
              // now that we have naming parm name need to get mapped name from resources
              aParameterName = aResource.getString("attr",aParameterName);
              if (aParameterName == null)
                throw new Exception(aResource.getString("error","badParmMap"));

              // create a set to put multiple values in 
              aAttrValueSet = new HashSet();
              // Duplicate values of one parameter collapse into one entry in the set.
              addValuesToSet(aAttrValueSet,aParameterValues);
              // dump the values added from above
              if (debug > 3)
                DebugPrintSet(aAttrValueSet,prefix+"setArgs - "+aParameterName+" ");
              // now add the parm name and value set to the map
              aHashMap.put(aParameterName.toLowerCase(),aAttrValueSet);
            }
          }
        }
      }
    }
    // Now we assign the hash map
    if (aHashMap.size() > 0) {
      Debug.trace(8,prefix+"setArgs - assigning hash map to avPairs");
      theTaskData.searchTaskData.avPairs = aHashMap;
    }
    else {
      Debug.trace(8,prefix+"setArgs - assigning null avPairs");
      // As in setServiceValues, having no pairs leaves avPairs null.
      theTaskData.searchTaskData.avPairs = null;
    }
    if (debug > 3) 
      DebugPrintMapWithSet(theTaskData.searchTaskData.avPairs,prefix+"setAvPairs ");
  }

  /**
   * Scans avPairs for a key equal to theWildCardAttribute, ignoring case, and stores that pair's
   * first value as wildCardValue. A null attribute name matches no key, since
   * equalsIgnoreCase(null) is false.
   */
  protected void setWildCardValue(TaskData theTaskData,String theWildCardAttribute) throws Exception {
    Iterator aKeySetIterator = null;
    String aParameterName = null;
    Map aAvPairMap = null;
      
    if (debug > 3) 
      Debug.trace(8,prefix+"setWildCardValue - "
      +"wildCard attr => "+theWildCardAttribute);

    // get the avPairs built from the request
    aAvPairMap = theTaskData.searchTaskData.avPairs;
    if (aAvPairMap != null) {
      aKeySetIterator = aAvPairMap.keySet().iterator();
      while (aKeySetIterator.hasNext()) {
        aParameterName = (String)aKeySetIterator.next();
        if (debug > 3) 
          Debug.trace(8,prefix+"setWildCardValue - aParmName => "+aParameterName);
        if (aParameterName.equalsIgnoreCase(theWildCardAttribute)) {
          theTaskData.searchTaskData.wildCardValue = getAvPairValue(theTaskData,aParameterName);
          if (debug > 3) 
            Debug.trace(8,prefix+"setWildCard - value => "+theTaskData.searchTaskData.wildCardValue);
          break;
        }
      }
    }
    else {
      if (debug > 3) Debug.trace(8,prefix+"setWildCard - no avPairs available");
    }
    // default to a wildcard
    if (theTaskData.searchTaskData.wildCardValue == null) {
      // Also reached when the matching pair has an empty value set. When no key matches, a value
      // set before this call is kept.
      if (debug > 3) Debug.trace(8,prefix+"setWildCard - setting value to default");
      theTaskData.searchTaskData.wildCardValue = "*";
    }
  }

  /**
   * Merges one search's result map into returnValues, so results from several organizations
   * accumulate, and a later result replaces an existing key. A null result leaves returnValues
   * unchanged.
   */
  protected void formatSearchResults(TaskData theTaskData, AMSearchResults theSearchResults) throws Exception, AMException {
    Map aResultsMap = null;

    if (debug > 3) Debug.trace(8,prefix+"formatSearchResults "+"start");

    if (theSearchResults == null) {
      if (debug > 3)  Debug.trace(8,prefix+"formatSearchResults "+"null - returning");
      return;
    }

    aResultsMap = theSearchResults.getResultAttributes();
    theTaskData.searchTaskData.returnValues.putAll(aResultsMap);
  }

  /**
   * Overload for a plain set of results. Its body is empty here.
   */
  protected void formatSearchResults(TaskData theTaskData, Set theSearchResults) {
  }

  /**
   * Hands the accumulated returnValues to the page data, with status 0 and the search flag set.
   */
  public void prepareForPrint(TaskData theTaskData, CLIPageData theOpData) throws Exception {
    theOpData.setSearchFlag(true);
    theOpData.setStatus(0);
    theOpData.setSearchResults(theTaskData.searchTaskData.returnValues);
  }

        /**
         *Rejects the reserved search parameters, which are not attribute assertions.
         */
  protected boolean validAvPair(String theParameterName) throws Exception {
    // Names are compared with their srch_ prefix and ignoring case, so SRCH_Domain is rejected as
    // well.
    if (theParameterName.equalsIgnoreCase("srch_template"))
      return false;
    if (theParameterName.equalsIgnoreCase("srch_domain"))
      return false;
    if (theParameterName.equalsIgnoreCase("srch_services"))
      return false;
    return true;
  }
  

  /**
   * Adds one organization to organizationSet. A null DN, or a DN with no organization, throws
   * noSuchDomain, and the root DN is skipped without error.
   */
  protected void addOrganization(TaskData theTaskData,String theOrganizationDn,
    String theRootDn) throws Exception, AMException {
    AMOrganization aOrganization = null;

    // get organization 
    if (debug > 3) Debug.trace(8,prefix+"addOrganization - "
      +"Organization Dn arg => "+theOrganizationDn);
    if (theOrganizationDn == null) {
      throw new Exception(theTaskData.resource.getString("error","noSuchDomain"));
    }
    // The comparison ignores case, so the root is skipped however its DN is cased.
    if (theRootDn.equalsIgnoreCase(theOrganizationDn)) {
      // this is the RootSuffix... in this specific default case we DON'T search by rootsuffix!!!
      return;
    }
    aOrganization = amstore.getOrganization(theOrganizationDn);
    if (aOrganization != null) {
      if (debug > 3) Debug.trace(8,prefix+"addOrganization - "
        +"Organization => "+aOrganization.getDN());
      theTaskData.searchTaskData.organizationSet.add(aOrganization);
    }
    else {
      throw new Exception(theTaskData.resource.getString("error","noSuchDomain"));
    }
  }
      
  /**
   * Does nothing except trace when either argument is null. Duplicate values collapse in the set.
   */
  public void addValuesToSet(Set theSet, String[] theValues) {
    int aIdx = 0;
    if ((theSet != null) && (theValues != null)) {
      for (aIdx = 0; aIdx < theValues.length; aIdx++) {
        theSet.add(theValues[aIdx]);
      }
    }
    else {
      if (debug > 3) Debug.trace(8,"No set or no values to add to set");
    }
  }

  /**
   * Returns the first value of the pair whose key equals theParameterName, ignoring case. Returns
   * null when any input is null, no key matches or the matching set is empty. With several values,
   * which one comes first follows the set's iteration order.
   */
  public String getAvPairValue(TaskData theTaskData,String theParameterName) throws Exception {
    Iterator aKeySetIterator = null;
    Iterator aSetIterator = null;
    Set aAttrValueSet = null;
    String aKeyName = null;
    String aAttrValue = null;
    Map aAvPairMap = null;

    if ( (theTaskData == null) || (theTaskData.searchTaskData == null) 
       || (theTaskData.searchTaskData.avPairs == null) || (theParameterName == null) ) {
      Debug.trace(8,"getAvPair => no data to print");
      return null;
    }
    
    aAvPairMap = theTaskData.searchTaskData.avPairs;
    aKeySetIterator = aAvPairMap.keySet().iterator();
    while (aKeySetIterator.hasNext()) {
      aKeyName = (String)aKeySetIterator.next();
      if (aKeyName != null) {
        if (aKeyName.equalsIgnoreCase(theParameterName)) {
          aAttrValueSet = (Set)aAvPairMap.get(aKeyName);
          aSetIterator = aAttrValueSet.iterator();
          if (aSetIterator.hasNext()) {
            aAttrValue = (String)aSetIterator.next();
          }
          break;
        }
      }
    }
    return aAttrValue;
  }

  /**
   * Traces every field of searchTaskData. doTask calls it before and after the search when debug
   * is above 1.
   */
  public static void DebugPrintSearchTask(TaskData theTaskData) throws Exception {

    Debug.trace(8,"SearchTask Values ====>");

    if (theTaskData == null) { Debug.trace(8,"No task data object"); }
    else if (theTaskData.searchTaskData == null) { Debug.trace(8,"No search task data object"); }

    Debug.trace(8,"\tTemplate Name\t      => "+theTaskData.searchTaskData.templateName);
    Debug.trace(8,"\tdomain\t      => "+theTaskData.searchTaskData.domain);
    Debug.trace(8,"\twildcard\t      => "+theTaskData.searchTaskData.wildCardValue);
    Debug.trace(8,"\tlevel\t\t      => "+theTaskData.searchTaskData.level);
    
    DebugPrintMapWithSet(theTaskData.searchTaskData.avPairs,"\tAvPairs => ");

    DebugPrintSearchControl(theTaskData.searchTaskData.searchControl);

    Debug.trace(8,"\tOrganizations => ");
    DebugPrintOrganizationSet(theTaskData.searchTaskData.organizationSet,"\t\t");

    Debug.trace(8,"\tSearch Results => ");
    // Switch 1 with no stream sends the results to the trace instead of an output stream.
    printSearchResults(theTaskData.searchTaskData.returnValues,"\t\t",null,1);
    
    Debug.trace(8,"======== End SearchTask Values =======");
  }
   
  /**
   * Traces a map whose values are sets of strings, one line per key and one per value. Null keys
   * are skipped.
   */
  public static void DebugPrintMapWithSet(Map theMap,String thePrefix) throws Exception {
    Iterator aKeySetIterator = null;
    Set aAttrValueSet = null;
    String aKeyName = null;

    if (theMap == null) {
      Debug.trace(8,thePrefix+"DebugPrintMapWithSet => no map to print");
      return;
    }
    
    aKeySetIterator = theMap.keySet().iterator();
    while (aKeySetIterator.hasNext()) {
      aKeyName = (String)aKeySetIterator.next();
      if (aKeyName != null) {
        Debug.trace(8,thePrefix+"=> keyName : "+aKeyName);
        aAttrValueSet = (Set)theMap.get(aKeyName);
        DebugPrintSet(aAttrValueSet,thePrefix+"\t");
      }
    }
  }

   /*
    * Put the results to the output stream.
    */
  public static void printSearchResults(Map theMap, String thePrefix, PrintWriter theOutStream, int theDebugSwitch) throws Exception {
    // Writes OK as the first output line whenever a stream is given, then No Search Results for an
    // empty map. Each entry follows as a dn: line, its name: value lines and a blank line.
    // Example: {dnA={cn=[a,b]}} gives OK, dn: dnA, cn: a, cn: b and an empty line.
    Iterator aKeySetIterator = null;
    Map aAttrsMap = null;
    String aDn = null;

    // even if nothing put something...
    if ( (theMap == null) || (theMap.keySet().isEmpty()) ) {
      Debug.trace(8,thePrefix+" print search results : null results");
      if (theOutStream != null) {  theOutStream.println("OK");theOutStream.println("No Search Results"); }
    }
    else {					// there are results so output something
      if (theOutStream != null) theOutStream.println("OK");
    }

    if (theDebugSwitch == 1)
      Debug.trace(8,thePrefix+" printing search results start --------");
    
    // With theDebugSwitch other than 1, the stream is written for each entry, so it must be
    // non-null whenever the map has entries.
    if (theMap != null) {
      aKeySetIterator = theMap.keySet().iterator();
      while (aKeySetIterator.hasNext()) {
        aDn = (String)aKeySetIterator.next();
        if (theDebugSwitch == 1)
          Debug.trace(8,thePrefix+"dn => "+aDn);
        else
          theOutStream.println("dn: "+aDn);
        aAttrsMap = (Map)theMap.get(aDn); 
        if (theDebugSwitch == 1) 
          DebugPrintMapWithSet(aAttrsMap,thePrefix+"attributes =>");
        else {
          printResultAttributes(aAttrsMap,theOutStream);
          theOutStream.println("");
        }
      }
    }

    if (theDebugSwitch == 1)
      Debug.trace(8,thePrefix+" printing search results end --------");
  }

  /**
   * Writes one line per value, so a multi-valued attribute repeats its name. Null attribute names
   * are skipped.
   */
  public static void printResultAttributes(Map theMap, PrintWriter theOutStream){
    Iterator aKeySetIterator = null;
    Iterator aAttrValueIterator = null;
    Set aAttrValueSet = null;
    String aAttributeName = null;
    String aAttributeValue = null;
    if (theMap == null) {
      return;
    }
    
    aKeySetIterator = theMap.keySet().iterator();
    while (aKeySetIterator.hasNext()) {
      aAttributeName = (String)aKeySetIterator.next();
      if (aAttributeName != null) {
        aAttrValueSet = (Set)theMap.get(aAttributeName);
        aAttrValueIterator = aAttrValueSet.iterator();
        while (aAttrValueIterator.hasNext()) {
          aAttributeValue = (String)aAttrValueIterator.next();
          theOutStream.println(aAttributeName+": "+aAttributeValue);
        }
      }
    }
  }

  /**
   * Traces the max results, scope, timeout and return attributes of the control.
   */
  public static void DebugPrintSearchControl(AMSearchControl theSearchControl) throws Exception {
    String[] aValues = null;
    if (theSearchControl == null) {
      Debug.trace(8,"search control => null");
      return;
    }
    aValues = theSearchControl.getReturnAttributes();
    Debug.trace(8,"\tSearch Control => ");
    Debug.trace(8,"\t\tmax results  => "+theSearchControl.getMaxResults());
    Debug.trace(8,"\t\tscope        => "+theSearchControl.getSearchScope());
    Debug.trace(8,"\t\ttimeout      => "+theSearchControl.getTimeOut());
    Debug.trace(8,"\t\treturn attrs => ");
    DebugPrintValues(aValues,"\t\t\t");
  }

  /**
   * Traces a map whose values are String arrays, or, with theMapOfMaps, a map of such maps one
   * level deep. Headers print only for the outer call.
   */
  public static void DebugPrintMap(Map theMap,String thePrefix, boolean theMapOfMaps, boolean thePrintHeaders) throws Exception {
    Iterator aKeySetIterator = null;
    String[] aValues = null;
    String aKeyName = null;
    Map aInnerMap = null;
    int aIdx = 0;

    if (theMap == null) {
      Debug.trace(8,thePrefix+"DebugPrintMap => no map to print");
      return;
    }

    if (thePrintHeaders) {
      Debug.trace(8,thePrefix+"Printing a Map");
    }
    
    aKeySetIterator = theMap.keySet().iterator();
    while (aKeySetIterator.hasNext()) {
      aKeyName = (String)aKeySetIterator.next();
      if (aKeyName != null) {
        Debug.trace(8,thePrefix+"=> keyName : "+aKeyName);
        if (theMapOfMaps) {
          aInnerMap = (Map)theMap.get(aKeyName);
          DebugPrintMap(aInnerMap,thePrefix+"\t",false,false);
        }
        else {
          aValues = (String[])theMap.get(aKeyName);
          for (aIdx = 0; aIdx < aValues.length; aIdx++) {
            // Stops at the first null element, so values after it are not printed.
            if (aValues[aIdx] == null) break;
            Debug.trace(8,thePrefix+" => value : "+aValues[aIdx]);
          }
        }
      }
    }

    if (thePrintHeaders) {
      Debug.trace(8,thePrefix+"End of Map");
    }
  }

  /**
   * Traces each element of a set of strings. A null or empty set gives one message instead.
   */
  public static void DebugPrintSet(Set theSet,String thePrefix) throws Exception {
    Iterator aSetIterator = null;
    String aStringValue = null;

    if ((theSet == null) || (theSet.isEmpty())) {
      Debug.trace(8,thePrefix+"DebugPrintSet => no map to print");
      return;
    }
    
    aSetIterator = theSet.iterator();
    while (aSetIterator.hasNext()) {
      aStringValue = (String)aSetIterator.next();
      Debug.trace(8,thePrefix+"set value => "+aStringValue);
    }
  }

  /**
   * Traces the DN of each element, and each element must be an AMObject.
   */
  public static void DebugPrintOrganizationSet(Set theSet,String thePrefix) throws Exception {
    Iterator aSetIterator = null;
    String aDn = null;
    AMObject aAMObject = null;

    Debug.trace(8,thePrefix+" - Starting Print Set");
    if ((theSet == null) || (theSet.isEmpty())) {
      Debug.trace(8,thePrefix+"DebugPrintSet => no map to print");
      return;
    }
    
    aSetIterator = theSet.iterator();
    while (aSetIterator.hasNext()) {
      aAMObject = (AMObject)aSetIterator.next();
      aDn = aAMObject.getDN();
      Debug.trace(8,thePrefix+"organization dn => "+aDn);
    }
    Debug.trace(8,thePrefix+" - Finish Print Set");
  }
    
  public static void DebugPrintValues(String[] theValues,String thePrefix) throws Exception {
    int aIdx = 0;
    if ((theValues == null) || (theValues.length == 0)) {
      Debug.trace(8,thePrefix+"no values to print");
      return;
    }
    for (aIdx=0; aIdx<theValues.length; aIdx++) {
      // Output ends at the first null entry.
      if (theValues[aIdx] == null) break;
      Debug.trace(8,thePrefix+" => value : "+theValues[aIdx]);
    }
  }

  /**
   * Same as DebugPrintMap but with set values, and an empty map ends early with its own message.
   */
  public static void DebugPrintMapSet(Map theMap,String thePrefix, boolean theMapOfMaps, boolean thePrintHeaders) throws Exception {
    Iterator aKeySetIterator = null;
    Iterator aIterator = null;
    String aKeyName = null;
    Map aInnerMap = null;
    Set aSet = null;

    if (theMap == null) {
      Debug.trace(8,thePrefix+"DebugPrintMap => no map to print");
      return;
    }
    if (theMap.isEmpty()) {
      Debug.trace(8,thePrefix+"DebugPrintMap => map is empty");
      return;
    }

    if (thePrintHeaders) {
      Debug.trace(8,thePrefix+"Printing a Map");
    }
    
    aKeySetIterator = theMap.keySet().iterator();
    while (aKeySetIterator.hasNext()) {
      aKeyName = (String)aKeySetIterator.next();
      if (aKeyName != null) {
        Debug.trace(8,thePrefix+"=> keyName : "+aKeyName);
        if (theMapOfMaps) {
          aInnerMap = (Map)theMap.get(aKeyName);
          DebugPrintMapSet(aInnerMap,thePrefix+"\t",false,false);
        }
        else {
          aSet = (Set)theMap.get(aKeyName);
          aIterator = aSet.iterator();
          while (aIterator.hasNext()) {
            Debug.trace(8,thePrefix+" => value : "+(String)aIterator.next());
          }
        }
      }
    }

    if (thePrintHeaders) {
      Debug.trace(8,thePrefix+"End of Map");
    }
  }
}
