/*
 * Declares the app's custom cloud-to-device message permission name as a constant.
 */
package com.obvitor.storeapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obvitor.storeapp.goldengold.permission.C2D_MESSAGE";
    }

}
