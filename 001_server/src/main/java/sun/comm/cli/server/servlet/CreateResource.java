/*
 * Creates a calendar resource under the default people container of the operating domain.
 * readStuffFromTaskData has to run first, because it fills the fields that create reads: the
 * organization DN, the resource name from add_uid, the owner (checked as an existing uid) and an
 * optional calendar id. create then makes the resource, adds an icscalendar value built from the
 * owner, the domain and the calendar id, and stores all the attributes. The service map returned
 * is always empty.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMOrganization;
import com.iplanet.am.sdk.AMPeopleContainer;
import com.iplanet.am.sdk.AMResource;
import com.iplanet.sso.SSOException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import sun.comm.cli.server.util.CommCLIException;
import sun.comm.cli.server.util.Debug;

public class CreateResource extends CreateTask {

    /**
     * These fields stay null until readStuffFromTaskData sees a matching parameter; create reads
     * them, so it depends on that call having run first.
     */
    private String _orgDN = null;
    private String _resourceName = null;
    private String _owner = null;
    private String _calendarId = null;
    
    public void doTask(TaskData td) 
		throws Exception
	{
		super.doTask(td);

	if (!objectType.equalsIgnoreCase("resource"))
		throw new CommCLIException(td.resource.getString("error", "internalConfig"));

        // Passing true drops any parameter whose only value is blank after trimming.
        Map[] maps = readStuffFromTaskData(td, true); 
        if (maps.length != 2) {
            throw new CommCLIException(td.resource.getString("error", "internalProc"));
        }
		validateParameters(td);
        Debug.trace(8,"calling resource.create");
        create(td,  maps[0], maps[1]);
    }

    protected String create(TaskData td, Map additionalAttributes, Map servicesAndAttributes) 
    throws AMException, SSOException {
        
      Debug.trace(8,additionalAttributes.toString());
	  // Create the peopleContainer Object
      String pcDN = td.resource.getString("DefaultPeopleContainer", "rdn") + "," + _orgDN;

      Debug.trace(8,"people container for rsrc=" + pcDN);
      AMPeopleContainer ampc = amstore.getPeopleContainer(pcDN);

      Set rsrcSet = new HashSet();
      rsrcSet.add(_resourceName);
      
      // Only one name is passed, so the first element of the returned set is the new resource; its
      // attributes are set and stored afterwards.
      Set returnSet = ampc.createResources(rsrcSet);
      AMResource newRsrc = (AMResource)returnSet.iterator().next();

      String id = (_calendarId != null) ? _calendarId : _resourceName;
      String icsCalendarValue = _owner + "@" + opDomain + ":" + id;
      Set calValues = new HashSet();
      String icsCalendarAttr = td.resource.getString("attr", "icscalendar");
      calValues.add(icsCalendarValue);
      Debug.trace(8,"Setting icscalendar attr to " + icsCalendarValue);
      // Replaces any value already held under this key, so the built value takes the place of one
      // given as a parameter under the same name.
      additionalAttributes.put(icsCalendarAttr,calValues);
      newRsrc.setAttributes(additionalAttributes);
      newRsrc.store();

      Debug.trace(8,"Created Resource's DN is " + newRsrc.getDN());
      return(newRsrc.getDN());
    }

    protected Map[] readStuffFromTaskData(TaskData td, boolean skipEmpty) 
        throws Exception
    {
        Debug.trace(8,"Going to read stuff from TaskData");
        
        Map[] mapsToReturn = new Map[2];
        Map attrMap = new HashMap(); 
        Map servicesAndAttributes = new HashMap();
    
        

        
        // Uses opDomain only; the domain parameter is skipped below rather than read as it is for
        // groups.
        _orgDN = amstore.getOrganizationDN(opDomain, null) ;
        AMOrganization amOrg = amstore.getOrganization(_orgDN);
        
        Enumeration params = td.req.getParameterNames();
        String pname = null;
        String aname = null;
        String []valuesArray = null; 
        Set attributeValues = null;
        String attrUid = td.resource.getString("attr", "uid");
        
        while (params.hasMoreElements()) {
            
            pname = (String) params.nextElement();
            
            valuesArray = td.req.getParameterValues(pname);
            Debug.trace(8,"In CreateResource ,pname= "+ pname);
            if (null == valuesArray)
                continue;
            /* pickup owner and calendaring attribute*/            
            if (pname.equals("owner")) {
                _owner = valuesArray[0];
                /* Owner must be given as a uid, not as an email address */
                if (_owner.indexOf("@") != -1) {
                    throw new CommCLIException(_owner + ":" +
                                td.resource.getString("error", "useridExpected"));
                }
                String uidDN = convertUidOrEmailToDN(_owner,amOrg);
                if (uidDN == null) {
                    throw new CommCLIException(_owner + ":" +
                                td.resource.getString("error", "userNotFound"));
                }
                continue;
            }
            
            if (pname.equals("calendar")) {
                _calendarId = valuesArray[0];
                continue;
            }
            
            for (int u=0; u<valuesArray.length;u++) 
                Debug.trace(8,"In CreateResource ,valuesArray["+u+"]="+ valuesArray[u]);  
            
            // Skip the key parameters and the services list, which is no attribute.
            if (pname.equalsIgnoreCase("add_services") || pname.equalsIgnoreCase("domain") ||
                pname.equalsIgnoreCase("objecttype") || pname.equalsIgnoreCase("task")) {
                continue;
            }
            
            if (valuesArray != null && valuesArray.length == 1 &&
                valuesArray[0].trim().equals("") && skipEmpty) {
                continue;
            }
            
            if (pname.startsWith("add_")) {
                aname = pname.substring("add_".length());
                Debug.trace(8,"attribute name = " + aname);
                Debug.trace(8,"first attribute value = " + valuesArray[0]);
                
                // The uid gives the resource name; other attributes are stored as given.
                if (!aname.equalsIgnoreCase(attrUid)) {
                    attributeValues = new HashSet();
                    for (int x = 0; x < valuesArray.length; x++) {
                        attributeValues.add(valuesArray[x]);
                    }
                    attrMap.put(aname.toLowerCase(), attributeValues);
                } else {
                    _resourceName = valuesArray[0];
                }
                Debug.trace(8,"Adding attribute " + aname + " in attrMap");
            }
        }
        // set the icsstatus default value
        String statusAttr = td.resource.getString("attr", "icsstatus");
        // icsstatus defaults to the configured active value when no parameter set it.
        if (attrMap.get(statusAttr) == null) {
            Set statusValues = new HashSet();
            String activeStatus = td.resource.getString("value", "activeStatus");
            statusValues.add(activeStatus);
            attrMap.put(statusAttr, statusValues);
        }
        
        validateAttributes(td, attrMap);
        mapsToReturn[0] = attrMap;
        mapsToReturn[1] = servicesAndAttributes;
        return mapsToReturn;
    }    
    
    /**
     * Does nothing; doTask calls it between reading the maps and calling create.
     */
    protected void validateParameters(TaskData td) 
        throws Exception {
        // No additional validation.
    }
}
