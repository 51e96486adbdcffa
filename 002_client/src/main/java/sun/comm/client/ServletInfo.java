package sun.comm.client;

/**
 * The class for holding information about a servlet . <code>ServletInfo</code> is
 * used to hold the core information about a servlet such as servlet name,arguments.
 */

public class ServletInfo {
    static final String sccs_id="%W% %G% SMI";
    public String getClassVersion() {return sccs_id;}


    private String servletToConnect = null;

    /**
     * Servlet arguments.
     */
    private String[] servletArgs = null;

    /**
     * A list of valid options and default values for this object.
     */


    private CLIValidOptions validOptions = null;


    public ServletInfo (String serv, String[] args,
      String[][] valOptArr)  {
	servletToConnect = serv;
	// The arguments are copied, so later changes to the caller's array do not affect this object.
	// A null args array throws NullPointerException.
	servletArgs = new String[ args.length ];
	for( int i = 0; i < args.length; i++ )
	    servletArgs[i] = new String( args[i] );
        validOptions = new CLIValidOptions( valOptArr );
    }


    public CLIValidOptions getValidOptions() {
        return validOptions;
    }

    public String getName() {
	return servletToConnect;
    }

    public String[] getServletArgs () {
	// A fresh copy is returned on each call, so callers cannot alter the stored arguments.
	String[] argStr = new String[ servletArgs.length ];
	for( int i = 0; i < servletArgs.length; i++ )
	    argStr[i] = new String( servletArgs[i] );
        return argStr;
    }
}
