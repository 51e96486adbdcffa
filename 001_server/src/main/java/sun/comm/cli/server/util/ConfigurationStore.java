package sun.comm.cli.server.util;

import java.util.Hashtable;

/**
 * Process-wide cache of configuration sets, keyed by domain and language.
 */
public class ConfigurationStore {

    /**
     * A Hashtable locks each call on its own; adding a set for a pair already present replaces the
     * earlier one.
     */
    protected static Hashtable _configStore = new Hashtable();

    protected static String getKey(String domain, String lang) {
        // A null part turns into the text null, so ("a", null) and ("a", "null") share one key.
        return domain + "|" + lang;
    }

    protected static boolean existsConfiguration(String domain, String lang) {
        return _configStore.containsKey(getKey(domain, lang));
    }

    /**
     * @return the cached set, or null when none is cached for the pair
     */
    public static ConfigurationSet getConfiguration(String domain, String lang) {
        return (ConfigurationSet) _configStore.get(getKey(domain, lang));
    }

    public static void addConfiguration(String domain, String lang, ConfigurationSet cs) {
        _configStore.put(getKey(domain, lang), cs);
    }
}
