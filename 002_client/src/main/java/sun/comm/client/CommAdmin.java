package sun.comm.client;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class provides a  command line interface for performing administrative
 * operations within the client.
 */
public class CommAdmin {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}



    /**
     * Level of the verbose debugging output
     */
    private static int debugLevel = 0;


    /**
     * Specify a file from which the input fields are extracted
     */
    private static FileInputStream inputFile = null;

    /**
     * Specify a file to which output is written
     */
    private static FileOutputStream outputFile = null;

    /**
     * Set to true if help switch specified.
     */
    private static boolean printUsage = false;

    /**
     * Set to true if version switch specified.
     */
    private static boolean printVersion = false;

    /**
     * Set to true if running non-interactively
     */
    private static boolean nonInteractive = false;

    /**
     * Set to true to keep sessions logged in (stress tests)
     */
    private static boolean dontLogout = false;

    /**
     * Set to true to log in every time (stress tests)
     */
    private static boolean uniqLogin = false;

    /**
     * Contains the localized resources.
     */
    private ResourceBundle res = null;

    /**
     * A list of valid options and default values for this object.
     */
     private CLIValidOptions validOptions = null;

    /**
     * A list of cmd-line option values for this object.
     */
    private String[] optionValues = null;

    /**
     * A list of cmd-line option values for this object.
     * Used for cmd-line args that can be specified multiple times.
     */
    private Vector[] optionMultiValues = null;

    /**
     * The list of valid options to the object.
     */
    private String[][] validOptionsArray =
    {
        {"h",     "false", "false", "false", "true", "OptDesc_help", ""},
        {"?",     "false", "false", "false", "true", "OptDesc_CLIPhelp", ""},
        {"i",     "true",  "", 	    "false", "true", "OptDesc_infile", ""},
        {"s",     "false", "false", "false", "true", "OptDesc_ssl", ""},
        {"v",     "false", "false", "false", "true", "OptDesc_debug", ""},
        {"V",     "false", "false", "false", "true", "OptDesc_version", ""},
        {"nologout",    "false", "false", "false", "true", "Dont logout any session (stress tests)", ""},
        {"uniqlogin",    "false", "false", "false", "true", "Login everytime (stress tests)", ""}
    };


    /**
     * Get the debug level.
     */
    public static int getDebugLevel() { return debugLevel; }

    /**
     * Set the debug level.
     *
     * @param d the new debug level
     */
    public static void setDebugLevel( int d ) { debugLevel = d; }

    /*
     * Get inputFile
     */
    public static FileInputStream getInputFile() { return inputFile; }


    /**
     * Set inputFile
     */
    public static void setInputFile( String inputFileName )
 	throws FileNotFoundException {
	// if filename is "-" read from stdin
	if (inputFileName.equals("-")) {
	   // "-" means standard input; it is wrapped in a FileInputStream so callers read stdin and a
	   // named file the same way.
	   inputFile = new FileInputStream( FileDescriptor.in );
	// else read from named file
	} else {
	   inputFile = new FileInputStream( inputFileName );
	}
	// this means we are running non-interactively
	setNonInteractive( true );
    }

    /**
     * Get outputFile
     */
    public static FileOutputStream getOutputFile() { return outputFile; }


    /**
     * Set outputFile
     */
    public static void setOutputFile( String outputFileName )
 	throws IOException {
	// A FileOutputStream on a name creates the file or truncates an existing one.
	outputFile = new FileOutputStream( outputFileName );
    }

    /*
     * See if we are running in printUsage mode.
     * @return value of printUsage
     */
    public static boolean getPrintUsage() { return printUsage; }

    /**
     * Turn printUsage mode on or off.
     *
     * @param pu turn printUsage on <code>true</code> or off <code>false</code>
     */
    public static void setPrintUsage( boolean pu ) { printUsage = pu; }

    /*
     * See if we are running in printVersion mode.
     * @return value of printVersion
     */
    public static boolean getPrintVersion() { return printVersion; }

    /**
     * Turn printVersion mode on or off.
     *
     * @param pv turn printVersion on <code>true</code> or off <code>false</code>
     */
    public static void setPrintVersion( boolean pv ) { printVersion = pv; }

    /*
     * See if we are running in nonInteractive mode.
     * @return value of nonInteractive
     */
    public static boolean getNonInteractive() { return nonInteractive; }

    /**
     * Turn nonInteractive mode on or off.
     *
     * @param ni turn nonInteractive on <code>true</code> or off
     *	<code>false</code>
     */
    public static void setNonInteractive(boolean ni) {
	nonInteractive = ni;
    }
    public static void setNoLogout(boolean flag) {
	dontLogout = flag;
    }
    public static boolean getDontLogout() { return dontLogout; }
    public static void setUniqLogin(boolean flag) {
	uniqLogin = flag;
    }
    public static boolean getUniqLogin() { return uniqLogin; }

    /**
     * Create a new CommAdmin object with its resources and valid options.
     */
public CommAdmin() {
	// A missing bundle throws here, before any parsing, so every later res.getString call can rely
	// on res being set.
	res = ResourceBundle.getBundle("sun.comm.client.CLIResourceBundle",
				       Locale.getDefault());
	validOptions = new CLIValidOptions( validOptionsArray );

    }

     /**
     * The main method of the CLI which parses command line next
     * and processes administrative CLI Client operations.
     *
     * @param argv command line arguments.
     */
    public static void main( String argv[] ) 
    {
        GetOpts opts = null;
        CommAdmin ia = null;
        Vector imAdminArgs = null;
        CLIUsage usage = null;


	// create a new admin object
	ia = new CommAdmin();

	// create a new GetOpts Object which will recognize the
        // command line options for this object
	opts = new GetOpts( ia.validOptions.getNames( true ), true );

        // imAdminArgs is never read afterwards in main.
        imAdminArgs = new Vector();

	// turn on debugging
	Debug.setDebug( true );

	// create a copy of the valid options for the usage output
	CLIValidOptions usageOptions =
		new CLIValidOptions( ia.validOptions.getValidOptionsArray() );

	// Remove the ones that are to be ignored.
        usageOptions.removeValidOption( "nologout" );
        // The stress-test switches are still parsed and honoured, but they are left out of the
        // printed usage.
        usageOptions.removeValidOption( "uniqlogin" );


	usage = new CLIUsage (	ia.res.getString( "Task" ),
				ia.res.getString( "Object" ),
				usageOptions );
	String args[] = null;

	// put the command line arguments in an easily parseable format
	try {
            // GetOpts was built with ignore set to true, so unknown options are pushed back
            // instead of failing. args holds the unmatched words for CLITask, or null if every
            // word matched.
            args = opts.parseOpts( argv );
	} catch (InvalidOptionException e) {
	    System.err.println(ia.res.getString("InvalidOption"));
	    System.exit( 1 );
	}

	// extract all the commandline option values in the object
        ia.optionValues = ia.validOptions.getDefaultValues();
	// Each option's vector is seeded with its default, so an absent option still has exactly one
	// value.
	ia.optionMultiValues = new Vector[ia.optionValues.length];
	for (int i = 0; i < ia.optionValues.length; i++) {
	    ia.optionMultiValues[i] = new Vector();
	    ia.optionMultiValues[i].addElement(ia.optionValues[i]);
	}

	// This loop relies on validOptions, optionValues and optionMultiValues sharing the same index
	// order.
	for ( int i = 0; i < ia.validOptions.size(); i++ ) {
	    String currentOption = ia.validOptions.getName(i);
	    if ( opts.isOpt( currentOption ) ) {
		Vector arg = opts.getMultiArgs( currentOption );
		if (arg != null) {
		    // For a repeated option the last value wins here, and the full list is kept. For
		    // example "-i a -i b" gives "b" and [a, b].
		    ia.optionValues[i] = (String)arg.elementAt(arg.size()-1);
		    ia.optionMultiValues[i] = arg;
		} else {
		    // The option is present with no value. A switch becomes "true"; an option that needs a
		    // value ends the run with exit code 1.
		    if (ia.validOptions.getTakesArg( i ) == false) {
			ia.optionValues[i] = "true";
			ia.optionMultiValues[i] = new Vector();
			ia.optionMultiValues[i].addElement("true");
		    } else {
			System.err.println( ia.res.getString(
				"OptNeedsArg") + currentOption );
			System.err.println(ia.res.getString("InvalidOption"));
			System.exit( 1 );
		    }
		}
	    }
	}

	// first look for version option
       	int index = 0;
	boolean secure;

	index = ia.validOptions.indexOf( "V" );
	// Boolean.valueOf is true only for "true" in any case. Anything else, including the ""
	// default, is false.
	boolean verOpt = Boolean.valueOf(ia.optionValues[index]).booleanValue();
	// Version is checked before the argument count, so "-V" alone is enough.
	if (verOpt) {
	    CLIInteractive.printResult( ia.res.getString("VersionInfo") );
	    // we're done
	    System.exit( 0 );
	}

	// With fewer than two raw arguments, the short usage is printed and the exit code is 1, even
	// when -h was given.
	if (argv.length < 2) {
	    usage.printUsage(false);
	    System.exit(1);
	}

	// now look for input file option. It may change modes to non-interactive
	index = ia.validOptions.indexOf( "i" );
	// "" is the default for "i" and means no input file; a value switches the run to
	// non-interactive.
	if ( !ia.optionValues[index].equals("") ) {
	    try {
		setInputFile( ia.optionValues[index] );
   	    } catch ( FileNotFoundException e ) {
 		// A missing input file ends the run with exit code 4.
 		System.err.println(ia.res.getString("FileNotFound") +
		    ia.optionValues[index]);
		usage.printUsage(false);
		System.exit( CLIResourceBundle.FileNotFoundCode );
	    }
	}

	// check for debug option
	index = ia.validOptions.indexOf("v");
	// This replaces the unconditional setDebug(true) above, so debugging is forced on only until
	// the options have been read.
	Debug.setDebug(Boolean.valueOf(ia.optionValues[index]).booleanValue());

	// check for help options
	index = ia.validOptions.indexOf("h");
	boolean helpSwitch = Boolean.valueOf(ia.optionValues[index]).booleanValue();
	index = ia.validOptions.indexOf("?");
	helpSwitch = helpSwitch ||
		Boolean.valueOf(ia.optionValues[index]).booleanValue();
	// Help is only recorded here. Usage is printed after the task runs, so the task's own options
	// can be merged into it.
	setPrintUsage(helpSwitch);

	// check for ssl option
	index = ia.validOptions.indexOf("s");
	secure = Boolean.valueOf(ia.optionValues[index]).booleanValue();
	
	// check the session options used for stress tests
        index = ia.validOptions.indexOf("nologout");
	setNoLogout( Boolean.valueOf(ia.optionValues[index]).booleanValue());
        index = ia.validOptions.indexOf("uniqlogin");
	setUniqLogin(Boolean.valueOf(ia.optionValues[index]).booleanValue());
	
	int status = 0;
        HttpsHandlerFactory fac = new HttpsHandlerFactory();
        // A JVM accepts only one URL stream handler factory; a second call throws an Error.
        URL.setURLStreamHandlerFactory(fac);

        CLITask objTask = new CLITask( secure );
	try {
    	    // The exit status is 3 for a missing option, 2 for an invalid option, and otherwise
    	    // whatever doStuff returns.
    	    status = objTask.doStuff( args );
     	} catch (MissingOptionException e) {
	    CLIInteractive.printResult("\n");
	    status = CLIResourceBundle.MissingOptionCode;
       	} catch (InvalidOptionException e) {
	    CLIInteractive.printError (ia.res.getString("InvalidOption")
		+ ": " + e.getMessage()) ;
	    status = CLIResourceBundle.InvalidOptionCode;
	}

	// see if we need to print the usage
	if (getPrintUsage()) {
	    // merge in the valid options from objTask with default options
	    usage.getValidOptions().addValidOptions(objTask.getValidOptions());
	    // Sort after the merge so default and task options are listed together in order.
	    usage.getValidOptions().sort();
	    String str = null;
	    // set the object name from objTask
	    if ( ( str = objTask.getUsageObject() ) != null )
		usage.setObjectName(str);
	    // set the task name from objTask
	    if ( ( str = objTask.getUsageTask() ) != null )
		usage.setTaskName(str);
	    // finally print the usage.
	    usage.printUsage( true );
	}

	// This is reached even when usage was printed, so a help run still exits with the task status.
	System.exit(status);
    }
}
