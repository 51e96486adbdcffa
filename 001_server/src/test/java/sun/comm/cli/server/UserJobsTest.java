/*
 * Runs the user jobs of commadmin, mostly as the administrator through Fixture.asAdmin, and checks
 * both the printed output and the entries read back from the example.net People branch. Each test
 * uses its own u-prefixed user IDs, so the tests can share one domain. The create helper supplies
 * every option a create needs and appends the caller's extra ones. Other tests call
 * commAccessRights directly, log in as a created user, or use Fixture.commadminWithInput to feed
 * standard input for prompts and for -i -.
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
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.unboundid.ldap.sdk.Entry;

import sun.comm.cli.server.servlet.commAccessRights;

/**
 * User jobs through commadmin: create, modify, delete, search, the input file, prompting and
 * -v; then the rules they rest on (+/- actions, rights bits, routing of service attributes).
 */
public class UserJobsTest {

    private static final String NET = "ou=People,o=example.net,o=comms";

    private static Entry user(String uid, String people) throws Exception {
        return entry("uid=" + uid + "," + people);
    }

    private static Fixture.Result create(String uid, String... more) throws Exception {
        // Defaults: first name First, last name the uid, password the uid plus pw, domain
        // example.net; create("u6dup") thus sets the password u6duppw.
        String[] args = { "-l", uid, "-F", "First", "-L", uid, "-W", uid + "pw", "-d", "example.net" };
        // The fixed options are copied first and the caller's extra options after them.
        String[] all = new String[args.length + more.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        return Fixture.asAdmin("user", "create", all);
    }

    /** Created in the login domain with both services and their defaults; the user can log in. */
    @Test
    public void createdUserGetsServicesAndCanLogIn() throws Exception {
        ok(Fixture.asAdmin("user", "create", "-l", "u6ann", "-F", "Ann", "-L", "Lee",
            "-W", "annpw", "-S", "mail,cal", "-d", "example.net"));
        Entry e = user("u6ann", NET);
        // cn joins the first and last names; mail and icscalendar default to the uid at the
        // domain, and mailhost comes from the domain.
        assertEquals("Ann Lee", e.getAttributeValue("cn"));
        assertEquals("annpw", e.getAttributeValue("userpassword"));
        assertEquals("u6ann@example.net", e.getAttributeValue("mail"));
        assertEquals("mail.example.net", e.getAttributeValue("mailhost"));
        assertEquals("u6ann@example.net", e.getAttributeValue("icscalendar"));
        assertEquals("active", e.getAttributeValue("mailuserstatus"));
        assertEquals("active", e.getAttributeValue("icsstatus"));

        // The new user logs in as itself with -D and -w, which shows the stored password works.
        Fixture.Result r = Fixture.commadmin("user", "search", "-D", "u6ann", "-w", "annpw",
            "-n", "example.net", "-d", "example.net", "-l", "u6ann");
        ok(r);
        assertTrue(r.toString(), r.out.contains("dn: uid=u6ann," + NET + "\n"));
    }

    /** The login values go as form values: a password with "&", "=", "+" or "%" logs in. */
    @Test
    public void passwordWithFormDelimitersLogsIn() throws Exception {
        ok(Fixture.asAdmin("user", "create", "-l", "u17amp", "-F", "Amp", "-L", "Lee",
            "-W", "a&b=c+d%", "-d", "example.net"));
        ok(Fixture.commadmin("user", "search", "-D", "u17amp", "-w", "a&b=c+d%",
            "-n", "example.net", "-d", "example.net", "-l", "u17amp"));
    }

    @Test
    public void createRefusesExistingUidAndBadFirstDay() throws Exception {
        ok(create("u6dup"));
        // A second create with the same uid fails with the existing-entry message.
        fails(create("u6dup"), "An entry with DN 'uid=u6dup," + NET + "' already exists");
        // icsfirstday 7 is refused and 6 accepted; the refused create leaves no entry.
        fails(create("u6day", "-S", "cal", "-A", "icsfirstday:7"), "Invalid value icsfirstday");
        assertNull(user("u6day", NET));
        ok(create("u6day", "-S", "cal", "-A", "icsfirstday:6"));
        assertEquals("6", user("u6day", NET).getAttributeValue("icsfirstday"));
    }

    @Test
    public void modifyChangesAttributesServicesAndPassword() throws Exception {
        ok(create("u6mod"));
        // -L updates sn, -W the password and -S cal assigns the calendar service, all in one
        // request with the attribute changes.
        ok(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6mod",
            "-A", "+telephonenumber:111", "-A", "description:new", "-L", "Other",
            "-W", "newpw", "-S", "cal", "-A", "icsfirstday:2"));
        Entry e = user("u6mod", NET);
        assertEquals("111", e.getAttributeValue("telephonenumber"));
        assertEquals("new", e.getAttributeValue("description"));
        assertEquals("Other", e.getAttributeValue("sn"));
        assertEquals("newpw", e.getAttributeValue("userpassword"));
        assertEquals("2", e.getAttributeValue("icsfirstday"));
        assertEquals("active", e.getAttributeValue("icsstatus"));
        // Modifying an absent user fails with a message naming the DN that was looked for.
        fails(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6nobody",
            "-A", "description:x"), "User not found: uid=u6nobody," + NET);
    }

    /** ModifyTask: + adds to the values, - removes given values or, with none, the attribute. */
    @Test
    public void modifyAddAndDeleteActions() throws Exception {
        ok(create("u6act", "-A", "telephonenumber:1"));
        ok(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6act",
            "-A", "+telephonenumber:2"));
        // + keeps the existing value and adds the new one, giving two values.
        assertEquals(2, user("u6act", NET).getAttributeValues("telephonenumber").length);
        // A duplicate add and the removal of an absent value both fail.
        fails(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6act",
            "-A", "+telephonenumber:2"), "Attribute value already exists: telephonenumber");
        fails(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6act",
            "-A", "\\-telephonenumber:9"), "Attribute value does not exist: telephonenumber");
        // Removing 1 leaves only the value 2.
        ok(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6act",
            "-A", "\\-telephonenumber:1"));
        assertEquals("2", user("u6act", NET).getAttributeValue("telephonenumber"));
        ok(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6act",
            "-A", "\\-telephonenumber:"));
        assertNull(user("u6act", NET).getAttribute("telephonenumber"));
    }

    /** -R: each right is one bit of icsallowrights; + and - in one request add up. */
    @Test
    public void rightsAreBitsOfIcsAllowRights() throws Exception {
        // Starting from 0, each add sets one bit; the second add of allowuserdoublebook changes
        // nothing, so the sum is 769.
        commAccessRights rights = new commAccessRights(0);
        rights.addRightValue("allowcalendarcreation");
        rights.addRightValue("allowuserdoublebook");
        rights.addRightValue("allowresourcedoublebook");
        rights.addRightValue("allowuserdoublebook");
        assertEquals(1 + 256 + 512, rights.getRightsInt());
        // Deleting allowuserdoublebook clears 256, and deleting allowsetsn, which was never set,
        // changes nothing, leaving 513.
        rights.deleteRightValue("allowuserdoublebook");
        rights.deleteRightValue("allowsetsn");
        assertEquals(1 + 512, rights.getRightsInt());
        try {
            // A name that is not a known right throws.
            rights.addRightValue("allownothing");
            fail();
        } catch (Exception expected) {
        }

        ok(create("u6rights"));
        ok(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6rights",
            "-R", "+allowcalendarcreation"));
        // The second request adds allowsetcn and clears allowcalendarcreation, so icsallowrights
        // ends at 1024, the allowsetcn bit alone.
        ok(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6rights",
            "-R", "+allowsetcn", "-R", "\\-allowcalendarcreation"));
        Fixture.Result r = ok(Fixture.asAdmin("user", "search", "-d", "example.net", "-l", "u6rights"));
        assertTrue(r.toString(), r.out.contains("icsallowrights: 1024\n"));
    }

    /** Attributes of a service's schema go to that service: assigned with it, refused without. */
    @Test
    public void serviceAttributesFollowTheirService() throws Exception {
        ok(create("u6route"));
        // mailquota belongs to the mail service, which u6route does not have, so the add is
        // refused.
        fails(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6route",
            "-A", "+mailquota:100"), "Service not assigned: mail");
        // Assigning mail in the same request lets the attribute through and adds the mail address
        // and object class; -H sets the mail host.
        ok(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6route",
            "-S", "mail", "-H", "mx.example.net", "-A", "+mailquota:100"));
        Entry e = user("u6route", NET);
        assertEquals("100", e.getAttributeValue("mailquota"));
        assertEquals("mx.example.net", e.getAttributeValue("mailhost"));
        assertEquals("u6route@example.net", e.getAttributeValue("mail"));
        assertTrue(e.hasObjectClass("inetMailUser"));
        // Assigning a service the user already has is an error.
        fails(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6route",
            "-S", "mail"), "Service already assigned: mail");

        // modifying an assigned calendar service keeps the user's own mail address
        ok(create("u6calmod", "-S", "mail,cal", "-E", "own@example.net"));
        // Only icsfirstday changes; the address set by -E at create must survive.
        ok(Fixture.asAdmin("user", "modify", "-d", "example.net", "-l", "u6calmod",
            "-A", "icsfirstday:3"));
        e = user("u6calmod", NET);
        assertEquals("3", e.getAttributeValue("icsfirstday"));
        assertEquals("own@example.net", e.getAttributeValue("mail"));
    }

    @Test
    public void deleteMarksServiceOrRemovesUser() throws Exception {
        ok(create("u6del", "-S", "mail,cal"));
        // -S mail marks only the mail status deleted; the calendar status stays active and the
        // entry remains.
        ok(Fixture.asAdmin("user", "delete", "-d", "example.net", "-l", "u6del", "-S", "mail"));
        Entry e = user("u6del", NET);
        assertEquals("deleted", e.getAttributeValue("mailuserstatus"));
        assertEquals("active", e.getAttributeValue("icsstatus"));
        // Without -S the entry itself is removed, and a further delete fails.
        ok(Fixture.asAdmin("user", "delete", "-d", "example.net", "-l", "u6del"));
        assertNull(user("u6del", NET));
        fails(Fixture.asAdmin("user", "delete", "-d", "example.net", "-l", "u6del"),
            "No such entry: uid=u6del," + NET);
    }

    @Test
    public void searchListsMatchesWithoutPassword() throws Exception {
        ok(create("u6srch1", "-S", "mail"));
        ok(create("u6srch2"));
        // Without -d the search still finds the users in example.net.
        Fixture.Result r = Fixture.asAdmin("user", "search", "-l", "u6srch*");
        ok(r);
        assertTrue(r.toString(), r.out.contains("dn: uid=u6srch1," + NET + "\n"));
        assertTrue(r.toString(), r.out.contains("dn: uid=u6srch2," + NET + "\n"));
        // The output is lower-cased first, so no spelling of userpassword can appear.
        assertFalse(r.toString(), r.out.toLowerCase().contains("userpassword"));
        // -S mail keeps only users that have the mail service.
        r = Fixture.asAdmin("user", "search", "-d", "example.net", "-l", "u6srch*", "-S", "mail");
        ok(r);
        assertTrue(r.toString(), r.out.contains("dn: uid=u6srch1,"));
        assertFalse(r.toString(), r.out.contains("dn: uid=u6srch2,"));
        // -S without a value is asked for
        r = Fixture.commadminWithInput("mail\n", "user", "search", "-D", "admin", "-w", "adminpass",
            "-n", "example.com", "-d", "example.net", "-l", "u6srch*", "-S");
        assertEquals(r.toString(), 0, r.status);
        // The prompt listing mail and cal is printed just before OK, and the answer mail filters
        // out u6srch2 as -S mail did.
        assertTrue(r.toString(), r.out.contains("the services: mail, cal: OK\ndn: uid=u6srch1,"));
        assertFalse(r.toString(), r.out.contains("dn: uid=u6srch2,"));
        r = Fixture.asAdmin("user", "search", "-l", "u6none*");
        // With no match, the whole output is exactly OK and No Search Results.
        assertEquals(r.toString(), "OK\nNo Search Results\n", r.out);
        // Searching example.com for these users fails with No such domain.
        fails(Fixture.asAdmin("user", "search", "-d", "example.com", "-l", "u6srch*"), "No such domain");
    }

    /** -i: one option set a line, in turn; -i -: the sets from standard input. */
    @Test
    public void inputFileRunsEachLine() throws Exception {
        File in = File.createTempFile("users", ".txt");
        try {
            // Three lines: two option sets with a blank line between them; the quoted first name
            // stays one value.
            Files.write(in.toPath(), ("-l u6in1 -F \"Ann Marie\" -L One -d example.net\n\n"
                + "-l u6in2 -F Two -L Two -d example.net\n").getBytes(StandardCharsets.UTF_8));
            Fixture.Result r = Fixture.asAdmin("user", "create", "-i", in.getPath());
            assertEquals(r.toString(), 0, r.status);
            // Two OKs for three lines: the blank line runs no job.
            assertEquals(r.toString(), "OK\nOK\n", r.out);
        } finally {
            // The temporary file is removed even when an assertion fails.
            in.delete();
        }
        assertEquals("Ann Marie One", user("u6in1", NET).getAttributeValue("cn"));
        assertNotNull(user("u6in2", NET));

        // -i - reads option sets from the given input; this set lacks -l, so the run stops with
        // status 3 instead of prompting.
        Fixture.Result r = Fixture.commadminWithInput("-F No -L Uid -d example.net\n",
            "-i", "-", "user", "create", "-D", "admin", "-w", "adminpass", "-n", "example.com");
        assertEquals(r.toString(), 3, r.status);
        assertTrue(r.toString(), r.err.contains("Missing required option: -l"));
    }

    /** Without -i a missing option is asked for; end of input ends the run with status 3. */
    @Test
    public void missingOptionsArePrompted() throws Exception {
        // Neither -w nor -l is given, so both are prompted, in that order.
        String[] args = { "user", "create", "-D", "admin", "-n", "example.com",
            "-d", "example.net", "-F", "Pat", "-L", "Prompt" };
        // The input lines answer the prompts in order: the password first, then the uid.
        Fixture.Result r = Fixture.commadminWithInput("adminpass\nu6prompt\n", args);
        assertEquals(r.toString(), 0, r.status);
        assertTrue(r.toString(), r.out.startsWith("Enter login password: Enter user ID (uid): OK"));
        assertNotNull(user("u6prompt", NET));

        // The input ends after the password, so the uid prompt gets no answer.
        r = Fixture.commadminWithInput("adminpass\n", args);
        assertEquals(r.toString(), 3, r.status);
        assertTrue(r.toString(), r.out.endsWith("Enter user ID (uid): "));
    }

    @Test
    public void verbosePrintsDebugLines() throws Exception {
        // With -v the request sent to the servlet goes to standard error, while standard output
        // stays the same.
        Fixture.Result r = Fixture.asAdmin("user", "search", "-v", "-l", "u6none");
        assertEquals(r.toString(), "OK\nNo Search Results\n", r.out);
        assertTrue(r.toString(), r.err.contains("To servlet: task=searchuser&objecttype=user"));
        // Without -v nothing about the servlet reaches standard error.
        assertFalse(r.toString(), Fixture.asAdmin("user", "search", "-l", "u6none").err
            .contains("To servlet"));
    }
}
