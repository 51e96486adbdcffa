/*
 * Adds removal of one cached configuration, keyed by domain and language, to the inherited static
 * store.
 */
package sun.comm.cli.server.util;

public class CLIConfigurationStore extends ConfigurationStore {

        
    /**
     * Returns false when nothing is stored for the pair.
     */
    public synchronized static boolean removeConfiguration(String domain, String lang) {

        if (!existsConfiguration(domain, lang)) {
            return false;
        }

        String key = new String(getKey(domain, lang));

        // Delete the config from the configuration store
        ConfigurationStore._configStore.remove(key);

        return true;
    }

}
