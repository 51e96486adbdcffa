package sun.comm.cli.server.util;

import java.util.Hashtable;

/**
 * Hands out one cached ResourceSet per bundle and language.
 */
public class ResourceSetManager {

    private static Hashtable sets = new Hashtable();

    private ResourceSetManager() {
    }

    public static ResourceSet getResourceSet(String bundle) {
        return getResourceSet(bundle, null);
    }

    /**
     * @param acceptLang an Accept-Language value such as "en-US,en;q=0.8" (only its first
     *        language is used), or null for the default
     */
    public static ResourceSet getResourceSet(String bundle, String acceptLang) {
        String lang = acceptLang;
        if (lang != null) {
            // "en-US,en;q=0.8" keeps "en-US"; a single "en;q=0.8" is cut at the semicolon to "en".
            int end = lang.indexOf(',');
            if (end != -1)
                lang = lang.substring(0, end);
            end = lang.indexOf(';');
            if (end != -1)
                lang = lang.substring(0, end);
            lang = lang.trim();
            // An empty or "*" language uses the default set, cached under bundle|null.
            if ((lang.length() == 0) || lang.equals("*"))
                lang = null;
        }
        String key = bundle + "|" + lang;
        ResourceSet rs = (ResourceSet) sets.get(key);
        // Each bundle and first language builds one set, reused by every later call.
        if (rs == null) {
            rs = new ResourceSet(bundle, lang);
            sets.put(key, rs);
        }
        return rs;
    }
}
