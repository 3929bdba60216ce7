/*
 * Stand-in for org.snia.wbem.cim.CIMException of the SNIA CIM client/provider API
 * (not shipped with this project). Only the members the project calls.
 */
package org.snia.wbem.cim;

/**
 * A CIM failure identified by an id string ("CIM_ERR_NOT_FOUND", "01F5", free text or null).
 * getMessage() returns the id. getID(), getMessage(), toString() and the printStackTrace
 * variants stay overridable (HSCCIMException overrides them).
 */
public class CIMException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final Object param;

    public CIMException() {
        this(null, null);
    }

    public CIMException(String id) {
        this(id, null);
    }

    /** id plus one detail (usually a message text); getMessage() still returns id. */
    public CIMException(String id, Object param) {
        super(id);
        this.id = id;
        this.param = param;
    }

    public String getID() {
        return id;
    }

    /** The id, followed by the detail when one was given. */
    public String toString() {
        String s = super.toString();
        return param == null ? s : s + " (" + param + ")";
    }
}
