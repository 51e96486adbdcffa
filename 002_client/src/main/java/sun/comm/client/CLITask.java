/*
 * Runs one object and task command against server-side servlets. doStuff splits argv into object,
 * task and options, parses and prompts for the connection options, logs in, fetches the servlet
 * descriptions for that object and task, merges their options into allValidOptions and hands
 * everything to doOne. doOne turns each servlet's fixed arguments and the option values into a
 * URL-encoded query, sends it, and retries after rejected values or a login error. servInfo,
 * allValidOptions and the bind credentials are fields that doStuff fills and doOne reads, so doOne
 * relies on doStuff having run first.
 */
package sun.comm.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

//implements and executes a task

public class CLITask extends CLIObject { 

    static final String sccs_id = "%W% %G% SMI";
    
    public String getClassVersion() {
	return sccs_id;
    }

    /**
     * There is one row per connection option. The first column is the option letter and the sixth
     * names a CLIResourceBundle description key. doStuff builds connValidOptions from this table
     * on each call and parses these options before any servlet-specific options are known.
     */
    private String[][] validConnOptionsArray = {
        { "D", "true", "", "true",
                        "true", "ObjectOptDesc_binddn", ""},
        { "n", "true", "", "true",
                        "true", "ObjectOptDesc_domain", ""},
        { "p", "true", "", "true",
                        "true", "ObjectOptDesc_ldapport", ""},
        { "w", "true", "", "true",
                        "false", "ObjectOptDesc_bindpw", ""},
        { "X", "true", "", "true",
                        "true", "ObjectOptDesc_ldaphost", ""},
    };

    /**
     * Rebuilt at the start of each doStuff call. A copy of it seeds allValidOptions on the first
     * pass.
     */
    private CLIValidOptions connValidOptions = null;
    /**
     * Stays null until getObjTaskArgs succeeds. It is then kept for later passes, and while it is
     * null doOne returns SuccessCode without sending anything.
     */
    private ServletInfo [] servInfo = null;

    private static final String APPKEY = "appName";

    /**
     * Used when the appName resource is null or empty, which gives servlet paths of the form
     * /commcli/<servlet name>.
     */
    private static final String DEFAULTAPPNAME =
                                                "commcli";

    /**
     * Separates several parameter names in one option's arg prefix string, so one value can be
     * sent under more than one name. StringTokenizer treats it as a delimiter character.
     */
    private static final String ARGSEPARATOR = "+";

    /**
     * An arg prefix token equal to this, ignoring case, switches R and A values to add_, delete_
     * or replace_ prefixes chosen by a leading + or -.
     */
    private static final String CLIMODIFYARG =
                                                "CLIModifyArg";

    /**
     * Set only after servlet descriptions are fetched, so both stay null when a run never gets
     * that far.
     */
    private String usageObject = null;
    private String usageTask = null;

    /**
     * Kept from the last doStuff pass so that doOne can log in again with the same values when a
     * request raises BadLoginException.
     */
    private String bindUser;
    private String bindPw;
    private String bindDomain;


    //Constructors

    public CLITask() {
	super();
    }

    public CLITask(boolean secure) {
	super(secure);
    }


    /**
     * These getters return the object and task of the last run that fetched servlet descriptions,
     * or null before that.
     */
    public String getUsageObject() {
	return usageObject;
    }

    public String getUsageTask() {
	return usageTask;
    }


    /**
     * Returns -1 without contacting anything when argv has fewer than two entries. Otherwise
     * argv[0] is the object, argv[1] the task and the rest are options. Each pass of the loop
     * prompts for connection values, authenticates, fetches and merges servlet options, parses all
     * arguments and calls doOne; then parseNextOptionValues supplies the next arguments. The loop
     * ends on NoMoreOptionsException or when usage or version output was requested.
     */
    public int doStuff(String[] argv) throws
		InvalidOptionException, MissingOptionException {

	String[] taskObjArgsArray = null;
	String[] allArgs = null;
	Hashtable optionArgs = new Hashtable();
	int returnCode;
	String object, task;

	int iterationNum = 0;

	if ((argv == null) || (argv.length < 2)) {
			// not implemented connection
	    Debug.println("Not Implemented connxn yet !");
	    return -1;
	}

	/* login arguments are parsed at the same time no of other options */
	object = argv[0];
	task = argv[1];
	Debug.println("DBG:Object = " + object + " ; " + 
					"task = " + task);

	// creates array for object task args 
	taskObjArgsArray = new String[argv.length - 2];
	for (int i = 0; i < argv.length - 2; i++)
	    taskObjArgsArray[i] = argv[i+2];	

	connValidOptions = new CLIValidOptions(validConnOptionsArray);
    	// set the default values
    	setDefaultProperties(connValidOptions);

	// validate objTaskOptions-> parseOptionValues throws exception
        // if any invalid option specified
	parseOptionValues( optionArgs, connValidOptions , taskObjArgsArray);
	// The full parse in each pass checks allArgs against every known option. It starts as the
	// original arguments and is replaced by whatever parseNextOptionValues returns.
	allArgs = taskObjArgsArray;		

	// This default is what the run returns if no later step sets another code.
	returnCode = CLIResourceBundle.UnknownExceptionCode;

	// First prompt for and accept as many values as we can

	for (iterationNum = 0; true; iterationNum++) {
	    /*
	     * sets the allValidOptions to the NDA connection options
	     */ 
	    if (iterationNum == 0) 
		allValidOptions = connValidOptions.getCopy();

	    // Only the first pass resets allValidOptions to the connection options; later passes keep
	    // the servlet options merged earlier.
	    try {
		promptMissingValues(optionArgs,
                                    allValidOptions);
	    } catch (MissingOptionException ex) {
		// In interactive mode a missing connection value ends doStuff with MissingOptionException.
		// In non-interactive mode the pass goes on, and the message is printed only once
		// iterationNum is above zero.
		if (! CommAdmin.getNonInteractive()) {
		    throw ex;
		}
		if (iterationNum > 0)
		    CLIInteractive.printMissing(ex.getMessage());
	    }

            bindUser = getOptionArg(optionArgs, "D");
            bindPw = getOptionArg(optionArgs, "w");
            bindDomain = getOptionArg(optionArgs, "n");
            String ndaHost = getOptionArg(optionArgs, "X");
            int ndaPort = 0;
            try {
                // Integer.valueOf throws NumberFormatException for null as well as for non-digit
                // text, so a missing p also lands in the catch; ndaPort then stays 0 and p is
                // passed to invalidValue.
                ndaPort = Integer.valueOf(
				getOptionArg(optionArgs, "p")
			).intValue();
            } catch (NumberFormatException nex) {
		invalidValue(optionArgs, allValidOptions, "p");
            }

     	    setCurrentHostPort(ndaHost, ndaPort);

	    /*
	     * authenticate; in interactive mode a failed login
	     * starts the next round of prompting
	     */
	    int status = 0;

	    // MalformedURLException is a subclass of IOException, so it has to be caught first. That
	    // case only prints the error, and the pass carries on.
	    try {
		authenticate(bindUser , bindPw, bindDomain);
	    } catch (MalformedURLException exmu) {
		CLIInteractive.printError(exmu.getMessage());
		exmu.printStackTrace();
	    } catch (IOException ex) {
		CLIInteractive.printError(ex.getMessage());
		ex.printStackTrace();
		// An IOException flags host and port, and BadLoginException the three login values. In
		// interactive mode, continue starts the next pass, which calls promptMissingValues again;
		// in non-interactive mode the pass goes on to fetch servlet descriptions.
		invalidValue(optionArgs, allValidOptions, "X");
		invalidValue(optionArgs, allValidOptions, "p");
		status = 3;
		if (!CommAdmin.getNonInteractive()) {
		    continue;
		}
	    } catch (BadLoginException ble) {
		invalidValue(optionArgs, allValidOptions, "D");
		invalidValue(optionArgs, allValidOptions, "w");
		invalidValue(optionArgs, allValidOptions, "n");
		if (! CommAdmin.getNonInteractive()) {
		    continue;
		}
	    }

            Debug.println("DBG: before getobjtaskargs");
	    try {
		// The servlet descriptions are fetched only once per run and reused on later passes; a
		// login error here fails the pass, which sends nothing.
		if (servInfo == null) {
		    servInfo = getObjTaskArgs(object,task); 
		    Debug.println("DBG: getObjTaskArgs done");
		}
	    } catch (BadLoginException e) {
	    // allow login errs to fall thru to logout 
		returnCode = CLIResourceBundle.AuthenticationFailedCode;
	    } catch (Exception ex) {
		// Other failures are only printed. servInfo stays null, so this pass sends nothing and a
		// later pass tries the fetch again.
		Debug.println("doStuff, Excptn: " + ex.getMessage()); 
		Debug.stackTrace(ex);
		CLIInteractive.printError(ex.getMessage());
	    }

	    CLIValidOptions validObjTaskOptions = null;
	    // Merging every servlet's options lets the full parse below accept connection and servlet
	    // options together.
	    for (int i = 0; (servInfo != null) && (i < servInfo.length); i++){
		// adds the options for each objectTask to allValidOptions 
		validObjTaskOptions= servInfo[i].getValidOptions();
		allValidOptions.addValidOptions(validObjTaskOptions);
	    }

            if (servInfo != null) {
		usageObject = object;
		usageTask = task;
	    }
	    else{
		Debug.println("servinfo == null");
	    }

	    // When usage or version output is requested, nothing is parsed or sent and the loop ends;
	    // the object and task set above are then available through getUsageObject and
	    // getUsageTask.
	    if (! CommAdmin.getPrintUsage() &&
						! CommAdmin.getPrintVersion()){
		try {
		    // The fourth argument true marks the full parse, and any arguments it leaves over are
		    // rejected as unknown. doOne runs only when servlet descriptions exist; otherwise
		    // returnCode keeps its earlier value.
		    String [] left = parseOptionValues(
			optionArgs, allValidOptions, allArgs, true);
		    if ((left != null) && (left.length > 0)) {
			throw new InvalidOptionException(
				"Unknown options/additional data entered.");
		    }

		    // do request/ response from here 	
		    if (servInfo != null)
			returnCode = doOne( object, task, optionArgs);
		    Debug.println("DBG: doOne returned code="+returnCode);

		} catch (InvalidOptionException ex) {
		    returnCode = CLIResourceBundle.InvalidOptionCode;
		    CLIInteractive.printUnknown(ex.getMessage());
		    if (! CommAdmin.getNonInteractive()) {
		    	// Setting print usage makes the next pass stop at the check above instead of
		    	// sending.
		    	CommAdmin.setPrintUsage(true);
		    }
		} catch (MissingOptionException ex) {
		    returnCode = CLIResourceBundle.MissingOptionCode;
		    if (iterationNum > 0)
		    CLIInteractive.printMissing(ex.getMessage());
		}

	    	try {
		    // With this increment and the loop's own, iterationNum rises by two per completed
		    // pass. It is only ever compared with zero.
		    iterationNum++;
		    // NoMoreOptionsException is the normal way out of the loop. An InvalidOptionException
		    // sets InvalidOptionCode but keeps looping with the previous allArgs.
		    allArgs = parseNextOptionValues(optionArgs, allValidOptions);
	    	} catch (NoMoreOptionsException ex) {
		    break;
	    	} catch (InvalidOptionException ex) {
		    CLIInteractive.printError(
			res.getString(CLIResourceBundle.InvalidOption)
			+ ": " + ex.getMessage());
		    returnCode = CLIResourceBundle.InvalidOptionCode;
	    	}
	    }
	    else {
		break;
	    }
	
	}

	try {
	    // Runs once the loop has ended. Its errors are only logged, so they never change
	    // returnCode.
	    logout();
	} catch(Exception e) {
	    Debug.println("logout exception: " + e.getMessage());
	}

	// reset statusmesg flags reset in case cli invoked again
	dsMesg = null;
	successMesg = null;

	return returnCode;
    }


    /**
     * Sends one request per servlet description, in servInfo order, and returns printStatus of the
     * last response; a FAIL status skips the remaining servlets. For each servlet, the inner loop
     * repeats prompting and query building until a send completes without asking for a retry.
     */
    public int doOne(String object, String task, Hashtable args)
						throws MissingOptionException {

	CLIValidOptions validObjTaskOptions = null;
	String[] ObjTaskoptionMultiValues = null;
	Vector resp = null;

	if(servInfo == null)
		return CLIResourceBundle.SuccessCode;

	Debug.println( "servInfo len = " + servInfo.length);
	for (int servNum = 0; servNum < servInfo.length; servNum++) {
	    // Becomes true only after a send throws InvalidOptionException, and is then passed to
	    // promptMissingValues on the retry.
	    boolean promptAll = false;
	    // Starts true so the loop is entered. Any rejected value or retried send sets it again,
	    // which skips the send and rebuilds the query from the fixed arguments.
	    boolean missingRequired = true;

	    while (missingRequired) {
		missingRequired = false;
		validObjTaskOptions = servInfo[servNum].getValidOptions();

		String appName = cliRes.getString(APPKEY);
	    	if ( (appName == null) || (appName.length() == 0) ) {
		    // default appname
		    appName = DEFAULTAPPNAME;
		}

                // For example, appName commcli and a servlet named S give the path /commcli/S.
                String servlet = "/" + appName + "/" +
                                servInfo[servNum].getName();

		/*
                servlet name & service option names/values are set as part
                 of servInfo
		 */
		String[] servArg = servInfo[servNum].getServletArgs();

		promptMissingValues(args, allValidOptions, promptAll);

		/* add servArgs to servCommand */
		String servCommand = "";

		// Fixed servlet arguments are joined with &, so {"a=1","b=2"} gives a=1&b=2; each option
		// value is then appended as &name=value.
		for (int argNum = 0; argNum < servArg.length; argNum++) {
		    servCommand = (servCommand.length() == 0) ? servArg[argNum] 
			: (servCommand + "&" + servArg[argNum]);
		}

		// Walks allValidOptions, which holds the connection options and every servlet's options.
		// Each option's values come from args and its parameter name or names from getArgPrefix.
		for (int optNum = 0; !missingRequired &&
				optNum < allValidOptions.size(); optNum++) {

		    String currentOption = allValidOptions.getName(optNum);
		    String servArgDesc =
                                allValidOptions.getArgPrefix(optNum);
		    ObjTaskoptionMultiValues =
                                getOptionArgs(args, currentOption);

		    /* for objects taking multiple values like 'm','A' etc.. */
	  	    for (int j = 0;
                        ObjTaskoptionMultiValues != null && !missingRequired &&
                        j < ObjTaskoptionMultiValues.length; j++) {

			String argVal = ObjTaskoptionMultiValues[j];
			// A fresh tokenizer is built for each value because the tokens are used up while that
			// value is written. An arg prefix of x+y sends the same value as both x and y.
			StringTokenizer st =
                            new StringTokenizer(servArgDesc, ARGSEPARATOR);

			if (argVal != null && !argVal.equals("")) {

		 	    /* If group prefix is '\', its to be ignored */
			    if (argVal.startsWith("\\"))
				argVal = argVal.substring(1);

		    	    while(st.hasMoreTokens()){
				String prefix = st.nextToken();

				// An option that takes no argument adds only its bare name, as &x, once per token.
				if (!allValidOptions.getTakesArg(optNum)) {
                                    servCommand = servCommand + "&" + prefix;
                                /*
				handles 'member's for create/modify group
				 -m mapped to "uniquemember" service arg
				 -M mapped to "mgrprfc822mailmember" service arg
				 -f mapped to "memberurl" service arg
				 +/- are used for modify and '-' not allowed for create
                                 */
                                } else if (object.equalsIgnoreCase("group") &&
                                        (currentOption.equals("m") ||
                                        currentOption.equals("M") ||
                                        currentOption.equals("f"))) {

                                    // On modify, a leading + or - is required and becomes add_ or
                                    // delete_; with neither sign the value is rejected with the
                                    // MissingAction text. On create, - is rejected and + or no
                                    // sign gives add_. Example: modify group with m value +uid=a
                                    // sends &add_uniquemember=uid%3Da.
                                    if (task.equalsIgnoreCase("modify")) {
                                        if (argVal.startsWith("+")) {
                                            prefix = "add_";
                                            argVal = argVal.substring(1);
                                        } else if (argVal.startsWith("-")) {
                                            prefix = "delete_";
                                            argVal = argVal.substring(1);
                                        } else {
                                            invalidValue(
                                                args, allValidOptions,
                                                currentOption,
                                                res.getString(
                                                    CLIResourceBundle.MissingAction));
                                            missingRequired = true;
                                            // break leaves only the token loop. missingRequired
                                            // then stops the value and option loops, skips the
                                            // send, and the while loop prompts and rebuilds.
                                            break;
                                        }
                                    } else if (task.equalsIgnoreCase("create")) {
                                        if (argVal.startsWith("+")) {
                                            prefix = "add_";
                                            argVal = argVal.substring(1);
                                        } else if (argVal.startsWith("-")) {
                                            invalidValue(
                                                args, allValidOptions,
                                                currentOption,
                                                res.getString(
                                                    CLIResourceBundle.ActionNotAllowed));
                                            missingRequired = true;
                                            break;
                                        } else {
                                            prefix = "add_";
                                        }
                                    }

				    String attrName;

                                    if (currentOption.equals("m")) {
                                        attrName = "uniquemember";
                                    } else if (currentOption.equals("M")) {
                                        attrName = "mgrprfc822mailmember";
                                    } else {
                                        attrName = "memberurl";
                                    }
									
					servCommand = servCommand
					    + "&" + prefix + attrName
					    + "=" + MyURLEncoder(argVal);

				} else if (currentOption.equals("R")) {
				    String attrName;
                                    // A CLIModifyArg token gives add_, delete_ or replace_ by sign
                                    // for any task. Otherwise only create adds a value, rejecting
                                    // a leading -. In every other case R appends nothing. All R
                                    // values go to icsallowrights.
                                    if (prefix.
					equalsIgnoreCase(CLIMODIFYARG)) {

				        Debug.
					println( "With 'R' received for "
					+ "modify command: " + prefix);

                                        if (argVal.startsWith("+")) {
                                            prefix = "add_";
                                            argVal = argVal.substring(1);
                                        } else if (argVal.startsWith("-")) {
                                            prefix = "delete_";
                                            argVal = argVal.substring(1);
                                        } else {
                                            prefix = "replace_";
                                        }

					attrName = "icsallowrights";

                                    	servCommand = servCommand
                                            + "&" + prefix + attrName
                                            + "=" + MyURLEncoder(argVal);

				    } else if(task.equalsIgnoreCase("create")) {
                                    	if (argVal.startsWith("+")) {
                                            prefix = "add_";
                                            argVal = argVal.substring(1);
                                    	} else if (argVal.startsWith("-")) {
                                            invalidValue(
						args, allValidOptions,
						currentOption,
						res.
						getString(CLIResourceBundle.ActionNotAllowed));
                                            missingRequired = true;
                                            break;
                                    	} else {
                                            prefix = "add_";
					}

					attrName = "icsallowrights";

                                        servCommand = servCommand
                                            + "&" + prefix + attrName
                                            + "=" + MyURLEncoder(argVal);
                                    }

				// handles modify|create 'A' option
				} else if (currentOption.equals("A")) {

                                    // On create, a leading + is stripped and - is rejected, but
                                    // the token itself stays the prefix rather than add_.
                                    if (task.equalsIgnoreCase("create")) {
				      Debug.
				      println( "Option 'A' recvd for create "
                                            + "command: " + prefix);

                                      if (argVal.startsWith("+")) {
                                            argVal = argVal.substring(1);
                                      } else if (argVal.startsWith("-")) {
                                        invalidValue( args,
						allValidOptions,
						currentOption,
						res.getString(CLIResourceBundle.ActionNotAllowed));
                                            missingRequired = true;
                                            break;
                                      } 
				    } else if (prefix.equalsIgnoreCase(
							    CLIMODIFYARG)) {
				      Debug.println
					("With 'A' recvd for modify command: "+ prefix);

                                      if (argVal.startsWith("+")) {
                                            prefix = "add_";
                                            argVal = argVal.substring(1);
                                      } else if (argVal.startsWith("-")) {
                                            prefix = "delete_";
                                            argVal = argVal.substring(1);
                                      } else {
                                            prefix = "replace_";
                                      }
                                   }

				    // A values must have the form name:value with a non-empty name, and the
				    // lowercased name follows the prefix. Example: modify with a CLIModifyArg
				    // token and value +Mail:a@b sends &add_mail=a%40b. A value such as :x or x is
				    // rejected, with j+1 as its 1-based position.
				    int index = argVal.indexOf(":");
				    if (index <= 0) {
					invalidMultiValue(args,
                                            allValidOptions, "A", j+1);
					missingRequired = true;
					break;
				    }

				Debug.println(
				    "argVal.substring(index+1) =" +
						argVal.substring(index+1));

				servCommand = servCommand + "&" + prefix
					+ argVal.substring(0, index)
					.toLowerCase()
					+ "=" + MyURLEncoder(argVal.substring(index+1));

			    } else {
				// Any other option that takes an argument is sent as prefix=value, with the value
				// URL-encoded.
				Debug.println( "argVal =" + argVal);
				servCommand = servCommand + "&" + prefix
				    +"=" + MyURLEncoder(argVal);
			    }
			    Debug.println( "servCommand =" + servCommand);

			    }//end - while(st.hasMoreTokens())
			}// end  -(argVal != null && !argVal.equals(""))
		    } //end for loop for multiple values j
		}//end for optNum

		// When there are no fixed servlet arguments, servCommand starts empty and the first option
		// value added brings a leading "&", dropped here.
		if (servCommand != null && servCommand.startsWith("&"))
		    servCommand = servCommand.substring(1);

		try {
		    // The send runs only when every value was accepted; otherwise the while loop goes
		    // around again.
		    if(!missingRequired && !missingRequired)
			resp = sendservCommand(servlet, servCommand);
		} catch(IOException ie) {
		    CLIInteractive.printError(ie.getMessage());
		    // Any IOException from the send ends doOne at once, skipping later servlets and
		    // printStatus.
		    return CLIResourceBundle.FileNotFoundCode;
		} catch(InvalidOptionException ie) {
		    missingRequired = true;
		    promptAll = true;
		} catch(BadLoginException e) {
		    // logs in again and sends the request once more
		    try {
			authenticate(bindUser , bindPw, bindDomain);
			// A successful login sets missingRequired, so the same servlet is prompted for and
			// sent again. A failed one returns AuthenticationFailedCode.
			missingRequired = true;
		    } catch(Exception err) {
			CLIInteractive.printError(err.getMessage());
			return CLIResourceBundle.AuthenticationFailedCode;
		    }
		}
	    } // ends - while(missingRequired)

            if (resp != null) {
                // if any of the objTasks fails quit with an error 
                rcStat = (String) resp.elementAt(0);
		Debug.println("CLITask: status returned ="+rcStat);
                // Element 0 of a response is its status string. FAIL stops the remaining servlets,
                // and printStatus then receives that failing response.
                if (rcStat.equals("FAIL")) {
                        break;
                }
            }

	} // end servInfoLen for loop

	// resp is the last response received, or null when servInfo is empty and nothing was sent.
	return printStatus(resp);
    }


    /**
     * Form-encodes with UTF-8, so spaces become + and reserved characters become %XX; for example
     * a b&c becomes a+b%26c. On any exception, including a null argument, it logs the error and
     * returns the input unchanged.
     */
    public String MyURLEncoder( String data) { 
	try {
	    return URLEncoder.encode(data,"UTF-8");
	} catch (Exception e) {
	    Debug.println("exception ="+e.toString());
	    return data;
	}
    }
}
