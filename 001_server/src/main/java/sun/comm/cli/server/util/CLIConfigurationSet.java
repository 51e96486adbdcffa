/*
 * Loads a four-level command-line configuration tree from an LDAP directory while the object is
 * being built, then answers read-only lookups from memory. The constructor gets the directory
 * host, port and admin credentials, connects, and walks down one level at a time: objects under a
 * fixed base, then each object's tasks, each task's servlets and each servlet's options. Each
 * level uses its own one-level search on the same connection. The connection is closed once
 * loading ends, so every public getter works only on cliObjects and never touches the directory.
 */
package sun.comm.cli.server.util;

import com.iplanet.am.util.SystemProperties;
import com.sun.identity.security.AdminDNAction;
import com.sun.identity.security.AdminPasswordAction;

import java.security.AccessController;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchResults;

public class CLIConfigurationSet extends ConfigurationSet {

    /**
     * Only direct children of this entry become objects, because the search below uses one-level
     * scope.
     */
    private static final String CLIMAPCONFIGENTRY = "o=commcli, o=comms-config";

    // IS config file keys
    private static final String DIR_HOST = "com.iplanet.am.directory.host";
    private static final String DIR_PORT = "com.iplanet.am.directory.port";

    /**
     * Maps object id to a Hashtable of task id to an Object[] of servlet records. It is filled
     * only while the constructor runs, and a duplicate id aborts the load.
     */
    private Hashtable cliObjects = null;

    /**
     * Open only inside the constructor and disconnected in its finally block, so the read* methods
     * work only while construction is running.
     */
    private LDAPConnection ldConn = null;
    private String dirHost = "";
    /**
     * Stays -1 when the port property cannot be parsed, because that failure is only traced.
     */
    private int dirPort = -1;
   
    /**
     * Bind DN and password for the connection, both filled by getDirServerInfo.
     */
    private String CommUserDN = "";
    private String CommUserPwd = "";
        
    /**
     * Errors from getDirServerInfo happen before the try block and propagate to the caller. Errors
     * from connecting or reading are reported and swallowed, so the object is still built holding
     * whatever objects were stored before the failure.
     */
    public CLIConfigurationSet(String domain, String lang) throws Exception {
        super(domain, lang);
        cliObjects = new Hashtable();

        Debug.trace(2,
                 (new StringBuffer()).append("About to read climap.conf").toString()); 

        Debug.trace(2, "Reading Configuration from Directory");

        // Read the host & port info from IS config properties 

        if(_basedn != null) {
            _basedn = _basedn.trim();
        }

        // This must run before connect, because it fills dirHost, dirPort and the credentials that
        // connect uses.
        getDirServerInfo();

        Debug.trace(2, (new StringBuffer()).append("host = ").append(dirHost).append(", port=").append(dirPort).toString());

        try {

            // Create an LDAPConnection - either an authenticated or 
            // anonymous connection
            ldConn = new LDAPConnection();

            // Binds with the admin DN and password fetched above rather than reading anonymously.
            ldConn.connect(dirHost, dirPort, CommUserDN, CommUserPwd);

            Debug.trace(2, (new StringBuffer()).append(
                "About to read climap.conf(from directory)").toString()); 

            // This is where the CLIConfiguration set data is read
            readCLIMapConfig();

        }
        catch(Exception e) {
            Debug.trace(2,
               (new StringBuffer()).append("Error reading CLI configuration from directory: ").append(e.toString()).toString());
            Debug.stackTrace(2,e);
            PageGenUtil.reportError((new StringBuffer()).append("Error reading CLI configuration from directory: ").append(e.toString()).toString()); 
        }
        finally {
            // Closes the connection whether or not loading succeeded. Nothing after construction
            // queries the directory again.
            ldConn.disconnect();
        }

    }

   /**
    * Throws when the host or port property is missing. The host is trimmed but the port string is
    * parsed as it stands. The admin DN and password are fetched through
    * AccessController.doPrivileged, and a null DN is only traced, not rejected.
    */
   private void getDirServerInfo() throws Exception {

       String port = null;

       dirHost = SystemProperties.get(DIR_HOST);

       if(dirHost == null) {
           throw new Exception("Couldn't get DIR HOST from IS config properties");
       }

       dirHost = dirHost.trim();

       port = SystemProperties.get(DIR_PORT);
       if(port == null) {
           throw new Exception("Couldn't get DIR PORT from IS config properties");
       }

       try {
           // A NumberFormatException is caught and traced, so dirPort keeps its earlier value
           // instead of aborting.
           dirPort = Integer.parseInt(port);
       }
       catch(Exception e) {
           Debug.stackTrace(2,e);
       }

      CommUserDN = (String) AccessController.doPrivileged(
          new AdminDNAction());

      if (CommUserDN == null) { 
          Debug.trace(2, 
         "Internal error: Could not get dsame user DN");
      }

      CommUserPwd = (String) AccessController.doPrivileged(
          new AdminPasswordAction());

      Debug.trace(2,
             (new StringBuffer()).append(
                 "DBG: Got the dsame user creds:dn=").append(CommUserDN).toString()); 

   }



   /**
    * Searches for nsValueItem children of the base. An empty result is reported and raised as an
    * EntryNotFound error, which the constructor then swallows.
    */
   private void readCLIMapConfig() throws Exception {
     
      String searchBase = CLIMAPCONFIGENTRY;

      Debug.trace(2 ,
                  (new StringBuffer()).append("Looking for ").append(searchBase).toString()); 

      String             id = null;
      LDAPSearchResults  results = null;


      try {
        results = ldConn.search(searchBase,
                                       LDAPConnection.SCOPE_ONE,
                                       "(objectclass=nsValueItem)",
                                       null,
                                       false);
        if (results.hasMoreElements() == false) {
            PageGenUtil.reportError((new StringBuffer()).append(
                                _resource.getString(_prefix,"EntryNotFound")).append(": ").append(
                                searchBase).toString());
                        throw new Exception((new StringBuffer()).append(
                                _resource.getString(_prefix,"EntryNotFound")).append(": ").append(
                                searchBase).toString());
       }
      } 

        catch(Exception e){
            PageGenUtil.reportError((new StringBuffer()).append(
                                _resource.getString(_prefix,"EntryNotFound")).append(": ").append(
                                searchBase).toString()); 
            throw new Exception((new StringBuffer()).append(
                                _resource.getString(_prefix,"EntryNotFound")).append(": ").append(
                                searchBase).toString());
        }


      // Each child's first cn value becomes its object id. Entries whose cn has no values are
      // skipped without error.
      while(results.hasMoreElements()) {
         
         // Get the next entry
         LDAPEntry objectEntry = results.next();

         LDAPAttribute objectAttr = objectEntry.getAttribute("cn");
         Enumeration values = objectAttr.getStringValues();
         if(values.hasMoreElements()) {
             id = (String) values.nextElement(); 
            
             if(objectEntry != null) {
                 Debug.trace(2 ,
                             (new StringBuffer()).append("In readCLIMapConfig() Reading cn of ").append(objectEntry.getDN()).toString()); 
             }                

             // A repeated object id throws and ends the whole load. Objects stored before it stay
             // in cliObjects.
             if (cliObjects.get(id) != null) {
               throw new Exception((new StringBuffer()).append(
                     "CLIConfigurationSet:readCLIMapConfig() object already exists: ").append(id).toString());
             }
             // Reading depth-first: the full task, servlet and option subtree of this object is
             // searched before the next object entry is taken.
             cliObjects.put(id, readObjectEntry(objectEntry));
         }
      }
   }
      
   /**
    * Same pattern one level down. The nsValueItem children of the object become tasks keyed by
    * their first cn value, a repeated task id throws, and each task id maps to the servlet array
    * built by readTaskEntry.
    */
   private Hashtable readObjectEntry(LDAPEntry objectEntry) throws Exception {
     
      Hashtable cliTasks = new Hashtable();

      String basedn = objectEntry.getDN();

      String             id = null;
      LDAPSearchResults  results = null;

      try {
        results = ldConn.search(basedn,
                                       LDAPConnection.SCOPE_ONE,
                                       "(objectclass=nsValueItem)",
                                       null,
                                       false);
      }
      catch(Exception e) {
                // The object's cn is read here only to name it in the trace message.
                LDAPAttribute objAttr = objectEntry.getAttribute("cn");
                String objectName = (String) objAttr.getStringValues().nextElement();
                                       
                Debug.trace(2, (new StringBuffer()).append("Error while looking up the entry for ").append(objectName).toString());
                PageGenUtil.reportError((new StringBuffer()).append(
                                _resource.getString(_prefix,"EntryNotFound")).append(": ").append(
                                basedn).toString());
                        throw new Exception((new StringBuffer()).append(
                                _resource.getString(_prefix,"EntryNotFound")).append(": ").append(
                                basedn).toString());

      }


      while(results.hasMoreElements()) {
         // Get the next entry
         LDAPEntry taskEntry = results.next();
         
         LDAPAttribute taskAttr = taskEntry.getAttribute("cn");
         Enumeration values = taskAttr.getStringValues();
         if(values.hasMoreElements()) {
             id = (String) values.nextElement(); 

             if (taskEntry != null) {
                 Debug.trace(2, (new StringBuffer()).append(
                             "In readObjectEntry() Reading cn of ").append(objectEntry.getDN()).toString());
             }    

             if (cliTasks.get(id) != null) {
                throw new Exception((new StringBuffer()).append(
                     "CLIConfigurationSet:readObjectEntry() task already exists: ").append(id).toString());
             }
             Object[] tEntry = readTaskEntry(taskEntry);
             Debug.trace(2 , (new StringBuffer()).append(
                         "putting task entry into cliTasks: id=").append(id).append(", numTEs = ").append(tEntry.length).toString()); 
             cliTasks.put(id, tEntry);
         }
      }

      return cliTasks;
   }

   /**
    * Collects the extensibleObject children keyed by cn, then emits them in name order
    * servlet1..servletN, where N is the number of children found. For example, children servlet2,
    * servlet1 give an array whose first entry comes from servlet1. Names must run without gaps
    * from servlet1: children servlet1 and servlet3 give N = 2, the lookup of servlet2 returns
    * null, and readServletEntry then fails on it.
    */
   private Object[] readTaskEntry(LDAPEntry taskEntry) throws Exception { 

      Vector cliServlets = new Vector();

      String basedn = taskEntry.getDN();

      LDAPSearchResults  results         = null;

      try {
          results = ldConn.search(basedn,
                                       LDAPConnection.SCOPE_ONE,
                                       "(objectclass=extensibleObject)",
                                       null,
                                       false);
      }
      catch(Exception e) {
          LDAPAttribute taskAttr = taskEntry.getAttribute("cn");
          String taskName = (String) taskAttr.getStringValues().nextElement();

          Debug.trace(2, (new StringBuffer()).append("Error while looking up the entry for ").append(taskName).toString());
          PageGenUtil.reportError((new StringBuffer()).append(
                                _resource.getString(_prefix,"EntryNotFound")).append(": ").append(
                                basedn).toString());
                        throw new Exception((new StringBuffer()).append(
                                _resource.getString(_prefix,"EntryNotFound")).append(": ").append(
                                basedn).toString());
      }

      int numEntries = 0;
      Hashtable servTable = new Hashtable();

      LDAPEntry servletEntry;
      while(results.hasMoreElements()) {
          servletEntry = results.next();

         LDAPAttribute servAttr = servletEntry.getAttribute("cn");
         String servletName = (String) servAttr.getStringValues().nextElement();
         // A cn seen twice replaces the earlier entry but is still counted, so N can exceed the
         // number of distinct names.
         servTable.put(servletName, servletEntry);
         numEntries++;
      }

      // Servlet entries are named servlet1..servletN and are read in that order
      for(int i = 1 ; i <= numEntries ; i++) {

          // Builds the expected child name for position i, for example "servlet2" when i is 2.
          String serv = new StringBuffer().append("servlet").append(i).toString();

          servletEntry = (LDAPEntry) servTable.get(serv);

          Object[] sEntry = readServletEntry(servletEntry);

          Debug.trace(2,
                      (new StringBuffer()).append("just read servlet entry: id=servlet").append(i).append(", numSEs = ").append(sEntry.length).toString()); 

          cliServlets.addElement(sEntry);
      }

      // Converts the Vector into the Object[] form that getTask and getServlet cast to.
      Object[] cliServletArray = new Object[cliServlets.size()];
      cliServlets.copyInto(cliServletArray);
      return cliServletArray;
   }

   /**
    * Builds a three-slot record. Slot 0 holds the first commservletID value, the id that
    * getServlet matches. Slot 1 holds every commargument value in the order the attribute returns
    * them, or an empty array when the attribute is absent. Slot 2 holds the option arrays read
    * from the servlet's children.
    */
   private Object[] readServletEntry(LDAPEntry servletEntry) throws Exception { 
      
      LDAPAttribute argAttr = servletEntry.getAttribute("commargument");
      LDAPAttribute idAttr = servletEntry.getAttribute("commservletID");
      String servletID = (String) idAttr.getStringValues().nextElement();

      Object[] cliServletData = new Object[3];
 
      cliServletData[0] = servletID;
      Vector cliArguments = new Vector();
      Vector cliOptions = new Vector();

      Enumeration argValues = null;

      if(argAttr != null) {
            argValues = argAttr.getStringValues();
            while(argValues.hasMoreElements()) {
               cliArguments.addElement((String) argValues.nextElement());
            }
        } 
       String[] cliArgumentArray = new String[cliArguments.size()];
       cliArguments.copyInto(cliArgumentArray);

      cliServletData[1] = cliArgumentArray;      
      String basedn = servletEntry.getDN();

      String             id                   = null;
      LDAPSearchResults  results         = null;     

      try {
          results = ldConn.search(basedn,
                                       LDAPConnection.SCOPE_ONE,
                                       "(objectclass=extensibleObject)",
                                       null,
                                       false);
      }
      catch(Exception e) {
          LDAPAttribute servAttr = servletEntry.getAttribute("cn");
          String servletName = (String) servAttr.getStringValues().nextElement();

          Debug.trace(2, (new StringBuffer()).append("Error while looking up the entry for ").append(servletName).toString());
          PageGenUtil.reportError((new StringBuffer()).append(
                                _resource.getString(_prefix,"EntryNotFound")).append(": ").append(
                                basedn).toString());
                        throw new Exception((new StringBuffer()).append(
                                _resource.getString(_prefix,"EntryNotFound")).append(": ").append(
                                basedn).toString());
      }

      // Only children whose cn starts with "option" yield an option here. Other children are read
      // only when an option's commsecOption names them, and they end up encoded inside that
      // option.
      while(results.hasMoreElements()) {
         // Get the next entry
         LDAPEntry optionEntry = results.next();
      
         LDAPAttribute optionAttr = optionEntry.getAttribute("cn");
         Enumeration values = optionAttr.getStringValues();
         if(values.hasMoreElements()) {
             id = (String) values.nextElement();
             String[] oEntry = readOptionEntry(optionEntry);
                // Skipped secondary-option entries come back as null and are left out, so slot 2
                // holds primary options only.
                if(oEntry != null) { 
                cliOptions.addElement(oEntry);
             }
         }
      }

      Object[] cliOptionArray = new Object[cliOptions.size()];
      cliOptions.copyInto(cliOptionArray);

      cliServletData[2] = cliOptionArray;

      return cliServletData;

   }

   /**
    * The top-level read skips entries not named "option…". The recursive read of secondary options
    * passes false instead.
    */
   private String[] readOptionEntry(LDAPEntry optionEntry) throws Exception {

       return readOptionEntry(optionEntry, true);
   }

   /**
    * Builds an eight-slot array: [0] option letter, [1] takesArg, [2] default or "", [3] required,
    * [4] echo, [5] description, [6] servletArg, [7] encoded secondary options or "". Every
    * single-valued attribute except the default is mandatory, and each must have exactly one
    * value, otherwise an exception is thrown.
    */
   private String[] readOptionEntry(LDAPEntry optionEntry, boolean ignoreSecOpts) throws Exception { 

      String[] cliOptionData = new String[8];

      LDAPAttribute attr = optionEntry.getAttribute("cn");
      String id = (String) attr.getStringValues().nextElement();

      if(ignoreSecOpts && !id.startsWith("option")) {
          return null;
      }
      // The second-to-last character of the cn marks the case and the last character is the
      // letter. For example, "optionux" gives indicator "u" and letter "x", stored as "X", while
      // "optionlx" stores "x".
      String upCaseIndicator = id.substring(id.length()-2, id.length()-1);

      id = id.substring(id.length()-1);

      if(upCaseIndicator.equalsIgnoreCase("u")) {
          id = id.toUpperCase();
      }

      cliOptionData[0] = id;

      attr = optionEntry.getAttribute("commtakesArg");
      if(attr == null) {
        throw new Exception((new StringBuffer()).append(
              "CLIConfigurationSet: missing takesArg value: option dn = ").append(optionEntry.getDN()).toString());
      }
      Enumeration values = attr.getStringValues();
      // The first value is kept, and any second value is rejected just below.
      cliOptionData[1] = (String) values.nextElement();
      if (values.hasMoreElements()) {
         throw new Exception((new StringBuffer()).append(
            "CLIConfigurationSet: ").append(_resource.getString(_prefix,"InvalidArgCountForMatchType")).toString());
      }

      attr = optionEntry.getAttribute("commdefaultValue");
      if(attr == null) {
          // The default value is the one optional attribute; its absence is stored as an empty
          // string.
          cliOptionData[2] = "";
      }
      else {
          values = attr.getStringValues();
          cliOptionData[2] = (String) values.nextElement();
          if (values.hasMoreElements()) {
              throw new Exception((new StringBuffer()).append(
                  "CLIConfigurationSet: ").append(_resource.getString(_prefix,"InvalidArgCountForMatchType")).toString());
          }
      }

      attr = optionEntry.getAttribute("commrequired");
      if(attr == null) {
        throw new Exception((new StringBuffer()).append(
              "CLIConfigurationSet: missing required value: option dn = ").append(optionEntry.getDN()).toString());
      }
      values = attr.getStringValues();
      cliOptionData[3] = (String) values.nextElement();
      if (values.hasMoreElements()) {
         throw new Exception((new StringBuffer()).append(
            "CLIConfigurationSet: ").append(_resource.getString(_prefix,"InvalidArgCountForMatchType")).toString());
      }

      attr = optionEntry.getAttribute("commecho");
      if(attr == null) {
        throw new Exception((new StringBuffer()).append(
              "CLIConfigurationSet: missing takesArg value: option dn = ").append(optionEntry.getDN()).toString());
      }
      values = attr.getStringValues();
      cliOptionData[4] = (String) values.nextElement();
      if (values.hasMoreElements()) {
         throw new Exception((new StringBuffer()).append(
            "CLIConfigurationSet: ").append(_resource.getString(_prefix,"InvalidArgCountForMatchType")).toString());
      }

      attr = optionEntry.getAttribute("commdescription");
      if(attr == null) {
        throw new Exception((new StringBuffer()).append(
              "CLIConfigurationSet: missing description value: option dn = ").append(optionEntry.getDN()).toString());
      }
      values = attr.getStringValues();
      cliOptionData[5] = (String) values.nextElement();
      if (values.hasMoreElements()) {
         throw new Exception((new StringBuffer()).append(
            "CLIConfigurationSet: ").append(_resource.getString(_prefix,"InvalidArgCountForMatchType")).toString());
      }

      attr = optionEntry.getAttribute("commservletArg");
      if(attr == null) {
        throw new Exception((new StringBuffer()).append(
              "CLIConfigurationSet: missing servletArg value: option dn = ").append(optionEntry.getDN()).toString());
      }
      values = attr.getStringValues();
      cliOptionData[6] = (String) values.nextElement();
      if (values.hasMoreElements()) {
         throw new Exception((new StringBuffer()).append(
               "CLIConfigurationSet: ").append(_resource.getString(_prefix,"InvalidArgCountForMatchType")).toString());
      }

      // Secondary options: values of the form name=[rdn1;rdn2;...], each rdn
      // naming a sibling option entry that is read recursively
      attr = optionEntry.getAttribute("commsecOption");
      if(attr != null) {
          values = attr.getStringValues();

          int valIndex = 0;
          String accValOpt = "";
          String val = null;
          while(values.hasMoreElements()) {
              val = (String) values.nextElement();
              // A value such as "svc=[cn=a;cn=b]" splits on "=[" into "svc" and "cn=a;cn=b]", and
              // the trailing "]" is then dropped. A value without "=[" has no second element and
              // fails here.
              String[] nmValPair = (val.split("=\\["));
              String svcName = nmValPair[0];
              String tmp = nmValPair[1];
              String ldapSecOpts = tmp.substring(0,tmp.length()-1);
             
              String[] optList = ldapSecOpts.split(";") ;

              String myDN = optionEntry.getDN();
              // Drops the first RDN of this option's DN. For example, "cn=optionla,cn=servlet1,X"
              // gives "cn=servlet1,X", so each listed RDN is resolved as a sibling of this option.
              String parentDN = myDN.substring(myDN.indexOf(",")+1).trim();
              String eachValOptPair = "";

              Debug.trace(2, ((new StringBuffer()).append("readOptE: myDN = ")).append(myDN).toString()); 

              for(int i=0;i< optList.length;i++) {
                  Debug.trace(2, ((new StringBuffer()).append("readOE: sec option dn #:")).append(i).append("=").append((optList[i])).toString());

                  optList[i] = (new StringBuffer()).append((optList[i])).append(",").append(parentDN).toString();

                  // Fetches the referenced sibling directly and reads it with ignoreSecOpts false,
                  // so its cn need not start with "option". Its own commsecOption values are
                  // expanded in turn.
                  LDAPEntry secOptEntry = ldConn.read((optList[i]));

                  String[] secOpts = readOptionEntry(secOptEntry, false);

                  Debug.trace(2, ("opts got recursively:"));

                  for(int secIndex = 0 ; secIndex < secOpts.length ; secIndex++) {
                      Debug.trace(2, (new StringBuffer()).append(secOpts[secIndex]).append(",").toString());
                  }

                  // Joins the eight slots with ";" and replaces each empty slot with "#" so
                  // positions survive. For example, {"a","true","","false","false","d","p",""}
                  // becomes "a;true;#;false;false;d;p;#".
                  String accOpts = secOpts[0];
                   
                  for(int j=1;j<secOpts.length;j++) {
                      if(secOpts[j].equals("")) {
                          secOpts[j] = "#";
                      }
                      accOpts = (new StringBuffer()).append(accOpts).append(";").append(secOpts[j]).toString();
                  }

                  // Each referenced option is wrapped in braces, with commas between them. Each
                  // attribute value then becomes name=list, and values are separated by "::". For
                  // example: "s1={a;…},{b;…}::s2={c;…}".
                  String delim = (i ==0) ? "" : ",";
                  eachValOptPair = (new StringBuffer()).append(eachValOptPair).append(delim).append("{").append(accOpts).append("}").toString();
              }

            String outerDelim = (valIndex == 0) ? "" : "::";
            accValOpt = (new StringBuffer()).append(accValOpt).append(outerDelim).append(svcName).append("=").append(eachValOptPair).toString();
            valIndex++;
         }
            Debug.trace(2, (new StringBuffer()).append("accum. sec opts = ").append(accValOpt).toString());
            cliOptionData[7] = accValOpt;
       }
       else {
           // No commsecOption attribute means no secondary options, and slot 7 is stored as an
           // empty string rather than null.
           cliOptionData[7] = "";
       }

      return cliOptionData;

   }

    /**
     * Copies the object ids out of cliObjects and orders them with Sort.quickSort using the
     * ascending flag. The result is an empty array when nothing was loaded.
     */
    public String[] getObjects() {

        Enumeration objs = cliObjects.keys();
        Vector objVector = new Vector();
        while (objs.hasMoreElements()) {
            objVector.addElement(objs.nextElement());
        }
        Sort.quickSort(objVector, Sort.SORT_ORDER_ASCENDING);
        String[] objArray = new String[objVector.size()];
        objVector.copyInto(objArray);
        return objArray;
   }

    /**
     * Returns the stored table itself, not a copy, or null for an unknown id.
     */
    public Hashtable getObject(String objectId) {
        return (Hashtable) cliObjects.get(objectId);
    }

    /**
     * Returns null for an unknown object. Otherwise returns its task ids, ordered the same way as
     * getObjects.
     */
    public String[] getTasks(String objectId) {
        Hashtable cliObject = getObject(objectId);
        if (cliObject == null) {
            return null;
        }
        Enumeration tasks = cliObject.keys();
        Vector taskVector = new Vector();
        while (tasks.hasMoreElements()) {
            taskVector.addElement(tasks.nextElement());
        }
        Sort.quickSort(taskVector, Sort.SORT_ORDER_ASCENDING);
        String[] taskArray = new String[taskVector.size()];
        taskVector.copyInto(taskArray);
        return taskArray;
    }

    /**
     * A task's stored value is its servlet array, so this returns that array or null.
     */
    public Object[] getTask(String objectId, String taskId) {
        Hashtable cliObject = getObject(objectId);
        if (cliObject == null) {
            return null;
        }
        return (Object[]) cliObject.get(taskId);
    }

    /**
     * Same result as getTask, because a task is stored as nothing but its servlets.
     */
    public Object[] getServlets(String objectId, String taskId) {
        return getTask(objectId, taskId);
    }

    /**
     * Scans the task's servlets in order, matching slot 0 (the commservletID value). The first
     * match wins, and the result is null when the task or servlet is unknown.
     */
    public Object[] getServlet(String objectId, String taskId, String servletId) {
        Object[] cliServlet = null;
        Object[] cliTask = getTask(objectId, taskId);
        if (cliTask != null) {
            for (int i=0; i<cliTask.length; i++) {
                Object[] current = (Object[]) cliTask[i];
                if (((String)current[0]).equals(servletId)) {
                    cliServlet = current;
                    break;
                }
            }
        }
        return cliServlet;
    }
 
    /**
     * Returns slot 1, which is empty rather than null when the servlet has no commargument values.
     */
    public String[] getArguments(String objectId, String taskId, String servletId) {
        Object[] cliServlet = getServlet(objectId, taskId, servletId);
        if (cliServlet == null) {
            return null;
        }
        return (String[]) cliServlet[1];
    }

    /**
     * Returns slot 2. It holds only primary options, because secondary ones exist only inside slot
     * 7 strings.
     */
    public Object[] getOptions(String objectId, String taskId, String servletId) {
        Object[] cliServlet = getServlet(objectId, taskId, servletId);
        if (cliServlet == null) {
            return null;
        }

        return (Object[])cliServlet[2];
    }

    /**
     * Matches against slot 0, the derived letter, so the case must agree: "X" and "x" are
     * different options.
     */
    public String[] getOption(String objectId, String taskId, String servletId, String optionId) {
        String[] cliOption = null;
        Object[] cliOptions = getOptions(objectId, taskId, servletId);
        if (cliOptions != null) {
            for (int i=0; i<cliOptions.length; i++) {
                String[] current = (String[]) cliOptions[i];
                if (current[0].equals(optionId)) {
                    cliOption = current;
                    break;
                }
            }
        }
        return cliOption;
    }

    /**
     * Returns slot 1 of the matched option, or null when any level of the lookup fails.
     */
    public String getTakesArg(String objectId, String taskId, String servletId, String optionId) {
        String[] cliOption = getOption(objectId, taskId, servletId, optionId);
        if (cliOption == null) {
            return null;
        }
        return cliOption[1];
    }

    /**
     * Returns slot 2, which is "" when the entry had no default.
     */
    public String getDefaultValue(String objectId, String taskId, String servletId, String optionId) {
        String[] cliOption = getOption(objectId, taskId, servletId, optionId);
        if (cliOption == null) {
            return null;
        }
        return cliOption[2];
    }

    /**
     * Returns slot 3, copied from commrequired.
     */
    public String getRequired(String objectId, String taskId, String servletId, String optionId) {
        String[] cliOption = getOption(objectId, taskId, servletId, optionId);
        if (cliOption == null) {
            return null;
        }
        return cliOption[3];
    }

    /**
     * Returns slot 4, copied from commecho.
     */
    public String getEcho(String objectId, String taskId, String servletId, String optionId) {
        String[] cliOption = getOption(objectId, taskId, servletId, optionId);
        if (cliOption == null) {
            return null;
        }
        return cliOption[4];
    }

    /**
     * Returns slot 5, the description.
     */
    public String getDescription(String objectId, String taskId, String servletId, String optionId) {
        String[] cliOption = getOption(objectId, taskId, servletId, optionId);
        if (cliOption == null) {
            return null;
        }
        return cliOption[5];
    }

    /**
     * Returns slot 6, copied from commservletArg.
     */
    public String getServletArg(String objectId, String taskId, String servletId, String optionId) {
        String[] cliOption = getOption(objectId, taskId, servletId, optionId);
        if (cliOption == null) {
            return null;
        }
        return cliOption[6];
    }

}
