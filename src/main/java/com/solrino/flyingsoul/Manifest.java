/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a constant.
 */
package com.solrino.flyingsoul;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.solrino.flyingsoul.permission.JPUSH_MESSAGE";
    }
}
