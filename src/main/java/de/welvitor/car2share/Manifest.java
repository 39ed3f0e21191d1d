/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package de.welvitor.car2share;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.welvitor.car2share.permission.C2D_MESSAGE";
    }
}
