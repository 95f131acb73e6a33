/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.camera.xiami.pro;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.camera.xiami.pro.permission.C2D_MESSAGE";
    }
}
