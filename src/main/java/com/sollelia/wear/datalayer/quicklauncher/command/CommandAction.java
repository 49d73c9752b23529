/*
 * Holds the path strings of the quick-launcher message protocol. QUICKLAUNCHER_FEATURE is the
 * common prefix of the enable, disable and query paths. QuickLauncherDataListenerService
 * rebroadcasts incoming ACK, enable and disable paths as intents.
 */
package com.sollelia.wear.datalayer.quicklauncher.command;

public class CommandAction {

    public static final String ACK_MESSAGE = "/quicklauncher/message/ACK";

    public static final String SYN_MESSAGE = "/quicklauncher/message/SYN";

    public static final String START_UP_QUICKLAUNCHER = "/quicklauncher/message/startupquicklauncher";

    public static final String QUICKLAUNCHER_FEATURE = "/quicklauncher/feature/";

    public static final String QUICKLAUNCHER_FEATURE_ENABLE = "/quicklauncher/feature/enable";

    public static final String QUICKLAUNCHER_FEATURE_DISABLE = "/quicklauncher/feature/disable";

    public static final String QUICKLAUNCHER_FEATURE_QUERY = "/quicklauncher/feature/query";


}
