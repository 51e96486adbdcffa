/*
 * Parses command-line arguments against a list of option names, where a trailing ":" marks an
 * option that takes a value. parseOpts classifies each argument with getType, records switches and
 * values in optTable keyed by bare name, and collects unmatched arguments in pushBack. Callers
 * then query the results with isOpt, getArg and getMultiArgs. A switch is stored as a NullObject
 * placeholder, and a valued option as a Vector of its values in order. optTable and pushBack
 * belong to the instance, so repeated parseOpts calls accumulate into them.
 */
package sun.comm.client;

import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * GetOpts provides a supporting class for command line argument
 * processing.
 *
 * It is designed to keep track of the valid options to your
 * class via a String array. An option name ending in ":" takes
 * an argument. (Multiple arguments may be set via the
 * setMultiOpt() method; only the last value in the vector
 * is returned via the getArg() method.)
 *
 * parseOpts returns the set of arguments that could not be
 * matched as valid options, or null if all arguments match.
 * Options can then be requested as follows:
 *
 * if isOpt( "v" ) then
 *   String arg = getArg( "v" );
 */


public class GetOpts {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    public static final String DEF_OPT_PREFIX = "-";
    private static final String ARG_INDICATOR = ":";


    /**
     * Classifications returned by getType; separateType means the argument joined an option to
     * more text, and split then holds the two halves.
     */
    private static final byte notOptType = -1;
    private static final byte argType = 0;
    private static final byte noArgType = 1;
    private static final byte illegalOptType = 2;
    private static final byte separateType = 3;


    private boolean ignoreUnknownOpts;
    private String optPrefix;
    private Hashtable optTable;
    private Vector pushBack;
    private String[] optList;
    /**
     * Two-slot scratch buffer filled by getType and read by parseOpts straight after, so it must
     * be consumed before the next getType call.
     */
    private String[] split;


    public GetOpts (String[] opts, boolean ignore) {
	ignoreUnknownOpts = ignore;
	optList = opts;
	optPrefix = DEF_OPT_PREFIX;
	optTable = new Hashtable();
	pushBack = new Vector();
	split = new String[2];
    }


    public GetOpts (String[] opts) {
	this (opts, false);
    }


    /**
     * lopt and argOk remember a just-seen option that takes a value, so the next non-option
     * argument becomes its value; e.g. "-i f.txt x" stores f.txt under i and returns {"x"}.
     */
    public String[] parseOpts (String[] argv)
    throws InvalidOptionException {
	int		lopt = -1;
	boolean		argOk = false;
	String[]	nargs;


        if (argv != null) {
	    for (int i = 0; i < argv.length; i++) {
	        switch (getType (argv[i])) {
	          case argType:
		    lopt = i;
		    argOk = true;
		    // The placeholder makes isOpt true even if no value follows.
		    setSwitch (stripPrefix (argv[i]));
		    break;
	          case noArgType:
		    setSwitch (stripPrefix (argv[i]));
		    if (argOk)
		        argOk = false;
		    break;
	          case illegalOptType:
		    if (ignoreUnknownOpts)
		        pushBack.addElement (argv[i]);
		    else
			throw new InvalidOptionException (argv[i]);
		    break;
	          case separateType:
		    // re-parse with the combined option split in two
		    nargs = new String[argv.length - i + 1];
		    nargs[0] = split[0];
		    nargs[1] = split[1];
		    int k = 2;
		    for (int j = i + 1; j < argv.length; j++)
			nargs[k++] = argv[j];
		    return parseOpts (nargs);
	          default:
		    if (argOk) {
			setOpt (stripPrefix (argv[lopt]), argv[i]);
 		        argOk = false;
		    } else
			pushBack.addElement (argv[i]);
		}
            }
        }

	int sz;
	// Returns null, not an empty array, when every argument matched.
	if ((sz = pushBack.size()) > 0) {
	    String[] rejects = new String[sz];
	    pushBack.copyInto(rejects);
            return rejects;
        }
        return null;
    }


    public String getArg (String opt) {
	Object o = optTable.get (opt);

	// A switch given without a value yields null, the same as an absent option; isOpt tells them
	// apart.
	if (o == null || (o instanceof NullObject))
	    return (null);
        Vector valVector = (Vector)o; 
        return (String)valVector.elementAt(valVector.size() - 1);
    }

    public Vector getMultiArgs (String opt) {
	Object o = optTable.get (opt);

	if (o == null || (o instanceof NullObject))
	    return (null);
	return (Vector)o;
    }

    public boolean isOpt (String opt) {
	return optTable.containsKey (opt);
    }


    /**
     * Values are trimmed and appended, so "-i a -i b" gives [a, b] and getArg returns b; a
     * NullObject placeholder is replaced by a fresh Vector.
     */
    public void setOpt (String opt, String val) {
        Vector valVector = null;
	if (val != null)
	    val = val.trim();

	if (isOpt(opt)) {
            Object o = optTable.get (opt);
            if (o == null || (o instanceof NullObject))
		    valVector = new Vector();
            else
		    valVector = (Vector)o;
            valVector.addElement (val);
	    setMultiOpt (opt, valVector);
	} else {	    
            valVector = new Vector();
	    valVector.addElement (val);
	    optTable.put (opt, valVector);
	}
    }

    /**
     * Discards any earlier values, leaving a single-element Vector.
     */
    public void replaceOpt (String opt, String val) {
        Vector valVector = null;
	if (val != null)
	    val = val.trim();

	if (isOpt(opt)) {
            valVector = new Vector();
	    valVector.addElement (val);
	    setMultiOpt (opt, valVector);
	} else {	    
            valVector = new Vector();
	    valVector.addElement (val);
	    optTable.put (opt, valVector);
	}
    }

    public void setSwitch (String opt) {
	Object o = optTable.get (opt);
	// Adds the placeholder only when the name is absent, so repeating a valued option without a
	// value keeps its earlier values.
	if (o == null )
	    optTable.put (opt, new NullObject());
    }

    public void setMultiOpt (String opt, Vector vals) {

	    optTable.put (opt, vals);
	
    }


    public String getOptPrefix () {
	return optPrefix;
    }


    public void setOptPrefix (String pre) {
	optPrefix = pre;
    }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	Vector args;

	// One line per declared option: its values joined by commas, <true> for a bare switch, <false>
	// when not given.
	for (int i = 0; i < optList.length; i++) {
	    String oName = getOptName(optList[i]);
	    buf.append(oName);
	    buf.append(": ");
	    if (isOpt(oName)) {
	        args = getMultiArgs (oName);
		if (args != null) {
		    buf.append((String)args.elementAt(0));
	            for (int j = 1; j < args.size(); j++) {
		        buf.append(", ");
		        buf.append((String)args.elementAt(j));
		    }
		} else {
		    buf.append("<true>");
		}
	    } else
		buf.append("<false>");
	    buf.append("\n");
	}
	return(buf.toString());
    }


    private boolean takesArg (String optListEntry) {
	return optListEntry.endsWith (ARG_INDICATOR);
    }


    private String getOptName (String optListEntry) {
	if (takesArg (optListEntry))
	    return optListEntry.substring (0, 
				optListEntry.indexOf (ARG_INDICATOR));
	return optListEntry;
    }


    private String stripPrefix (String opt) {
	return opt.substring (optPrefix.length());
    }


    private byte getType (String opt) {
	if (opt.startsWith (optPrefix)) {
	    String oName = stripPrefix (opt);
	    // A bare prefix such as "-" is not an option and is handled as a plain value.
	    if (oName.equals ("")) {
		return notOptType;
	    }

	    // Scans from the end, so a later entry that is a prefix of the argument wins before an
	    // earlier entry can match exactly; with {"ab","a"}, "-ab" splits into "-a" and "-b".
	    for (int i = optList.length - 1; i >= 0; i--) {
		String optName = getOptName (optList[i]);
		if (optName.equals (oName)) {
		    if (takesArg (optList[i])) {
			return argType;
		    } else {
			return noArgType;
		    }
		} else if (oName.startsWith (optName)) {
		    // A valued option joined to its value, such as "-ifile", splits into "-i" and "file".
		    if (takesArg (optList[i])) {
			split[0] = optPrefix + optName;
			split[1] = oName.substring (optName.length());
		        return separateType;
		    } else {
			// Otherwise the argument is treated as bundled one-letter switches: "-sv" becomes "-s"
			// and "-v", and the remainder is classified again on re-parse.
			split[0] = 
				optPrefix + String.valueOf (oName.charAt (0));
			split[1] = optPrefix + oName.substring (1);
		        return separateType;
		    }
		}
	    }
	    return illegalOptType;
	} else return notOptType;
    }
}
