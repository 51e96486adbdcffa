/*
 * Creates a group in a domain's group container from the request's parameters. doTask first checks
 * that the object type is group. It then calls readStuffFromTaskData, which returns two maps: the
 * plain group attributes, and the service attributes keyed by service name. After that it calls
 * create, which finds the organization and its group container, checks that a requested mail
 * service is registered, and makes either a dynamic or a static group. Both readStuffFromTaskData
 * and create write the shared groupName field from the first cn value.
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

public class CreateGroup extends CreateTask {
	private boolean isDebug = false;
  /**
   * Set from the first cn value, first when readStuffFromTaskData builds a default mail address
   * and again in create before the group is made.
   */
  private String groupName = null;

	public void doTask(TaskData td) 
		throws Exception
	{
		super.doTask(td);

    if (!objectType.equalsIgnoreCase("group"))
			throw new CommCLIException(td.resource.getString("error", "internalConfig"));
      
    // Passing false keeps parameters whose only value is blank; CreateResource passes true. Index
    // 0 of the result is the plain attribute map and index 1 is the service map.
    Map[] maps = readStuffFromTaskData(td, false); 
    if (maps.length != 2) {
      throw new CommCLIException(td.resource.getString("error", "internalProc"));
    }
    // Runs after the maps are built and validated, so any check added here sees the request only
    // after readStuffFromTaskData has accepted it.
    validateParameters(td);
    create(td, maps[0], maps[1]);
	}

  protected String create(TaskData td, Map additionalAttributes, Map servicesAndAttributes) 
		throws Exception {
		
			if (isDebug) {
  			Enumeration params = td.req.getParameterNames();
  			while (params.hasMoreElements()) {
    			Debug.trace(8,"Parameter name: "+ params.nextElement());
  				}
			} 

   		// The domain parameter wins and opDomain is the fallback; with neither, the request fails.
   		String domainName = td.req.getParameter("domain");
      if (domainName == null) {
        domainName = opDomain;
      }

      if (domainName == null) {
      	throw new CommCLIException("Domain name is null.");
      }

			if (isDebug) {
    		Debug.trace(8,"domainName: "+ domainName);
			}

   		String theOrgDN = amstore.getOrganizationDN(domainName, null) ;
      AMOrganization theOrg = amstore.getOrganization(theOrgDN);

			if (isDebug) {
    		Debug.trace(8,"Organization is " + theOrg.getDN());
			}

      // Group container DN
      String gcDN = td.resource.getString("DefaultGroupContainer", "rdn") + "," + theOrgDN;

			if (isDebug) {
    		Debug.trace(8,"Group container DN=" + gcDN);
			}

      AMGroupContainer groupContainer = amstore.getGroupContainer(gcDN);

		  String cnAttr = td.resource.getString("attr", "cn");

      // A cn is required because its first value names the group; when there are several cn
      // values, the set's iteration order decides which one is used.
      if (!additionalAttributes.containsKey(cnAttr)) {
 		    throw new CommCLIException(cnAttr + " is not a key");
			}

		  Set values = (Set) additionalAttributes.get(cnAttr);
			if (isDebug) {
    		Debug.trace(8,cnAttr + " value is " +values);
			}
			groupName = (String)values.iterator().next();

      // Only the value mail, in any case, is checked: it maps to GroupMailService, which must
      // already be registered for the organization. Other service names pass here unchecked.
      String[] servicesToAdd = td.req.getParameterValues("add_services");
      if (servicesToAdd != null) {
        // Make sure added services are available
        Set orgRegisteredServices = theOrg.getRegisteredServiceNames();
        for (int i = 0; i < servicesToAdd.length; i++) {
          String svcName;
          svcName = null;
          if (servicesToAdd[i].equalsIgnoreCase("mail")) {
            svcName = "GroupMailService";
            if (!orgRegisteredServices.contains(svcName)) {
              throw new CommCLIException(
                "Domain is not registered for service "+svcName);
            } 
          }
        }
      }

			if (isDebug) {
 				Debug.trace(8,"Addit att map: " + additionalAttributes);
 				Debug.trace(8,"Service map: " + servicesAndAttributes);
			}

      AMGroup newGroup = null;
      // The presence of a memberurl attribute, whatever its value, selects a dynamic group;
      // otherwise a static group is created. Both kinds get the same attribute map and service
      // map.
      if (additionalAttributes.containsKey(td.resource.getString("attr","memberurl"))) {
         newGroup = groupContainer.createDynamicGroup(groupName, additionalAttributes, servicesAndAttributes);
      }
      else
      {
         newGroup = groupContainer.createStaticGroup(groupName, additionalAttributes, servicesAndAttributes) ;
      }

      // A null from the container is turned into an error, so the caller gets either a DN or an
      // exception.
      if (newGroup != null) {

				if (isDebug) {
 					Debug.trace(8,"New group is " + newGroup.getDN());
				}
        return (newGroup.getDN());
			}
      else
      throw new CommCLIException("New group returned as null");

  }

  /**
   * Walks each request parameter once. A parameter named add_ followed by an attribute name
   * becomes that attribute; add_services is the service list and is not stored as an attribute.
   * Names found in GroupMailService's schema go to the mail map and the rest go to attrMap.
   */
  protected Map[] readStuffFromTaskData(TaskData td, boolean skipEmpty) 
  throws Exception
  {
		if (isDebug) {
 			Debug.trace(8,"rSFTD: Start");
		}
    Map[] mapsToReturn = new Map[2];
    Map attrMap = new HashMap(); 
    Map servicesAndAttributes = new HashMap();
    
   	String[] servicesToAdd = td.req.getParameterValues("add_services");

    Hashtable serviceAttrNames = null;
    Map mailServiceAttrAndValues = new HashMap();

  	Object [] attrsHere = null;
  	HashSet mailAttributeNames = null;

   	String domainName = td.req.getParameter("domain");
    if (domainName == null) {
      domainName = opDomain;
    }

    if (domainName == null) {
    	throw new CommCLIException("Domain name is null.");
    }

  	if (isDebug) {
 			Debug.trace(8,"rSFTD: domainName="+ domainName);
    }

   	String theOrgDN = amstore.getOrganizationDN(domainName, null) ;
    AMOrganization theOrg = amstore.getOrganization(theOrgDN);

  	if (isDebug) {
 			Debug.trace(8,"rSFTD: Organization is " + theOrg.getDN());
    }

    // The service schema is read only when services were requested, and only its GroupMailService
    // attribute names are used to route parameters below.
    if (servicesToAdd != null && servicesToAdd.length != 0) {
   	 serviceAttrNames = readServiceSchema(servicesToAdd);
	 if (isDebug) {
   	 	Debug.trace(8,"rSFTD: Read Service");
	 }
    
   	 if (serviceAttrNames == null) {
		if (isDebug) {
    		Debug.trace(8,"rSFTD: No service attr names");
		}
    	}
   	else 
    	{
   	 	mailAttributeNames = (HashSet)serviceAttrNames.get("GroupMailService");
   	 	if (mailAttributeNames!=null) {
   	 		attrsHere = mailAttributeNames.toArray();
			if (isDebug) {
			for (int k=0;k<attrsHere.length;k++)
   	 		Debug.trace(8,"rSFTD: Mail Attribute "+attrsHere[k].toString()+
                          " recieved after readServiceSchema  in CreateDomain");
			}
   	 	}
   	 } 
    } 

   	Enumeration params = td.req.getParameterNames();
  	String pname = null;
  	String aname = null;
   	String []valuesArray = null; 
  	Set attributeValues = null;


    while (params.hasMoreElements()) {
  	  pname = (String) params.nextElement();

	 if (isDebug) {
  		Debug.trace(8,"rSFTD: pname= "+ pname);
    }
    
  	  if (pname.equalsIgnoreCase("add_services"))
   	 	continue;
    
   	 valuesArray = td.req.getParameterValues(pname);
    
   	 if (null == valuesArray) {
	if (isDebug) {
  		Debug.trace(8,"rSFTD: null values array");
	}
  		continue;
    }
    
 	if (isDebug) {    
	 for (int u=0; u<valuesArray.length;u++) 
  	 	Debug.trace(8,"rSFTD: valuesArray["+u+"]="+ valuesArray[u]);
	} 
    
   	 // With skipEmpty, a parameter whose only value is blank after trimming is dropped; this class
   	 // passes false, so such a parameter is kept.
   	 if (valuesArray != null && valuesArray.length == 1 && valuesArray[0].trim().equals("")
      && skipEmpty)
  		continue; 

      // For example, add_description becomes the attribute description; a parameter without the
      // prefix sets no new attribute name.
      if (pname.startsWith("add_")) {
  		  aname = pname.substring("add_".length());
			if (isDebug) {
  		  	Debug.trace(8,"rSFTD-add: attribute name = " + aname);
  		  	Debug.trace(8,"rSFTD-add: attribute value[0] = " + valuesArray[0]);
			}
        
        // Members and owners are converted from uid or email to DN.
        if (aname.equalsIgnoreCase(td.resource.getString("attr", "uniquemember")) ||
	 		aname.equalsIgnoreCase(td.resource.getString("attr", "owner"))) {
				if (isDebug) {
	  		  		Debug.trace(8,"rSFTD-convDN: attribute name = " + aname);
  			  		Debug.trace(8,"rSFTD-convDN: attribute value[0] = " + valuesArray[0]);
				}
          attributeValues = new HashSet();
            
          for (int i = 0; i < valuesArray.length; i++) {
  	        // Any value whose conversion returns null is left out without an error, so the member
  	        // or owner set can end up smaller than the values given.
  	        String userDN = convertUidOrEmailToDN(valuesArray[i],
  															  theOrg);
  	        if (userDN != null) {
  		        if (isDebug) {
  		         	Debug.trace(8,"rSFTD-convDN: Adding user: " + userDN);
  		        }
  	          attributeValues.add(userDN);
            }
          }
        } else { //OTHER GROUP ATTRIBUTES
          attributeValues = new HashSet();
          for (int x = 0; x < valuesArray.length; x++) {
  			    attributeValues.add(valuesArray[x]);
          }
        }
      }

  	 if (aname != null) {
	      // Mail service attributes keep their name as given, while others are lower-cased, so
	      // add_CN and add_cn land on the same key and the later one replaces the earlier.
	      if (mailAttributeNames != null && mailAttributeNames.contains(aname)) {
        		mailServiceAttrAndValues.put(aname, attributeValues);
				if (isDebug) {
        		Debug.trace(8,"rSFTD: Added to mail service attributes");
				}
        } else {
               	attrMap.put(aname.toLowerCase(), attributeValues);
            	if (isDebug)
            	Debug.trace(8,"rSFTD: Added to attrMap");
		}
      }
    } //while end...

    // The mail defaults and checks apply whenever any service was requested, even one other than
    // mail, and GroupMailService is then always added to the service map.
    if (servicesToAdd != null && servicesToAdd.length != 0) {

		// add mail as default attribute, otherwise verify the email address domain
    	if (!(mailServiceAttrAndValues.containsKey(td.resource.getString("attr", "mail")))) {
        	Set groupEmailAddr = new HashSet();
   			Set values = (Set) attrMap.get(td.resource.getString("attr", "cn"));
   			// without a cn, create() reports the missing attribute
   			if (values != null) {
   				groupName = (String)values.iterator().next();
   				groupEmailAddr.add(groupName + "@" + domainName);
   				mailServiceAttrAndValues.put(td.resource.getString("attr", "mail"),
   				                             groupEmailAddr);
   			}
        } else {
			Set mailSet = (Set) mailServiceAttrAndValues.get(td.resource.getString("attr", "mail"));
			String mailString = (String)mailSet.iterator().next();
            // The part after the first @ is the mail domain; with no @ the index is -1, so the
            // whole string is compared. It must equal the request domain or one of the
            // organization's associatedDomain values, ignoring case.
            String mailDomain = mailString.substring(mailString.indexOf('@') + 1);
			if (!mailDomain.equalsIgnoreCase(domainName)) {                                     
				boolean validDomain = false;
				Set associatedDomains = theOrg.getAttribute("associatedDomain");
				if (associatedDomains != null) {
					for (Iterator domainIter = associatedDomains.iterator(); domainIter.hasNext();) {
						if (mailDomain.equalsIgnoreCase((String)domainIter.next())){
							validDomain = true;
						}
					}
				}
				if (!validDomain) {
					throw new CommCLIException(td.resource.getString("error", "emailDomainIncorrect")
								   + ": " + mailString);
				}
			}
		}

		// default mail host is the organization's preferred mail host
        if (!(mailServiceAttrAndValues.containsKey(td.resource.getString("attr", "mailhost")))) {
            // Copies the organization's preferredMailHost values as the group's mail host.
            Set groupMailhost = theOrg.getAttribute(td.resource.getString("attr", "preferredMailHost"));
            mailServiceAttrAndValues.put(td.resource.getString("attr", "mailhost"), groupMailhost);
        }
		
        servicesAndAttributes.put("GroupMailService", mailServiceAttrAndValues); 

    	}
    
    // Both maps are validated and mgrpmoderator is checked against the organization even when no
    // service was requested, in which case the mail map is empty.
    validateAttributes(td, attrMap);
    validateAttributes(td, mailServiceAttrAndValues);
    validateMgrpmoderator(mailServiceAttrAndValues, theOrg);
    
    mapsToReturn[0] = attrMap;
    mapsToReturn[1] = servicesAndAttributes;
    return mapsToReturn;
  }

	/**
	 * Does nothing; doTask calls it after the maps are read and before create.
	 */
	protected void validateParameters(TaskData td) 
		throws Exception {
  	// No additional validation.
	}

  }
