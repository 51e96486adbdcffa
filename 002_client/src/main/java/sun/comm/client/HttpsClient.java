package sun.comm.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import org.mozilla.jss.CryptoManager;
import org.mozilla.jss.crypto.X509Certificate;
import org.mozilla.jss.ssl.SSLCertificateApprovalCallback;
import org.mozilla.jss.ssl.SSLSocket;

import sun.net.www.http.HttpClient;

/**
 * HTTP client that connects over SSL using JSS.
 */
public class HttpsClient extends HttpClient 
implements SSLCertificateApprovalCallback 
{
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    /**
     * Initialize JSS stuff here
     */
    static {
        // The certificate directory is os.tmpdir when set, else user.home, always ending with the
        // file separator.
        String certdir = System.getProperty("os.tmpdir");
        if (certdir == null)
            certdir = System.getProperty("user.home");
        String filesep = System.getProperty("file.separator");
        if (!certdir.endsWith(filesep)) {
            certdir = certdir +  filesep;
        }
	try {
	    CryptoManager.initialize(certdir);
	} catch (Exception e) {
	}
    }


    /**
     * HttpsClient constructor.
     */
    public HttpsClient(URL url, boolean proxyDisabled) throws IOException {
	super(url, proxyDisabled);
    }


    /**
     * Return an HttpsClient for the given url. Look through the keep
     * alive cache first; if there is no such HttpsClient on the cache,
     * open a new one.
     */
    public static HttpClient New(URL url) throws IOException {
	// kac is the inherited keep-alive cache. A reused client is pointed at the new url.
	HttpsClient ret = (HttpsClient) kac.get(url, null);
	if (ret == null) {
	    ret = new HttpsClient(url, false);
	} else {
	    ret.url = url;
	}
	return ret;
    }


    public boolean approve(X509Certificate cert, 
		SSLCertificateApprovalCallback.ValidityStatus status) {
	// a server certificate is accepted only if validation reported no problems
	return status != null && !status.getReasons().hasMoreElements();
    }
	
    
    protected Socket doConnect (String server, int port)
        throws IOException, UnknownHostException 
    {
	SSLSocket socket = null;
        try { 
           // This object is passed as the approval callback, so approve decides whether the server
           // certificate is accepted.
           socket = new SSLSocket(InetAddress.getByName(server), port, null, 0, true,this, null);

           // Forcing the handshake makes certificate or SSL failures surface here, during connect,
           // rather than on first I/O.
           socket.forceHandshake();
           return socket;
	} catch (Exception e) {
	   e.printStackTrace();
           // Any failure is reported as a plain IOException with no message or cause; the stack
           // trace goes only to stderr.
           throw( new IOException() );
	}
    }
}
