/*
 * Tests the parsing classes on their own, without a server or child process. GetOpts splits a
 * command line into values, switches and leftover words. CLIObject.parseOptionValues fills a
 * Hashtable from the rows of CLIValidOptions, which a later call then updates. CLIInfileParser
 * turns an input stream into one word array per non-blank line.
 */
package sun.comm.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.Test;

/**
 * The rules that turn command-line words and input-file lines into option values.
 */
public class OptionParsingTest {

    @Test
    public void getOptsSplitsValuesSwitchesAndUnknownWords() throws Exception {
        // "m:" and "D:" take a value and "v" is a switch; with the second argument true, unknown
        // words come back instead of throwing, unlike the GetOpts built without it below.
        GetOpts opts = new GetOpts(new String[] {"m:", "v", "D:"}, true);
        // "-vDadmin" bundles the switch v with D and its value admin.
        String[] left = opts.parseOpts(new String[] {
            "-m", "\\-x", "extra", "-vDadmin", "-Q", "-m", "y", "-v", "word"});
        // unknown options and stray words come back in order
        assertArrayEquals(new String[] {"extra", "-Q", "word"}, left);
        // a value protected by a backslash is a value, repeated options accumulate
        assertEquals(Arrays.asList("\\-x", "y"), opts.getMultiArgs("m"));
        assertTrue(opts.isOpt("v"));
        // A switch is present but has no value.
        assertNull(opts.getArg("v"));
        assertEquals("admin", opts.getArg("D"));
        try {
            new GetOpts(new String[] {"v"}).parseOpts(new String[] {"-Q"});
            fail("unknown option accepted");
        } catch (InvalidOptionException e) {
            assertEquals("-Q", e.getMessage());
        }
    }

    @Test
    public void parseOptionValuesRecordsStateAndValues() throws Exception {
        CLIValidOptions valid = new CLIValidOptions(new String[][] {
            {"D", "true", "", "true", "true", "ObjectOptDesc_binddn", ""},
            {"n", "true", "example.com", "true", "true", "ObjectOptDesc_domain", ""},
            {"f", "false", "", "false", "true", "force", "forceflag"},
            {"m", "true", "", "false", "true", "members", "uniquemember"},
        });
        Hashtable table = new Hashtable();
        // The final "-D" has no value after it.
        String[] left = new CLIObject().parseOptionValues(table, valid,
            new String[] {"-f", "-m", "\\-a", "-m", "b", "stray", "-D"});
        assertArrayEquals(new String[] {"stray"}, left);
        // Each list starts with a state word, "true" when given or "false" when taken from the
        // default; the switch f then holds its row's last field.
        assertEquals(Arrays.asList("true", "forceflag"), table.get("f"));
        assertEquals(Arrays.asList("true", "\\-a", "b"), table.get("m"));
        // n was not given, so it holds its row's default with state "false".
        assertEquals(Arrays.asList("false", "example.com"), table.get("n"));
        // an option that needs a value but has none is marked for a prompt
        assertEquals(Arrays.asList("InvalidValue", ""), table.get("D"));
        // a later set keeps options given before and does not reset them to defaults
        new CLIObject().parseOptionValues(table, valid, new String[] {"-n", "example.net"});
        assertEquals(Arrays.asList("true", "forceflag"), table.get("f"));
        assertEquals(Arrays.asList("true", "example.net"), table.get("n"));
    }

    @Test
    public void infileParserReadsOneSetPerNonBlankLine() throws Exception {
        CLIInfileParser p = new CLIInfileParser(new ByteArrayInputStream(
            "\n  -D bob  -A \"cn:Bob Smith\" \\-x\n \t \n-D carol".getBytes(StandardCharsets.UTF_8)));
        // The quotes are dropped and the backslash is kept.
        assertArrayEquals(new String[] {"-D", "bob", "-A", "cn:Bob Smith", "\\-x"},
                          p.parseNextOptionSet());
        assertArrayEquals(new String[] {"-D", "carol"}, p.parseNextOptionSet());
        assertNull(p.parseNextOptionSet());
    }
}
