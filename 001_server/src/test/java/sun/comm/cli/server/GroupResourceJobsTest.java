/*
 * Runs the commadmin group and resource jobs as the administrator through Fixture.asAdmin, then
 * reads the stored entries back with Fixture.entry to check what the server wrote. The domain, its
 * alias and its two users are created once before any test. Each test gives its groups and
 * resources distinct grpres names, so the tests can share the one domain. The group helper puts
 * the domain option in front of every group call. The values helper turns an attribute into a set,
 * so checks ignore value order and treat a missing attribute as empty.
 */
package sun.comm.cli.server;

import static sun.comm.cli.server.Fixture.entry;
import static sun.comm.cli.server.Fixture.fails;
import static sun.comm.cli.server.Fixture.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.sdk.Entry;

/**
 * Group and calendar-resource jobs through the client, in the domain grpres.example (alias
 * grpresalias.example) with its users grpres1 and grpres2.
 */
public class GroupResourceJobsTest {

    static final String ORG = "o=grpres.example,o=comms";
    static final String GROUPS = "ou=Groups," + ORG;
    static final String U1 = "uid=grpres1,ou=People," + ORG;
    static final String U2 = "uid=grpres2,ou=People," + ORG;

    @BeforeClass
    public static void domainAndUsers() throws Exception {
        // The -H host given here is the mail host later copied onto mail groups, and the
        // associated domain is the alias that mailGroupAddressDomain accepts for a group address.
        ok(Fixture.asAdmin("domain", "create", "-d", "grpres.example", "-S", "mail",
            "-H", "mx.grpres.example", "-A", "associateddomain:grpresalias.example"));
        for (String uid : new String[] { "grpres1", "grpres2" })
            ok(Fixture.asAdmin("user", "create", "-d", "grpres.example", "-l", uid, "-F", "G",
                "-L", "R", "-W", "pw", "-S", "mail", "-E", uid + "@grpres.example"));
    }

    static Fixture.Result group(String task, String... options) throws Exception {
        // Arrays.copyOf pads the two fixed options with nulls up to the full length, and the
        // arraycopy below fills those slots; options "-G", "x" give -d, grpres.example, -G, x.
        String[] args = Arrays.copyOf(new String[] { "-d", "grpres.example" }, 2 + options.length);
        System.arraycopy(options, 0, args, 2, options.length);
        return Fixture.asAdmin("group", task, args);
    }

    static HashSet<String> values(String dn, String attr) throws Exception {
        String[] v = entry(dn).getAttributeValues(attr);
        // getAttributeValues gives null when the attribute is absent, so that case becomes an
        // empty set instead of failing in Arrays.asList.
        return set(v == null ? new String[0] : v);
    }

    static HashSet<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    @Test
    public void createStaticAndDynamicGroups() throws Exception {
        // One member is named by user ID and the other by address; both must end up as the users'
        // DNs in uniquemember.
        ok(group("create", "-G", "grpresstatic", "-m", "grpres1", "-m", "grpres2@grpres.example",
            "-o", "grpres1"));
        String dn = "cn=grpresstatic," + GROUPS;
        assertEquals(set(U1, U2), values(dn, "uniquemember"));
        assertEquals(set(U1), values(dn, "owner"));
        assertTrue(entry(dn).hasObjectClass("iplanet-am-managed-static-group"));

        String url = "ldap:///ou=People," + ORG + "??sub?(uid=grpres*)";
        // A group made with -f is dynamic: its URL is stored unchanged in memberurl and no members
        // are resolved.
        ok(group("create", "-G", "grpresdynamic", "-f", url));
        assertEquals(set(url), values("cn=grpresdynamic," + GROUPS, "memberurl"));
        assertTrue(entry("cn=grpresdynamic," + GROUPS).hasObjectClass("groupOfURLs"));
    }

    @Test
    public void createGroupMistakes() throws Exception {
        // One unknown member fails the whole create, so no entry is left behind.
        fails(group("create", "-G", "grpresbad", "-m", "grpres1", "-m", "nobody"),
            "User not found : nobody");
        assertNull(entry("cn=grpresbad," + GROUPS));

        ok(group("create", "-G", "grprestwice"));
        // Creating an existing group fails, and the next assertion checks that the refused request
        // did not add its member to the group already there.
        fails(group("create", "-G", "grprestwice", "-m", "grpres1"), "");
        assertFalse(entry("cn=grprestwice," + GROUPS).hasAttribute("uniquemember"));

        // the client refuses a member to remove on create
        Fixture.Result r = group("create", "-G", "grpresminus", "-m", "\\-grpres1");
        assertNotEquals(r.toString(), 0, r.status);
        assertTrue(r.toString(), r.err.contains("- is not allowed as action"));
        assertNull(entry("cn=grpresminus," + GROUPS));
    }

    /** Members added and removed in one request both take effect. */
    @Test
    public void modifyGroupMembers() throws Exception {
        String dn = "cn=grpresmod," + GROUPS;
        ok(group("create", "-G", "grpresmod", "-m", "grpres1", "-A", "description:old"));
        // One request adds grpres2 and removes grpres1; -A without + replaces description, while
        // +businesscategory adds a value. The backslash keeps the removal argument from starting
        // with a dash.
        ok(group("modify", "-G", "grpresmod", "-m", "+grpres2", "-m", "\\-grpres1",
            "-A", "description:new", "-A", "+businesscategory:ops"));
        assertEquals(set(U2), values(dn, "uniquemember"));
        assertEquals(set("new"), values(dn, "description"));
        assertEquals(set("ops"), values(dn, "businesscategory"));

        // Adding a member already present, removing one not present and naming a missing group
        // each fail with their own message.
        fails(group("modify", "-G", "grpresmod", "-m", "+grpres2"), "Attribute value already exists");
        fails(group("modify", "-G", "grpresmod", "-m", "\\-grpres1"), "Attribute value does not exist");
        fails(group("modify", "-G", "grpresnone", "-m", "+grpres1"), "No group found");
        // the client wants + or - before a member
        Fixture.Result r = group("modify", "-G", "grpresmod", "-m", "grpres1");
        assertNotEquals(r.toString(), 0, r.status);
        assertTrue(r.toString(), r.err.contains("+ or - is required"));
        // The refused request leaves the membership as it was.
        assertEquals(set(U2), values(dn, "uniquemember"));

        String url1 = "ldap:///ou=People," + ORG + "??sub?(uid=grpres1)";
        String url2 = "ldap:///ou=People," + ORG + "??sub?(uid=grpres2)";
        ok(group("create", "-G", "grpresmoddyn", "-f", url1));
        // Dynamic groups take the same + and - actions on their URLs.
        ok(group("modify", "-G", "grpresmoddyn", "-f", "+" + url2, "-f", "\\-" + url1));
        assertEquals(set(url2), values("cn=grpresmoddyn," + GROUPS, "memberurl"));
    }

    @Test
    public void deleteGroup() throws Exception {
        ok(group("create", "-G", "grpresdel", "-m", "grpres1"));
        // Without -S the delete removes the entry, so a second delete finds no group.
        ok(group("delete", "-G", "grpresdel"));
        assertNull(entry("cn=grpresdel," + GROUPS));
        fails(group("delete", "-G", "grpresdel"), "No group found that matches name grpresdel");

        ok(group("create", "-G", "grpresdelmail", "-S", "mail"));
        // With -S mail the delete only marks the mail status deleted, and the entry stays.
        ok(group("delete", "-G", "grpresdelmail", "-S", "mail"));
        assertEquals(set("deleted"), values("cn=grpresdelmail," + GROUPS, "inetmailgroupstatus"));
    }

    /** The group's address must be in the domain or one of its associated domains. */
    @Test
    public void mailGroupAddressDomain() throws Exception {
        // example.net is neither the domain nor its alias, so the create is refused and nothing is
        // written.
        fails(group("create", "-G", "grpresout", "-S", "mail", "-E", "grpresout@example.net"),
            "E-mail address domain is not the group's domain or one of its aliases: grpresout@example.net");
        assertNull(entry("cn=grpresout," + GROUPS));

        String dn = "cn=grpresmail," + GROUPS;
        ok(group("create", "-G", "grpresmail", "-m", "grpres1", "-S", "mail",
            "-E", "list@grpresalias.example", "-A", "mgrpmoderator:grpres2",
            "-A", "mgrpmoderator:someone@example.org", "-M", "ext@example.org"));
        // The alias domain is accepted for the address; mailhost comes from the domain's -H value,
        // not from the address.
        assertEquals(set("list@grpresalias.example"), values(dn, "mail"));
        assertEquals(set("mx.grpres.example"), values(dn, "mailhost"));
        assertEquals(set("active"), values(dn, "inetmailgroupstatus"));
        // A moderator given as a user ID becomes an ldap URL of that user's DN, and one given as
        // an address becomes a mailto URL.
        assertEquals(set("ldap:///" + U2, "mailto:someone@example.org"), values(dn, "mgrpmoderator"));

        // a later change keeps the address
        ok(group("modify", "-G", "grpresmail", "-M", "+ext2@example.org", "-M", "\\-ext@example.org"));
        // -M edits mgrprfc822mailmember with the same + and - actions.
        assertEquals(set("ext2@example.org"), values(dn, "mgrprfc822mailmember"));
        assertEquals(set("list@grpresalias.example"), values(dn, "mail"));

        ok(group("create", "-G", "grpresdefault", "-S", "mail"));
        // Without -E the address defaults to the group name at the domain.
        assertEquals(set("grpresdefault@grpres.example"), values("cn=grpresdefault," + GROUPS, "mail"));
    }

    @Test
    public void createResource() throws Exception {
        ok(Fixture.asAdmin("resource", "create", "-d", "grpres.example", "-u", "grpresroom",
            "-o", "grpres1", "-c", "grprescal", "-A", "cn:Room", "-A", "services:cal"));
        String dn = "uid=grpresroom,ou=People," + ORG;
        // services is consumed by the job and not stored as an attribute of the resource.
        assertNull(entry(dn).getAttribute("services"));
        assertTrue(entry(dn).hasObjectClass("icsCalendarResource"));
        // icscalendar joins the owner's address and the -c calendar ID with a colon.
        assertEquals(set("grpres1@grpres.example:grprescal"), values(dn, "icscalendar"));
        assertEquals(set("active"), values(dn, "icsstatus"));
        assertEquals(set("Room"), values(dn, "cn"));

        fails(Fixture.asAdmin("resource", "create", "-d", "grpres.example", "-u", "grpresnoowner",
            "-o", "nobody"), "User not found : nobody");
        // The owner must be a user ID; an address is refused, and no resource entry is created.
        fails(Fixture.asAdmin("resource", "create", "-d", "grpres.example", "-u", "grpresnoowner",
            "-o", "grpres1@grpres.example"),
            "grpres1@grpres.example:a user ID, not an e-mail address, is expected");
        assertNull(entry("uid=grpresnoowner,ou=People," + ORG));
    }

    /** The root organization's own resources are never searched. */
    @Test
    public void searchResource() throws Exception {
        ok(Fixture.asAdmin("resource", "create", "-d", "grpres.example", "-u", "grpresfind",
            "-o", "grpres2"));
        // Created without -d, this resource belongs to the root organization, with admin as owner.
        ok(Fixture.asAdmin("resource", "create", "-u", "grpresrootfind", "-o", "admin"));

        // This search has no -d, yet it finds the domain's resource and leaves out the root one.
        Fixture.Result r = ok(Fixture.asAdmin("resource", "search", "-u", "grpres*find"));
        assertTrue(r.toString(), r.out.contains("dn: uid=grpresfind,ou=People," + ORG + "\n"));
        assertTrue(r.toString(), r.out.contains("icscalendar: grpres2@grpres.example:grpresfind\n"));
        assertFalse(r.toString(), r.out.contains("grpresrootfind"));

        r = ok(Fixture.asAdmin("resource", "search", "-d", "grpres.example",
            "-A", "icscalendar:grpres2@*"));
        assertTrue(r.toString(), r.out.contains("dn: uid=grpresfind,ou=People," + ORG + "\n"));

        r = ok(Fixture.asAdmin("resource", "search", "-d", "grpres.example", "-u", "grpresnone"));
        // An empty result still succeeds and prints No Search Results, while an unknown domain is
        // an error.
        assertTrue(r.toString(), r.out.contains("No Search Results"));
        fails(Fixture.asAdmin("resource", "search", "-d", "grpresnone.example"), "No such domain");
    }
}
