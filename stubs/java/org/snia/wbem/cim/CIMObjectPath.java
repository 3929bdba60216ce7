/*
 * Stand-in for org.snia.wbem.cim.CIMObjectPath of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls.
 */
package org.snia.wbem.cim;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

/**
 * The path of a CIM class or instance: class name, optional namespace, and keys (CIMProperty
 * name/value pairs, never null, kept in the order added).
 *
 * equals/hashCode: class names and key names match case-insensitively, key order does not
 * matter, key values compare with CIMValue.equals (nested paths by value too). Namespaces match
 * ignoring case and leading/trailing '/', and a path with no namespace matches any namespace
 * (the util tools send paths without one); hashCode therefore leaves the namespace out.
 * toString() is for reading only.
 */
public class CIMObjectPath implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectName;
    private String nameSpace;
    private Vector<CIMProperty> keys = new Vector<CIMProperty>();

    public CIMObjectPath(String className) {
        this.objectName = className;
    }

    public CIMObjectPath(String className, String nameSpace) {
        this.objectName = className;
        this.nameSpace = nameSpace;
    }

    /** keys: a Vector of CIMProperty (copied); the namespace stays unset. */
    public CIMObjectPath(String className, Vector keys) {
        this.objectName = className;
        setKeys(keys);
    }

    /** The class name. */
    public String getObjectName() {
        return objectName;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    /** Adds a key, replacing a key of the same name (case-insensitive). */
    public void addKey(String name, CIMValue value) {
        CIMProperty p = new CIMProperty(name, value);
        p.setKey(true);
        CIMElement.put(keys, p);
    }

    /** The keys as a new Vector of CIMProperty; never null. */
    public Vector getKeys() {
        return new Vector<CIMProperty>(keys);
    }

    /** Replaces all keys with copies of the given CIMProperty objects (null = no keys). */
    public void setKeys(Vector newKeys) {
        Vector<CIMProperty> k = new Vector<CIMProperty>();
        if (newKeys != null) {
            for (Object o : newKeys) {
                CIMProperty p = ((CIMProperty) o).copy(false);
                p.setKey(true);
                k.add(p);
            }
        }
        keys = k;
    }

    /** Independent copy. */
    CIMObjectPath copy() {
        CIMObjectPath c = new CIMObjectPath(objectName, nameSpace);
        for (CIMProperty p : keys) c.keys.add(p.copy(false));
        return c;
    }

    private static String normNs(String ns) {
        if (ns == null) return "";
        int b = 0, e = ns.length();
        while (b < e && ns.charAt(b) == '/') b++;
        while (e > b && ns.charAt(e - 1) == '/') e--;
        return ns.substring(b, e).toLowerCase(java.util.Locale.ROOT);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CIMObjectPath)) return false;
        CIMObjectPath p = (CIMObjectPath) o;
        if (!CIMElement.sameName(objectName, p.objectName)) return false;
        String a = normNs(nameSpace), b = normNs(p.nameSpace);
        if (!a.isEmpty() && !b.isEmpty() && !a.equals(b)) return false;
        if (keys.size() != p.keys.size()) return false;
        for (CIMProperty k : keys) {
            boolean found = false;
            for (CIMProperty q : p.keys) {
                if (CIMElement.sameName(k.getName(), q.getName())) {
                    found = Objects.equals(k.getValue(), q.getValue());
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    public int hashCode() {
        int h = Objects.hashCode(CIMElement.lower(objectName));
        for (CIMProperty k : keys) {
            h += Objects.hashCode(CIMElement.lower(k.getName())) ^ Objects.hashCode(k.getValue());
        }
        return h;
    }

    /** e.g. root/ibmhscV1_0:IBMHSC_ComputerSystem.CreationClassName="IBMHSC_ComputerSystem",Name="CEC1" */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (nameSpace != null) sb.append(nameSpace).append(':');
        sb.append(objectName);
        String sep = ".";
        for (CIMProperty k : keys) {
            sb.append(sep).append(k.getName()).append('=');
            Object v = k.getValue() == null ? null : k.getValue().getValue();
            if (v instanceof String || v instanceof CIMObjectPath) {
                sb.append('"').append(v).append('"');
            } else {
                sb.append(v);
            }
            sep = ",";
        }
        return sb.toString();
    }
}
