package sun.comm.cli.server.util;

/**
 * Checks one attribute value. Implementations are named in the resource set by the keys
 * validateAttr-<attribute> and need a public no-argument constructor.
 */
public interface Validator {

    /**
     * True accepts the value, false rejects it.
     */
    public boolean validate(String value);
}
