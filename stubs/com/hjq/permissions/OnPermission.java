/*
 * Stand-in for the XXPermissions library's callback (com.hjq.permissions.OnPermission), written
 * here from its callers: the outcome of a permission request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** all: every permission asked for was granted. */
    void hasPermission(List<String> granted, boolean all);

    /** never: the user chose "don't ask again" for one of them. */
    void noPermission(List<String> denied, boolean never);
}
