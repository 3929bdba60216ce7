/*
 * Stand-in for org.snia.wbemcfg.GlobalConfig of the SNIA CIM implementation
 * (not shipped with this project). Only the members the project calls.
 */
package org.snia.wbemcfg;

/**
 * Debug and trace levels per category, read from system properties at each call:
 *   debugLevel(n) = -Dwbem.debug.<n>=<int>   (e.g. -Dwbem.debug.13=1)
 *   traceLevel(n) = -Dwbem.trace.<n>=<int>   (e.g. -Dwbem.trace.11=3)
 * Unset, non-numeric, or not readable under the security manager: 0.
 */
public final class GlobalConfig {

    private GlobalConfig() {
    }

    public static int debugLevel(int category) {
        return level("wbem.debug." + category);
    }

    public static int traceLevel(int module) {
        return level("wbem.trace." + module);
    }

    private static int level(String property) {
        try {
            return Integer.getInteger(property, 0).intValue();
        } catch (SecurityException e) {
            return 0;
        }
    }
}
