package sun.comm.cli.server.servlet;

import java.util.HashSet;
import java.util.Set;

import sun.comm.cli.server.util.Debug;

/**
 * One service as purge sees it for one object type: the service name, the object classes that
 * mark its entries and the attribute holding its status.
 */
public class commServiceInfo {

    private int objectType;
    private String serviceName;
    private Set objectClasses;
    private String statusAttribute;

    public commServiceInfo(int objectType, String serviceName, Set objectClasses,
            String statusAttribute) {
        this.objectType = objectType;
        this.serviceName = serviceName;
        // The set is kept as given, not copied, so later changes by the caller show here.
        this.objectClasses = objectClasses;
        this.statusAttribute = statusAttribute;
    }

    public int getObjectType() {
        return objectType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getStatusAttribute() {
        return statusAttribute;
    }

    /**
     * @return the set of service names to unassign: this service only
     */
    public Set getServiceSet() {
        // A new set on each call, so a caller may change it without touching this object.
        Set services = new HashSet();
        services.add(serviceName);
        return services;
    }

    /**
     * The group types 9 to 12 count as one type.
     */
    public boolean equalObjectType(int theObjectType) {
        // An info of any type from 9 to 12 matches every type in that range, so 10 matches 9;
        // other types match only themselves.
        if ((objectType >= 9) && (objectType <= 12))
            return (theObjectType >= 9) && (theObjectType <= 12);
        return objectType == theObjectType;
    }

    public void debugPrint(String prefix) {
        Debug.trace(8, prefix + "objectType => " + objectType + ", service => " + serviceName
            + ", objectclasses => " + objectClasses + ", status attribute => " + statusAttribute);
    }
}
