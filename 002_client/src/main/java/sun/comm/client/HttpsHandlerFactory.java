package sun.comm.client;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import sun.net.www.http.HttpClient;
import sun.net.www.protocol.http.Handler;
import sun.net.www.protocol.http.HttpURLConnection;

/**
 * Makes https URLs go through HttpsClient (SSL by JSS). Every other protocol
 * is left to the JDK.
 */
public class HttpsHandlerFactory implements URLStreamHandlerFactory {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    public URLStreamHandler createURLStreamHandler(String protocol) {
	if (protocol.equalsIgnoreCase("https"))
	    return new HttpsHandler();
	// null lets the JDK use its own handler for that protocol.
	return null;
    }


    /**
     * Extends JDK-internal classes, so running needs those packages exported (see --add-exports in
     * CommAdminTest).
     */
    static class HttpsHandler extends Handler {

	protected int getDefaultPort() {
	    // Used when an https URL gives no port.
	    return 443;
	}

	protected URLConnection openConnection(URL u, Proxy p)
	    throws IOException {
	    return new HttpsConnection(u, p, this);
	}
    }


    /**
     * Every client of this connection, also one made for a retry, is an
     * HttpsClient; none falls back to plain HTTP.
     */
    static class HttpsConnection extends HttpURLConnection {

	HttpsConnection(URL u, Proxy p, Handler handler) throws IOException {
	    super(u, p, handler);
	}

	/**
	 * Both overloads are replaced so every path to a new client gives an HttpsClient; proxy,
	 * timeout and cache flag are ignored.
	 */
	protected HttpClient getNewHttpClient(URL url, Proxy p,
					      int connectTimeout)
	    throws IOException {
	    return HttpsClient.New(url);
	}

	protected HttpClient getNewHttpClient(URL url, Proxy p,
					      int connectTimeout, boolean useCache)
	    throws IOException {
	    return HttpsClient.New(url);
	}

	protected void setNewClient(URL url) throws IOException {
	    setNewClient(url, false);
	}

	protected void setNewClient(URL url, boolean useCache)
	    throws IOException {
	    // Sets the inherited http field directly; a cached client is never reused.
	    http = HttpsClient.New(url);
	}
    }
}
