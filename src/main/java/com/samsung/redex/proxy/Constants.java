/*
 * Holds the container-prefixed package names, class names and intent strings used across the
 * proxy, plus three user-facing messages that are resolved when the class loads. The static block
 * first fills a key-to-default map, then init fetches the container agent's Resources through the
 * current application context. Each message is then set from the agent's string resource when one
 * exists, and from the map otherwise. The message fields are plain statics shared by every reader,
 * and calling init again reloads the resources and recomputes all three.
 */
package com.samsung.redex.proxy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.samsung.redex.proxy.app.ReDexApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Constants {
    private static final String LOG_TAG = "ReDexConstants";
    /**
     * The same prefix in three forms: bare, followed by a dot for package names, and followed by
     * an underscore for MIME types.
     */
    public static final String PREFIX = "sec_container_1";
    public static final String CONTAINER_PREFIX = "sec_container_1.";
    public static final String SEC_MIMETYPE_PREFIX = "sec_container_1_";
    public static final String DEVICE_ID_PREFIX = "_knox_1";
    /**
     * Passed as the container id to the enterprise container service queries in KeyguardManager.
     */
    public static final int CONTAINER_ID = 1;
    /**
     * Container copies of packages are named by prepending CONTAINER_PREFIX, so this yields
     * "sec_container_1.com.sec.android.app.knoxlauncher".
     */
    public static final String KNOX_LAUNCHER_PACKAGE_NAME = CONTAINER_PREFIX + "com.sec.android.app.knoxlauncher";
    public static final String SMEMO_PKG_NAME = CONTAINER_PREFIX + "com.samsung.android.snote";
    public static final String SMEMO_MAP_CLASS = "com.samsung.android.snote.control.ui.object.map.MapViewActivity";
    public static final String SMEMO2_PKG_NAME = CONTAINER_PREFIX + "com.sec.android.widgetapp.diotek.smemo";
    public static final String SMEMO2_UI_SETTINGS_ACOUNT_ACTIVITY_CLASS =
            "com.sec.android.widgetapp.q1_penmemo.UiSettingsAccountActivity";
    public static final String SMEMO_UI_SETTINGS_ACOUNT_ACTIVITY_CLASS =
            "com.samsung.android.snote.control.ui.settings.sync.SettingSyncAccountActivity";
    public static final String SNOTET0_PKG_NAME = CONTAINER_PREFIX + "com.sec.android.app.snotebook";
    public static final String SNOTET0_UI_SETTINGS_ACOUNT_ACTIVITY_CLASS = "com.infraware.note.UiSettingsAccountActivity";
    public static final String CALENDAR_PACKAGE_NAME = CONTAINER_PREFIX + "com.android.calendar";
    public static final String CALENDAR_POPUP_ACTIVITY = "com.android.calendar.alerts.PopUpActivity";
    public static final String SBROWSER_BOOKMARK_STRING = "content://com.sec.android.app.sbrowser.ChromeBrowserProvider/bookmarks";
    public static final String SBROWSER_BOOKMARK_TYPE = "vnd.android.cursor.dir/bookmark";
    // contains content:// URI part
    public static final String CONTENT_URI_SCHEME = "content";
    public static final String MAP_VIEW_STATE = "MapViewState";
    public static final String REDEX_MAP_ACTIVITY = "ReDexMapActivity";
    public static final String SMEMO_GDRIVE_CLASS =
            "com.samsung.android.snote.control.ui.async.GoogleDriveSyncFragment";
    public static final String SMEMO_YOUTUBE_CLASS =
            "com.samsung.android.snote.control.ui.object.youtubelist.YoutubeList";
    public static final String DB_MIMETYPE_PREFIX = "vnd.";
    /* Default Knox strings, used when the container agent provides none */
    public static final String CONTAINER_NOT_ACTIVE_MESSAGE_DEFAULT = "Container not active";
    public static final String FEATURE_IS_NOT_AVAILABLE_MESSAGE_DEFAULT = "KNOX policy restricts use of this";
    public static final String LEAVING_CONTAINER_MESSAGE_DEFAULT = "Leaving KNOX";
    /**
     * Null until init succeeds; while it is null, every message falls back to its default string.
     */
    private static Resources knoxContainerAgentResources;
    private static String resourcePackage = "com.sec.knox.containeragent";
    public static final String INTENT_ACTION_INSERT = CONTAINER_PREFIX + Intent.ACTION_INSERT;
    /**
     * These resource names are looked up in the agent package and are also the keys of
     * knoxDefaultStrings, so changing one here changes both lookups.
     */
    public static String knoxFeatureString = "knox_feature_disabled_toast";
    public static String knoxContainerString = "knox_container_not_active_toast";
    public static String knoxLeavingContainerString = "knox_leaving_container_toast";
    /**
     * These are empty only until the static block runs init; after that, each holds the agent's
     * string or its default.
     */
    public static String FEATURE_IS_NOT_AVAILABLE_MESSAGE = "";
    public static String CONTAINER_NOT_ACTIVE_MESSAGE = "";
    public static String LEAVING_CONTAINER_MESSAGE = "";
    public static final String EMAIL_CAT = "android.intent.category.APP_EMAIL";
    public static final String ENTERPRISE_CONTAINER_SERVICE = "container_service";
    public static final String SAMSUNG_ACCOUNT_PCKG_NAME = "android";
    public static final String SAMSUNG_ACCOUNT_CLASS_NAME = "android.accounts.ChooseTypeAndAccountActivity";
    public static final String SCLOUD_ACCOUNT_TYPE = "com.osp.app.signin";
    public static final String CONTAINER_CHANGE_MODE_INTENT = "com.sec.knox.containersettings.changemode";
    public static final String CONTAINER_CHANGE_KNOX_MODE = "com.sec.knox.containersettings.knox.mode";
    public static final String PROXIES_VERSION = "@@PROXIES_VERSION@@";
    public static final String SDK_VERSION = "@@SDK_VERSION@@";
    private static final boolean DEBUG = true;
    private static HashMap<String, String> knoxDefaultStrings = new HashMap<String, String>();
    public static boolean KNOX_DISABLE_SCREENCAPTURE = true;
    /**
     * Copied into ArrayList because the list returned by Arrays.asList has a fixed size; the copy
     * lets entries be added or removed at runtime.
     */
    public static ArrayList<String> MAP_BLOCK_PKG_LIST =
            new ArrayList<String>(Arrays.asList(SMEMO2_PKG_NAME, SMEMO_PKG_NAME, SNOTET0_PKG_NAME));
    public static ArrayList<String> MAP_BLOCK_CLASS_LIST =
            new ArrayList<String>(
                    Arrays.asList("com.sec.android.widgetapp.q1_penmemo.DioMapActivity",
                            SMEMO_MAP_CLASS,
                            "com.infraware.common.helper.UiMapviewActivity"));

    static {
        // Static initializers run in source order, so this block must stay after
        // knoxDefaultStrings, the key strings and the message fields. Placed earlier, the map
        // would still be null, and the later "" initializers would overwrite the messages set by
        // init. buildDefaults must run before init because getString falls back to the map.
        buildDefaults();
        init();

        if (DEBUG) {
            Log.i(LOG_TAG, "FEATURE_IS_NOT_AVAILABLE_MESSAGE is '" + FEATURE_IS_NOT_AVAILABLE_MESSAGE
                    + "'");
            Log.i(LOG_TAG, "CONTAINER_NOT_ACTIVE_MESSAGE is '" + CONTAINER_NOT_ACTIVE_MESSAGE + "'");
            Log.i(LOG_TAG, "LEAVING_CONTAINER_MESSAGE is '" + LEAVING_CONTAINER_MESSAGE + "'");
        }
    }

    // Build knox default string map
    private static void buildDefaults() {
        knoxDefaultStrings.put(knoxFeatureString, FEATURE_IS_NOT_AVAILABLE_MESSAGE_DEFAULT);
        knoxDefaultStrings.put(knoxLeavingContainerString, LEAVING_CONTAINER_MESSAGE_DEFAULT);
        knoxDefaultStrings.put(knoxContainerString, CONTAINER_NOT_ACTIVE_MESSAGE_DEFAULT);
    }

    /*
     * Gets a string from the container agent's resources, falling back to the
     * default string when the resource is not found.
     */
    private static String getString(String key) {
        String value = "";
        int resId = getStringResourceId(key);

        // getIdentifier returns 0 for an unknown name, and getStringResourceId also returns 0 when
        // the agent's resources are absent, so both cases use the map. For example, with no agent
        // resources, knoxFeatureString yields FEATURE_IS_NOT_AVAILABLE_MESSAGE_DEFAULT. A key
        // missing from the map gives an empty string rather than null.
        if (resId == 0) {
            value = knoxDefaultStrings.get(key);
            if (null == value) {
                value = "";
            }
        } else {
            // Reached only with a non-zero id, which getStringResourceId can produce only when
            // knoxContainerAgentResources is non-null.
            value = knoxContainerAgentResources.getString(resId);
            Log.i(LOG_TAG, "getString from resource");
        }
        Log.i(LOG_TAG, "getString " + key + ": '" + value + "'");
        return value;
    }

    private static int getStringResourceId(String key) {
        int resID = 0;
        // Without the container agent's resources, the defaults are used
        if (knoxContainerAgentResources != null) {
            // Looks the name up as a string resource in the agent package; the returned id is
            // meaningful only for knoxContainerAgentResources.
            resID = knoxContainerAgentResources.getIdentifier(key, "string", resourcePackage);
        }
        Log.i(LOG_TAG, "getStringResourceId " + key + ": " + resID);
        return resID;
    }

    public static void init() {
        // Because init runs from the static initializer, ReDexApplication must already hold a
        // current context when Constants is first used.
        Context context = ReDexApplication.getCurrentContext();
        try {
            knoxContainerAgentResources = context.getPackageManager()
                    .getResourcesForApplication(resourcePackage);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs even when the lookup failed, so the three messages are always reassigned.
        setStringConstants();
    }

    private static void setStringConstants() {
        Log.i(LOG_TAG, "setStringConstants()");
        FEATURE_IS_NOT_AVAILABLE_MESSAGE = getString(knoxFeatureString);
        CONTAINER_NOT_ACTIVE_MESSAGE = getString(knoxContainerString);
        LEAVING_CONTAINER_MESSAGE = getString(knoxLeavingContainerString);
    }
}
