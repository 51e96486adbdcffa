package sun.comm.cli.server.util;

/**
 * Accepts a DNS domain name: labels of letters, digits and hyphens separated by dots, no label
 * empty, longer than 63 characters or starting or ending with a hyphen, at most 255 characters.
 */
public class ValDomain implements Validator {

    public ValDomain() {
    }

    public boolean validate(String value) {
        if ((value == null) || (value.length() == 0) || (value.length() > 255)) {
            return false;
        }
        // matches needs the whole string: each label is one character, or two ends with 0 to 61
        // between, so at most 63; a trailing dot or an underscore fails.
        return value.matches("([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)*"
            + "[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");
    }
}
