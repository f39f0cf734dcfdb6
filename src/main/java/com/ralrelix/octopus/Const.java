package com.ralrelix.octopus;

import com.ralrelix.pdm.util.LocalUtil;

public class Const {

    public static final String PATH_CACHE_JSON = "/sdcard/octopus/cache/json/";

    public static final String PATH_CACHE_PIC_LOW = "/sdcard/octopus/cache/pic/low/";

    public static final String PATH_CACHE_PIC_MID = "/sdcard/octopus/cache/pic/mid/";

    public static final String PATH_CACHE_PIC_HIGH = "/sdcard/octopus/cache/pic/high/";

    public static final String PATH_DOWNlOAD = "/sdcard/八爪娱乐";

    /**
     * Creates the cache and download folders. These paths repeat the constants above as literals,
     * so both must change together.
     */
    public static void init() {
        LocalUtil.createFolder("/sdcard/octopus/cache/json/");
        LocalUtil.createFolder("/sdcard/octopus/cache/pic/low/");
        LocalUtil.createFolder("/sdcard/octopus/cache/pic/mid/");
        LocalUtil.createFolder("/sdcard/octopus/cache/pic/high/");
        LocalUtil.createFolder("/sdcard/八爪娱乐");
    }

    public static String URL_ADS_IMAGE;

    public static boolean SHOW_APPS;

    public static String HTTP_APPS;

    public static String HTTP_RESET;

    public static String HTTP_WEIBO;
}
