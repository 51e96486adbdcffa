package sun.comm.cli.server.servlet;

import sun.comm.cli.server.util.Debug;

/**
 * Base of the delete tasks. doTask is Task's common setup; each subclass calls its delete
 * method itself.
 */
public abstract class DeleteTask extends Task {

    /**
     * Maps CLI service words (mail, cal) to the service names of the current object type
     * through the resource keys schema-<objecttype><word>service.
     */
    protected String[] getServiceNames(String[] services) throws Exception {
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            // The whole key is lower-cased, so object type User with word Mail reads the key
            // usermailservice.
            names[i] = td.resource.getString("schema",
                (objectType + services[i] + "service").toLowerCase());
            // One unknown word fails the whole call, before any service name is used.
            if (names[i] == null) {
                throw new Exception(td.resource.getString("error", "invalidService")
                    + ": " + services[i]);
            }
            Debug.trace(8, "service " + services[i] + " => " + names[i]);
        }
        return names;
    }
}
