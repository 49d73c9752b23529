/*
 * Holds the shared names the quick launcher uses: SharedPreferences names and keys, Wearable
 * data-item paths, message paths, DataMap keys and intent action strings. Data-item paths all
 * start with /quicklauncher/dataitem/ and message paths with /quicklauncher/message/, so the two
 * kinds are separated by prefix.
 */
package com.sollelia.wear.datalayer.quicklauncher;

public class QuickLauncherConfig {

    /**
     * SharedPreferences file name and a key stored in it.
     */
    static public final String QUICKLAUNCHER_PREFERENCE = "quicklauncher_preference";
    static public final String QUICKLAUNCHER_PREFERENCE_ISSTARTED = "quicklauncher_preference_isstarted";

    /**
     * Root of every Wearable path below.
     */
    static public final String QUICKLAUNCHER_PREFIX = "/quicklauncher/";
    /**
     * For example, QL_MSG_ACK resolves to "/quicklauncher/message/quicklaunch_ack".
     */
    static public final String QUIKCLAUNCHER_MSG_PREFIX = QUICKLAUNCHER_PREFIX + "message/";
    /**
     * For example, QL_DI_ACK resolves to "/quicklauncher/dataitem/ql_di_ack".
     */
    static public final String QUKCKLAUNCHER_DATA_PREFIX = QUICKLAUNCHER_PREFIX + "dataitem/";


    //Data
	/*
	 * data:first_apps
	 * data:all_apps
	 * data:all_icons
	 * map key: microapp_app_json and microapp_icon.
	 */
    public static final String QL_DI_FIRST_APPS = QUKCKLAUNCHER_DATA_PREFIX + "di_first_apps";
    public static final String QL_DI_All_APPS = QUKCKLAUNCHER_DATA_PREFIX + "di_all_apps";
    public static final String QL_DI_ALL_ICONS = QUKCKLAUNCHER_DATA_PREFIX + "di_all_icons";
    /**
     * Keys inside a data item's DataMap rather than paths, so they carry no prefix.
     */
    public static final String QL_KEY_APP_JSON = "microapp_app_json";
    public static final String QL_KEY_ICON_PIX = "microapp_icon";
    public static final String QL_KEY_ICON_KEY = "microapp_icon_keys";
    public static final String QL_KEY_RANDOM = "microapp_random";

	/*
	 * data: get update icons
	 * data: update
	 * data: send ack
	 */
    public static final String QL_DI_GET_UPDATE_APP_ICONS = QUKCKLAUNCHER_DATA_PREFIX + "di_get_update_icons";
    public static final String QL_DI_UPDATE_APP_ICONS = QUKCKLAUNCHER_DATA_PREFIX + "di_update_app_icons";
    public static final String QL_DI_UPDATE_CONFIG_LIST = QUKCKLAUNCHER_DATA_PREFIX + "di_update_config_list";
    public static final String QL_DI_ACK = QUKCKLAUNCHER_DATA_PREFIX + "ql_di_ack";

    //Message
    public static final String QL_MSG_GET_FIRST_APPS = QUIKCLAUNCHER_MSG_PREFIX + "get_first_apps_list";
    public static final String QL_MSG_GET_ALL_APPS = QUIKCLAUNCHER_MSG_PREFIX + "get_all_apps_list";
    public static final String QL_MSG_GET_ALL_ICONS = QUIKCLAUNCHER_MSG_PREFIX + "get_all_icons";
    public static final String QL_MSG_GET_FIRST_APP_ICONS = QUIKCLAUNCHER_MSG_PREFIX + "get_first_app_icons";
    public static final String QL_MSG_ACK = QUIKCLAUNCHER_MSG_PREFIX + "quicklaunch_ack";
    public static final String QL_MSG_LAUNCH_GUIDE = QUIKCLAUNCHER_MSG_PREFIX + "launcher_guide";

    /**
     * Intent action strings, separate from the Wearable paths above.
     */
    public static final String QL_ACTION_UPDATE_APPS = "com.sollelia.wear.update_apps";
    public static final String QL_ACTION_UPDATE_ALL_APP = "com.sollelia.wear.update_all_apps";
    public static final String QL_ACTION_UPDATE_ICONS = "com.sollelia.wear.update_icons";

    /**
     * A preference key and a second preferences file name.
     */
    public static final String PRF_KEY_GUIDE_IS_RUN = "guide_run";
    public static final String PRF_FILENAME = "quick_launch_config";

    // These paths contain a double slash after the prefix
    public static final String Compass_MESSAGE_TURN_OFF = QUICKLAUNCHER_PREFIX + "/message/turn_off";
    public static final String Compass_MESSAGE_TURN_ON = QUICKLAUNCHER_PREFIX + "/message/turn_on";
    public static final String Compass_MESSAGE_STATE_ON = QUICKLAUNCHER_PREFIX + "/message/state_on";
    public static final String Compass_MESSAGE_STATE_OFF = QUICKLAUNCHER_PREFIX + "/message/state_off";
    public static final String Compass_MESSAGE_GET_STATE = QUICKLAUNCHER_PREFIX + "/message/get_state";
}
