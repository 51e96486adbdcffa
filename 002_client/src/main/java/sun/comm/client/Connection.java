package sun.comm.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * One HTTP exchange with a servlet: the form data is sent with send, the
 * reply lines are read with recv.
 */
public class Connection {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    private URL url = null;
    private HttpURLConnection urlConnxn = null;

    public Connection(String url) throws MalformedURLException {
	// A malformed URL fails here; nothing is contacted until the reply is read.
	this.url = new URL(url);
    }

    /**
     * Creates the connection without connecting, so the caller can still
     * set the request method and headers.
     */
    public void openConnection() throws IOException {
	urlConnxn = (HttpURLConnection) url.openConnection();
	// Output must be enabled before getOutputStream, otherwise send fails; sending a body makes
	// the request a POST.
	urlConnxn.setDoOutput(true);
	// Replies are never taken from a cache.
	urlConnxn.setUseCaches(false);
    }

    public HttpURLConnection getURLConnxn() {
	return urlConnxn;
    }

    /**
     * Writes the form data as the request body.
     */
    public void send(String data) throws IOException {
	OutputStream out = urlConnxn.getOutputStream();
	// Written as UTF-8, the same charset recv decodes the reply with; closing ends the body.
	out.write(data.getBytes("UTF-8"));
	out.close();
    }

    /**
     * Returns the reply body one line per element, or null if it has no line.
     */
    public Vector recv() throws IOException {
	// An HTTP error status makes getInputStream throw IOException, so such a reply is never
	// returned as lines.
	BufferedReader in = new BufferedReader(
	    new InputStreamReader(urlConnxn.getInputStream(), "UTF-8"));
	Vector lines = new Vector();
	String line;
	while ((line = in.readLine()) != null)
	    lines.addElement(line);
	in.close();
	// Callers test for null; an empty Vector is never returned.
	return (lines.size() == 0) ? null : lines;
    }

    public void close() {
	// May close the socket instead of keeping it for reuse.
	urlConnxn.disconnect();
    }
}
