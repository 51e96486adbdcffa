/*
 * Stand-in for the identity server's part towards a callback plug-in, as one short example: it
 * loads the plug-in class named on its command line (default: the project's commAMCallBack) the way
 * the host loads a configured plug-in, and calls its hooks as the host would around creating,
 * modifying and deleting a user. Not the product's code.
 */
package stubs.callback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import com.iplanet.am.sdk.AMCallBack;
import com.iplanet.am.sdk.AMPreCallBackException;

public class CallBackHost {

	private static final int USER = 1;

	public static void main(String[] args) throws Exception {
		String name = (args.length > 0) ? args[0] : "sun.comm.cli.server.servlet.commAMCallBack";
		AMCallBack plugin = (AMCallBack) Class.forName(name).getDeclaredConstructor().newInstance();
		String dn = "uid=jdoe,ou=People,o=example.net,o=comms";

		Map attrs = new HashMap();
		attrs.put("uid", set("jdoe"));
		attrs.put("mailUserStatus", set("active"));
		attrs = plugin.preProcessCreate(null, dn, attrs, USER);
		plugin.postProcessCreate(null, dn, attrs, USER);
		System.out.println("created " + dn);

		Map deleted = new HashMap(attrs);
		deleted.put("mailUserStatus", set("deleted"));
		deleted = plugin.preProcessModify(null, dn, attrs, deleted, USER);
		plugin.postProcessModify(null, dn, attrs, deleted, USER);
		System.out.println("modified " + dn + ": mailUserStatus=deleted");
		delete(plugin, dn, deleted);

		Map removed = new HashMap(deleted);
		removed.put("mailUserStatus", set("removed"));
		plugin.postProcessModify(null, dn, deleted, removed, USER);
		System.out.println("modified " + dn + ": mailUserStatus=removed");
		delete(plugin, dn, removed);
		System.out.println("plug-in log: " + new File(System.getProperty("java.io.tmpdir"), "callback.log"));
	}

	private static void delete(AMCallBack plugin, String dn, Map attrs) throws Exception {
		try {
			plugin.preProcessDelete(null, dn, attrs, false, USER);
		} catch (AMPreCallBackException e) {
			System.out.println("delete refused: " + e.getMessage());
			return;
		}
		plugin.postProcessDelete(null, dn, attrs, false, USER);
		System.out.println("delete allowed: " + dn);
	}

	private static HashSet set(String value) {
		return new HashSet(Arrays.asList(value));
	}
}
