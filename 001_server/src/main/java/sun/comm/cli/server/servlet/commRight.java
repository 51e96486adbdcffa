package sun.comm.cli.server.servlet;

import sun.comm.cli.server.util.Debug;

/**
 * One calendar access right: its name and its bit position in icsAllowRights.
 */
public class commRight {

    private String name;
    private int bit;

    public commRight(String name, int bit) {
        this.name = name;
        this.bit = bit;
    }

    public boolean matches(String rightName) {
        // Names match whatever their case.
        return name.equalsIgnoreCase(rightName);
    }

    /**
     * @return the mask of the right, 1 << bit
     */
    public int getValue() {
        // Bit 3 gives 8; bit must stay within 0 to 31, as an int shift uses only its low five bits
        // (bit 32 gives 1).
        return 1 << bit;
    }

    public void DebugPrint() {
        Debug.trace(8, "commRight " + name + " => bit " + bit + ", value " + getValue());
    }
}
