package com.selrefen.baw;

/**
 * Holds the app's custom permission names as string constants.
 */
public final class Manifest {
    public static final class permission {
        public static final String baw="getui.permission.GetuiService.com.selrefen.baw";
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION="com.selrefen.baw.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }
}
