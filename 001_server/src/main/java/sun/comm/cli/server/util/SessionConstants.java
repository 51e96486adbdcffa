package sun.comm.cli.server.util;

/**
 * Defines the keywords used for processing state and state switches.<br>
 * */

public interface SessionConstants {
	/** <b>[System]</b> query string */
	public static final String QUERY_STRING = "querystring";
	/** <b>[System]</b> user agent of the HTTP request */
	public static final String USER_AGENT = "useragent";
	/** <b>[System]</b> Accepted language code contained in the HTTP request */
	public static final String ACCEPT_LANG = "acceptlang";

	/** <b>[System/State]</b> current domain */
	public static final String DOMAIN = "domain";
	/** <b>[State]</b> current organization */
	public static final String ORGANIZATION = "organization";
    /** <b>[System]</b> current organization unique ID (only for internal use) 
     * This is an encoded identifier derived from ISP DN, domain and org DNs
     */
    public static final String ORGANIZATION_ID = "orgid";
	/** <b>[State]</b> current user's username */
	public static final String USERNAME = "username";
	/** <b>[State]</b> current user's password */
	public static final String PASSWORD = "password";
    /** <b>[State]</b> current user's new password from the GUI */
    public static final String NEWPASSWORD = "newpassword";
	/** <b>[State]</b> current user's confirm new password from the GUI */
	public static final String CONFIRMPASSWORD = "confirmpassword";

	/** <b>[State]</b> user type */
	public static final String USER_TYPE = "usertype";
	/** <b>[State]</b> current LDAP version # */
	public static final String LDAP_VERSION = "ldapversion";
	/** <b>[State]</b> current LDAP Suffix */
	public static final String LDAP_SUFFIX = "ldapsuffix";
    /** <b>[State]</b> Comma separated list of domain container names */
	public static final String LDAP_DCSUFFIX = "ldapdcsuffix";
	/** <b>[State]</b> current database cache class name */
	public static final String DATABASE_CACHE_CLASS = "databasecache";
	/** <b>[State]</b> current session token [switch] */
	public static final String SSOTOKEN = "ssotoken";
    
	/** <b>[Tasks/Switch]</b> prefix of the name of attrs to be added */
	public static final String ADD_PREFIX = "add_";

	/** <b>[Task/Switch]</b> prefix of the name of attrs to be deleted */
	public static final String DELETE_PREFIX = "delete_";

	/** <b>[Task/Switch]</b> prefix of the name of attrs to be replaced */
	public static final String REPLACE_PREFIX = "replace_" ;

	/** <b>[Tasks/Switch]</b> prefix of the name of attrs to be searched */
	public static final String SEARCH_PREFIX = "srch_";

    /** <b>[Tasks/Switch]</b> names of the service to be added */
	public static final String SERVICES_TO_ADD = "add_services";
    /** <b>[Tasks/Switch]</b> names of the service to be deleted */
	public static final String SERVICES_TO_DELETE = "delete_services";
    /** <b>[Tasks/Switch]</b> names of the service to be searched */
	public static final String SERVICES_TO_SEARCH = "srch_services";
    
	/** <b>[System]</b> separator for multiple index value */
	public static final String VALUE_SEPARATOR = "valueSeparator";
    
	/** <b>[System/State]</b> Service name constant for domain mail service */
	public static final String DOMAIN_MAIL_SERVICE = "DomainMailService";
	/** <b>[System/State]</b> Service name constant for domain calendar service */
	public static final String DOMAIN_CALENDAR_SERVICE = "DomainCalendarService";
	/** <b>[System/State]</b> Service name constant for user mail service */
	public static final String USER_MAIL_SERVICE = "UserMailService";
	/** <b>[System/State]</b> Service name constant for user calendar service */
	public static final String USER_CALENDAR_SERVICE = "UserCalendarService";
	/** <b>[System/State]</b> Service name constant for group mail service */
	public static final String GROUP_MAIL_SERVICE = "GroupMailService";
    
	/** <b>[System/State]</b> Service name constant for authentication core service */
	public static final String AUTH_CORE_SERVICE = "iPlanetAMAuthService";
	/** <b>[System/State]</b> Service name constant for authentication LDAP service */
	public static final String AUTH_LDAP_SERVICE = "iPlanetAMAuthLDAPService";

	/** <b>[System/State]</b> Object type for Domain */
    public static final String OBJECT_TYPE_DOMAIN = "domain";
    /** <b>[System/State]</b> Object type for User */
    public static final String OBJECT_TYPE_USER = "user";
    /** <b>[System/State]</b> Object type for Group */
    public static final String OBJECT_TYPE_GROUP = "group";
	/** <b>[System/State]</b> Object type for Resource */
    public static final String OBJECT_TYPE_RESOURCE = "resource";
	/** <b>[System/State]</b> Keyword used in all services that are used for mail operations */
	public static final String MAIL_SERVICE_OPTION = "mail";
	/** <b>[System/State]</b> Keyword used in all services that are used for calendar operations */
	public static final String CALENDAR_SERVICE_OPTION = "cal";
	/** <b>[System/State]</b> Version of a service schema */
	public static final String SERVICE_VERSION = "1.0";
	/** <b>[System/State]</b> Keyword used in all services that are used for authentication core operations */
	public static final String AUTH_CORE_SERVICE_OPTION = "core";
	/** <b>[System/State]</b> Keyword used in all services that are used for authentication LDAP operations */
	public static final String AUTH_LDAP_SERVICE_OPTION = "ldap";
	/** <b>[System/State]</b> object status for soft deleted objects */
	public static final String DELETED_STATUS = "deleted";
	
	/** <b>[Task]</b> a task keyword */
	public static final String TASK = "task";

	/** <b>[State/Task]</b> object type of a dn */
	public static final String OBJECT_TYPE = "objecttype";
	/** <b>[Task/System/State]</b> Domain name */
	public static final String DOMAIN_NAME = "domainname";

	/** <b>[System]</b> Domain organization rdn */
	public static final String DOMAIN_ORGANIZATION_RDN = "domainorganizationrdn";
	
	/** <b>[System]</b> naming attribute for an object in the server */
	public static final String NAMING_ATTR = "namingattr";
	/** <b>[Task]</b> service template to search */
	public static final String SEARCH_TEMPLATE = "srch_template";

	/** <b>[Task]</b> sub-domains of domains in an ISP */
	public static final String SEARCH_DOMAIN = "srch_domain";

	/** <b>[Task]</b> Domain to be purged */
	public static final String PURGE_DOMAIN = "domain";

	/** <b>[Task]</b> Purging switch to purge services */
	public static final String PURGE_SERVICES = "services";
	/** <b>[Task]</b> Prefix of Return attributes to include in search result */
	public static final String RETURN_ATTRIBUTE_PREFIX = "ReturnAttribute";

	/** <b>[State]</b> Keyword used in organizational service to access its schema properties */
	public static final String SCHEMA = "schema";
	/** <b>[State]</b> Keyword used in organizational service to access the grace period used when softly deleting entries */
	public static final String GRACE_PERIOD = "purgegrace";
	/** <b>[State]</b> Keyword used in organizational service to retrieve its service-schemas space separated */
	public static final String SERVICE_SCHEMAS = "services";
	/** <b>[System]</b> status attribute for default attributes of services */
	public static final String SERVICE_STATUS_ATTRIBUTE = "statusattributes";

	/** <b>[System]</b> an object's class class */
	public static final String CLASS = "class";

	/** <b>[System]</b> class name of the database interface */
	public static final String DATABASE_INTERFACE_CLASS = "databaseinterface";

	/** <b>[System]</b> class name of the personal address book database interface */
	public static final String PAB_DATABASE_INTERFACE_CLASS = "pabdatabaseinterface";
	
	/** <b>[System]</b> class name of the database connection manager */
	public static final String DATABASE_CONN_MGR_CLASS = "databaseconnectionmanager";
	
	/** <b>[System]</b> class name of the monitoring class */
	public static final String MONITOR_CLASS = "monitor";

	/** <b>[System]</b> class name of the context manager class */
	public static final String CONTEXT_MANAGER_CLASS = "ContextManager";

	/** <b>[System]</b> class name of the task utility */
	public static final String TASK_UTIL_CLASS = "TaskUtil";

	/** <b>[System]</b> class name of the configuration data store */
	public static final String CONFIG_DS_CLASS = "ConfigDS";

	/** <b>[State/Attributes]</b> Attribute UID */
	public static final String ATTR_UID = "uid";
	/** <b>[State/Attributes]</b> Attribute organization id */
	public static final String ATTR_ORG_ID = "attrorgid";
	/** <b>[State/Attributes]</b> Attribute email address */
	public static final String ATTR_MAIL = "mail";
	/** <b>[State/Attributes]</b> Attribute mail host name */
	public static final String ATTR_MAILHOST = "mailhost";
    /** <b>[State/Attributes]</b> Attribute preferred mail host name */
    public static final String ATTR_PREFERREDMAILHOST = "preferredmailhost";
    /** <b>[State/Attributes]</b> Attribute mail delivery option */
	public static final String ATTR_MAILDELIVERYOPTION = "maildeliveryoption";
    /** <b>[State/Attributes]</b> Attribute mail forwarding address */
	public static final String ATTR_MAILFORWARDINGADDRESS = "mailforwardingaddress";
    /** <b>[State/Attributes]</b> Attribute mail program delivery information */
	public static final String ATTR_MAILPROGRAM = "mailprogramdeliveryinfo";
	/** <b>[State/Attributes]</b> Attribute default calendar */
	public static final String ATTR_DEFAULTCALENDAR = "icscalendar";
	
	/** <b>[State] (Numeric value for) </b> End-user type */
	public static final Integer END_USER_TYPE = new Integer(1);
	/** <b>[State] (Numeric value for) </b> Department administrator type */
	public static final Integer DEPT_ADMIN_TYPE = new Integer(2);
	/** <b>[State] (Numeric value for) </b> Domain help desk type */
	public static final Integer DOMAIN_HELP_DESK_TYPE = new Integer(4);
	/** <b>[State] (Numeric value for) </b> ISP help desk type */
	public static final Integer ISP_HELP_DESK_TYPE = new Integer(8);
	/** <b>[State] (Numeric value for) </b> Domain administrator type */
	public static final Integer DOMAIN_ADMIN_TYPE = new Integer(16);
	/**<b>[State] (Numeric value for) </b> Service administrator type */
	public static final Integer SERVICE_ADMIN_TYPE = new Integer(32);

	/** <b>[System]</b> limit of LDAP connection pool size */
	public static final String LDAP_CONN_POOL = "ldapconnpool";
	/** <b>[System]</b> limit of size of LDAP search result */
	public static final String LDAP_RESULT_SIZE = "ldapresultsize";
	/** <b>[System]</b> Directory Server host names (space separated) */
	public static final String LDAP_HOST = "ldaphost";
	/** <b>[System]</b> Directory Server port numbers (space separated). Must match LDAP_HOST */
	public static final String LDAP_PORT = "ldapport";
	/** <b>[System]</b> DN of an unrootable identity in the ISP */
	public static final String UID_RES_DN = "uidresdn";
	/** <b>[System]</b> Password of the unrootable identity in the ISP */
	public static final String UID_RES_PW = "uidrespw";
	/** <b>[System]</b> DN of a user with admin privileges */
	public static final String LDAP_AUTH_DN = "ldapauthdn";
	/** <b>[System]</b> Password of a user with admin privileges */
	public static final String LDAP_AUTH_PW = "ldapauthpw";
	/** <b>[System]</b> Whether SSL is used between this and directory server */
	public static final String LDAP_SSL_ENABLED = "ldapssl";
	/** <b>[System]</b> port numbers (space separated) for SSL to use LDAP_PORT. Must match LDAP_HOST */
	public static final String LDAP_SSL_PORT = "ldapsslport";
	/** <b>[System]</b> SSL class name */
	public static final String LDAP_SSL_CLASS = "ldapsslsocketclass";
	/** <b>[System]</b> proxy authorization string */
	public static final String LDAP_PROXY_AUTH = "ldapproxyauth";
	/** <b>[System]</b> whether password reset is enabled */
	public static final String LDAP_ENABLE_PASSWORD_RESET = "ldapenablepasswordreset";
	/** <b>[System]</b> offset of the server's time zone calibrated to the GMT time zone */
	public static final String LDAP_SERVER_TIMEZONE_OFFSET = "ldapservertimeoffset";
	/** <b>[System]</b> OS type of the ldap server */
	public static final String LDAP_SERVER_OSTYPE = "ldapserverostype";
    /**
     * <b>[System]</b> String identifying the format of User's unique ID attribute. 
     * Used in "admin_" operations.
     */
    public static final String UID_FORMAT = "uidformat";
	/** <b>[System]</b> type of the DIT for the ISP */
	public static final String DIT_STYLE = "ditstyle";
	/** <b>[System]</b> DC-tree style value for DIT_STYLE constant */
	public static final String DC_TREE = "dctree";
	/** <b>[System]</b> Flat style value for DIT_STYLE constant */
	public static final String FLAT = "flat";
	/** <b>[System]</b> Name of the LDAP url attribute */
	public static final String LDAP_URL_ATTR = "ldapurlattr";
	/** <b>[System]</b> Name of the domain attribute in an organization used by mailreroute service*/
	public static final String DOMAIN_ATTR = "domainattr";
	/** <b>[System]</b> Name of the domain alias attribute in an organization */
	public static final String DOMAIN_ALIAS_ATTR = "domainaliasattr";
    
	/** <b>[System]</b> Character set encoding */
	public static final String CHAR_SET_ENCODING = "charsetenc";
	
	/** <b>[System]</b> DN of the domain which will carry the Servlet resources 
	 * (i.e. Resource Set) as entries within the domain entry*/
	public static final String SERVLET_RESOURCE_SET = "servletresourceset";

    /** <b>[System]</b> Authentication domain within the ISP used for staff user
     * authentication (dc-tree only).
     */
    public static final String AUTH_DOMAIN_DN = "authdomaindn";

	/** <b>[State]</b> DN of the user who is the current session owner */
	public static final String SELF_DN = "selfdn";
	/** <b>[State]</b> Password of the user who is the current session owner */
	public static final String SELF_PASSWD = "selfpasswd";
	/** <b>[State]</b> Last LDAP error message/code */
	public static final String LDAP_ERR_NO = "LDAPerrNo";
	/** <b>[State]</b> DN of the dc-tree rooted or a flat domain */
	public static final String ISP_DN = "ispdn";
	/**
	 *  <b>[State]</b> DN of the dc-tree rooted or a flat domain under 
	 *  which all user-login domains are created.
	 */
	public static final String DCROOT_DN = "dcrootdn";
	/** <b>[State]</b> DN of a domain in the ISP */
	public static final String DOMAIN_DN = "domaindn";
	/** <b>[State]</b> DN of a subdomain or a domain in the ISP */
	public static final String DOMAIN_CONTAINER_DN = "domaincontainerdn";

	/** <b>[State]</b> DN of a new subdomain or a domain in the ISP */
	public static final String NEW_DOMAIN_CONTAINER_DN = "newdomaincontainerdn";
	/** <b>[System]</b> Name of the [client] DN of a subdomain or a domain in the ISP */
	public static final String DOMAIN_CONTAINER_NAME = "domaincontainername";
	/** <b>[State]</b> DN of an administrative dept in ISP/domain */
	public static final String ADM_DEPT_DN = "admdeptdn";
	/** <b>[State]</b> DN of a dept in ISP/domain */
	public static final String DEPT_DN = "deptdn";
	/** <b>[State]</b> DN of a family group in ISP/domain */
	public static final String FAMILY_GROUP_DN = "familygroupdn";
	/** <b>[State]</b> DN of a mail list in ISP/domain */
	public static final String MAIL_LIST_DN = "maillistdn";
	/** <b>[State]</b> DN of a user in ISP/domain */
	public static final String USER_DN = "userdn";
	/** <b>[State]</b> DN of an ICS Resource in ISP/domain */
	public static final String ICS_RESOURCE_DN = "icsresourcedn";
	/** <b>[System]</b> DN of a self organization in ISP/domain */
	public static final String DOMAIN_ORGANIZATION_DN = "domainorganizationdn";
    /** <b>[State]</b> List of domain organizations in a domain */
    public static final String DOMAIN_ORGANIZATION_LIST = "domainorganizationlist";
    /** <b>[State]</b> DNs of ancestor domain containers of a domain in the ISP */
	public static final String ANCESTOR_DOMAIN_DNS = "ancestordomaindns";
	/** <b>[State]</b> DNs of ancestor depts of a dept in a domain or a domain in the ISP */
	public static final String ANCESTOR_DEPT_DNS = "ancestordeptdns";
	/** <b>[State]</b> DNs of ancestor and descendant domain containers of a domain */
	public static final String NESTED_ANCESTOR_DOMAIN_DNS = "nestedancestordomaindns";
	/** <b>[State]</b> DNs of ancestor and descendant depts of a dept or a domain in the ISP */
	public static final String NESTED_ANCESTOR_DEPT_DNS = "nestedancestordeptdns";
	/** <b>[State]</b> DNs of descendant domains of an admin dept in an ISP */
	public static final String NESTED_SUBDEPT_DNS = "nestedsubdeptdns";

	/** <b>[System] (CoS services only) </b> DN of CoS skeleton object --only used in service templates */
	public static final String COS_OP = "cosop";
	/** <b>[System] (CoS services only) </b> DN of user to receive the ICS service template --only used in service templates */
	public static final String USER_OP = "userop";
	/** <b>[System] (CoS services only) </b> Name of CoS scheme object to be generated --only used in service templates */
	public static final String COS_SCHEME_OP = "cosscheme";
	/** <b>[System] (CoS services only) </b> Rating for all attributes according to the base class (ICSUserCoS or ICSDirectoryCoS) --only used in service templates */
	public static final String COS_RATING_OP = "cosrating";
    /** <b>[System] Operation to be performed. e.g. add user, delete user, add mail services for a user, etc. 
     */
	public static final String OP = "op";
    /** <b>[System] Display mode. i.e. ALL, BASIC or ADVANCED. 
     */
	public static final String DISPLAY_MODE = "mode";

    /** <b>[System] (Search results page only) </b> match string when performing search 
     */
	public static final String MATCH_STRING_IDENT = "matchstring";

    /** <b>[System] (Search results page only) </b> attribute name to be search 
     */
	public static final String ATTR_NAME_IDENT = "attrname";

    /** <b>[System] (Search results page only) </b> Match type when performing search 
     */
	public static final String MATCH_TYPE_IDENT = "matchtype";

    /** <b>[System] (Search results page only) </b> Search data type 
     */
	public static final String SEARCH_DATA_TYPE_IDENT = "searchdatatype";

    /** <b>[System] (Search results page only) </b> List range parameter for search 
     */
	public static final String LIST_RANGE = "listrange";
	
    /** <b>[System] (Search results page only) </b> Search size limit
     */
	public static final String SEARCH_SIZE_LIMIT = "searchsizelimit";
	
    /** <b>[System] (Update results page only) </b> Status title substitution variable
     */
	public static final String STATUS_TITLE = "statustitle";

    /** <b>[System] (Update results page only) </b> Status message substitution variable
     */
	public static final String STATUS_MESSAGE = "statusmessage";

    /** <b>[System] (Display mode only) </b> Search substitution variable
     */
	public static final String CLI_SEARCH = "cliSearch";

    /** <b>[System] (Display mode only) </b> Status substitution variable
     */
	public static final String CLI_STATUS = "clistatus";

    /**
	 * <b>[System]</b> Search key to fetch boolean value which
	 * denotes whether the authenticated user's password is
	 * expiring
	 */
	public static final String PASSWORD_EXPIRING = "passwordexpiring";

    /**
	 * <b>[System]</b> Key to store and retrieve exception message from
     *                 CommDirDataException
	 */
    public static final String EXCEPTION_MESSAGE = "exceptionmessage";
    
	/**
	 * <b>[State/Attributes]</b> Attribute memberOf
	 */
	public static final String ATTR_MEMBEROF = "memberOf";
	
	/**
	 * <b>[System]</b> Attribute to stop task in progress
	 */
	public static final String STOPTASK = "stoptask";
}
