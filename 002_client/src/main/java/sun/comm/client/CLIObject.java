package sun.comm.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 *
 * Class CLIObject is the super-class that holds the
 * CLI framework.
 * Handles two types of input
 *    - From Command-line interface
 *    - From an input file
 * Both these methods of input are identical using the
 * CLIValidOptions class.
 */

public class CLIObject {
    static final String sccs_id = "%W% %G% SMI";
    public final static int MAXRETRIES = 3; // Max # of prompt retries

    //CookieStorage - represents the state of a connection for a given user
    // for a given domain. Holds jsessionid and possibly other cookies that will
    // identify a connection for a user
    private class AuthContainer {
        String host;
        int port;
        String[] cookies;
    }

    public String getClassVersion() { return sccs_id ; }

    /**
     * String arrays holding Arguments and description of valid
     * add/delete/modify options.
     * Each item in this array must match elements in validOptionsArray
     *
     * See CLIValidOptions class
     */
    private String[][] validAddOptionsArray = new String[0][];
    /**
     * String arrays holding Arguments and description of valid
     * delete options.
     * Each item in this array must match elements in validOptionsArray
     *
     * See CLIValidOptions class
     */
    private String[][] validDeleteOptionsArray = new String[0][];
    /**
     * String arrays holding Arguments and description of valid
     * modify options.
     * Each item in this array must match elements in validOptionsArray
     *
     * See CLIValidOptions class
     */
    private String[][] validModifyOptionsArray = new String[0][];
    /**
     * String arrays holding Arguments and description of valid
     * search options.
     * Each item in this array must match elements in validOptionsArray
     *
     * See CLIValidOptions class
     */
    private String[][] validSearchOptionsArray = new String[0][];

    /**
     * rcStat - Set by DSServlet class. Used to detect if INIT call to the
     * DS and ms server is successful.
     *
     */
    protected String rcStat = "INIT";
    /**
     * dsMesg - Set by DSServlet class. Used to identify the detailed error
     * message returned by the ds servlet.
     *
     */
    protected String dsMesg = null;
    /**
     * dsRes - Set by DSServlet class. Points to the resource bundle for
     * DirectoryServer localization
     *
     */
    protected ResourceBundle dsRes = null;
    /**
     * infileParser, is a CLIInfileParser that parses option sets from
     * the input file
     */
    protected CLIInfileParser infileParser = null;
    /**
     * msMesg - Set by MSServlet class. Used to identify the detailed error
     * message returned by the ms servlet.
     *
     */
    protected String msMesg = null;
    /**
     * res - Points to the resource bundle for
     * CommAdmin localization
     *
     */
    protected ResourceBundle res = null;
    /**
     * retries - Number of times a prompt has to be reprinted for each
     * option of a command.
     * After MAXRETRIES Exception is thrown
     *
     */
    protected int retries = 0;
    /**
     * successMesg - Used to identify the success message returned by
     * the ds or ms classes.
     *
     */
    protected String successMesg = null; 
    private String currCookies[] = null;
    private String currNDAHost = null;
    private int currNDAPort = 80;

    /**
     * allValidOptions - Copy of the specific options (such as add,delete,window)
     * being operated on.
     * See CLIValidOptions class for validoptions array class
     */
    protected CLIValidOptions allValidOptions = null;

    protected CLIProperties cliRes = null;

    // authSessions is used for logout and session re-use
    // keys: user/domain, values: context variables for the connxn
    //   (jsessionid, etc)
    private Hashtable authSessions = null;


    protected String protocol = null;
    protected boolean secure = false;

    private static final String DEFAULTDOMAIN = "DefaultDomain";
    private static final String ISHOST = "IdentityServerHost";
    private static final String ISPORT = "IdentityServerPort";
    private static final String ISSSLPORT = "IdentityServerSSLPort";
    private static final String AUTHSERVLET = "auth";
    private static final String MAPSERVLET = "climap";
    private static final String LOGOUTSERVLET = "logout";
    private static final String EQUALS = "=";
    private static final String AMPERSAND = "&";
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String DOMAIN = "domain";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String ENCODING = "charsetenc";
    private static final String SERVLET_AUTH = "/commcli/auth";
    private static final String SERVLET_CLIMAP = "/commcli/climap";
    private static final String SERVLET_LOGOUT = "/commcli/logout";
    private static final String SET_COOKIE = "Set-Cookie";
    private static final String COOKIE = "Cookie";
    private static final String COOKIE_SEPARATOR = ";";
    public static final String STATUSOK = "OK";
    public static final String STATUSFAIL = "FAIL";
    private static final String HTML_TITLE = "<title>";

    /*************************************************************************
     * Public Functions. Provide programmatic access to parts of the framework
     *************************************************************************/
    /**
     * Constructor initializes the CommAdmin parts parses the infile...
     * if there is one
     */
    public CLIObject() {
	this(null, 0, false);
    }

    public CLIObject(boolean secure) {
	this(null, 0, secure);
    }

    public CLIObject(String host, int port) {
	this(host, port, false);
    }

    public CLIObject(String host, int port, boolean secure) {
	res = ResourceBundle.getBundle("sun.comm.client.CLIResourceBundle",
						Locale.getDefault());
	if (CommAdmin.getInputFile() != null)
	  infileParser = new CLIInfileParser(CommAdmin.getInputFile());
	currNDAHost = host;
	currNDAPort = port;
	cliRes = new CLIProperties();
	this.secure = secure;

	if (secure) {
	    protocol = HTTPS;
	} else {
	    protocol = HTTP;
	}

	authSessions = new Hashtable();

    }


    public CLIValidOptions getValidOptions() {
	return allValidOptions;
    }

    /**
     * parseOptionValues - Twin methods which take a Hashtable for the
     *                     results, the valid options and the argument
     *                     array of the command. The resulting
     *                     key: the value is argument: Vector of
     *                     Values. The first element of this Vector
     *                     holds the state of the option: "true" if
     *                     given, "false" if defaulted, or
     *                     "InvalidValue" if an invalid param was
     *                     passed.
     */
    protected String[] parseOptionValues(Hashtable optiontable,
				       CLIValidOptions validOptions,
				       String[] argv)
	throws InvalidOptionException {

	return parseOptionValues(optiontable, validOptions,argv, true);
    }


    private Vector flattenArgsList(Vector src) {
	String[] sublist = null;
	Vector flat = new Vector();
	int count = 0;

	for(int i=0; i < src.size(); i++) {
	    String elem = (String)src.elementAt(i);
	    // The comma is the split pattern. An empty string yields one empty element, so the else
	    // branch is reached only for inputs made entirely of commas. Split values are lower-cased,
	    // but unsplit ones are not.
	    sublist = elem.split(",");//use regex char for comma
	    if (sublist.length > 0) {
		for(int j=0; j < sublist.length;j++, count++){
		    flat.addElement(sublist[j].toLowerCase());
		}
	    } else {
		flat.addElement(elem);
		count++;
	    }
	}

	return flat;
    }

    /**
     * Each option ends up in optiontable as a Vector whose element 0 is "true", "false" or
     * "InvalidValue", and whose remaining elements are its values. The method returns the
     * arguments that GetOpts did not consume.
     */
    protected String[] parseOptionValues(Hashtable optiontable,
				       CLIValidOptions validOptions,
				       String[] argv, boolean ignoreUnknownOpts)
	throws InvalidOptionException {
	// Get the possible options to parse
	GetOpts opts = new GetOpts(validOptions.getNames(true), ignoreUnknownOpts);
	// Get the rest of the arguments

	String currentOption, defaultValue;
	Vector temp;
	String[] argvLeft = null;

	/* If passed argument is null, return null */
	if (argv == null)
	    return null;

	try {
	    argvLeft = opts.parseOpts(argv);
	} catch (InvalidOptionException e) {
	    e.setValidOptions(validOptions);
	    throw e;
	}
	// For each valid option check to see if it
	// is in the GETOPT array
	for(int i=0; i< validOptions.size() ; i++) {
	    currentOption = validOptions.getName(i);
	    defaultValue = validOptions.getDefaultValue(i);
	    temp = null;
	    Hashtable sectable = null;

	    // Only the option "S" has its comma-separated values flattened into individual words
	    // before secondary options are looked up.
	    if (opts.isOpt(currentOption)) {
		//If there is only one argument, it is returned as a comma separated string
		// in the array returned by getMultiArgs. If more than two args are input,
		// the list of Strings in the returned Vector is a list of words input by the user.
		//
		temp = opts.getMultiArgs(currentOption);
		if (currentOption.equals("S") && temp != null) {
		    // split comma separated values into a flat list
		    temp = flattenArgsList(temp);
		}

		if (temp != null) {
		    HashMap secOptMap=  validOptions.getSecOption(i);
		    // Secondary options picked by the values given are parsed from the leftover arguments
		    // and merged into validOptions. Their results are copied into optiontable after this
		    // option's own entry.
		    if (secOptMap != null) {
			CLIValidOptions validSecOptions = getValidSecOptions(secOptMap, temp);
			if (validSecOptions != null) {
			    sectable = new Hashtable();
			    argvLeft = parseOptionValues(sectable, validSecOptions, argvLeft, true);
			    validOptions.addValidOptions(validSecOptions);
			}
		    }
		    //add a true to the beginning of the vector
		    temp.insertElementAt("true", 0);
		} else {
		    // A flag given with no value stores its argument prefix. A value-taking option given
		    // without its value is marked InvalidValue at once, so it will be prompted for later.
		    temp = new Vector();
		    temp.addElement("true");
		    if (!validOptions.getTakesArg(i))
			temp.addElement(validOptions.getArgPrefix(i));
		    else {
			temp.addElement("");
			// Open "Missing argument" possibility
			optiontable.put(currentOption,temp);
			// Validate added last vector element
			invalidValue(optiontable,validOptions,currentOption);
		    }
		}
	    } else {
		// Check to see if valid previously
		Vector maybe;

		// A second pass, such as one over secondary options, must not overwrite an option that was
		// already given explicitly with its default.
		if ((maybe = (Vector)optiontable.get(currentOption)) != null)
		    if (((String)(maybe.elementAt(0))).equals("true"))
			continue;


		// Option not found, so...
		temp = new Vector();
		temp.addElement("false");
		// add the default to the end of the vector
		temp.addElement(defaultValue);
	    }
	    // Insert the vector into the Hashtable
	    optiontable.put(currentOption, temp);
	    if (sectable != null) {
		optiontable.putAll(sectable);
	    }
	}
	return argvLeft;
    }


    /**
     * The value "all" merges every secondary option set and stops scanning. Otherwise each value
     * that matches a key adds its set, and unknown values are ignored. If nothing matches, the
     * result is null.
     */
    private CLIValidOptions getValidSecOptions(Map secOptMap, Vector values) {
	String val = "";
	CLIValidOptions cv;
	CLIValidOptions validSecOptions = null;

	for (int k =0; k<values.size(); k++) {
	    val = (String)values.elementAt(k);
	    if (val.equals("all")) {
		Iterator opts = secOptMap.values().iterator();
		while (opts.hasNext()) {
		    cv = (CLIValidOptions)opts.next();
		    if (cv != null)
			if (validSecOptions != null) {
			    // addValidOptions changes the first matched set itself, which is the object held
			    // in secOptMap.
			    validSecOptions.addValidOptions(cv);
			} else {
			    validSecOptions = cv;
			}
		}
		break;
	    }
	    cv = (CLIValidOptions)secOptMap.get(val);
	    if (cv != null) {
		if (validSecOptions != null) {
		    validSecOptions.addValidOptions(cv);
		} else {
		    validSecOptions = cv;
		}
	    }
	}

	return validSecOptions;
    }

    protected String[] parseNextOptionValues(Hashtable optiontable,
				       CLIValidOptions validOptions)
	throws NoMoreOptionsException, InvalidOptionException {
	// Without an input file, or at end of file, or on a read error, the caller sees
	// NoMoreOptionsException.
	if (infileParser == null)
	    throw new NoMoreOptionsException();
	String[] argv = null;

	try {
	    argv = infileParser.parseNextOptionSet();
	} catch (IOException e) {
	    // no more options (eof)
	    throw new NoMoreOptionsException();
	}
	if (argv == null) {
	    throw new NoMoreOptionsException();
	}
	parseOptionValues(optiontable, validOptions, argv);
	return argv;
    }


    /**
     * invalidValue - Takes a (String) argument as parameter and puts
     *                that argument into a message for the user
     *                indicating to them that the parameter is
     *                invalid.
     */
    protected void invalidValue(Hashtable optiontable,
			   CLIValidOptions validOptions,
			   String opt) {
	// Helper for invalidMultiValue
	invalidMultiValue(optiontable, validOptions, opt, 1);
    }
    /**
     * invalidValue - prints the reason first
     */
    protected void invalidValue(Hashtable optiontable,
		 CLIValidOptions validOptions,
		 String opt, String reason) {

	CLIInteractive.printError(reason);
	invalidValue(optiontable, validOptions, opt);
    }


    /**
     * This marks the option InvalidValue and makes it required, so promptMissingValues will prompt
     * for it. The option must already be in optiontable, or setElementAt fails on null.
     */
    protected void invalidMultiValue(Hashtable optiontable,
			   CLIValidOptions validOptions,
			   String opt, int multiIndex) {
	Vector optionMultiValues = (Vector)optiontable.get(opt);
	String resp;
	int index = validOptions.indexOf(opt);

	resp = validOptions.getDescription(index);
	String element = "";
	if (optionMultiValues != null && optionMultiValues.size() > 1)
	    element = (String)optionMultiValues.elementAt(multiIndex);

	/* get localized last arg */
	try {
	    // A description with no resource key is shown as it is.
	    resp = res.getString(resp);
	} catch (MissingResourceException e) {
	}

	CLIInteractive.printInvalid(resp, element,
						validOptions.getEcho(index));

	optionMultiValues.setElementAt("InvalidValue",0);
	validOptions.setRequired(true,index);

    }

    /**
     * promptMissingValues - Puts up a prompt for the user for missing
     *                       parameters for a command. One or more
     *                       parameters can be missing for a
     *                       command. Each parameter is checked and
     *                       prompted for, and then entered into the
     *                       appropriate Hashtable and Vector.
     */
     protected void promptMissingValues(Hashtable optiontable,
                                       CLIValidOptions validOptions)
	throws MissingOptionException {
	/* Helper, prompting for required options only */
	promptMissingValues(optiontable, validOptions, false);

    }

    protected String[] getOptionArgs(Hashtable ht, String opt) {
	Vector temp = (Vector)ht.get(opt);
	Vector newTemp = null;
	String[] argArr = null;

	if (temp != null) {
	    newTemp = new Vector();
	    // Ignore true/false state
	    for(int i=1; i < temp.size(); i++) {
		newTemp.addElement( (String)temp.elementAt(i) );
	    }
	    // Insert into array
	    argArr = new String[newTemp.size()];
	    newTemp.copyInto(argArr);
	    return argArr;
	}
	else {
	    return argArr;
	}
    }

    protected String getOptionArg(Hashtable ht, String opt) {
	String arg = "";
	String[] temp = getOptionArgs(ht,opt);

	// Options with no values give an empty array here, so temp[0] throws. Every entry that
	// parseOptionValues builds carries at least one value.
	if (temp != null)
	    arg = temp[0];

	return arg;
    }

    protected boolean isOptionValid(Hashtable optiontable, String name) {
	boolean valid = false;

	Vector temp = (Vector)optiontable.get(name);
	if (temp != null) {
		String state = (String) temp.elementAt(0);
		if ( !state.equalsIgnoreCase("InvalidValue"))
		    valid = true;
	}
	return valid;
    }

    protected void promptMissingValues(Hashtable optiontable,
                                       CLIValidOptions validOptions,
					 boolean promptAll)
	throws  MissingOptionException {

	for(int i=0; i<validOptions.size(); i++) {
	    String opt = validOptions.getName(i);
	    Vector optionMultiValues = (Vector)optiontable.get(opt);
	    boolean optionValid = isOptionValid(optiontable, opt);
	    String optArg = getOptionArg(optiontable, opt);
	    // This prompts when asked to, when a required option has an empty value, or when the
	    // option was marked invalid. The option must have an entry, because optionMultiValues is
	    // used without a null check.
	    if (promptAll ||
		(validOptions.getRequired(i) &&
		 optArg.equals("")) || (!optionValid)
		) {
		for (int j = 1;j < optionMultiValues.size();j++) {
		    if (CommAdmin.getNonInteractive())
			{
		     	    throw new MissingOptionException(validOptions.getName(i));
			}

		    // retries is never incremented here, so this limit depends on other code changing it.
		    if (retries >= MAXRETRIES)
			{
			    throw new MissingOptionException(validOptions.getName(i));
			}

		    String resp = validOptions.getDescription(i);

		    /* get localized last arg */
		    try {
			resp = res.getString(resp);
		    }
		    catch (MissingResourceException e) {
		    }

		    String retStr = CLIInteractive.promptUser(resp,
							      validOptions.getEcho(i),
				(String)optionMultiValues.elementAt(j));
		    if (retStr == null)
			throw new MissingOptionException(validOptions.getName(i));
		    // An empty reply keeps the existing value but still marks the option as given.
		    if (retStr.equals("")) {
			optionMultiValues.setElementAt("true",0);
		    }
		    else  {
			optionMultiValues.setElementAt("true",0);
			optionMultiValues.removeElementAt(j);
			optionMultiValues.insertElementAt(retStr.trim(),j);
		    }
		}

		optiontable.put(opt,optionMultiValues);
	    }
	}
    }

    protected int printStatus(Vector resp) {
	int rc = 0;

	if (resp != null)
	    for(int i=0; i<resp.size(); i++)
		CLIInteractive.printResult((String)resp.elementAt(i));

	/* depending on status, print either failure or success message */

	    if (rcStat.equals(STATUSOK)) { //STATUSOK
		if (successMesg != null) {
		    CLIInteractive.printResult(successMesg);
		    //print empty line
		    CLIInteractive.printResult("");
		}
	    } else {
		if (dsMesg != null)
		    CLIInteractive.printError(dsMesg);
		if (msMesg != null)
		    CLIInteractive.printError(msMesg);
		//print empty line
		CLIInteractive.printError("");
		// A non-OK rcStat makes the status code 6. Otherwise it is 0.
		rc = 6;
	    }


	return rc;
    }

    /*
     * promptBoolean
     */
    protected boolean promptBoolean(String optionalPreHeader,
                                 String  promptMsg,
				    String trueInputs[],
				    String falseInputs[])
    {
        String inputString = null;
	int f=0;
	int t=0;
        BufferedReader in = (new BufferedReader(
            new InputStreamReader(System.in)));
        // The prompt repeats until the input matches a true or false word. End of input gives a
        // null line, so the lookup throws and false is returned.
        while (true)
            {
                if (optionalPreHeader != null) {
                    System.out.print(optionalPreHeader +
                            res.getString("SeparatorLogSeverity") + promptMsg);
                } else {
                    System.out.print(promptMsg);
                }
                try {
                    inputString = in.readLine();
		    t=0;
                } catch (java.io.IOException e) {
		    System.err.println(res.getString("Error") +
                                    res.getString("SeparatorLogSeverity") +
				       res.getString("IOExceptionreadLine") +
				       e.getLocalizedMessage());
                    return false;
                }
		try {
		    for (t=0;t < trueInputs.length;t++) {
			if (inputString.equalsIgnoreCase(trueInputs[t])) {
			    return true;
			}
		    }
		} catch (Exception e) {
		    System.err.println(res.getString("Error") +
                                    res.getString("SeparatorLogSeverity") +
				       e.getLocalizedMessage());
		    return false;
		}

		try {
		    for (f=0;f < falseInputs.length;f++) {
			if (inputString.equalsIgnoreCase(falseInputs[f])) {
			    return false;
			}
		    }
		} catch (Exception e) {
		    System.err.println(res.getString("Error") +
                                    res.getString("SeparatorLogSeverity") +
				       e.getLocalizedMessage());
		    return false;
		}

	    }
    }


    /*************************************************************************
     * Protected Functions. Provide programmatic access to parts of the framework
     *************************************************************************/

    protected void setCookie(String[] cookiesToset) {
	currCookies = cookiesToset;
    }


    protected String[] getCookies() {
	return currCookies;
    }

    protected boolean isCookieValid() {
	String ndaCookie[] = null;
	ndaCookie = getCookies();

	if (ndaCookie == null)
	    return false;
	else
	    return true;
    }

    private String makeURL(String prot, String host, int port, String serv) {
	String url = null;

	// A null host or a port of 0 gives no URL. getConnection turns that into
	// MalformedURLException.
	if ((host != null) && (port != 0)){
	    url = prot + host + ":" + port + serv;
	}

	return url;
    }

    private Connection getConnection(String protocol, String servlet)
	   throws MalformedURLException, IOException
    {
	return getConnection(protocol, currNDAHost, currNDAPort, servlet);
    }

    private Connection getConnection(String protocol, String host, int port, String servlet)
	   throws MalformedURLException, IOException {

	String url = makeURL(protocol, host, port, servlet);
	if (url == null)
	    throw new MalformedURLException();

	Debug.println("Contacting : " + url);
	Connection connxn = new Connection(url);
	connxn.openConnection();

	return connxn;
    }


    private String makeKey(String host, int port, String user, String domain) {

	String key = null;

	if ((host != null) && (port != 0)){
	    key = host + ":" + port + "/" + user + "@" + domain;
	}

	return key;
    }

    private AuthContainer getUserSession(String user, String domain) {

	AuthContainer cont = null;
	String key = null;

	key = makeKey(currNDAHost, currNDAPort, user, domain);
	if (key != null) {
	    cont = (AuthContainer) authSessions.get(key);
	}

	return cont;
    }


    private void saveUserSession(String user, String domain, String[] cookies) {

	String key = null;

	if (CommAdmin.getUniqLogin()){
	    // With unique login the session is keyed by the first cookie instead of host/user/domain.
	    // Such entries are never found by getUserSession, so each login makes a new connection,
	    // while logout still finds them. The cookies array must be non-null here; authenticate
	    // only calls this after checking that.
	    key = cookies[0];
	} else {
	    key = makeKey(currNDAHost, currNDAPort, user, domain);
	}

	if (key != null) {
	    AuthContainer cont = new AuthContainer();
	    cont.cookies = cookies;
	    cont.host = currNDAHost;
	    cont.port = currNDAPort;

	    authSessions.put(key, cont);
	}
    }


    protected int authenticate(String user, String passwd, String domain)
	   throws MissingOptionException,
		  MalformedURLException,
		  IOException, BadLoginException
    {
	AuthContainer ac = null;

	// missing user or domain
	if ((user == null) || (user.length() == 0) ||
	    (domain == null) || (domain.length() == 0))
	    return CLIResourceBundle.MissingOptionCode;

	String servlet = SERVLET_AUTH;
	String auth_serv = null;
	if (cliRes != null && (auth_serv=cliRes.getString(AUTHSERVLET)) != null) {
	    servlet = auth_serv;
	}

	// Re-use an existing session for this user and domain
	if (((ac = getUserSession(user, domain)) != null) &&
	    (ac.cookies != null)) {
		setCookie(ac.cookies);
		Debug.println("OPTIMIZED login for: " + user + "@" + domain);
		return 0;
    	}

    	Connection connxn = getConnection(protocol, servlet);
	HttpURLConnection urlConnxn = connxn.getURLConnxn();

	// Construct data, the values form-encoded
	String arg =
		DOMAIN + EQUALS + URLEncoder.encode(domain, "UTF-8") + AMPERSAND +
		USERNAME + EQUALS + URLEncoder.encode(user, "UTF-8") + AMPERSAND +
		PASSWORD + EQUALS + URLEncoder.encode(passwd, "UTF-8") + AMPERSAND +
		ENCODING + EQUALS + "UTF-8";

	urlConnxn.setRequestMethod(POST);

	Debug.println("To servlet: " +
		DOMAIN + EQUALS + domain + AMPERSAND +
		USERNAME + EQUALS + user);
	connxn.send(arg);

	try {
	    int urlstat = urlConnxn.getResponseCode();

	    if (urlstat != HttpURLConnection.HTTP_OK) {
		String msg = urlConnxn.getResponseMessage();
		Debug.println("Http Error recvd: " + msg);
		throw new MalformedURLException(msg);
	    }
	} catch (IOException ie) {
	        urlConnxn.getResponseMessage();
	        throw new IOException(ie.getMessage() + ": " + urlConnxn.getResponseMessage());
	}

	String hdrCookie[] = retrvCookies(urlConnxn);
	setCookie(hdrCookie);

	// A 200 response that sets no cookies counts as a failed login. The HTML title of the body is
	// printed, and its first line becomes the exception message.
	if (hdrCookie == null) {
	    // Login failed
	    Vector msg = connxn.recv();
	    if (msg == null)
		throw new BadLoginException(res.getString(CLIResourceBundle.InvalidLogin));
	    printHTMLTitle(msg);
	    throw new BadLoginException(msg.elementAt(0).toString());
	}

	saveUserSession(user, domain, hdrCookie);


	connxn.close();

	return 0;
    }


    protected ServletInfo[] getObjTaskArgs(String object, String task)
	    throws BadLoginException, MalformedURLException, IOException {


	Debug.println("In getObjTaskArgs for: " + object +"; "+ task);

	if (!isCookieValid())
	    throw new BadLoginException("InvalidLogin");

	String ndaCookie[] = getCookies();

	String servlet = SERVLET_CLIMAP;
	String map_serv = null;

	if (cliRes != null && (map_serv=cliRes.getString(MAPSERVLET)) != null)
	    servlet = map_serv;

	Connection connxn = getConnection(protocol, servlet);
	HttpURLConnection urlConnxn = connxn.getURLConnxn();

	// Construct data
	urlConnxn.setRequestMethod(POST);
	setCookieInHeader(urlConnxn, ndaCookie);

	String arg =
		"task" + EQUALS + task + AMPERSAND +
		"object" + EQUALS + object;


	Debug.println("Sending to servlet: " + arg);
	connxn.send(arg);

	try {
	    int urlstat = urlConnxn.getResponseCode();

	    if (urlstat != HttpURLConnection.HTTP_OK) {
		String msg = urlConnxn.getResponseMessage();
		throw new IOException(msg);
	    }
	} catch (IOException ie) {
	        urlConnxn.getResponseMessage();
	        throw new IOException(ie.getMessage() + ": " + urlConnxn.getResponseMessage());
	}

	InputStream in = urlConnxn.getInputStream();
	ObjectInputStream deser = null;
	int status = -1;

	try {
	    deser = new ObjectInputStream(in) {
		protected Class resolveClass(ObjectStreamClass desc)
		    throws IOException, ClassNotFoundException {
		    // Only strings and arrays of String or Object may be deserialized from the map
		    // response; any other class name fails here with InvalidClassException before it is
		    // resolved, which ends up in the catch below and makes the method return null.
		    if (!isCLIMapClassName(desc.getName()))
			throw new InvalidClassException(desc.getName(),
							"unexpected class in CLI map");
		    return super.resolveClass(desc);
		}
	    };
	    // The integer status must be read before any objects, because the server writes it first
	    // in the stream.
	    status = deser.readInt();
	} catch (Exception e) {
	    Debug.println("getObjTaskArgs, Excptn: " + e.getMessage());
	    Debug.stackTrace(e);
	    CLIInteractive.printError(res.getString("CLIMapInvalid") + ": " +
	                    e.getMessage());
	    return null;
	}

	ServletInfo[] servInf = null;
	String[] list = null;

	// status: 0 success, 1 bad object, 2 bad task
	Debug.println("getObjTaskArgs Status: " + status);
	// Status 0 is followed in the stream by the servlet info. Status 1 (bad object) and 2 (bad
	// task) are followed by a String[] list of valid choices, which is printed for the user. Any
	// other value also takes the else path, but it prints no header.
	if (status == 0) {
	  try {
	      servInf = readServletInfo(deser);
	  } catch (ClassCastException cce) {
	      Debug.println("getObjTaskArgs, ClassCastException: " +
			    cce.getMessage());
	  }

	  if(servInf == null) {
	    CLIInteractive.printError(res.getString("CLIMapInvalid"));
	  }
	} else {
	    CommAdmin.setPrintUsage(true);
	    if (status == 1) {
		CLIInteractive.printError(res.getString("InvalidObject"));
		CLIInteractive.printError(res.getString("ValidObjectsR"));
	    } else if (status == 2) {
		CLIInteractive.printError(res.getString("InvalidTask"));
		CLIInteractive.printError(res.getString("ValidTasksR"));
	    }

	    try {
	      list = readObjTasklist(deser);
	    } catch (ClassCastException cce) {
		Debug.println("getObjTaskArgs, ClassCastException: " +
			      cce.getMessage());
	    }

	    if(list == null || list.length == 0) {
		CLIInteractive.printError(res.getString("CLIMapInvalid"));
	    } else {
		for(int i=0; i < list.length; i++) {
		    CLIInteractive.printError("  " + list[i]);
		}
	    }
	}

	deser.close();
	in.close();
	connxn.close();

	return servInf;
    }


    // The CLI map carries only strings and (nested) arrays of strings/objects
    private static boolean isCLIMapClassName(String name) {
	// Strips every leading '[' so that nested array types are checked by their element type. For
	// example "[[Ljava.lang.String;" reduces to "Ljava.lang.String;" and is accepted.
	String elem = name;
	while (elem.startsWith("["))
	    elem = elem.substring(1);
	// A changed length means the name was an array descriptor, so the element must be in the L...;
	// form. A plain non-array name must be exactly java.lang.String.
	if (elem.length() != name.length())
	    return elem.equals("Ljava.lang.String;") ||
		   elem.equals("Ljava.lang.Object;");
	return name.equals("java.lang.String");
    }


    private String[] readObjTasklist(ObjectInputStream deser) {
	String[] objTask = null;

	try {
		objTask = (String[])deser.readObject();
	} catch (Exception e) {
	    Debug.println("readObjTasklist:" + e.getMessage());
	    return null;
	}

	return objTask;
    }


    private ServletInfo[] readServletInfo(ObjectInputStream deser) {

	Object[] servObj = null;
	ServletInfo[] serinf = null;

	try	{
	    servObj = (Object[])deser.readObject();
	} catch (Exception e) {
	    Debug.println("Excptn, readServletInfo: " + e.getMessage());
	    return null;
	}

	serinf = new ServletInfo[servObj.length];
	Debug.println("Number of servlets: " + servObj.length);

	for (int i = 0; i < servObj.length; i++) {
		// Each servlet entry is an Object[] of three parts: index 0 is the name (String), index 1
		// is its arguments (String[]), and index 2 is the valid-options rows (Object[] of
		// String[]). A different shape throws ClassCastException, which getObjTaskArgs catches.
		Object oneServ[] = (Object[])servObj[i];
		String servName = (String)oneServ[0];
		Debug.println("Servlet Name: " + servName);
		String servArgs[] = (String [])oneServ[1];
		for (int j = 0; j < servArgs.length; j++) {
		    Debug.println("Servlet args: " + servArgs[j]);
		}
		Object[] optObjArr = (Object[])oneServ[2];
		// Every row is copied into a String[][] because the stream hands back Object[]. It cannot
		// be cast as a whole to String[][].
		String[][] valOptArr = new String[optObjArr.length][];
		for (int j = 0;j < optObjArr.length; j++) {
		    valOptArr[j] = (String[])optObjArr[j];
		}
		Debug.println("Valid Options Array: " + valOptArr.length);
		for (int row = 0;row < valOptArr.length;row++) {
		    for(int col = 0;col < valOptArr[row].length;col++)
			Debug.print(valOptArr[row][col] + ", ");
		    Debug.print("\n");
		}
		serinf[i] = new ServletInfo(servName, servArgs, valOptArr);
	}

	return serinf;
    }




    /**
     * sendservCommand: sends a command to access a servlet; namely operate and map servlet
     **/
    protected Vector sendservCommand(String servlet, String arg)
	    throws MalformedURLException, IOException, BadLoginException, InvalidOptionException {

	if (!isCookieValid())
	    throw new BadLoginException("InvalidLogin");

	String ndaCookie[] = getCookies();

	Connection connxn = getConnection(protocol, servlet);
	HttpURLConnection urlConnxn = connxn.getURLConnxn();

	// Construct data
	urlConnxn.setRequestMethod(POST);
	setCookieInHeader(urlConnxn, ndaCookie);

	Debug.println("To servlet: " + arg);
	connxn.send(arg);

	try {
	    int urlstat = urlConnxn.getResponseCode();
	    if (urlstat != HttpURLConnection.HTTP_OK) {
		// A non-200 status gives null instead of an exception, so callers must check for null. A
		// 200 response with no body raises InvalidOptionException instead.
		return null;
	    }
	} catch (IOException ie) {
	        String msg = urlConnxn.getResponseMessage();
		throw new IOException(ie.getMessage() + ": " + msg);
	}

	Vector resp = connxn.recv();

	if (resp == null) {
	    throw new InvalidOptionException("InvalidOption");
	}

	return resp;
    }


    protected void setDefaultProperties(CLIValidOptions val) {
	String   defDomain, host, port;

	if ((val == null) || (cliRes == null))
	    return;

	if ((defDomain = cliRes.getString(DEFAULTDOMAIN)) != null) {
	    Debug.println("default domain from Properties: " + defDomain);
	    val.setDefaultValue(defDomain, val.indexOf("n"));
	}

	if ((host = cliRes.getString(ISHOST)) != null) {
	    Debug.println("IShost from Properties: " + host);
	    val.setDefaultValue(host, val.indexOf("X"));
	}

	if (secure) {
	    if ((port = cliRes.getString(ISSSLPORT)) != null) {
		Debug.println("ISSSLPort from Properties: " + port);
		val.setDefaultValue(port, val.indexOf("p"));
	    }
	} else {
	    if ((port = cliRes.getString(ISPORT)) != null) {
		Debug.println("ISPort from Properties: " + port);
		val.setDefaultValue(port, val.indexOf("p"));
	    }
	}
    }



    // Logs out every saved session
    protected int logout() throws MalformedURLException, IOException,
					       BadLoginException
    {
	if (CommAdmin.getDontLogout())
	    return 0;

	String servlet = SERVLET_LOGOUT;
	String name = null;
	String ndaCookie[] = null;
	AuthContainer cont = null;

	if (authSessions == null)
	    return 0;

	String logout_serv = null;
	if (cliRes != null && (logout_serv=cliRes.getString(LOGOUTSERVLET)) != null)
	    servlet = logout_serv;

	// Logs out each saved session against the host and port it was created on, not the current
	// ones. Entries stay in authSessions afterwards.
	Enumeration keys = authSessions.keys();
	while(keys.hasMoreElements()) {
	    name = (String)keys.nextElement();
	    cont = (AuthContainer)authSessions.get(name);
	    if ((cont != null) && ((ndaCookie = cont.cookies) != null)) {
		Connection connxn =
		    getConnection(protocol, cont.host, cont.port, servlet);
		HttpURLConnection urlConnxn = connxn.getURLConnxn();

		urlConnxn.setRequestMethod(POST);

		setCookieInHeader(urlConnxn, ndaCookie);

		// just read the response
		Debug.println("Logout ... ");
		// The logout request sends no body. Reading the response is what makes the POST actually
		// get sent.
		connxn.recv();
		connxn.close();
	    }
	}

	return 0;
    }


    protected String getFromHTML(Vector msg, String tag) {

	String line, buf, temp;
	int index = -1;

	buf = null;
	for (int i=0;i<msg.size();i++)
	{
	    line = (String)msg.elementAt(i);
	    if ((index=line.toLowerCase().indexOf(tag)) >= 0) {
		temp = line.substring(index+tag.length());
		if ((index = temp.indexOf("<")) >= 0)
		    buf = temp.substring(0,index);
		else
		    buf = temp;
		break;
	    }
	}

	return buf;
    }

    // prints the title of an HTML response

    protected void printHTMLTitle(Vector msg) {
	String header;

	if ((header = getFromHTML(msg, HTML_TITLE)) != null)
	    CLIInteractive.printError(header);

    }


    // collects the Set-Cookie headers, keeping only the name=value part
 protected String[] retrvCookies(HttpURLConnection urlConnxn) {
     String header = null;
     int separator = -1, i = 0;
     Vector temp = new Vector();
     String hdrCookies[] = null;

     // Header field index 0 is the HTTP status line, which has no key, so the loop starts at 1. It
     // stops at the first index that has no key.
     while ((header=urlConnxn.getHeaderFieldKey(++i)) != null) {
	 // Again, not checking case or partial, just full word match
	 if ( header.equalsIgnoreCase(SET_COOKIE) ) {
	     String cookie = urlConnxn.getHeaderField(i);
	     // Only the name=value part before the first ';' is kept. Attributes such as Path and
	     // Expires are dropped, so the value can be sent back as it is in a Cookie header.
	     separator = cookie.indexOf(COOKIE_SEPARATOR);
	     if (separator == -1) {
		 temp.addElement(cookie);
	     }
	     else {
		 temp.addElement(cookie.substring(0, separator));
	     }
	     Debug.println("cookie => " + cookie);
	 }
     }
     if (temp.size() > 0) {
	 hdrCookies = new String[temp.size()];
	 temp.copyInto(hdrCookies);
     }
     // The result is null, not an empty array, when no Set-Cookie header is present. authenticate
     // relies on that to detect a failed login.
     return hdrCookies;
 }


    /**
    *
    * setCookieInHeader - Pass in the cookie to be set onto the
    *                     instance of a HTTPConnection. Each value
    *                     of the cookie is appended onto the
    *                     header string, which is then set into the
    *                     request header for the HTTPConnection.
    **/
    protected void setCookieInHeader(HttpURLConnection urlConnxn, String ndaCookie[]) {
	String header = "";
	if (ndaCookie != null) {
	    for (int i=0;i < ndaCookie.length;i++) {
		// For example, cookies {"a=1","b=2"} give the header "a=1; b=2; ". The trailing separator
		// is kept.
		header = header + ndaCookie[i] + "; ";
	    }
	    urlConnxn.setRequestProperty(COOKIE, header);
	}
    }

    protected void setCurrentHostPort( String host, int port)
	{
	    currNDAHost = host;
	    currNDAPort = port;
	}
}
