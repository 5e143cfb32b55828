// Stands in for XXPermissions' OnPermission (com.hjq.permissions), which no registry serves: the
// answer to XXPermissions.request().
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Some or all of the permissions are granted; isAll tells whether every one asked for is. */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * Some permissions were refused; quick is true when at least one of them was refused for good
     * ("don't ask again"), so only the system settings can grant it now.
     */
    void noPermission(List<String> denied, boolean quick);
}
