/*
 * Stand-in for org.snia.wbem.cim.CIMElement of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls.
 */
package org.snia.wbem.cim;

import java.io.Serializable;
import java.util.List;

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

    /** The index of the element of that name in the list (case-insensitive), or -1. */
    static int indexOf(List<? extends CIMElement> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (sameName(list.get(i).getName(), name)) return i;
        }
        return -1;
    }

    /** The element of that name in the list (case-insensitive), or null. */
    static <T extends CIMElement> T find(List<T> list, String name) {
        int i = indexOf(list, name);
        return i < 0 ? null : list.get(i);
    }

    /** Adds the element to the list, replacing one of the same name. */
    static <T extends CIMElement> void put(List<T> list, T e) {
        int i = indexOf(list, e.getName());
        if (i < 0) list.add(e); else list.set(i, e);
    }

    static String lower(String s) {
        return s == null ? null : s.toLowerCase(java.util.Locale.ROOT);
    }
}
