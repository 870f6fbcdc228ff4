/*
 * Holds one shared logger, tagged WDPermission, for permission classes.
 */
package com.fenvolin.lib.wdpermission;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class PermissionLog {
    public static Logger log = LoggerFactory.getLogger("WDPermission");
}
