package sun.comm.client;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Console input and output of the client: results go to standard output,
 * errors to standard error, and prompts read the terminal, or standard
 * input line by line when there is no terminal.
 */
public class CLIInteractive {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    /**
     * Loaded when the class is first used; if the bundle is missing, that first use fails.
     */
    private static ResourceBundle res =
	ResourceBundle.getBundle("sun.comm.client.CLIResourceBundle",
				 Locale.getDefault());

    /**
     * One reader for all prompts, so input buffered for one prompt is not
     * lost for the next.
     */
    private static BufferedReader in = null;

    public static void printResult(String msg) {
	System.out.println(msg);
    }

    public static void printError(String msg) {
	// exceptions without a message give null; print an empty line then
	System.err.println(msg == null ? "" : msg);
    }

    /**
     * Reports a rejected value; the value is not shown for options that
     * are not echoed (the password).
     */
    public static void printInvalid(String desc, String value, boolean echo) {
	String msg = res.getString(CLIResourceBundle.InvalidValue) + desc;
	if (echo && value != null && value.length() > 0)
	    msg = msg + ": " + value;
	printError(msg);
    }

    public static void printMissing(String option) {
	printError(res.getString(CLIResourceBundle.MissingOption) + ": -" + option);
    }

    public static void printUnknown(String msg) {
	printError(res.getString(CLIResourceBundle.UnknownOption) + ": " + msg);
    }

    /**
     * Prompts for the value of one option. Returns the line entered ("" keeps
     * the current value), or null at end of input or on a read error.
     */
    public static String promptUser(String desc, boolean echo, String current) {
	String prompt = res.getString(CLIResourceBundle.Enter) + desc;
	// The current value appears in brackets only for echoed options, so the password never shows,
	// e.g. "Enter login ID [admin]: ".
	if (echo && current != null && current.length() > 0)
	    prompt = prompt + " [" + current + "]";
	prompt = prompt + ": ";

	// Without a terminal (input redirected), the prompt goes to standard output and the line is
	// read with echo, the password too.
	Console cons = System.console();
	if (cons != null) {
	    // Both Console reads give null at end of input, which callers treat as no value.
	    if (echo)
		return cons.readLine("%s", prompt);
	    char[] pw = cons.readPassword("%s", prompt);
	    return (pw == null) ? null : new String(pw);
	}

	System.out.print(prompt);
	// print does not end the line, so the prompt is flushed before the read blocks.
	System.out.flush();
	try {
	    if (in == null)
		in = new BufferedReader(new InputStreamReader(System.in));
	    return in.readLine();
	} catch (IOException e) {
	    // A read error is reported and then handled like end of input.
	    printError(res.getString(CLIResourceBundle.IOExceptionreadLine)
		       + e.getMessage());
	    return null;
	}
    }
}
