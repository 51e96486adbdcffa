/*
 * Prints a localized usage message for a command-line task: a header naming the object and task,
 * then the required and then the optional options of a CLIValidOptions set, each laid out in
 * aligned columns. Its text comes from the CLIResourceBundle loaded at construction. Every line
 * goes to CLIInteractive.printResult or printError, chosen by the std flag. When the set has an
 * option named S that carries secondary options, each service's option lists follow the task's
 * own. printUsage does this by pointing validOptions at each service's set in turn and then
 * restoring it.
 */
package sun.comm.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CLIUsage {

    static final String sccs_id = "%W% %G% SMI";

    public String getClassVersion() {
            return sccs_id;
    }
    private String objectName = null;
    private ResourceBundle res = null;
    private String taskName = null;
    private CLIValidOptions validOptions = null;

    /**
     * Loads the bundle for the default locale once. Every later getString call uses it and throws
     * MissingResourceException for an absent key.
     */
    public CLIUsage(String taskName, String objectName, CLIValidOptions validOptions) {
        res = ResourceBundle.getBundle("sun.comm.client.CLIResourceBundle", Locale.getDefault());
        this.taskName = taskName;
        this.objectName = objectName;
        this.validOptions = validOptions;
    }

    /**
     * Leaves validOptions null, so setValidOptions must be called before printUsage, which reads
     * it without a check.
     */
    public CLIUsage(String taskName, String objectName) {
        this(taskName, objectName, null);
    }

    /**
     * Uses an empty object name, so the header has two adjacent spaces before the task name.
     */
    public CLIUsage(String taskName) {
        this(taskName, "", null);
    }

    public String getTaskName() {
        return this.taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getObjectName() {
        return this.objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public CLIValidOptions getValidOptions() {
        return this.validOptions;
    }

    public void setValidOptions(CLIValidOptions validOptions) {
        this.validOptions = validOptions;
    }

    /**
     * std chooses the destination of every line this prints: true goes to printResult, false to
     * printError.
     */
    public void printUsage(boolean std) {
        String msg = null;

        Debug.println("DBG:Inside printusage method");

        msg = res.getString("UsageMessage") + " " + objectName + " " + taskName + " " + res.getString("UsageOptions");
        if (std) {
            CLIInteractive.printResult(msg);
        } else {
            CLIInteractive.printError(msg);
        }

        // Required options are listed before optional ones, and each call prints its own heading.
        printOptions(std, true);
        printOptions(std, false);

        // Only an option named exactly S triggers the per-service listing. Its secondary map is
        // keyed by service name.
        int sOptind = this.validOptions.indexOf("S");
        if (sOptind != -1) {
            HashMap secOptMap = this.validOptions.getSecOption(sOptind);
            if (secOptMap != null) {
                CLIValidOptions taskOptions = this.validOptions;
                Iterator keys = secOptMap.keySet().iterator();

                // print the secondary options of each service
                while (keys.hasNext()) {
                    String servName = (String) keys.next();
                    CLIValidOptions secValidOpts = (CLIValidOptions) secOptMap.get(servName);
                    Debug.println("Going to set sec valid option for " + servName);
                    // printOptions reads the field rather than a parameter, so the field is
                    // swapped to each service's set. Services come out in HashMap iteration order,
                    // not sorted.
                    this.validOptions = secValidOpts;

                    printIt(res.getString("UsageServiceOptions") + " " + servName, std);
                    printOptions(std, true);
                    printOptions(std, false);
                }
                // Restores the task's own options so that later calls see the original set.
                this.validOptions = taskOptions;
            }
        }
    }

    /**
     * Prints one heading, then one line per option whose required flag equals the argument. If no
     * option matches, it prints UsageNoneMessage.
     */
    private void printOptions(boolean std, boolean required) {
        String msg = null;
        if (required) {
            msg = res.getString("UsageWhereRequired");
        } else {
            msg = res.getString("UsageWhereOptional");
        }
        printIt(msg, std);

        String[] optionNames = this.validOptions.getNames();
        Boolean[] takesArgs = this.validOptions.getTakesArgs();
        Boolean[] requireds = this.validOptions.getRequireds();
        String[] descriptions = this.validOptions.getDescriptions();

        // This is done so that the option names and the descriptions
        // are lined up in a column.  This is achieved by making
        // the option names equal in length with the longest one.
        int longestName = 0;
        for (int i = 0; i < optionNames.length; i++) {
            if (optionNames[i].length() > longestName) {
                longestName = optionNames[i].length();
            }
        }

        boolean atLeastOneLinePrinted = false;
        for (int i = 0; i < optionNames.length; i++) {
            if (requireds[i].booleanValue() == required) {
                String descriptionString = null;
                String valueString = res.getString("UsageValue");
                try {
                    // Each description is first treated as a bundle key. A missing key makes the
                    // raw text itself the description.
                    descriptionString = res.getString(descriptions[i]);
                } catch (MissingResourceException e) {
                    // the property for this description was not found.
                    // use what was gathered originally.
                    descriptionString = descriptions[i];
                }

                // Pad is one space plus the gap to the longest name: with names h and host, h gets
                // 4 spaces and host gets 1.
                StringBuffer pad = new StringBuffer(" ");
                for (int j = 0; j < longestName - optionNames[i].length(); j++) {
                    pad.append(" ");
                }

                // An option without an argument drops the value placeholder and adds its length to
                // the pad instead. Both kinds then start the description at column longestName
                // plus placeholder length plus five.
                if (!takesArgs[i]) {  // pad/align for missing "value"
                    int valueLength = res.getString("UsageValue").length();
                    for (int j = 0; j < valueLength; j++) {
                        pad.append(" ");
                    }
                    valueString = "";
                }

                msg = "  -" + optionNames[i] + " " + valueString +
                        pad + descriptionString;

                printIt(msg, std);
                atLeastOneLinePrinted = true;
            }
        }
        if (!atLeastOneLinePrinted) {
            printIt(res.getString("UsageNoneMessage"), std);
        }
    }

    private void printIt(String msg, boolean std) {
        if (std) {
            CLIInteractive.printResult(msg);
        } else {
            CLIInteractive.printError(msg);
        }
    }
}
