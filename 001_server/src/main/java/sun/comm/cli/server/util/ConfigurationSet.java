package sun.comm.cli.server.util;

/**
 * A configuration read for one domain and language. Subclasses read their data in their
 * constructor; the messages they report come from the servlet resource set under the prefix
 * "ConfigurationSet".
 */
public abstract class ConfigurationSet {

    protected String _domain = null;

    /**
     * The domain DN the set was built for.
     */
    protected String _basedn = null;

    protected ResourceSet _resource = null;
    protected String _prefix = "ConfigurationSet";

    protected ConfigurationSet(String domain, String lang) {
        _domain = domain;
        // The base DN starts equal to the domain as given; subclasses may set it otherwise.
        _basedn = domain;
        _resource = ResourceSetManager.getResourceSet("sun.comm.cli.server.servlet.resource", lang);
    }

    /**
     * True when the set was built for no particular domain.
     */
    public boolean isDefaultConfiguration() {
        // Null, empty and "default" all mean no particular domain.
        return (_domain == null) || (_domain.length() == 0) || _domain.equals("default");
    }
}
