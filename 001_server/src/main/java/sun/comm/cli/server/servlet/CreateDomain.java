/*
 * Creates a mail domain as a new organization under the root suffix through the Access Manager
 * SDK. doTask runs the base task, insists the object type is "domain", and turns request
 * parameters into two maps: plain organization attributes and per-service attribute maps. create
 * validates the domain name, creates the organization, registers user mail and calendar services
 * when their service maps are present, and then sets up LDAP authentication for it. The
 * authentication template points at the new organization's DN and reuses the bind DN and password
 * from the root suffix's template.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMOrganization;
import com.iplanet.am.sdk.AMTemplate;
import com.iplanet.sso.SSOException;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import sun.comm.cli.server.util.CommCLIException;
import sun.comm.cli.server.util.Debug;
import sun.comm.cli.server.util.ValDomain;

public class CreateDomain extends CreateTask 
{
    commAccessRights sCommAccessRights = null;
    
    public CreateDomain()
    {
    }
    
    /**
     * The base class's doTask runs first; the type check and attribute reading come after it.
     */
    public void doTask(TaskData td) throws Exception
    {
        super.doTask(td);

        if (!objectType.equalsIgnoreCase("domain")) {
            throw new CommCLIException(td.resource.getString("error", "internalConfig"));
        }

        Map[] maps = readStuffFromTaskData(td, true);
        // A result of any length other than two counts as an internal processing error.
        if (maps.length != 2) {
            throw new CommCLIException(td.resource.getString("error", "internalProc"));
        }

        validateParameters(td);

        create(td, maps[0], maps[1]);

    }
    
    /**
     * Returns the new organization's DN; when createOrganization returns null no service is
     * registered and null is returned.
     */
    protected String create(TaskData td, Map additionalAttributes, Map servicesAndAttributes) 
 	throws AMException, SSOException, Exception 
    {
        String domainName = null;
        String organizationRDN = null;
        String rootSuffixDN = null;
        String newOrgDN = null;
        AMOrganization rootSuffixOrg = null;
        AMOrganization newOrg = null;

	  domainName = td.req.getParameter("domain");
        ValDomain valDomain = new ValDomain();
        if (!valDomain.validate(domainName)) {
            // The message ends with the rejected domain name appended directly to the localized
            // texts.
            throw new CommCLIException(td.resource.getString("error", "invalidValue") + " " + td.resource.getString("error", "domainName") + domainName);
        }

        organizationRDN = td.req.getParameter("domainorganizationrdn");
        if ((organizationRDN == null) || (organizationRDN.length() == 0)) {
            // if no RDN is provided then we use the domain name as the RDN
            organizationRDN = domainName;
        }
    
        // The organization path "/" resolves to the root suffix, which becomes the parent of the
        // new domain.
        rootSuffixDN = amstore.getOrganizationDN("/", null);
        rootSuffixOrg = amstore.getOrganization(rootSuffixDN);

        newOrgDN = rootSuffixOrg.createOrganization(organizationRDN, domainName,
		additionalAttributes, servicesAndAttributes);

	// Register mail, calendar and auth services to the organization for this domain.
	if (newOrgDN != null) { 
	     	newOrg = amstore.getOrganization(newOrgDN);
	     	// The existence check guards only the mail and calendar registrations; the
	     	// authentication service and templates are set up whenever a DN came back.
	     	if (newOrg.isExists()) {
                 	// These keys are present whenever "mail" or "cal" was requested, because
                 	// readStuffFromTaskData adds an empty map for a requested service that has no
                 	// attributes.
                 	if (servicesAndAttributes.containsKey("DomainMailService")) {
			  	Debug.trace(8, "CreateDomain : create => registering mail services");
                        	newOrg.registerService ("UserMailService", false,true);
                        	newOrg.registerService ("GroupMailService", false,true);
		  	}
		  	if (servicesAndAttributes.containsKey("DomainCalendarService")) {
			  	Debug.trace(8, "CreateDomain : create => registering calendar services");
                        	newOrg.registerService ("UserCalendarService", false,true);
		  	}
                 }
                 newOrg.registerService ("iPlanetAMAuthService", false,true);

       	       //Create the auth service template. 
                 newOrg.createTemplate(302, "iPlanetAMAuthService", null);  

                 // Attribute values are sets; the LDAP search base becomes the new organization's
                 // own DN.
                 Map attributes = new HashMap();
                 Set values = new HashSet();
                 values.add(newOrgDN);
                 attributes.put("iplanet-am-auth-ldap-base-dn", values);
                 
                 // The root suffix's LDAP auth template is read with the same template type; the
                 // casts below need its values to be HashSet instances, and only a fixed message
                 // is traced for the password.
                 AMTemplate rootLDAPTemplate = rootSuffixOrg.getTemplate("iPlanetAMAuthLDAPService", 302);
                 Map rootLDAPattr = rootLDAPTemplate.getAttributes();
                 // Copy the bind DN and password from the root suffix LDAP auth template.
		   values = (HashSet) rootLDAPattr.get("iplanet-am-auth-ldap-bind-dn");
                 Debug.trace(8, "bind DN "+values);
                 attributes.put("iplanet-am-auth-ldap-bind-dn", values);
                   
		   values = (HashSet) rootLDAPattr.get("iplanet-am-auth-ldap-bind-passwd");
                 Debug.trace(8, "amldapuser auth password read");
                 attributes.put("iplanet-am-auth-ldap-bind-passwd", values);
	  	
                 newOrg.registerService ("iPlanetAMAuthLDAPService", false,true);  
                 newOrg.createTemplate(302,"iPlanetAMAuthLDAPService", attributes);
 
        }

        Debug.trace(8, "Created Domain's DN is " + newOrgDN);

  	return newOrgDN;
    }

    
    /**
     * Returns two maps: index 0 holds general attributes keyed by lowercased name, index 1 maps a
     * service name to that service's attribute map. When skipEmpty is true, a parameter whose only
     * value is blank is dropped.
     */
    protected Map[] readStuffFromTaskData(TaskData td, boolean skipEmpty) throws Exception
    {
        Debug.trace(8,"Going to read stuff from TaskData");

        Map[]	mapsToReturn = new Map[2];
        Map	attrMap = new HashMap();
        Map	servicesAndAttributes = new HashMap();

        String[] servicesToAdd = td.req.getParameterValues("add_services");

	Hashtable serviceAttrNames = null;
	HashMap mailServiceAttrAndValues = null;
	HashMap calServiceAttrAndValues = null;
	Object[] attrsHere = null;
	Object[] calattrsHere = null;
	HashSet  mailAttributeNames = null;
	HashSet  calAttributeNames = null;
	boolean toAddMailService = false;
	boolean toAddCalendarService = false;

        // The service schema is read only when add_services lists something; a null schema stops
        // the task with an error that names the requested services.
        if (servicesToAdd != null && servicesToAdd.length != 0) {
	      serviceAttrNames = readServiceSchema(servicesToAdd);
        	if (serviceAttrNames == null) {
           	Debug.trace(8,"Service Definition could not be read");
           	throw new CommCLIException(td.resource.getString("error", "readSvcSchema")+": "+Arrays.toString(servicesToAdd));
        	} 
        	Debug.trace(8,"Read Service");

                // pick the attribute names of the requested services
	        for (int f=0; f <servicesToAdd.length; f++) {
		      // Service names match without regard to case; any name other than "mail" or "cal" is
		      // ignored here.
		      if (servicesToAdd[f].equalsIgnoreCase("mail")) { 
	        	      toAddMailService = true;
	        	      mailAttributeNames = (HashSet)serviceAttrNames.get("DomainMailService");
		      } else if (servicesToAdd[f].equalsIgnoreCase("cal")) {
	        	      toAddCalendarService = true;
	        	      calAttributeNames = (HashSet)serviceAttrNames.get("DomainCalendarService");
                      }
                } 
        }
                    
	
	Enumeration params = td.req.getParameterNames();
        String pname = null;
        String aname = null;
        String[] valuesArray = null;
        Set attributeValues = null;
            
      

        while (params.hasMoreElements()) {
            pname = (String) params.nextElement();

            // Using getParameterValues() instead of directly getting parameter because 
	      // we may have multiple values for a parameter name
            
            valuesArray = td.req.getParameterValues(pname);
            Debug.trace(8,"In CreateDomain ,pname= "+pname);
            if (null != valuesArray) 
            { 
               /* for test purpose */
               for (int u = 0 ; u < valuesArray.length; u++) 
               {           
                  Debug.trace(8, "In CreateDomain ,valuesArray["+u+"]="+valuesArray[u]);
               }
            }
            else 
            {
               // A parameter with no values is skipped before any further checks.
               continue;
            } 
             
            // The control parameters listed here never become attributes, and of the rest only
            // names starting with "add_" are used, so any other parameter is dropped.
            if (pname.equalsIgnoreCase("add_services") ||
		    pname.equalsIgnoreCase("objecttype") ||
		    pname.equalsIgnoreCase("task") ||
		    pname.equalsIgnoreCase("domain") ||
		    pname.equalsIgnoreCase("domainorganizationdn") ||
                    ((null != valuesArray) &&
                     (valuesArray.length == 1) &&
                     (valuesArray[0].trim().equals("")) &&
                     skipEmpty)) {
                continue;
            }

            if (pname.startsWith("add_")) {
                // at this point we have add_<attributeName> from create

			// The domain mail (calendar) service attributes are added
			// to a separate pool of attributes
		      //

	      if (mailAttributeNames != null) {
        		attrsHere = mailAttributeNames.toArray();
        		for (int k=0; k<attrsHere.length; k++) {
        		   Debug.trace(8, "Mail Attribute "+attrsHere[k].toString()+" recieved after readServiceSchema  in CreateDomain");
       		    }
	      } 
	      if (calAttributeNames != null) {
        		calattrsHere = calAttributeNames.toArray();
        		for (int k=0; k<calattrsHere.length; k++) {
        		   Debug.trace(8, "Calendar Attribute "+calattrsHere[k].toString()+" recieved after readServiceSchema  in CreateDomain");
       		   }
	      } 

                // For example "add_description" gives the attribute name "description".
                aname = pname.substring("add_".length());
                Debug.trace(8,"attribute name = "+aname);
                Debug.trace(8,"first attribute value = "+valuesArray[0]);
                // A set is used, so repeated values for one parameter collapse into one.
                attributeValues = new HashSet();
                
                for (int x = 0; x < valuesArray.length; x++) {
                     attributeValues.add(valuesArray[x]);
                }
		
		// The attribute name is matched against the schema names case-sensitively but stored
		// lowercased; a name in both services goes to the mail map, since mail is tested first.
		if ((mailAttributeNames != null) && 
			(mailAttributeNames.contains(aname))) {
		      if (mailServiceAttrAndValues == null) {
	        		mailServiceAttrAndValues = new HashMap();
	       	      }
	       	      mailServiceAttrAndValues.put(aname.toLowerCase(), attributeValues);
                      Debug.trace(8, "Mail Service attribute "+aname+" matched from service");
		} else if ((calAttributeNames != null) &&
		   		(calAttributeNames.contains(aname))) {
		      if (calServiceAttrAndValues == null) {
	                    calServiceAttrAndValues = new HashMap();
	       	      }
	       	      
	    
	       	      //Check for the icsallowrights attribute
                 
                      attributeValues = addNewRights(aname, attributeValues);
 
	       	      calServiceAttrAndValues.put(aname.toLowerCase(), attributeValues);

		      Debug.trace(8, "Calendar Service attribute "+aname+" matched from service");
		} else {
                      attrMap.put(aname.toLowerCase(), attributeValues);
                      Debug.trace(8,"Adding attribute "+aname+" in attrMap");
                }

            
	    } 
	    
	   
        }

        // The namespace-unique attribute is always set to the uid attribute name from the
        // resources, replacing any value the caller passed under the same lowercased key.
        String attrSunNameSpaceUniqueAttrs = td.resource.getString("attr", "sunnamespaceuniqueattrs");
        String attrUid = td.resource.getString("attr", "uid");
        Debug.trace(8,"CreateDomain -> readStuffFromTaskData => attrSunNameSpaceUniqueAttrs : "+attrSunNameSpaceUniqueAttrs);
        Debug.trace(8,"CreateDomain -> readStuffFromTaskData => attrUid : "+attrUid);
        attributeValues = new HashSet();
        attributeValues.add(attrUid);
        attrMap.put(attrSunNameSpaceUniqueAttrs.toLowerCase(), attributeValues);

        // General attributes are validated here; each service map is validated just before it is
        // added to the result.
        validateAttributes(td, attrMap);

        if (mailServiceAttrAndValues != null) {
                      validateAttributes(td, mailServiceAttrAndValues);
		      servicesAndAttributes.put("DomainMailService", mailServiceAttrAndValues);
        } else if (toAddMailService) {
		      servicesAndAttributes.put("DomainMailService", new HashMap());
        }


        if (calServiceAttrAndValues != null) {
                      validateAttributes(td, calServiceAttrAndValues);
		      servicesAndAttributes.put("DomainCalendarService", calServiceAttrAndValues);
        } else if (toAddCalendarService) {
		      servicesAndAttributes.put("DomainCalendarService", new HashMap());
        }

	mapsToReturn[0]  = attrMap;
	mapsToReturn[1] = servicesAndAttributes;

	return mapsToReturn;

    }

    
    /**
     * Does nothing in this class; it runs after the attributes are read and before create.
     */
    protected void validateParameters(TaskData td) throws Exception
    {
    }
    
    //Check for the icsallowrights attribute
    
    protected Set addNewRights (String theAttributeName,
	    Set theAttributeValues) throws Exception
    {
	commAccessRights aCommAccessRights = null;
   	Set aAttributeValues = null;
         
    	// Only icsallowrights, matched without case, is rebuilt through commAccessRights starting
    	// from 0; every other attribute, or a null result from getRightsAsSet, returns the input
    	// set unchanged.
    	if (theAttributeName.equalsIgnoreCase("icsallowrights")) {
      		Debug.trace(8, "modifyDomain :: replace icsallowrights");
	    	aCommAccessRights = new commAccessRights(0);
  	    	aCommAccessRights.addRightValue (theAttributeValues);
		aAttributeValues = aCommAccessRights.getRightsAsSet();
      	}
      
	if (aAttributeValues != null) {
		return aAttributeValues;
        } 
      
        return theAttributeValues;
    }
    
    //for test 
    public static void printMapOfMaps(Map theMap, String thePrefix) throws Exception {
       Set aKeySet = null;
       Iterator aKeySetIterator = null;
       Map aAttrsMap = null;  
       String aKeyString = null;
       // An empty map logs "no map" but still prints the start and end markers; only a null map
       // returns early.
       if ((theMap == null)|| theMap.keySet().isEmpty()) {
             Debug.trace(8,thePrefix+" print map of map with set : no map");
             if (theMap == null) {
                 return;
             }
       }
       Debug.trace(8,thePrefix+" print map of map with set start --------");
       aKeySet = theMap.keySet();
       aKeySetIterator = aKeySet.iterator();
       while (aKeySetIterator.hasNext()) {
             aKeyString = (String)aKeySetIterator.next();
             Debug.trace(8,thePrefix+"key => "+aKeyString);
             aAttrsMap = (Map)theMap.get(aKeyString);
             // Every value in the outer map must be a Map, or the cast fails.
             SearchTask.DebugPrintMapWithSet(aAttrsMap,thePrefix+"attributes =>");
            
       }
       Debug.trace(8,thePrefix+" print map of maps with set - end");
     
    }
  
}
