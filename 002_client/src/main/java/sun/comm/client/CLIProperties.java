package sun.comm.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Client settings from the file commadmin.properties shipped with the client
 * (servlet paths and the defaults of the connection options). A missing key
 * gives null.
 */
public class CLIProperties {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    private static final String PROPFILE = "commadmin.properties";

    private Properties props = new Properties();

    public CLIProperties() {
	// The name is resolved next to this class in its package; without the file, every key gives
	// null.
	InputStream in = CLIProperties.class.getResourceAsStream(PROPFILE);
	if (in == null)
	    return;
	try {
	    props.load(in);
	    in.close();
	} catch (IOException e) {
	    // After a read error, the keys loaded so far stay; the message shows only with debug on.
	    Debug.println("CLIProperties: " + e.getMessage());
	}
    }

    public String getString(String key) {
	String val = props.getProperty(key);
	// Properties keeps trailing blanks in values; they are cut here.
	return (val == null) ? null : val.trim();
    }
}
