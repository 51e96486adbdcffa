/*
 * Creates a user entry in the organization for the operating domain from the request's add_
 * parameters, and can also enable mail and calendar services for it. doTask checks the object
 * type, then readStuffFromTaskData sorts each add_ parameter into the plain attribute map or into
 * the mail or calendar service map and fills in defaults. create then passes both maps to the
 * default people container. readStuffFromTaskData stores orgDN, amOrg and uid in fields that
 * validateMailAttrs, validateCalAttrs and create read later, so it must run first.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMOrganization;
import com.iplanet.am.sdk.AMPeopleContainer;
import com.iplanet.am.sdk.AMUser;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import sun.comm.cli.server.util.CommCLIException;
import sun.comm.cli.server.util.Debug;

public class CreateUser extends CreateTask {
    /**
     * orgDN and amOrg are set by readStuffFromTaskData from opDomain, and create and
     * validateMailAttrs read them later.
     */
    private String orgDN = null;
    private AMOrganization amOrg = null;
    /**
     * These fields are filled while the request is scanned; uid supplies the default mail and
     * icscalendar values and the entry name given to createUser.
     */
    private String uid = null;
    private String lastName = null;
    private String firstName = null;
    private String mail = null;
    private String calendarId = null;

    public void doTask(TaskData td) throws Exception {
        super.doTask(td);
        if (!objectType.equalsIgnoreCase("user")) {
            throw new CommCLIException(td.resource.getString("error", "internalConfig"));
        }

        // Passing false keeps parameters whose only value is blank. Index 0 of the result holds
        // the plain user attributes, and index 1 maps each service name to its attributes.
        Map maps[] = readStuffFromTaskData(td, false);
        if (maps.length != 2) {
            throw new CommCLIException(td.resource.getString("error", "internalProc"));
        }
        validateParameters(td);
        this.create(td, maps[0], maps[1]);
    }

    /**
     * Builds both maps in one pass over the request parameters, then applies defaults and
     * validation. When skipEmpty is set, a parameter whose single value is blank is dropped.
     */
    protected Map[] readStuffFromTaskData(TaskData td, boolean skipEmpty)
            throws Exception {
        Hashtable serviceAttrNames = null;
        HashSet mailAttributeNames = null;
        HashSet calAttributeNames = null;
        Map attrMap = new HashMap();
        Map servicesAndAttributes = new HashMap();
        HashMap mailServiceAttrAndValues = null;
        HashMap calServiceAttrAndValues = null;
        Map mapsToReturn[] = new Map[2];

        boolean toAddMailService = false;
        boolean toAddCalendarService = false;

        String[] servicesToAdd = null;

        Debug.trace(8, "Going to read stuff from TaskData");
        orgDN = amstore.getOrganizationDN(opDomain, null);
        amOrg = amstore.getOrganization(orgDN);

        servicesToAdd = td.req.getParameterValues("add_services");
        if (servicesToAdd != null && servicesToAdd.length != 0) {
            // The result is keyed by service definition name, and each value is a set of attribute
            // names. Null means the schema could not be read, and the whole create fails.
            serviceAttrNames = readServiceSchema(servicesToAdd);
            if (serviceAttrNames == null) {
                Debug.trace(8, "Service Definition could not be read");
                throw new CommCLIException(
                        td.resource.getString("error", "readSvcSchema")
                                + ": " + Arrays.toString(servicesToAdd));
            }
            Debug.trace(8, "Read Service");
            // need the name of the service to set into the right construct
            for (int i = 0; i < servicesToAdd.length; i++) {
                if (servicesToAdd[i].equalsIgnoreCase("mail")) {
                    toAddMailService = true;
                    mailAttributeNames = (HashSet) serviceAttrNames.get("UserMailService");
                } else if (servicesToAdd[i].equalsIgnoreCase("cal")) {
                    toAddCalendarService = true;
                    calAttributeNames = (HashSet) serviceAttrNames.get("UserCalendarService");
                }
            }
        }

        Enumeration params = td.req.getParameterNames();
        String pname = null;
        String aname = null;
        td.req.getParameter("valueSeparator");
        String valuesArray[] = null;
        Set attributeValues;

        while (params.hasMoreElements()) {
            pname = (String) params.nextElement();
            Debug.trace(8, "In CreateUser, pname=" + pname);
            valuesArray = td.req.getParameterValues(pname);

            if (valuesArray == null)
                continue;

            for (int u = 0; u < valuesArray.length; u++)
                Debug.trace(8, "In CreateUser, valuesArray[" + u + "]="
                        + valuesArray[u]);

            // Control parameters are skipped so they are never stored as attributes.
            if (pname.equalsIgnoreCase("add_services")
                    || pname.equalsIgnoreCase("domain")
                    || pname.equalsIgnoreCase("objecttype")
                    || pname.equalsIgnoreCase("task")
                    || (valuesArray != null
                    && valuesArray.length == 1
                    && valuesArray[0].trim().equals("") && skipEmpty))
                continue;

            // The prefix test is case-sensitive, so "ADD_sn" is ignored, while the skip list above
            // matches in any case. For example, "add_sn" yields aname "sn".
            if (pname.startsWith("add_")) // only read add_<attribute>
            {
                aname = pname.substring("add_".length());

                Debug.trace(8, "attribute name = " + aname);
                Debug.trace(8, "first attribute value = " + valuesArray[0]);

                // Only the first value goes into these fields, although every value is still
                // stored in the maps below.
                if (aname.equalsIgnoreCase("uid")) {
                    uid = valuesArray[0];
                } else if (aname.equalsIgnoreCase(td.resource.getString(
                        "attr", "givenname"))) {
                    firstName = valuesArray[0];
                } else if (aname.equalsIgnoreCase(td.resource.getString(
                        "attr", "sn"))) {
                    lastName = valuesArray[0];
                } else if (aname.equalsIgnoreCase(td.resource.getString(
                        "attr", "icscalendar"))) {
                    calendarId = valuesArray[0];
                }

                // A HashSet merges repeated values, so two add_mail=a parameters become one value.
                attributeValues = new HashSet();

                for (int x = 0; x < valuesArray.length; x++) {
                    attributeValues.add(valuesArray[x]);
                }

                // The mail set is checked first, so a name listed by both services goes to mail.
                // Service attribute names keep their case, while plain attributes are stored
                // lower-cased.
                if (mailAttributeNames != null
                        && mailAttributeNames.contains(aname)) {
                    if (mailServiceAttrAndValues == null) {
                        mailServiceAttrAndValues = new HashMap();
                    }
                    mailServiceAttrAndValues.put(aname, attributeValues);
                    Debug.trace(8,
                            "Mail Service attribute " + aname
                                    + " matched from service");
                } else if (calAttributeNames != null
                        && calAttributeNames.contains(aname)) {
                    if (calServiceAttrAndValues == null) {
                        calServiceAttrAndValues = new HashMap();
                    }
                    calServiceAttrAndValues.put(aname, attributeValues);
                    Debug.trace(8,
                            "Calendar Service attribute " + aname
                                    + " matched from service");
                } else {
                    attrMap.put(aname.toLowerCase(), attributeValues);
                    Debug.trace(8, "Adding attribute " + aname + " in attrMap");
                }
            }

        }

        // Without an explicit cn, one is built from the given name and last name; for example,
        // "Ann" and "Lee" give "Ann Lee".
        if (!attrMap.containsKey("cn")) {
            attributeValues = new HashSet();
            attributeValues.add(firstName + " " + lastName);
            attrMap.put("cn", attributeValues);
        }

        validateAttributes(td, attrMap);

        // Requesting a service is enough to add it: an empty map is created so the defaults below
        // are filled in even when no service attributes were supplied.
        if (toAddMailService) {
            if (mailServiceAttrAndValues == null) {
                mailServiceAttrAndValues = new HashMap();
            }

            // supply defaults
            validateMailAttrs(td, mailServiceAttrAndValues);
            servicesAndAttributes.put("UserMailService", mailServiceAttrAndValues);
        }

        if (toAddCalendarService) {
            if (calServiceAttrAndValues == null) {
                calServiceAttrAndValues = new HashMap();
            }
            // validate
            validateCalAttrs(td, calServiceAttrAndValues, mailServiceAttrAndValues);
            servicesAndAttributes.put("UserCalendarService", calServiceAttrAndValues);
        }

        mapsToReturn[0] = attrMap;
        mapsToReturn[1] = servicesAndAttributes;
        return mapsToReturn;
    }

    protected void validateParameters(TaskData td) throws Exception {
        // No validation for CreateUser
    }

    private void validateMailAttrs(TaskData td, Map mailServiceAttrAndValues)
            throws Exception {
        Set attributeValues;

        if (!mailServiceAttrAndValues.containsKey("mail")) {
            // supply default
            attributeValues = new HashSet();
            attributeValues.add(uid + "@" + opDomain);
            mailServiceAttrAndValues.put("mail", attributeValues);
        }

        if (!mailServiceAttrAndValues.containsKey("mailhost")) {
            // mailhost falls back to the organization's preferredmailhost attribute value.
            mailServiceAttrAndValues.put("mailhost",
                    amOrg.getAttribute("preferredmailhost"));
        }

        // A non-empty forwarding address requires "forward" among the delivery options. When no
        // options were given, the set starts as mailbox plus forward, so local delivery is kept.
        attributeValues = (HashSet) mailServiceAttrAndValues
                .get("mailforwardingaddress");
        if (attributeValues == null || attributeValues.isEmpty())
            ; // do nothing
        else {
            if (!mailServiceAttrAndValues.containsKey("maildeliveryoption")) {
                attributeValues = new HashSet();
                attributeValues.add("mailbox");
                attributeValues.add("forward");
                mailServiceAttrAndValues.put("maildeliveryoption",
                        attributeValues);
            } else {
                attributeValues = (HashSet) mailServiceAttrAndValues
                        .get("maildeliveryoption");
                if ((attributeValues != null)
                        && (!attributeValues.contains("forward"))) {
                    attributeValues.add("forward");
                }
            }
        }

        // The same rule applies to program delivery. If forwarding already created the option set,
        // "program" is added to it, giving mailbox, forward and program.
        attributeValues = (HashSet) mailServiceAttrAndValues
                .get("mailprogramdeliveryinfo");
        if (attributeValues == null || attributeValues.isEmpty())
            ; // do nothing
        else {
            if (!mailServiceAttrAndValues.containsKey("maildeliveryoption")) {
                attributeValues = new HashSet();
                attributeValues.add("mailbox");
                attributeValues.add("program");
                mailServiceAttrAndValues.put("maildeliveryoption",
                        attributeValues);
            } else {
                attributeValues = (HashSet) mailServiceAttrAndValues
                        .get("maildeliveryoption");
                if ((attributeValues != null)
                        && (!attributeValues.contains("program"))) {
                    attributeValues.add("program");
                }
            }
        }

        validateAttributes(td, mailServiceAttrAndValues);
    }

    private void validateCalAttrs(TaskData td, Map ServiceAttrAndValues, Map MailServiceAttrAndValues)
            throws Exception {
        Set attributeValues;

        // A default calendar mail of uid@domain is added only when neither the calendar map nor
        // the mail map already has a mail value.
        if (!(ServiceAttrAndValues.containsKey("mail"))
                && !(MailServiceAttrAndValues != null
                && MailServiceAttrAndValues.containsKey("mail"))) {
            // add default
            attributeValues = new HashSet();
            attributeValues.add(uid + "@" + opDomain);
            ServiceAttrAndValues.put("mail", attributeValues);
        }

        // Callers may not supply icscalendar or icscalendarowned; icscalendar is always set to
        // uid@domain below.
        if (ServiceAttrAndValues.containsKey("icscalendar")) {
            throw new CommCLIException(
                    td.resource.getString("error", "attrName")
                            + " icscalendar "
                            + td.resource.getString("error", "noTouch"));
        }
        // icscal = uid + domain
        attributeValues = new HashSet();
        attributeValues.add(uid + "@" + opDomain);
        ServiceAttrAndValues.put("icscalendar", attributeValues);

        if (ServiceAttrAndValues.containsKey("icscalendarowned")) {
            throw new CommCLIException(
                    td.resource.getString("error", "attrName")
                            + " icscalendarowned "
                            + td.resource.getString("error", "noTouch"));
        }

        // Only the first value is checked, and it must be 0 to 6. "7" fails, and a non-number such
        // as "mon" leaves firstDay at -1, so it fails too.
        if (ServiceAttrAndValues.containsKey("icsfirstday")) {
            int firstDay = -1;
            Set attrVals = (Set) ServiceAttrAndValues
                    .get("icsfirstday");
            String val = (String) attrVals.iterator().next();
            Debug.trace(8, "icsfirstday val=" + val);
            try {
                firstDay = Integer.parseInt(val);
            } catch (Exception e) {
                Debug.trace(8, "Error converting firstday to int");
            }
            if (firstDay > 6 || firstDay < 0) {
                throw new CommCLIException(
                        td.resource.getString("error", "invalidValue")
                                + " icsfirstday");
            }
        }

        validateAttributes(td, ServiceAttrAndValues);
    }

    protected String create(TaskData td, Map additionalAttributes, Map servicesAndAttributes)
            throws Exception {
        AMUser amUser = null;

        Debug.trace(8, additionalAttributes.toString());
        Debug.trace(8, servicesAndAttributes.toString());
        // The people container DN is the configured relative name followed by the organization DN.
        // It must already exist, or the task stops before createUser is called.
        String pcDN = td.resource.getString("DefaultPeopleContainer", "rdn")
                + "," + orgDN;

        Debug.trace(8, "Default people container = " + pcDN);
        if (!amstore.isValidEntry(pcDN)) {
            throw new Exception(
                    td.resource.getString("error", "couldNotVerifyContainer")
                            + ": " + pcDN);
        }
        AMPeopleContainer ampc = amstore.getPeopleContainer(pcDN);

        // Returns the DN of the newly created entry.
        amUser = ampc.createUser(uid, additionalAttributes, servicesAndAttributes);

        return amUser.getDN();
    }
}
