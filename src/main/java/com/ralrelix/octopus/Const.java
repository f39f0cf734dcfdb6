/*
 * Holds fixed external-storage paths for a JSON cache, three picture-cache sizes and a download
 * folder, which init creates. It also holds static settings that are not final and have no
 * initializer here.
 */
package com.ralrelix.octopus;

import com.ralrelix.pdm.util.LocalUtil;

public class Const {

    public static final String PATH_CACHE_JSON = "/sdcard/octopus/cache/json/";

    public static final String PATH_CACHE_PIC_LOW = "/sdcard/octopus/cache/pic/low/";

    public static final String PATH_CACHE_PIC_MID = "/sdcard/octopus/cache/pic/mid/";

    public static final String PATH_CACHE_PIC_HIGH = "/sdcard/octopus/cache/pic/high/";

    public static final String PATH_DOWNlOAD = "/sdcard/八爪娱乐";

    /**
     * Creates the cache and download folders.
     */
    public static void init() {
        LocalUtil.createFolder(PATH_CACHE_JSON);
        LocalUtil.createFolder(PATH_CACHE_PIC_LOW);
        LocalUtil.createFolder(PATH_CACHE_PIC_MID);
        LocalUtil.createFolder(PATH_CACHE_PIC_HIGH);
        LocalUtil.createFolder(PATH_DOWNlOAD);
    }

    /**
     * These fields are null (false for SHOW_APPS) until other code assigns them.
     */
    public static String URL_ADS_IMAGE;

    public static boolean SHOW_APPS;

    public static String HTTP_APPS;

    public static String HTTP_RESET;

    public static String HTTP_WEIBO;
}
