package sun.comm.cli.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import stubs.directory.DirectoryServer;

/**
 * Shared test fixture, started once per JVM on first use: the directory stand-in in process
 * (seed data and command map) and the webapp in embedded Jetty, both on free loopback ports.
 * Jetty also serves HTTPS with a key store made at start; its certificate is in serverCert.
 * commadmin runs the client as a user does, in a child JVM.
 */
public class Fixture {

    /** Login of the seeded top-level administrator. */
    public static final String[] ADMIN = { "-D", "admin", "-w", "adminpass", "-n", "example.com" };

    /**
     * Static, so all test classes in one JVM share one directory and one Jetty.
     */
    private static InMemoryDirectoryServer directory;
    private static int httpPort;
    private static int httpsPort;

    /** PEM file of the HTTPS connector's self-signed certificate. */
    public static File serverCert;

    /** Paths of the requests the HTTPS connector received, in order. */
    public static final List<String> httpsRequests =
        Collections.synchronizedList(new ArrayList<String>());

    /** Run time part of JSS that the client needs besides jss.jar. */
    private static final String JSS_CP =
        ":/usr/share/java/slf4j-api.jar:/usr/share/java/commons-lang3.jar"
        + ":/usr/share/java/slf4j-nop.jar";

    /** Exit status and output of one client run. */
    public static class Result {
        public final int status;
        public final String out;
        public final String err;

        Result(int status, String out, String err) {
            this.status = status;
            this.out = out;
            this.err = err;
        }

        public String toString() {
            return "exit " + status + "\n--- stdout\n" + out + "--- stderr\n" + err;
        }
    }

    /**
     * synchronized so that concurrent first callers start the servers once; later calls return the
     * running directory.
     */
    public static synchronized InMemoryDirectoryServer directory() throws Exception {
        if (directory == null) {
            // Port 0 lets the directory pick a free port.
            directory = DirectoryServer.start(0, "../stubs/directory.ldif", "commcli.ldif");
            // Set before Jetty starts, so the webapp, running in this JVM, connects to this
            // directory.
            System.setProperty("com.iplanet.am.directory.host", "127.0.0.1");
            System.setProperty("com.iplanet.am.directory.port",
                Integer.toString(directory.getListenPort()));
            Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
            WebAppContext webapp = new WebAppContext("src/main/webapp", "/commcli");
            // Parent-first loading makes the webapp use the test class path's classes, which share
            // these system properties.
            webapp.setParentLoaderPriority(true);
            jetty.setHandler(webapp);
            File tls = Files.createTempDirectory("tls").toFile();
            // deleteOnExit runs in reverse order of registration, so the files registered below go
            // before this directory.
            tls.deleteOnExit();
            String keystore = new File(tls, "keystore.jks").getPath();
            serverCert = new File(tls, "server.pem");
            new File(keystore).deleteOnExit();
            serverCert.deleteOnExit();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            run(keytool, "-genkeypair", "-keystore", keystore, "-storepass", "changeit",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-ext", "san=ip:127.0.0.1");
            // -rfc writes the certificate as PEM for clients to trust.
            run(keytool, "-exportcert", "-rfc", "-keystore", keystore, "-storepass", "changeit",
                "-alias", "server", "-file", serverCert.getPath());
            SslContextFactory.Server ssl = new SslContextFactory.Server();
            ssl.setKeyStorePath(keystore);
            ssl.setKeyStorePassword("changeit");
            ServerConnector https = new ServerConnector(jetty, ssl);
            https.setHost("127.0.0.1");
            // Records each HTTPS request path, so a test can tell the client used the HTTPS
            // connector.
            https.getConnectionFactory(HttpConnectionFactory.class).getHttpConfiguration()
                .addCustomizer((connector, config, request) ->
                    httpsRequests.add(request.getRequestURI()));
            jetty.addConnector(https);
            jetty.start();
            // Connector 0 is the HTTP one created with the Server; ports are read after start, as
            // port 0 is only bound then.
            httpPort = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
            httpsPort = https.getLocalPort();
        }
        return directory;
    }

    /** Address of a servlet of the webapp on the HTTP connector. */
    public static String url(String servlet) throws Exception {
        // Starts the servers if needed, so httpPort is set.
        directory();
        return "http://127.0.0.1:" + httpPort + "/commcli/" + servlet;
    }

    /**
     * Runs commadmin with the given arguments plus -X/-p of the test server, standard input
     * closed.
     */
    public static Result commadmin(String... args) throws Exception {
        return commadminWithInput(null, args);
    }

    /** As commadmin, with the given text on standard input (null: none). */
    public static Result commadminWithInput(String input, String... args) throws Exception {
        directory();
        return commadmin(new ArrayList<String>(), input, httpPort, args);
    }

    /**
     * Runs commadmin -s with the given arguments against the HTTPS connector, the client's NSS
     * database in nssDir (given as os.tmpdir).
     */
    public static Result commadminTls(File nssDir, String... args) throws Exception {
        directory();
        List<String> a = new ArrayList<String>(Arrays.asList(args));
        a.add("-s");
        // -D goes before the main class, so os.tmpdir is a JVM property of the child; -s follows
        // the caller's arguments.
        return commadmin(Arrays.asList("-Dos.tmpdir=" + nssDir), null, httpsPort,
            a.toArray(new String[0]));
    }

    private static Result commadmin(List<String> jvmOptions, String input, int port, String... args)
        throws Exception {
        // Same JDK as the tests; the exports open JDK-internal HTTP packages to the child's
        // classes.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-exports", "java.base/sun.net.www.http=ALL-UNNAMED",
            "--add-exports", "java.base/sun.net.www.protocol.http=ALL-UNNAMED",
            "-cp", System.getProperty("surefire.test.class.path",
                System.getProperty("java.class.path")) + JSS_CP));
        cmd.addAll(jvmOptions);
        cmd.add("sun.comm.client.CommAdmin");
        cmd.addAll(Arrays.asList(args));
        // Added after the caller's arguments, so every run targets this test server.
        cmd.addAll(Arrays.asList("-X", "127.0.0.1", "-p", Integer.toString(port)));
        // Output goes to files, not pipes, so a child writing much cannot block while it is
        // awaited.
        File out = File.createTempFile("commadmin", ".out");
        File err = File.createTempFile("commadmin", ".err");
        try {
            Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
            if (input != null)
                p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
            // Closing standard input lets a client that reads it see end of input instead of
            // waiting.
            p.getOutputStream().close();
            // A run longer than 60 seconds is killed and fails the test.
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new AssertionError("commadmin did not end: " + cmd);
            }
            return new Result(p.exitValue(),
                new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8));
        } finally {
            // Temporary files are deleted even after a timeout or read failure.
            out.delete();
            err.delete();
        }
    }

    /** Runs a tool (keytool, certutil) and fails unless it ends with status 0. */
    public static void run(String... cmd) throws Exception {
        // Standard error joins standard output, read fully before waitFor, so the tool cannot
        // stall on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0)
            throw new AssertionError(Arrays.asList(cmd) + ": " + out);
    }

    /** Runs commadmin <object> <task> as the seeded administrator. */
    public static Result asAdmin(String object, String task, String... options) throws Exception {
        List<String> args = new ArrayList<String>(Arrays.asList(object, task));
        args.addAll(Arrays.asList(ADMIN));
        args.addAll(Arrays.asList(options));
        return commadmin(args.toArray(new String[0]));
    }

    /** Asserts that the job answered OK (exit 0). */
    public static Result ok(Result r) {
        assertEquals(r.toString(), 0, r.status);
        // OK must be the very first line.
        assertTrue(r.toString(), r.out.startsWith("OK\n"));
        return r;
    }

    /** Asserts that the job answered FAIL (exit 6), the message first. */
    public static void fails(Result r, String message) {
        // Exit 6 is the client's status for a FAIL reply; the message must start the line after
        // FAIL.
        assertEquals(r.toString(), 6, r.status);
        assertTrue(r.toString(), r.out.startsWith("FAIL\n" + message));
    }

    /** The directory entry, or null when there is none. */
    public static Entry entry(String dn) throws Exception {
        return directory().getEntry(dn);
    }
}
