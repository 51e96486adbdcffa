/*
 * Holds a table of command-line option definitions as eight parallel Vectors indexed by option
 * position: name, takes-argument flag, default value, required flag, echo flag, description,
 * argument prefix and an optional map of secondary options. Rows arrive through the array setters,
 * or as string rows through addValidOption, which parses column 7 into a map from a value to a
 * nested CLIValidOptions. getValidOptionsArray writes that same string form back, so sort and
 * getCopy rebuild the table by round-tripping through it. Adding or removing an option must touch
 * all eight Vectors at the same index to keep them aligned.
 */
package sun.comm.client;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CLIValidOptions {

    static final String sccs_id = "%W% %G% SMI";
    /**
     * One Vector per column; element i of each belongs to the same option.
     */
    private Vector name = null;
    private Vector takesArg = null;
    private Vector defaultValue = null;
    private Vector required = null;
    private Vector echo = null;
    private Vector description = null;
    /**
     * Holds a HashMap or null per option, where null means the option has no secondary options.
     */
    private Vector secOption = null;
    private Vector argPrefix = null;


	private static final String _bracesReg="\\{[^\\}]+\\}";
	/**
	 * Matches a brace group followed by any ,{...} groups. Group 1 captures the first group's
	 * contents without its braces.
	 */
	private static final String _braceListReg="\\{([^\\}]+)\\}(,\\{[^\\}]+\\})*";
	private static final Pattern _bPat=Pattern.compile(_braceListReg);

    /**
     * The arrays are expected to have equal lengths. secOption gets size() null entries so it
     * stays aligned with name.
     */
    public CLIValidOptions(String[] nameArray, Boolean[] takesArgArray, String[] defaultValueArray,
            Boolean[] requiredArray, Boolean[] echoArray, String[] descriptionArray, String[] argPrefixArray) {
        setNames(nameArray);
        setTakesArgs(takesArgArray);
        setDefaultValues(defaultValueArray);
        setRequireds(requiredArray);
        setEchos(echoArray);
        setDescriptions(descriptionArray);
        setArgPrefixes(argPrefixArray);
        setSecOptions(new HashMap[size()]);
    }

    /**
     * Each row has the eight-column layout returned by getValidOptionsArray.
     */
    public CLIValidOptions(String[][] optionsArray) {
        setValidOptionsArray(optionsArray);
    }

    /**
     * Every column starts empty, secOption included.
     */
    public CLIValidOptions() {
        setNames(null);
        setTakesArgs(null);
        setDefaultValues(null);
        setRequireds(null);
        setEchos(null);
        setDescriptions(null);
        setArgPrefixes(null);
        setSecOptions(null);
    }

    public String getClassVersion() {
        return sccs_id;
    }

    /**
     * Serializes each option as eight strings. Booleans become true or false, and column 7 holds
     * the encoded secondary options, or an empty string when there are none. addValidOption parses
     * this form back.
     */
    public String[][] getValidOptionsArray() {
        String[][] validOptions = new String[this.name.size()][8];
        for (int i = 0; i < this.name.size(); i++) {
            validOptions[i][0] = (String) this.name.elementAt(i);
            validOptions[i][1] = ((Boolean) this.takesArg.elementAt(i)).toString();
            validOptions[i][2] = (String) this.defaultValue.elementAt(i);
            validOptions[i][3] = ((Boolean) this.required.elementAt(i)).toString();
            validOptions[i][4] = ((Boolean) this.echo.elementAt(i)).toString();
            validOptions[i][5] = (String) this.description.elementAt(i);
            validOptions[i][6] = (String) this.argPrefix.elementAt(i);
            validOptions[i][7] = getSecOptionsAsString(i);
        }
        return validOptions;
    }

    /**
     * Encodes an empty field as # for the secondary-option string; addValidOption turns a lone #
     * field back into an empty string.
     */
    public String replaceNullbyHash(String s) {
        if (s.equals("")) {
            return "#";
        } else {
            return s;
        }
    }

    /**
     * Builds value=options pairs joined by ::. Each options part is brace groups joined by commas,
     * and each group holds eight ;-separated fields. For a map from ldap to one option p that
     * takes an argument, with no default, not required, echoed, described as port and with no
     * prefix, it yields ldap={p;true;#;false;true;port;#;#}. The final # stands in for the nested
     * option's own empty column 7, which parses back to null.
     */
    private String getSecOptionsAsString(int index) {
        HashMap secOptMap = getSecOption(index);
        if (secOptMap == null) {
            return "";
        }
        Set optValSet = secOptMap.keySet();
        String[] optValArr = new String[optValSet.size()];
        optValArr = (String[]) (optValSet.toArray(optValArr)); // Set to Array..

        String accValOptPair = "";

        for (int i = 0; i < optValArr.length; i++) {
            String val = optValArr[i];
            CLIValidOptions cv = (CLIValidOptions) secOptMap.get(val);
            String accSecOpts = "";
            for (int j = 0; j < cv.size(); j++) {
                String optProps = (String) cv.name.elementAt(j);

                optProps = optProps + ";" + ((Boolean) cv.takesArg.elementAt(j)).toString();
                optProps = optProps + ";" + replaceNullbyHash((String) cv.defaultValue.elementAt(j));
                optProps = optProps + ";" + ((Boolean) cv.required.elementAt(j)).toString();
                optProps = optProps + ";" + ((Boolean) cv.echo.elementAt(j)).toString();
                optProps = optProps + ";" + (String) cv.description.elementAt(j);
                optProps = optProps + ";" + replaceNullbyHash((String) cv.argPrefix.elementAt(j));
                optProps = optProps + ";#";
                String optPropsWBraces = "{" + optProps + "}";
                accSecOpts = accSecOpts + ((j == 0) ? optPropsWBraces : ("," + optPropsWBraces));
            }
            String valOptPair = val + "=" + accSecOpts;
            accValOptPair = accValOptPair + ((i == 0) ? valOptPair : ("::" + valOptPair));
        }
        return accValOptPair;

    }

    /**
     * Replaces all eight columns with fresh Vectors before adding, so any previous rows are
     * discarded.
     */
    public void setValidOptionsArray(String[][] optionsArray) {
        this.name = new Vector();
        this.takesArg = new Vector();
        this.defaultValue = new Vector();
        this.required = new Vector();
        this.echo = new Vector();
        this.description = new Vector();
        this.argPrefix = new Vector();
        this.secOption = new Vector();
        addValidOptions(optionsArray);
    }

    /**
     * Adds rows in array order; a null array adds nothing.
     */
    public void addValidOptions(String[][] optionsArray) {
        if (optionsArray != null) {
            for (int i = 0; i < optionsArray.length; i++) {
                addValidOption(optionsArray[i]);
            }
            return;
        }
    }

	/**
	 * Splits "{a},{b}" into ["a","b"] recursively. The first group's contents become element 0,
	 * and the text after its closing brace is parsed for the rest. Null or empty input yields
	 * null, which ends the recursion. Input with no brace group also yields null, after a debug
	 * log.
	 */
	private String[] _retrieveOptList(String valOpt) {
		// valOpt -> "{h;...;#}" or "{h;...;#},{n;...;#}" ..
		if (valOpt == null || valOpt.length()==0) return null;
		String text=valOpt;
		String[] arr=null;
		Matcher m=_bPat.matcher(text);
		if (m.find()) {
			String first = m.group(1);
			// m.end(1)+1 skips the closing brace. The comma left at the start of the remainder
			// does no harm because find searches forward.
			String remText=text.substring(m.end(1)+1);
			String[] tmp=_retrieveOptList(remText);
			if (tmp != null) {
				arr=new String[tmp.length+1];
				System.arraycopy(tmp,0,arr,1,tmp.length);
			} else {
				arr=new String[1];
			}
			arr[0]=first;
		} else {
			Debug.println("retrieveOptList:Internal Error:No match: text="+text);
			arr=null;
		}
		return arr;
	}

    /**
     * A null row, or a name already present, is ignored, so the first definition of a name wins.
     * Boolean columns use Boolean(String), which gives true only for "true" in any letter case.
     */
    public void addValidOption(String[] optionArray) {

        if ((optionArray == null) ||
                (name.contains(optionArray[0]))) {
            // null or already added: nothing to do
        } else {

            name.addElement(optionArray[0]);
            takesArg.addElement(new Boolean(optionArray[1]));
            defaultValue.addElement(optionArray[2]);
            required.addElement(new Boolean(optionArray[3]));
            echo.addElement(new Boolean(optionArray[4]));
            description.addElement(optionArray[5]);
            argPrefix.addElement(optionArray[6]);
            // Check if for Secondary Option
            if (optionArray.length >= 8 && (optionArray[7].length() > 0)) {
                HashMap optMap = new HashMap();
                // Example: ldap={...}::nis={...} splits into two pairs, and each pair splits at =
                // into the value and its brace list.
                String[] valOptPair = optionArray[7].split("::");
                for (int i = 0; i < valOptPair.length; i++) {
                    String[] eachValOpt = valOptPair[i].split("=");
                    String eachVal = eachValOpt[0];
					String[] optList=_retrieveOptList(eachValOpt[1]);
                    String[][] valOptArr;
					int optlistlen = optList.length;
					valOptArr = new String[optlistlen][];
                    for (int j=0; j< optlistlen; j++) {
						String curOpt=optList[j];
                        // The trailing # field keeps split from dropping an empty last field, so
                        // each group yields all eight fields.
                        String[] optArr = curOpt.split(";");

                        // "#" stands for an empty field
                        for (int z=0; z< optArr.length; z++) {
                            if (optArr[z].equals("#")) {
                                optArr[z]="";
                            }
                        }

                        valOptArr[j] = optArr;
                    }
                    // Each value maps to its own CLIValidOptions built from the parsed rows.
                    CLIValidOptions sec = new CLIValidOptions(valOptArr);
                    optMap.put(eachVal, sec);
                }
                secOption.addElement(optMap);

            }else {
                secOption.addElement(null);
            }
        }

        return;
    }

    /**
     * Copies through the string form, so rows are new objects and names already present here are
     * skipped.
     */
    public void addValidOptions(CLIValidOptions valOpts) {
        if (valOpts != null) {
            String[][] valOptsArr = valOpts.getValidOptionsArray();
            addValidOptions(valOptsArr);
        }
    }

    public void removeValidOptions(String[] nameArray) {
        if (nameArray != null) {
            for (int i = 0; i < nameArray.length; i++) {
                removeValidOption(nameArray[i]);
            }
            return;
        }
    }

    /**
     * Removes the same index from all eight columns. A null or unknown name changes nothing.
     */
    public void removeValidOption(String optionName) {
        if (optionName != null) {
            int index = this.name.indexOf(optionName);

            if (index >= 0) {
                name.removeElementAt(index);
                takesArg.removeElementAt(index);
                defaultValue.removeElementAt(index);
                required.removeElementAt(index);
                echo.removeElementAt(index);
                description.removeElementAt(index);
                argPrefix.removeElementAt(index);
                secOption.removeElementAt(index);
            }
        }
    }

    /**
     * With indicateArg, names of options that take an argument get a trailing colon. For example,
     * h and p, where only p takes one, give h and p:.
     */
    public String[] getNames(boolean indicateArg) {
        Vector nameVector = new Vector();
        String currentName = null;
        String[] nameArray = new String[name.size()];
        for (int i = 0; i < name.size(); i++) {
            currentName = new String((String) name.elementAt(i));
            if (indicateArg) {
                if (getTakesArg(i)) {
                    currentName += ":";
                }
            }
            nameVector.addElement(currentName);
        }
        nameVector.copyInto(nameArray);
        return nameArray;
    }

    public String[] getNames() {
        return getNames(false);
    }

    public String getName(int index){
	return((String)this.name.elementAt(index));
    }

    /**
     * Replacing one column alone does not resize the others, so callers must keep the lengths
     * equal.
     */
    public void setNames(String[] nameArray) {
        name = new Vector();
        if (nameArray != null) {
            for (int i = 0; i < nameArray.length; i++) {
                name.addElement(nameArray[i]);
            }
            return;
        }
    }

    public Boolean[] getTakesArgs() {
        Boolean[] takesArgArray = new Boolean[takesArg.size()];
        takesArg.copyInto(takesArgArray);
        return takesArgArray;
    }

    public boolean getTakesArg(int index) {
        return ((Boolean) takesArg.elementAt(index)).booleanValue();
    }

    public void setTakesArgs(Boolean[] takesArgArray) {
        takesArg = new Vector();
        if (takesArgArray != null) {
            for (int i = 0; i < takesArgArray.length; i++) {
                takesArg.addElement(takesArgArray[i]);
            }
            return;
        }
    }

    public String[] getDefaultValues() {
        String[] defaultValueArray = new String[defaultValue.size()];
        defaultValue.copyInto(defaultValueArray);
        return defaultValueArray;
    }

    public String getDefaultValue(int index){
        return((String)this.defaultValue.elementAt(index));
    }

    public void setDefaultValues(String[] defaultValueArray) {
        defaultValue = new Vector();
        if (defaultValueArray != null) {
            for (int i = 0; i < defaultValueArray.length; i++) {
                defaultValue.addElement(defaultValueArray[i]);
            }
            return;
        }
    }

    /**
     * Inserting then removing at index+1 replaces the element in place. A null value is ignored.
     */
    public void setDefaultValue(String defval,int index) {
        if (defval != null) {
            defaultValue.insertElementAt(defval,index);
            defaultValue.removeElementAt(index+1);
        }
    }

    public Boolean[] getRequireds() {
        Boolean[] requiredArray = new Boolean[required.size()];
        required.copyInto(requiredArray);
        return requiredArray;
    }

    public boolean getRequired(int index) {
        return ((Boolean) required.elementAt(index)).booleanValue();
    }

    public void setRequireds(Boolean[] requiredArray) {
        required = new Vector();
        if (requiredArray != null) {
            for (int i = 0; i < requiredArray.length; i++) {
                required.addElement(requiredArray[i]);
            }
            return;
        }
    }

    /**
     * Does the same in-place replacement, with no null check because the value is a primitive.
     */
    public void setRequired(boolean requiredBoolean, int index) {
        required.insertElementAt(new Boolean(requiredBoolean), index);
        required.removeElementAt(index + 1);
    }

    public Boolean[] getEchos() {
        Boolean[] echoArray = new Boolean[echo.size()];
        echo.copyInto(echoArray);
        return echoArray;
    }

    public boolean getEcho(int index) {
        return ((Boolean) echo.elementAt(index)).booleanValue();
    }

    public void setEchos(Boolean[] echoArray) {
        echo = new Vector();
        if (echoArray != null) {
            for (int i = 0; i < echoArray.length; i++) {
                echo.addElement(echoArray[i]);
            }
            return;
        }
    }

    public void setEcho(boolean echoBoolean, int index) {
        echo.insertElementAt(new Boolean(echoBoolean), index);
        echo.removeElementAt(index + 1);
    }

    public String[] getDescriptions() {
        String[] descriptionArray = new String[description.size()];
        description.copyInto(descriptionArray);
        return descriptionArray;
    }

    public String getDescription(int index) {
        return (String) description.elementAt(index);
    }

	/**
	 * Looks the option up by name, then returns the description at that position.
	 */
	public String getDescription(String opt){
		int index=name.indexOf(opt);
		return((String)description.elementAt(index));
	}

    public void setDescriptions(String[] descriptionArray) {
        description = new Vector();
        if (descriptionArray != null) {
            for (int i = 0; i < descriptionArray.length; i++) {
                description.addElement(descriptionArray[i]);
            }
            return;
        }
    }

    public void setDescription(String descriptionString, int index) {
        if (descriptionString != null) {
            description.insertElementAt(descriptionString, index);
            description.removeElementAt(index + 1);
        }
    }

    public String[] getArgPrefixes() {
        String[] argPrefixesArray = new String[argPrefix.size()];
        argPrefix.copyInto(argPrefixesArray);
        return (argPrefixesArray);
    }

    public String getArgPrefix(int index) {
        return (String) argPrefix.elementAt(index);
    }

    public void setArgPrefixes(String[] argPrefixArray) {
        argPrefix = new Vector();
        if (argPrefixArray != null) {
            for (int i = 0; i < argPrefixArray.length; i++) {
                argPrefix.addElement(argPrefixArray[i]);
            }
            return;
        }
    }

    public void setArgPrefix(String argPrefixString, int index) {
        if (argPrefixString != null) {
            argPrefix.insertElementAt(argPrefixString, index);
            argPrefix.removeElementAt(index + 1);
        }
    }

    /**
     * Returns null for a missing secOption Vector, for an index at or beyond its end, and for an
     * option without secondary options.
     */
    public HashMap getSecOption(int index) {
        if (this.secOption == null) {
            return null;
        }
        if (index >= this.secOption.size()) {
            return null;
        }
        Object obj = this.secOption.elementAt(index);
        return (obj == null) ? null : (HashMap) obj;
    }

    public void setSecOptions(HashMap[] secOptsArray) {
        this.secOption = new Vector();
        if (secOptsArray != null) {
            for (int i = 0; i < secOptsArray.length; i++) {
                this.secOption.addElement(secOptsArray[i]);
            }
            return;
        }
    }

	public int indexOf(String optName){
		return(name.indexOf(optName));
	}

	/**
	 * Counts options by the name column.
	 */
	public int size() {
		return(this.name.size());
	}

	/**
	 * Insertion sort by lower-cased name: each row goes before the first stored row it compares
	 * less than, or else at the end. For names b, A, c the store grows [b], then [A,b], then
	 * [A,b,c]. The sorted rows then replace the table through setValidOptionsArray.
	 */
	public void sort() {
		String[][] valArr=getValidOptionsArray();
		Vector store=new Vector();
		store.addElement(valArr[0]);
		String[] newVal=null;
		for(int i=1;i<valArr.length;i++){
			int j=0;
			for(j=0;j<store.size();j++){
				newVal=(String[])store.elementAt(j);
				if ((valArr[i][0].toLowerCase()).compareTo(newVal[0].toLowerCase())<0){
					store.insertElementAt(valArr[i],j);
					break;
				}
			}
			if(j>0 && j==store.size()){
				store.addElement(valArr[i]);
			}
		}
		String[][] newValArr=new String[valArr.length][];
		for(int i=0; i<valArr.length;i++){
			newValArr[i]=(String[])store.elementAt(i);
		}
		setValidOptionsArray(newValArr);
	}

	/**
	 * Builds an independent table from the string form. Secondary maps are reparsed into new
	 * objects, not shared.
	 */
	public CLIValidOptions getCopy() {
		String[][] valOptsArr=getValidOptionsArray();
		return(new CLIValidOptions(valOptsArr));
	}

	/**
	 * Writes the names, separated by spaces, to standard output.
	 */
	public void debug(){
		for(int i=0;i<this.name.size();i++){
			System.out.print(this.name.elementAt(i)+" ");
		}
		System.out.println("");
	}
}
