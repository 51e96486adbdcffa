/*
 * Stand-in for the directory server that holds commcli's command map and identity data: a
 * launcher around UnboundID's in-memory LDAP server. Not a product directory. Base DNs o=comms
 * and o=comms-config, manager "cn=Directory Manager" / "password", schema checking off, no
 * generated operational attributes, listening on 127.0.0.1 only.
 *
 *   java stubs.directory.DirectoryServer [-p <port>] <ldif>...   (default port 1389; runs until killed)
 *   DirectoryServer.start(port, ldifs...)   in-process, for tests (port 0 = any free port,
 *                                           read back with getListenPort())
 */
package stubs.directory;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class DirectoryServer {

	public static InMemoryDirectoryServer start(int port, String... ldifPaths) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=comms", "o=comms-config");
		config.addAdditionalBindCredentials("cn=Directory Manager", "password");
		config.setSchema(null);
		config.setGenerateOperationalAttributes(false);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
			InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		for (int i = 0; i < ldifPaths.length; i++)
			server.importFromLDIF(false, ldifPaths[i]);
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = 1389;
		int first = 0;
		if (args.length >= 2 && args[0].equals("-p")) {
			port = Integer.parseInt(args[1]);
			first = 2;
		}
		String[] ldifs = new String[args.length - first];
		System.arraycopy(args, first, ldifs, 0, ldifs.length);
		InMemoryDirectoryServer server = start(port, ldifs);
		System.out.println("Directory listening on 127.0.0.1:" + server.getListenPort());
		Thread.currentThread().join();
	}
}
