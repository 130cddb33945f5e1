/*
 * Key names for string entries in the XML configuration: SDK and package versions, the cloud
 * service class, package name, game and channel ids, and per-platform app ids and keys. The class
 * also holds two numeric channel ids.
 */
package com.mg.sdkplugin.constants;

public class XMLConstants {

    public static final String MG_SDK_VERSION = "MG_SDK_VERSION";
    public static final String MG_PACKAGE_VERSION = "MG_PACKAGE_VERSION";

    /**
     * CloudServiceImpl.getConfig reads this entry as the fully qualified name of the CloudService
     * class to load. An empty value means no cloud service is created.
     */
    public static final String MG_CLOUD_SERVICE = "MG_CLOUD_SERVICE";

    public static final String MG_TXONECLIK_APPID = "MG_TXONECLIK_APPID";
    public static final String MG_REQUEST_PERMISSION = "MG_REQUEST_PERMISSION";

    public static final String MG_PACKAGE_NAME = "MG_PACKAGE_NAME";

    public static final String MG_GAME_ID = "MG_GAME_ID";
    public static final String MG_GAME_KEY = "MG_GAME_KEY";
    public static final String MG_CHANNEL_ID = "MG_CHANNEL_ID";

    public static final String MG_GE_AESKEY = "MG_GE_AESKEY";
    public static final String MG_GE_ACCESS_TOKEN = "MG_GE_ACCESS_TOKEN";

    public static final String MG_BD_APP_ID = "MG_BD_APP_ID";
    public static final String MG_BD_APP_KEY = "MG_BD_APP_KEY";

    public static final String MG_KS_APP_ID = "MG_KS_APP_ID";
    public static final String MG_KS_APP_NAME = "MG_KS_APP_NAME";
    public static final String MG_KS_APP_CHANNEL = "MG_KS_APP_CHANNEL";

    public static final String MG_TT_APP_ID = "MG_TT_APP_ID";
    public static final String MG_TT_APP_CHANNEL = "MG_TT_APP_CHANNEL";


    /**
     * These are plain int ids, not lookup keys: channel numbers 6 and 8 kept next to the string
     * keys.
     */
    public static final int BD_CHANNEL_ID = 6;
    public static final int KS_CHANNEL_ID = 8;

}
