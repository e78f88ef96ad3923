/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.prinoro.smart;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.prinoro.smart.permission.JPUSH_MESSAGE";
    }
}
