/*
 * Holds the custom permission name string used for push messages.
 */
package com.sollabex.hxr.ps;

public final class  Manifest {
    public final static class permission {
        public static final String JPUSH_MESSAGE = "com.sollabex.hxr.ps.permission.JPUSH_MESSAGE";
    }
}
