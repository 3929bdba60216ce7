package com.ibm.hsc.security;

import java.io.Serializable;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.Hashtable;

final class HscPermissionCollection extends PermissionCollection
    implements Serializable
{
    // Collection of HscPermission objects with homogeneous names.
    private Hashtable permissions;

    // True if this collection contains an HscPermission with all
    // actions (actionFlag == 0x00FFFFFF). If true,
    // then we don't bother iterating through "permissions"
    // when a check is done.
    private boolean canDoAll;

    public HscPermissionCollection()
    {
        permissions = new Hashtable(11);
        canDoAll = false;
    }

    public void add(Permission permission)
    {
        if (!(permission instanceof HscPermission))
            throw new IllegalArgumentException("invalid permission: "+
                                               permission);
        if (isReadOnly())
            throw new SecurityException("attempt to add a Permission to a "+
                                        "readonly PermissionCollection");

        HscPermission p = (HscPermission) permission;
        // Entries are keyed by name; a second permission with the same name is merged with the
        // first into one entry holding the actions of both.
        HscPermission old = (HscPermission) permissions.get(p.getName());
        if (old != null) {
            HscPermission merged = new HscPermission(p.getName());
            merged.actionFlag = old.actionFlag | p.actionFlag;
            permission = merged;
        }
        permissions.put(p.getName(), permission);

        // Once set, canDoAll stays true; nothing in this class clears it.
        if (!canDoAll) {
            if (p.actionFlag == 0x00FFFFFF)
                canDoAll = true;
        }
    }

    public boolean implies(Permission permission)
    {
        if (!(permission instanceof HscPermission))
            return false;

        // After an all-actions entry has been added, every HscPermission is implied, whatever its
        // name.
        if (canDoAll)
            return true;

        HscPermission p = (HscPermission) permission;
        String permissionName = p.getName();
        // Only the entry with exactly the same name is consulted; no match means false.
        Permission x = (Permission) permissions.get(permissionName);

        if (x != null)
            return x.implies(p);
        else
            return false;
    }

    public Enumeration elements()
    {
        return permissions.elements();
    }

}
