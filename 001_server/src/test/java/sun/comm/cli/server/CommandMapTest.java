/*
 * Runs the commadmin client in a child JVM through Fixture, and once posts straight to the auth
 * servlet. The help test reads the command map entries from the directory, so it follows whatever
 * the map holds apart from the pair count it asserts.
 */
package sun.comm.cli.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

/**
 * Login, the command map and logout, through the client.
 */
public class CommandMapTest {

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // A wrong password must end with a non-zero exit, the client's message on standard error,
        // and no OK anywhere in standard output.
        Fixture.Result r = Fixture.commadmin("user", "search", "-D", "admin", "-w", "wrong",
            "-n", "example.com");
        assertNotEquals(r.toString(), 0, r.status);
        assertTrue(r.toString(), r.err.contains("Invalid value for login password"));
        assertFalse(r.toString(), r.out.contains("OK"));
    }

    /** Posts a login form to the auth servlet with a session cookie (null: none). */
    private static HttpURLConnection login(String form, String cookie) throws Exception {
        // Setting doOutput turns the request into a POST; the form goes out as UTF-8 bytes, and
        // the exchange finishes when the caller first reads the response.
        HttpURLConnection c = (HttpURLConnection) new URL(Fixture.url("auth")).openConnection();
        c.setDoOutput(true);
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    /** The organization stands for a missing domain; a login never keeps the caller's session. */
    @Test
    public void loginByOrganizationGetsItsOwnSession() throws Exception {
        HttpURLConnection c = login("username=admin&password=adminpass&organization=example.com",
            null);
        assertEquals(200, c.getResponseCode());
        String session = c.getHeaderField("Set-Cookie").split(";")[0];
        // A second login, as another administrator, presents the first session; the server must
        // answer with a new cookie value rather than reuse the one it was given.
        c = login("username=netadmin&password=netpass&domain=example.net", session);
        assertEquals(200, c.getResponseCode());
        assertNotNull(c.getHeaderField("Set-Cookie"));
        assertNotEquals(session, c.getHeaderField("Set-Cookie").split(";")[0]);
    }

    @Test
    public void unknownObjectListsObjects() throws Exception {
        Fixture.Result r = Fixture.asAdmin("foo", "bar");
        assertNotEquals(r.toString(), 0, r.status);
        // Valid objects are listed alphabetically, one per line with two leading spaces.
        assertTrue(r.toString(), r.err.contains("Valid objects are:\n  admin\n  domain\n"
            + "  group\n  resource\n  user\n"));
    }

    @Test
    public void unknownTaskListsTasks() throws Exception {
        Fixture.Result r = Fixture.asAdmin("user", "foo");
        assertNotEquals(r.toString(), 0, r.status);
        assertTrue(r.toString(), r.err.contains("Valid tasks are:\n  create\n  delete\n"
            + "  modify\n  search\n"));
    }

    /** Every option of every object/task pair in the map, secondary ones included. */
    @Test
    public void helpPrintsOptionsOfEveryPair() throws Exception {
        Map<String, List<String>> pairs = new TreeMap<String, List<String>>();
        // Every entry with a description under the command map subtree is one option of one
        // object/task pair.
        for (SearchResultEntry e : Fixture.directory().search("o=commcli, o=comms-config",
                SearchScope.SUB, "(commdescription=*)").getSearchEntries()) {
            String[] rdns = DN.getRDNStrings(e.getDN());
            // The object's RDN is fourth from the option entry and the task's is third;
            // substring(3) drops the first three characters of each to get the words later passed
            // to the client.
            String pair = rdns[3].substring(3) + " " + rdns[2].substring(3);
            // the option letter ends the cn, upper case after a "u": optionus is -S
            String cn = e.getAttributeValue("cn");
            String letter = cn.substring(cn.length() - 1);
            // So a cn ending in "nd" gives -d and one ending in "ud" gives -D.
            if (cn.charAt(cn.length() - 2) == 'u')
                letter = letter.toUpperCase();
            if (!pairs.containsKey(pair))
                pairs.put(pair, new ArrayList<String>());
            // Each expected help line is two spaces, the option, the literal <value> and the
            // entry's description.
            pairs.get(pair).add("  -" + letter + " <value> "
                + e.getAttributeValue("commdescription"));
        }
        // Fourteen pairs must be found; this number has to follow the command map when pairs are
        // added or removed.
        assertEquals(14, pairs.size());
        for (Map.Entry<String, List<String>> p : pairs.entrySet()) {
            String[] pair = p.getKey().split(" ");
            Fixture.Result r = Fixture.asAdmin(pair[0], pair[1], "-h");
            // Comparing whole lines means spacing and description text must match the help output
            // exactly.
            List<String> lines = Arrays.asList(r.out.split("\n"));
            for (String line : p.getValue())
                assertTrue(p.getKey() + ": " + line + "\n" + r, lines.contains(line));
        }
    }
}
