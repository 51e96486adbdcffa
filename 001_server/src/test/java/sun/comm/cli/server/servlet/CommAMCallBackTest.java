/*
 * Calls commAMCallBack.preProcessDelete directly with hand-built attribute maps and object type
 * numbers, turning its AMPreCallBackException into a message so a refusal can be told from an
 * allowed delete. The table pairs each type with the status attribute it checks and a code that
 * the refusal message must contain.
 */
package sun.comm.cli.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import com.iplanet.am.sdk.AMPreCallBackException;

/**
 * The deletion rule of the callback plug-in: an entry may be deleted only when every value of its
 * type's status attributes is "removed".
 */
public class CommAMCallBackTest {

    private final commAMCallBack callBack = new commAMCallBack();

    /**
     * Takes names and comma-separated value lists in pairs, and each list becomes a HashSet; the
     * arguments must come in pairs, or the value lookup runs past the array.
     */
    private static Map attrs(String... nameValues) {
        Map m = new HashMap();
        for (int i = 0; i < nameValues.length; i += 2) {
            m.put(nameValues[i], new HashSet(Arrays.asList(nameValues[i + 1].split(","))));
        }
        return m;
    }

    /** Returns the refusal message, or null when the delete is allowed. */
    private String delete(int type, Map attributes) {
        try {
            // A null first argument, and false for the flag that the soft-delete case passes as
            // true.
            callBack.preProcessDelete(null, "cn=x", attributes, false, type);
            return null;
        } catch (AMPreCallBackException e) {
            return e.getMessage();
        }
    }

    @Test
    public void eachTypeIsRefusedUntilItsStatusesAreRemoved() {
        Object[][] cases = {
            { 1, "mailUserStatus", "10002" }, { 1, "icsStatus", "10002" },
            { 2, "mailDomainStatus", "10001" }, { 2, "icsStatus", "10001" },
            { 21, "icsStatus", "10003" },
            { 9, "inetMailGroupStatus", "10004" }, { 10, "inetMailGroupStatus", "10004" },
            { 11, "inetMailGroupStatus", "10004" }, { 12, "inetMailGroupStatus", "10004" },
        };
        for (Object[] c : cases) {
            int type = (Integer) c[0];
            // The value deleted is refused with the case's code in the message; the value removed
            // then passes.
            String refused = delete(type, attrs((String) c[1], "deleted"));
            assertTrue(type + " " + c[1] + ": " + refused,
                refused != null && refused.contains((String) c[2]));
            assertEquals(type + " " + c[1], null, delete(type, attrs((String) c[1], "removed")));
        }
    }

    @Test
    public void everyValueMustBeRemovedAndNamesIgnoreCase() {
        // One active value next to removed is enough to refuse, and the upper-case name is still
        // matched.
        assertTrue(delete(1, attrs("MAILUSERSTATUS", "removed,active")) != null);
        // Values also compare without case: REMOVED and Removed both pass.
        assertEquals(null, delete(1, attrs("mailuserstatus", "REMOVED", "icsstatus", "Removed")));
    }

    @Test
    public void absentStatusesAndOtherTypesPass() {
        // A map with no status attributes, or an empty map, passes.
        assertEquals(null, delete(1, attrs("uid", "jdoe")));
        assertEquals(null, delete(2, new HashMap()));
        // a user's status attribute means nothing on a group, and types without statuses pass
        assertEquals(null, delete(10, attrs("mailUserStatus", "active")));
        assertEquals(null, delete(6, attrs("icsStatus", "active")));
        try {
            // Type 21 with icsStatus deleted is the same refused case as in the table, now with
            // the flag set to true.
            callBack.preProcessDelete(null, "cn=x", attrs("icsStatus", "deleted"), true, 21);
            fail("soft delete does not lift the rule");
        } catch (AMPreCallBackException expected) {
        }
    }
}
