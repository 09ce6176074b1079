/*
 * Holds the app's cloud-messaging permission name as a constant.
 */
package com.veldania;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.veldania.permission.C2D_MESSAGE";
    }
}
