/*
 * Starts the client's main class in a child JVM, feeds it a fixed standard input and checks its
 * exit status and the text it wrote to standard output and standard error. Tests that need a
 * server call server() first; it replaces any running loopback HttpServer with one whose auth,
 * climap and task contexts record request bodies into authBodies and taskBodies. run() overwrites
 * out and err, so assertions on them must follow the run they belong to, and stop() shuts the
 * server down after each test.
 */
package sun.comm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

/**
 * Runs the client as users do: CommAdmin.main in its own JVM, checking exit status and output.
 */
public class CommAdminTest {

    /**
     * Standard output and standard error of the last run, set by run().
     */
    private String out, err;
    private HttpServer server;
    /**
     * Request bodies in arrival order, filled by the handler threads and cleared by server(), so
     * each server starts from empty lists.
     */
    private final List<String> authBodies = new ArrayList<>();
    private final List<String> taskBodies = new ArrayList<>();

    @After
    public void stop() {
        // Tests that never start a server leave it null.
        if (server != null)
            server.stop(0);
    }

    private int run(String stdin, String... args) throws Exception {
        // The child uses the running JVM's java binary and class path, so it sees the same classes
        // as the test; the two exports open the internal HTTP packages that HttpsHandlerFactory
        // extends.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-exports", "java.base/sun.net.www.http=ALL-UNNAMED",
            "--add-exports", "java.base/sun.net.www.protocol.http=ALL-UNNAMED",
            "-cp", System.getProperty("java.class.path"), "sun.comm.client.CommAdmin"));
        cmd.addAll(Arrays.asList(args));
        File o = File.createTempFile("out", ".txt"), e = File.createTempFile("err", ".txt");
        // Output goes to temporary files rather than pipes, so the child never waits on a full
        // pipe that nobody reads while the test waits for it.
        Process p = new ProcessBuilder(cmd).redirectOutput(o).redirectError(e).start();
        // Closing standard input after the write gives the child end of input, so a prompt with no
        // line left meets end of input.
        try (OutputStream in = p.getOutputStream()) {
            in.write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        // waitFor returns false after 60 seconds, so a hung client fails the test instead of
        // blocking it.
        assertTrue("client did not end", p.waitFor(60, TimeUnit.SECONDS));
        out = new String(Files.readAllBytes(o.toPath()), StandardCharsets.UTF_8);
        err = new String(Files.readAllBytes(e.toPath()), StandardCharsets.UTF_8);
        o.delete();
        e.delete();
        // An uncaught exception in the child fails the test even when its exit status matches.
        assertFalse(err, err.contains("Exception in thread"));
        return p.exitValue();
    }

    private static String closedPort() throws Exception {
        // Port 0 lets the system choose a free loopback port; the socket closes on return, so the
        // client will most likely find nothing listening there.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return String.valueOf(s.getLocalPort());
        }
    }

    /**
     * Records each login and refuses it (no session cookie) unless its number, counted from 1, is
     * accepted. The map of every object and task is one servlet "task" with no fixed arguments and
     * option -l sent as uid; "task" records each request and answers OK.
     */
    private String server(Integer... accepted) throws Exception {
        // A second call within one test replaces the earlier server, as
        // refusedLoginWithInputFileFails does.
        stop();
        authBodies.clear();
        taskBodies.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/commcli/auth", ex -> {
            int n;
            // The lock orders the additions of the handler threads and makes them visible to the
            // test thread, which reads the list after the child has ended.
            synchronized (authBodies) {
                authBodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                n = authBodies.size();
            }
            // Example: server(1, 3) sets a cookie for the first and third logins only; the reply
            // body is the same for every login, so the cookie is the only difference between an
            // accepted and a refused one.
            if (Arrays.asList(accepted).contains(n))
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s" + n + "; Path=/");
            reply(ex, "Authentication failed\n".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/commcli/climap", ex -> {
            ByteArrayOutputStream map = new ByteArrayOutputStream();
            try (ObjectOutputStream o = new ObjectOutputStream(map)) {
                o.writeInt(0);
                // The option row has the seven-field form CLIValidOptions takes in
                // OptionParsingTest: -l with a value, described as "user ID" and sent as uid.
                o.writeObject(new Object[] { new Object[] { "task", new String[0], new Object[] {
                    new String[] { "l", "true", "", "false", "true", "user ID", "uid" } } } });
            }
            reply(ex, map.toByteArray());
        });
        server.createContext("/commcli/task", ex -> {
            synchronized (taskBodies) {
                taskBodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            reply(ex, "OK\n".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return String.valueOf(server.getAddress().getPort());
    }

    private static void reply(HttpExchange ex, byte[] body) throws IOException {
        // The exact body length is declared before the body is written, and close ends the
        // exchange.
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @Test
    public void versionPrintsVersionAndExitsZero() throws Exception {
        assertEquals(0, run("", "-V"));
        assertEquals("User Management Utility 1.0", out.trim());
    }

    @Test
    public void tooFewArgumentsPrintUsageToStderr() throws Exception {
        // -h alone is too few arguments: usage goes to standard error with status 1 and nothing to
        // standard output.
        assertEquals(1, run("", "-h"));
        assertEquals("", out);
        assertTrue(err, err.contains("Usage: commadmin <object> <task>"));
        assertTrue(err, err.contains("  -i <value> input file"));
        assertTrue(err, err.contains("  -V         prints version information"));
    }

    @Test
    public void closedPortIsReportedAndPromptedForAgain() throws Exception {
        String port = closedPort();
        // stdin is empty, so the prompt for the rejected port meets end of input: exit 3
        assertEquals(3, run("", "user", "search", "-X", "127.0.0.1", "-p", port,
                            "-D", "admin", "-w", "x", "-n", "example.com"));
        // The connection error and the rejected port are both reported, and the prompt then offers
        // that port as its default.
        assertTrue(err, err.contains("Connection refused"));
        assertTrue(err, err.contains("Invalid value for Identity server port: " + port));
        assertTrue(out, out.contains("Enter Identity server port [" + port + "]: "));
    }

    @Test
    public void missingOptionsArePromptedFor() throws Exception {
        // No login numbers are given, so every login is refused.
        String port = server();
        // The two input lines answer the prompts for the login ID and the password.
        assertEquals(3, run("admin\nsecret\n", "user", "search", "-X", "127.0.0.1", "-p", port,
                            "-n", "example.com"));
        assertTrue(out, out.startsWith("Enter login ID: Enter login password: "));
        // Only one login reaches the server, because the prompts that follow the refusal meet end
        // of input.
        assertEquals(Arrays.asList("domain=example.com&username=admin&password=secret&charsetenc=UTF-8"),
                     authBodies);
        // the refused login is prompted for again, the password without its value
        assertTrue(err, err.contains("Invalid value for login password\n"));
        assertTrue(out, out.contains("Enter login ID [admin]: "));
    }

    @Test
    public void inputFileFromStdinRunsOneSetPerLine() throws Exception {
        String port = server();
        // Example: the first login uses the command line; the set "-D bob" replaces only the login
        // ID; the set "-Z" is reported as unknown, yet a third login is sent with bob and an empty
        // password; the run ends with status 2.
        assertEquals(2, run("\n-D bob\n\n-Z\n", "-i", "-", "user", "search", "-X", "127.0.0.1",
                            "-p", port, "-D", "admin", "-w", "x", "-n", "example.com"));
        assertEquals(Arrays.asList(
                "domain=example.com&username=admin&password=x&charsetenc=UTF-8",
                "domain=example.com&username=bob&password=x&charsetenc=UTF-8",
                "domain=example.com&username=bob&password=&charsetenc=UTF-8"), authBodies);
        // With an input file no prompt is shown, even though every login is refused.
        assertFalse(out, out.contains("Enter "));
        assertTrue(err, err.contains("Unknown option specified"));
    }

    @Test
    public void taskWithoutFixedArgumentsSendsOnlyItsOptions() throws Exception {
        // Only the first login is accepted.
        String port = server(1);
        assertEquals(0, run("", "user", "search", "-X", "127.0.0.1", "-p", port,
                            "-D", "admin", "-w", "x", "-n", "example.com", "-l", "ann"));
        // The task has no fixed arguments, so the body holds only the option, under its sent name.
        assertEquals(Arrays.asList("uid=ann"), taskBodies);
    }

    /** Without prompting (-i) a refused login fails the run; a later set logs in again to send. */
    @Test
    public void refusedLoginWithInputFileFails() throws Exception {
        assertEquals(32, run("", "-i", "-", "user", "search", "-X", "127.0.0.1", "-p", server(),
                             "-D", "admin", "-w", "x", "-n", "example.com"));

        // the second set's login is refused; the task logs in again (the third login) and is sent
        String[] args = { "-i", "-", "user", "search", "-X", "127.0.0.1", "-p", server(1, 3),
                          "-D", "admin", "-w", "x", "-n", "example.com", "-l", "ann" };
        String bob = "-D bob -w y -n example.com -l bob\n";
        assertEquals(0, run(bob, args));
        assertEquals(Arrays.asList("uid=ann", "uid=bob"), taskBodies);

        // when that login is refused too, the run fails
        args[7] = server(1);
        assertEquals(32, run(bob, args));
        // Only the first set's task is sent.
        assertEquals(Arrays.asList("uid=ann"), taskBodies);
    }
}
