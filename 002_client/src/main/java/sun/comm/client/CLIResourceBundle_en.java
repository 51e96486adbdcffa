/*
 * Supplies the English-locale table for the keys declared in CLIResourceBundle, with the same text
 * as the matching base rows. It declares its own static contents, which hides the base field, and
 * overrides getContents to return it. When it is loaded through ResourceBundle.getBundle with
 * CLIResourceBundle as its parent, keys it leaves out, such as MissingAction, ActionNotAllowed and
 * VersionInfo, are answered by the base bundle.
 */
package sun.comm.client;

public class CLIResourceBundle_en extends CLIResourceBundle {

    static final String sccs_id = "%W% %G% SMI";

    /**
     * The rows are keyed by constants inherited from CLIResourceBundle, so both tables always use
     * the same key strings.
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
      { NoServletInformation, "Servlet information not available" },
      { UnknownOption, "Unknown option specified" },
      { OptDesc_debug, "enable debug information" },
      { OptDesc_help, "prints command usage syntax" },
      { OptDesc_CLIPhelp, "prints command usage syntax" +
					"(same as -h)" },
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
      { Object, "<object>" },
      { Task, "<task>" },
      { UsageMessage, "Usage: commadmin" },
      { UsageOptions, "<mandatory options> [non-mandatory options]" },
      { UsageValue, "<value>" },
      { UsageWhereOptional, "and non-mandatory options can be:" },
      { UsageWhereRequired, "where mandatory options are:" },
      { ValidObjectsR, "Valid objects are:" },
      { ValidTasksR, "Valid tasks are:" },
      { NDASucceeded, ": succeeded." },
      { NDAFailed, ": failed: " },
      { CLIMapInvalid,
        "CLIMap servlet returned invalid data; Look at server log" },
      { "", ""},
    };

    /**
     * ListResourceBundle calls this when this locale's bundle is loaded. It returns this class's
     * array, not the base one.
     */
    public Object[][] getContents() {
        return contents;
    }

}
