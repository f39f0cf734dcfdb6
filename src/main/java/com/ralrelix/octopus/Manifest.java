/*
 * Holds permission name strings for download manager access and the app's JPush message
 * permission.
 */
package com.ralrelix.octopus;

public final class Manifest
{
    public static final class permission
    {
        public static final String ACCESS_DOWNLOAD_MANAGER = "android.permission.ACCESS_DOWNLOAD_MANAGER";
        
        public static final String JPUSH_MESSAGE = "com.ralrelix.octopus.permission.JPUSH_MESSAGE";
    }
}
