/*
 * Each test runs commadmin through Fixture, then reads the directory directly with entry to see
 * what the server wrote, or checks the FAIL exit and message through fails. The directory is
 * shared by every test in the JVM and nothing resets it, so each test creates its own domains
 * under names starting with dj. Wildcard searches such as djsearch* see only the entries of the
 * same test as long as these names stay distinct.
 */
package sun.comm.cli.server;

import static sun.comm.cli.server.Fixture.entry;
import static sun.comm.cli.server.Fixture.fails;
import static sun.comm.cli.server.Fixture.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

/**
 * domain create/search/delete/purge and admin search through the client, the rule that a
 * domain administrator (type 2) acts only in its own domain, and the purge lifecycle.
 */
public class DomainJobsTest {

    /**
     * Login of the example.net administrator whose rights are limited to that domain.
     */
    private static final String[] NETADMIN = { "-D", "netadmin", "-w", "netpass", "-n", "example.net" };

    private static Fixture.Result asNetadmin(String object, String task, String... options) throws Exception {
        // Arguments are the object, the task, the netadmin login, then the options; Fixture
        // appends the server address and port. For example, asNetadmin("admin", "search", "-d",
        // "x") yields admin search -D netadmin -w netpass -n example.net -d x.
        String[] args = new String[2 + NETADMIN.length + options.length];
        args[0] = object;
        args[1] = task;
        System.arraycopy(NETADMIN, 0, args, 2, NETADMIN.length);
        System.arraycopy(options, 0, args, 2 + NETADMIN.length, options.length);
        return Fixture.commadmin(args);
    }

    @Test
    public void createDomain() throws Exception {
        ok(Fixture.asAdmin("domain", "create", "-d", "djcreate.example.org", "-o", "djcreate",
            "-S", "mail,cal", "-H", "mail.example.org", "-A", "description:Created"));
        // With -o, the organization RDN takes that name instead of the domain name.
        String dn = "o=djcreate,o=comms";
        Entry org = entry(dn);
        assertEquals("djcreate.example.org", org.getAttributeValue("sunPreferredDomain"));
        assertEquals("Created", org.getAttributeValue("description"));
        assertEquals("mail.example.org", org.getAttributeValue("preferredMailHost"));
        // Each service given with -S starts out active in its own status attribute.
        assertEquals("active", org.getAttributeValue("mailDomainStatus"));
        assertEquals("active", org.getAttributeValue("icsStatus"));
        assertTrue(Arrays.asList(org.getAttributeValues("sunRegisteredServiceName")).containsAll(Arrays.asList(
            "UserMailService", "GroupMailService", "UserCalendarService", "iPlanetAMAuthService",
            "iPlanetAMAuthLDAPService")));
        assertNotNull(entry("ou=People," + dn));
        assertNotNull(entry("ou=Groups," + dn));
        // The domain gets its own administrator role, of role type 2, and its LDAP authentication
        // service is rooted at the new organization.
        assertEquals("2", entry("cn=Organization Admin Role," + dn).getAttributeValue("iplanet-am-role-type"));
        assertEquals(dn, entry("cn=iPlanetAMAuthLDAPService," + dn).getAttributeValue("iplanet-am-auth-ldap-base-dn"));

        // Creating the same organization again fails with the directory's already-exists message.
        fails(Fixture.asAdmin("domain", "create", "-d", "djcreate.example.org", "-o", "djcreate"),
            "An entry with DN 'o=djcreate,o=comms' already exists");
        // A name with an underscore and an exclamation mark is refused by validation.
        fails(Fixture.asAdmin("domain", "create", "-d", "dj_bad!.example.org"),
            "Invalid value domain name: dj_bad!.example.org");
    }

    @Test
    public void searchDomain() throws Exception {
        ok(Fixture.asAdmin("domain", "create", "-d", "djsearch1.example.org", "-S", "mail",
            "-H", "mail.example.org"));
        // The second domain has no mail service, so a search filtered with -S mail must leave it
        // out.
        ok(Fixture.asAdmin("domain", "create", "-d", "djsearch2.example.org"));

        Fixture.Result r = Fixture.asAdmin("domain", "search", "-d", "djsearch*", "-S", "mail");
        ok(r);
        // Without -o, the organization RDN is the whole domain name.
        assertTrue(r.toString(), r.out.contains("dn: o=djsearch1.example.org,o=comms\n"));
        assertTrue(r.toString(), r.out.contains("maildomainstatus: active\n"));
        assertFalse(r.toString(), r.out.contains("djsearch2"));

        r = Fixture.asAdmin("domain", "search", "-d", "djsearch*", "-A", "description:none");
        ok(r);
        // A filter that matches nothing still answers OK, with this text in place of results.
        assertTrue(r.toString(), r.out.contains("No Search Results"));
        // A literal domain name that does not exist is a failure, unlike an empty wildcard result.
        fails(Fixture.asAdmin("domain", "search", "-d", "djnone.example.org"), "No such domain");
    }

    @Test
    public void deleteDomain() throws Exception {
        ok(Fixture.asAdmin("domain", "create", "-d", "djdelete.example.org"));
        ok(Fixture.asAdmin("domain", "delete", "-d", "djdelete.example.org"));
        // The delete removes the organization together with the entries below it.
        assertNull(entry("o=djdelete.example.org,o=comms"));
        assertNull(entry("ou=People,o=djdelete.example.org,o=comms"));
        // A second delete of the same domain fails because the entry is gone.
        fails(Fixture.asAdmin("domain", "delete", "-d", "djdelete.example.org"), "No such entry");
        assertNotNull(entry("uid=admin,ou=People,o=comms"));
    }

    @Test
    public void searchAdmin() throws Exception {
        Fixture.Result r = Fixture.asAdmin("admin", "search", "-d", "example.net");
        ok(r);
        assertTrue(r.toString(), r.out.contains("uid=netadmin,ou=People,o=example.net,o=comms\n"));
        // -l narrows the administrators to a uid pattern; no match is still OK, with a message.
        r = Fixture.asAdmin("admin", "search", "-d", "example.net", "-l", "dj*");
        ok(r);
        assertTrue(r.toString(), r.out.contains("No users match search criteria"));
        fails(Fixture.asAdmin("admin", "search", "-d", "djnone.example.org"), "No such domain");
    }

    /** A type-2 administrator acts only in its own domain, and never deletes domains. */
    @Test
    public void domainAdministratorStaysInItsDomain() throws Exception {
        ok(Fixture.asAdmin("domain", "create", "-d", "djauth.example.org"));
        String refused = "Not authorized to perform this operation";
        // Each refused call must name the authorization failure: deleting another domain, creating
        // or purging any domain, and searching administrators elsewhere are all refused.
        fails(asNetadmin("domain", "delete", "-d", "djauth.example.org"), refused);
        fails(asNetadmin("domain", "create", "-d", "djauth2.example.org"), refused);
        fails(asNetadmin("domain", "purge", "-d", "djauth.example.org"), refused);
        fails(asNetadmin("admin", "search", "-d", "example.com"), refused);
        // Even in its own domain, deleting a service is refused, and the status check below shows
        // that the service stayed active.
        fails(asNetadmin("domain", "delete", "-d", "example.net", "-S", "mail"), refused);
        assertNotNull(entry("o=djauth.example.org,o=comms"));
        assertNull(entry("o=djauth2.example.org,o=comms"));
        assertEquals("active", entry("o=example.net,o=comms").getAttributeValue("mailDomainStatus"));

        Fixture.Result r = asNetadmin("admin", "search", "-d", "example.net");
        ok(r);
        assertTrue(r.toString(), r.out.contains("uid=netadmin,ou=People,o=example.net,o=comms\n"));
    }

    /**
     * delete -S mail marks the domain's service deleted; purge turns it removed after the grace
     * period (-g 0: at once); purge -S mail unassigns the service of removed users, and the
     * domain's own (unregistering the user and group mail services) once no user of it is left.
     */
    @Test
    public void purgeLifecycle() throws Exception {
        String dn = "o=djpurge.example.org,o=comms";
        String user = "uid=djuser,ou=People," + dn;
        ok(Fixture.asAdmin("domain", "create", "-d", "djpurge.example.org", "-S", "mail",
            "-H", "mail.example.org"));
        // The user is added directly in LDAP with an active status, so the domain's mail service
        // is still in use.
        Fixture.directory().add("dn: " + user, "objectclass: top", "objectclass: person",
            "objectclass: inetOrgPerson", "objectclass: inetUser", "objectclass: inetMailUser",
            "objectclass: inetLocalMailRecipient", "uid: djuser", "cn: dj user", "sn: user",
            "mail: djuser@djpurge.example.org", "mailHost: mail.example.org", "mailUserStatus: active");

        ok(Fixture.asAdmin("domain", "delete", "-d", "djpurge.example.org", "-S", "mail"));
        assertEquals("deleted", entry(dn).getAttributeValue("mailDomainStatus"));
        // Without -g the grace period has not passed yet, so the status stays deleted.
        ok(Fixture.asAdmin("domain", "purge", "-d", "djpurge.example.org"));
        assertEquals("deleted", entry(dn).getAttributeValue("mailDomainStatus"));
        ok(Fixture.asAdmin("domain", "purge", "-d", "djpurge.example.org", "-g", "0"));
        assertEquals("removed", entry(dn).getAttributeValue("mailDomainStatus"));

        // the active user keeps the domain's service
        ok(Fixture.asAdmin("domain", "purge", "-d", "djpurge.example.org", "-S", "mail"));
        assertTrue(entry(dn).hasObjectClass("mailDomain"));
        assertTrue(entry(user).hasObjectClass("inetMailUser"));

        // Marking the user removed in LDAP makes the next purge unassign its service and then the
        // domain's.
        Fixture.directory().modify(user, new Modification(ModificationType.REPLACE, "mailUserStatus", "removed"));
        ok(Fixture.asAdmin("domain", "purge", "-d", "djpurge.example.org", "-S", "mail"));
        // Unassigning drops the service's object class and its status attribute from the user.
        assertFalse(entry(user).hasObjectClass("inetMailUser"));
        assertNull(entry(user).getAttributeValue("mailUserStatus"));
        Entry org = entry(dn);
        // The domain loses the mail object class, its status and the preferred mail host.
        assertFalse(org.hasObjectClass("mailDomain"));
        assertNull(org.getAttributeValue("mailDomainStatus"));
        assertNull(org.getAttributeValue("preferredMailHost"));
        // Only the two authentication services stay registered; comparing sets checks that nothing
        // else remains.
        assertEquals(new HashSet<String>(Arrays.asList("iPlanetAMAuthService", "iPlanetAMAuthLDAPService")),
            new HashSet<String>(Arrays.asList(org.getAttributeValues("sunRegisteredServiceName"))));
    }
}
