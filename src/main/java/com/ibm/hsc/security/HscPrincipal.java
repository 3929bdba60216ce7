package com.ibm.hsc.security;

import java.io.Serializable;
import java.security.Principal;

public class HscPrincipal implements Principal, Serializable
{
    /** This String is the name of this Principal. */
    private String name;

    public HscPrincipal(String name)
    {
        // Rejecting null here lets equals and hashCode use name without null checks.
        if (name == null)
            throw new NullPointerException("HscPrincipal: NULL name");
        this.name = name;
    }

    /** Return the name for this Principal. */
    public String getName()
    {
        return name;
    }

    /** Return a string representation of this Principal. */
    public String toString()
    {
        return ("HscPrincipal:  " + name);
    }
    
    /** Compare this Principal to the specified Object. */
    public boolean equals(Object o)
    {
        if (o == this)
            return true;

        if (o == null || !(o instanceof HscPrincipal))
            return false;

        // Equality and hashCode both depend only on the name, which keeps them consistent.
        return name.equals(((HscPrincipal) o).getName());
    }

    /** Return a hashcode for this HscPrincipal. */
    public int hashCode()
    {
        return name.hashCode();
    }
}
