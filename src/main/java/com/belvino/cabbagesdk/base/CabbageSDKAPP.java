package com.belvino.cabbagesdk.base;

/**
 * What the SDK knows of the app, the device, the startup config and the logged-in user.
 */
public class CabbageSDKAPP {

    // From the application's meta-data
    public static String gameID = "";
    public static String thirdChannelID = "";
    public static String thirdChannelFlag = "";
    public static String isShowPrivacy = "";
    public static boolean is_show_debug_ui = false;

    // The launcher's GAME_FIRST_ACTIVITY
    public static String mainActivity = "";

    // From the startup config
    public static String isPrivacyOn = "";
    public static String packageId = "";
    public static final PackageUpdateConfig PACKAGE_UPDATE_CONFIG = new PackageUpdateConfig();

    // The device
    public static String androidID = "";
    public static String net_work = "";
    public static String packageName = "";
    public static String device_system = "";
    public static String device_os = "";
    public static String device_screen = "";
    public static String device_factory = "";
    public static String device_num = "";
    public static String imei = "";
    public static String oaid = "";

    // The logged-in user, "" when none
    public static String userID = "";

    public static class PackageUpdateConfig {
        public int is_update;
        public String desc = "";
        public int is_force;
        public int update_type;
        public String url = "";
    }
}
