/*
 * Runs commadmin over TLS against the test server, each time with a fresh NSS database, and uses
 * the Fixture.httpsRequests list of request paths to see which calls got through. With the server
 * certificate trusted the run makes the full auth, climap, taskmanager and logout sequence;
 * without it the run fails in the handshake.
 */
package sun.comm.cli.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * -s: the client's whole exchange over TLS (JSS), trusting the server's certificate only through
 * its NSS database.
 */
public class TlsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A new NSS database with an empty password, holding the server certificate if trusted. */
    private File nssDatabase(boolean trusted) throws Exception {
        Fixture.directory();
        File dir = tmp.newFolder();
        // certutil -N makes an empty database, and -A adds the server certificate under the
        // nickname server with CT trust, that is as a trusted CA for TLS.
        Fixture.run("certutil", "-N", "-d", dir.getPath(), "--empty-password");
        if (trusted)
            Fixture.run("certutil", "-A", "-d", dir.getPath(), "-n", "server", "-t", "CT,,",
                "-i", Fixture.serverCert.getPath());
        return dir;
    }

    private static List<String> httpsRequestsAfter(int before) {
        // Copies only the paths logged since the count taken before the run, so earlier requests
        // are ignored and the result does not change afterwards.
        return new ArrayList<String>(
            Fixture.httpsRequests.subList(before, Fixture.httpsRequests.size()));
    }

    @Test
    public void searchOverTls() throws Exception {
        File nss = nssDatabase(true);
        int before = Fixture.httpsRequests.size();
        Fixture.Result r = Fixture.commadminTls(nss, "user", "search", "-D", "admin",
            "-w", "adminpass", "-n", "example.com", "-l", "netadmin");
        assertEquals(r.toString(), 0, r.status);
        assertTrue(r.toString(), r.out.startsWith("OK\ndn: uid=netadmin,ou=People,o=example.net,"));
        assertEquals(Arrays.asList("/commcli/auth", "/commcli/climap", "/commcli/taskmanager",
            "/commcli/logout"), httpsRequestsAfter(before));
    }

    @Test
    public void untrustedCertificateIsRefused() throws Exception {
        File nss = nssDatabase(false);
        int before = Fixture.httpsRequests.size();
        Fixture.Result r = Fixture.commadminTls(nss, "user", "search", "-D", "admin",
            "-w", "adminpass", "-n", "example.com", "-l", "netadmin");
        assertNotEquals(r.toString(), 0, r.status);
        assertTrue(r.toString(), r.err.contains("SSL_ForceHandshake failed"));
        // An empty list shows that no request reached the server once the handshake failed.
        assertEquals(new ArrayList<String>(), httpsRequestsAfter(before));
    }
}
