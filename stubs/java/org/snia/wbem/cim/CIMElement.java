/*
 * Stand-in for org.snia.wbem.cim.CIMElement of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls.
 */
package org.snia.wbem.cim;

import java.io.Serializable;

/** A named CIM element (property, qualifier). The name is kept as declared. */
public abstract class CIMElement implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String name;

    protected CIMElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Case-insensitive name comparison (CIM names are case-insensitive); null matches null. */
    static boolean sameName(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    static String lower(String s) {
        return s == null ? null : s.toLowerCase(java.util.Locale.ROOT);
    }
}
