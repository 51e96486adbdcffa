package sun.comm.cli.server.util;

import java.util.Hashtable;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
* Looks up localized strings in a PropertyResourceBundle and substitutes
* %n parameters with supplied argument values.
* If no locale is given, the en_US locale is used.
*/
public class ResourceSet {
    protected static final String separator = "-";

    protected static final char parameter = '%';
    
    protected static Hashtable cache = new Hashtable ();
    
    protected PropertyResourceBundle prb;

    public ResourceSet (String bundle, Locale locale) {
        if (locale == null) {
            prb = (PropertyResourceBundle)ResourceBundle.getBundle(bundle, new Locale("en","US"));
        } else {
            prb = (PropertyResourceBundle)ResourceBundle.getBundle(bundle, locale);
        }
    }

	/**
	* Constructs the ResourceSet object.
	* Locale is calculated based on the locale (language-country) passed in. 
	* If the locale is not passed, en_US is used.
	*
	* @param bundle name of property files sans locale and .properties extensions
	* @param locale two letter lower-case ISO language code and two letter upper-case 
	* 		ISO 3166 Country Code. For example "en-US".
	*/
    public ResourceSet (String bundle, String locale) {
        if (locale == null) {
            prb = (PropertyResourceBundle)ResourceBundle.getBundle(bundle, new Locale("en","US"));
        } else {
            prb = (PropertyResourceBundle)ResourceBundle.getBundle(bundle, getLocale(locale));
        }
    }

    public ResourceSet (String bundle) {
        this(bundle, (String)null);
    }
	
	/**
	* @param prefix prefix used to partially qualify the key
	* @param name the key to locate the resource
	* @return a localized String (if locale is known)
	*/
	public String getString (String prefix, String name) {
		return getString(prefix,name,(String[])null);
	}
    
	/**
	* @param prefix prefix used to partially qualify the key
	* @param name the key to locate the resource
	* @param args String array of argument substitution values
	* @return a localized String (if locale is known)
	*/    
	public String getString (String prefix, String name, String[] args) {
		if (prb != null) {
			if (prefix != null) {
				try {
					// The qualified key is tried first, as prefix, "-" and name, so "user" and
					// "title" look up "user-title"; any lookup failure falls through to the bare
					// name.
					return substitute(prb.getString(prefix+ResourceSet.separator+name), args);
				} catch (Exception e) {
				}
			}
	
			try {
				// A null prefix, or a missing qualified key, ends up here, so the bare key acts as
				// the shared default for every prefix.
				return substitute(prb.getString(name), args);
			} catch (Exception e) {
			}
		}
		
        // Reached when no bundle is loaded or neither key resolves; callers get null rather than
        // an exception.
        Debug.error (2, "ResourceSet:getString():Unable to resolve "+prefix+"-"+name);
		return null;
	}
	
	/**
	* @param prefix prefix used to partially qualify the key
	* @param name the key to locate the resource
	* @param arg String representing the argument substitution value.
	* @return a localized String (if locale is known)
	*/    	
	public String getString (String prefix, String name, String arg) {
		// Wraps a single value as parameter %0, even when it is null, so "%0" then expands to
		// nothing.
		String [] s = new String [1] ;
		s[0] = arg;
		return getString(prefix,name,s);
	}
    
    /**
     * Parses the locale String into the language and country values.
     * If no country value is given, "" is used. Variant is not supported.
     * @return Locale object
     */
    protected Locale getLocale (String locale) {
    	String lang;
    	String country;
		int pos;
	
		// With no "-", the whole string is the language and the country is empty, so "fr" gives
		// language fr with no country.
		if ((pos = locale.indexOf('-')) == -1) {
	            lang = locale;
			country = "";
		} else {
	            lang = locale.substring(0, pos);
	            // Everything after the first "-" becomes the country, so "en-US-x" gives country
	            // "US-x".
	            country = locale.substring(pos+1, locale.length());
		}
    
		return new Locale(lang, country);
	}
    
    protected String substitute (String s, String [] args) {
    char [] val;
    int i;
    int num;
    StringBuffer sb;

        // A null argument array leaves '%' untouched, while an empty array turns every %n into
        // "<error>".
        if (args == null) {
        	return s;
        }
        val = s.toCharArray();
        sb = new StringBuffer();
		for (i=0; i<val.length; i++) {
        	if (val[i] != parameter) {
			sb.append(val[i]);
		} else {
			if (++i == val.length) {
				// trailing '%' is kept as is
				sb.append(parameter);
				break;
			}
			// Only the single character after '%' is read, so "%12" is %1 followed by a literal
			// '2' and at most ten arguments can be addressed. Letters have numeric values too, so
			// "%a" reads index 10.
			num = Character.getNumericValue(val[i]);
			// An index outside the array, or a character with no numeric value such as a second
			// '%', is replaced by "<error>".
			if (num < 0 || num >= args.length) {
				sb.append("<error>");
			} else if (args[num] != null) {
				sb.append(args[num]);
			}
		}
        }

        return sb.toString();
    }
}
