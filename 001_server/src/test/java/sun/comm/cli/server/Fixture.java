package sun.comm.cli.server;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.directory.DirectoryServer;

/**
 * Shared test fixture, started once per JVM on first use: the directory stand-in in process
 * (seed data and command map) and the webapp in embedded Jetty, both on free loopback ports.
 * commadmin runs the client as a user does, in a child JVM.
 */
public class Fixture {

    /** Login of the seeded top-level administrator. */
    public static final String[] ADMIN = { "-D", "admin", "-w", "adminpass", "-n", "example.com" };

    private static InMemoryDirectoryServer directory;
    private static int httpPort;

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

    public static synchronized InMemoryDirectoryServer directory() throws Exception {
        if (directory == null) {
            directory = DirectoryServer.start(0, "../stubs/directory.ldif", "commcli.ldif");
            System.setProperty("com.iplanet.am.directory.host", "127.0.0.1");
            System.setProperty("com.iplanet.am.directory.port",
                Integer.toString(directory.getListenPort()));
            Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
            WebAppContext webapp = new WebAppContext("src/main/webapp", "/commcli");
            webapp.setParentLoaderPriority(true);
            jetty.setHandler(webapp);
            jetty.start();
            httpPort = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        }
        return directory;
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
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-exports", "java.base/sun.net.www.http=ALL-UNNAMED",
            "--add-exports", "java.base/sun.net.www.protocol.http=ALL-UNNAMED",
            "-cp", System.getProperty("surefire.test.class.path",
                System.getProperty("java.class.path")),
            "sun.comm.client.CommAdmin"));
        cmd.addAll(Arrays.asList(args));
        cmd.addAll(Arrays.asList("-X", "127.0.0.1", "-p", Integer.toString(httpPort)));
        File out = File.createTempFile("commadmin", ".out");
        File err = File.createTempFile("commadmin", ".err");
        try {
            Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
            if (input != null)
                p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
            p.getOutputStream().close();
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new AssertionError("commadmin did not end: " + cmd);
            }
            return new Result(p.exitValue(),
                new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8));
        } finally {
            out.delete();
            err.delete();
        }
    }

    /** Runs commadmin <object> <task> as the seeded administrator. */
    public static Result asAdmin(String object, String task, String... options) throws Exception {
        List<String> args = new ArrayList<String>(Arrays.asList(object, task));
        args.addAll(Arrays.asList(ADMIN));
        args.addAll(Arrays.asList(options));
        return commadmin(args.toArray(new String[0]));
    }
}
