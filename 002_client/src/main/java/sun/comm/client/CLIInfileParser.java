package sun.comm.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads option sets from the input file (-i): one set per line, words
 * separated by white space, double quotes group words with spaces into one
 * value. Blank lines are skipped.
 */
public class CLIInfileParser {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    private BufferedReader in = null;

    public CLIInfileParser(InputStream input) {
	// nothing is read before the first option set is asked for
	in = new BufferedReader(new InputStreamReader(input));
    }

    /**
     * Returns the words of the next non-blank line, or null at end of input.
     */
    public String[] parseNextOptionSet() throws IOException {
	String line;

	// A line holding only white space counts as blank and is skipped; null from readLine ends the
	// input.
	do {
	    if ((line = in.readLine()) == null)
		return null;
	} while (line.trim().length() == 0);

	Vector words = new Vector();
	StringBuffer word = null;
	boolean quoted = false;
	for (int i = 0; i < line.length(); i++) {
	    char c = line.charAt(i);
	    // A quote only switches grouping and is never kept, but it still starts a word, so ""
	    // gives an empty value.
	    if (c == '"') {
		quoted = !quoted;
		if (word == null)
		    word = new StringBuffer();
	    } else if (!quoted && Character.isWhitespace(c)) {
		if (word != null)
		    words.addElement(word.toString());
		word = null;
	    } else {
		// Backslashes are kept as they are, so \-x reaches the option parser unchanged.
		if (word == null)
		    word = new StringBuffer();
		word.append(c);
	    }
	}
	// An unclosed quote at the end of the line is not an error; the word so far is kept.
	if (word != null)
	    words.addElement(word.toString());

	String[] argv = new String[words.size()];
	words.copyInto(argv);
	return argv;
    }
}
