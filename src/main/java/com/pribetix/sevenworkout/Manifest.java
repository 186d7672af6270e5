/*
 * Declares the app-specific C2D_MESSAGE permission name as a constant.
 */
package com.pribetix.sevenworkout;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.pribetix.sevenworkout.permission.C2D_MESSAGE";
    }
}
