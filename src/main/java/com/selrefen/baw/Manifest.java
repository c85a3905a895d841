package com.selrefen.baw;

/**
 * Holds the app's custom permission name as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String baw="getui.permission.GetuiService.com.selrefen.baw";
    }
}
