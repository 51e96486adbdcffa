/*
 * Supplies the default English text for the command-line client as a ListResourceBundle. Each
 * public String constant is a lookup key whose value equals its own name, and contents pairs those
 * keys with display text. The int constants are exit codes that CLITask returns from doStuff and
 * doOne, not text, so they have no rows in contents. Several texts end in a space, a colon or a
 * separator because callers append more text to them, as CLITask does when it prints the
 * InvalidOption text, then ": ", then an exception message.
 */
package sun.comm.client;

import java.util.ListResourceBundle;

/**
 * The subclass CLIResourceBundle_en declares its own static contents and getContents, so each
 * class answers lookups from its own table.
 */
public class CLIResourceBundle extends ListResourceBundle {

    static final String sccs_id = "%W% %G% SMI";

    // Information keys.
    public static final String Enter = "Enter";
    public static final String Error = "Error";
    public static final String FileNotFound = "FileNotFound";
    public static final String InvalidLogin = "InvalidLogin";
    public static final String InvalidObject = "InvalidObject";
    public static final String InvalidOption = "InvalidOption";
    public static final String InvalidTask = "InvalidTask";
    public static final String InvalidValue = "InvalidValue";
    public static final String IOExceptionreadLine = "IOExceptionreadLine";
    public static final String NoServletInformation =
			"NoServletInformation";
    public static final String UnknownOption = "UnknownOption";
    public static final String MissingOption = "MissingOption";
    public static final String MissingAction = "MissingAction";
    public static final String ActionNotAllowed = "ActionNotAllowed";
    public static final String OptNeedsArg = "OptNeedsArg";
    /**
     * Its text is only a colon and spacing, meant to sit between two other pieces of output rather
     * than stand alone.
     */
    public static final String SeparatorLogSeverity = "SeparatorLogSeverity";
    public static final String UsageMessage = "UsageMessage";
    public static final String UsageOptions = "UsageOptions";
    public static final String UsageValue = "UsageValue";
    public static final String UsageWhereOptional = "UsageWhereOptional";
    public static final String UsageWhereRequired = "UsageWhereRequired";
    public static final String UsageNoneMessage = "UsageNoneMessage";
    public static final String UsageServiceOptions = "UsageServiceOptions";
    public static final String ValidObjectsR = "ValidObjectsR";
    public static final String ValidTasksR = "ValidTasksR";
    public static final String NDASucceeded = "NDASucceeded";
    public static final String NDAFailed = "NDAFailed";
    public static final String VersionInfo = "VersionInfo";

    // Return code for a successful run
    public static final int SuccessCode = 0;

	// Return error codes
    public static final int InvalidObjectCode = 1;
    public static final int InvalidTaskCode = 2;
    /**
     * CLITask returns this when option parsing throws InvalidOptionException, including when the
     * full parse leaves unknown arguments over or parseNextOptionValues rejects the next set.
     */
    public static final int InvalidOptionCode = 2;
    /**
     * Returned by doStuff when the full parse reports a required option as still missing.
     */
    public static final int MissingOptionCode = 3;
    /**
     * doStuff starts with this value, so a run returns it when no pass sets another code, for
     * example when usage or version output ends the loop before any request, or when servlet
     * descriptions could not be fetched.
     */
    public static final int UnknownExceptionCode = 6;
    /**
     * Returned when fetching servlet descriptions raises BadLoginException, or by doOne when
     * logging in again after a rejected request fails.
     */
    public static final int AuthenticationFailedCode = 32;
    /**
     * doOne returns this for any IOException while sending a servlet request, not only for a
     * missing file.
     */
    public static final int FileNotFoundCode = 4;

    // Option description keys
    public static final String OptDesc_debug = "OptDesc_debug";
    public static final String OptDesc_help = "OptDesc_help";
    public static final String OptDesc_CLIPhelp = "OptDesc_CLIPhelp";
    public static final String OptDesc_infile = "OptDesc_infile";
    public static final String OptDesc_ssl = "OptDesc_ssl";
    public static final String OptDesc_version = "OptDesc_version";
    public static final String OptDesc_n = "OptDesc_n";
    public static final String OptDesc_outfile = "OptDesc_outfile";
    /**
     * The ObjectOptDesc_* keys appear, as strings, in the sixth column of CLITask's connection
     * option table, which ties each of D, n, p, w and X to its description here.
     */
    public static final String ObjectOptDesc_binddn = "ObjectOptDesc_binddn";
    public static final String ObjectOptDesc_bindpw = "ObjectOptDesc_bindpw";
    public static final String ObjectOptDesc_domain = "ObjectOptDesc_domain";
    public static final String ObjectOptDesc_ldaphost =
			"ObjectOptDesc_ldaphost";
    public static final String ObjectOptDesc_ldapport =
			"ObjectOptDesc_ldapport";

    // CLIMap inappropriate output
    public static final String CLIMapInvalid = "CLIMapInvalid";
    /**
     * Object and Task hold the <object> and <task> placeholders for usage text.
     */
    public static final String Object = "Object";
    public static final String Task = "Task";

    /**
     * Each row is a {key, text} pair and every key is unique, so lookups go by key and row order
     * does not matter. A + inside a text only joins two literals to wrap a long line.
     */
    protected static final Object[][] contents = {
      { Enter, "Enter " },
      { Error, "Error" },
      { FileNotFound, "File not found: " },
      { InvalidLogin, "Invalid login" },
      { InvalidObject, "Invalid object." },
      { InvalidOption, "Invalid option" },
      { InvalidTask, "Invalid task." },
      { InvalidValue, "Invalid value for " },
      { IOExceptionreadLine,
          "Unable to readLine from stdin IOException:  " },
      { MissingOption, "Missing required option" },
      { ActionNotAllowed, "- is not allowed as action for this " + 
					"command option" },
      { MissingAction, "+ or - is required as a prefix to the value " +
					"of this option" },
      { NoServletInformation, "Servlet information not available" },
      { UnknownOption, "Unknown option specified" },
      { Object, "<object>" },
      { OptDesc_debug, "enable debug information" },
      { OptDesc_help, "prints command usage syntax" },
      { OptDesc_CLIPhelp, "prints command usage syntax" + 
					"(same as -h)"},
      { OptDesc_version, "prints version information" },
      { OptDesc_infile, "input file" },
      { OptDesc_ssl,"use SSL to connect to server" },
      { ObjectOptDesc_binddn, "login ID" },
      { ObjectOptDesc_bindpw, "login password" },
      { ObjectOptDesc_domain, "login domain" },
      { ObjectOptDesc_ldaphost, "Identity server host name" },
      { ObjectOptDesc_ldapport, "Identity server port" },
      { OptNeedsArg, "option needs argument: " },
      { SeparatorLogSeverity, ":  " },
      { Task, "<task>" },
      { UsageMessage, "Usage: commadmin" },
      { UsageOptions, "<mandatory options> [non-mandatory options]" },
      { UsageValue, "<value>" },
      { UsageWhereOptional, "and non-mandatory options can be:" },
      { UsageWhereRequired, "where mandatory options are:" },
      { UsageServiceOptions, "Service options for -S" },
      { UsageNoneMessage, "None" },
      { ValidObjectsR, "Valid objects are:" },
      { ValidTasksR, "Valid tasks are:" },
      { VersionInfo, "User Management Utility 1.0" },
      { NDASucceeded, ": succeeded." },
      { NDAFailed, ": failed: " },
      { CLIMapInvalid,
        "CLIMap servlet returned invalid data; Look at server log" },
      { "", ""},
    };

    /**
     * ListResourceBundle calls this to build its key table. The shared static array is returned as
     * is, not copied, so callers must not change it.
     */
    public Object[][] getContents() {
        return contents;
    }

}
