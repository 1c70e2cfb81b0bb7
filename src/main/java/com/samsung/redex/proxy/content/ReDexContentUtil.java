/*
 * Rewrites intents, accounts, actions, authorities, categories, components, packages, MIME types
 * and URIs so that they carry or lose the "sec_container_1." prefix (or "sec_container_1_" for
 * MIME types), mapping names between their plain and container forms. modifyIntent is the main
 * entry point: it fans out to the modify* helpers for each intent field and recurses into nested
 * intents. The unModify* and remove* helpers reverse the rewriting. Static HashSets, filled when
 * the class loads by parsing an XML config asset, decide which names are exempt from prefixing or
 * are stripped again. The static fromDialer flag changes how call log URIs are handled.
 */
package com.samsung.redex.proxy.content;

import android.accounts.Account;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.samsung.redex.proxy.content.res.ReDexResources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ReDexContentUtil {
    private static final String TAG = "ReDexContentUtil";

    /**
     * Exact action strings that modifyAction leaves unchanged; this check runs before the
     * whitelist check, so an action in both sets is not prefixed.
     */
    public static HashSet<String> actionBlacklistHashSet = new HashSet<>();

    public static HashSet<String> actionWhitelistHashSet = new HashSet<>();

    /**
     * Authority prefixes (matched with startsWith, not equality) that modifyAuthority and
     * modifyUri leave without the container prefix.
     */
    public static HashSet<String> authorityBlacklistHashSet = new HashSet<>();

    /**
     * Exact package names that modifyPackage leaves unchanged.
     */
    public static HashSet<String> packageBlacklistHashSet = new HashSet<>();

    /**
     * Actions that modifyAction prefixes. The final else branch of that method prefixes any
     * unlisted action too, so membership here only changes the log line.
     */
    public static HashSet<String> actionLifeCycletHashSet = new HashSet<>();
    /* packages whose container prefix is removed by reverseProxyPackageName() */
    public static HashSet<String> packageToReverseProxylistHashSet = new HashSet<>();
    // Set when the request comes from the dialer; call log URIs then keep no container prefix
    public static boolean fromDialer = false;
    /**
     * Compared against the lowercased data URI with startsWith, so it matches both "sms:" and
     * "smsto:" URIs.
     */
    public static final String SMS = "sms";
    public static final boolean DEBUG = true;

    static {
        // Runs at class load, so the sets are only filled if the config asset can be found then.
        // If it can't, they stay empty and every list check below falls through to its default
        // rewriting.
        parseConfigFile();
    }

    /**
     * Matches when the authority starts with any non-null set entry, so an entry such as "a.b"
     * also covers "a.b.c". The loop is linear in the size of the set and returns on the first hit.
     */
    private static boolean authorityBlacklistHashSetContains(String authority) {

        for (String str : ReDexContentUtil.authorityBlacklistHashSet) {
            if (str != null && authority.startsWith(str)) {

                return true;
            }
        }
        return false;
    }

    /**
     * Intended to be called with an intent and the exception its start raised. It only acts on an
     * ActivityNotFoundException for a VIEW-type action whose data is a file, content or cid URI.
     * It then walks the current thread's stack trace, and if any frame is one of the listed class
     * and method pairs, it throws a fresh ActivityNotFoundException. In every other case it
     * returns normally and raises nothing.
     */
    public static void checkForUnsupportedFileType(Intent intent, Exception exception) {

        Log.i(TAG, "checkForUnsupportedFileType()_NativeAppRedex");
        if (intent != null && exception instanceof ActivityNotFoundException) {
            Uri data = intent.getData();
            String type = intent.getType();
            String action = intent.getAction();

            Log.i(TAG, "ActivityNotFoundException in checkForUnsupportedFileType():\n    data=" + data + "\n    type=" + type + "\n    action=" + action);

            if (data != null && action != null && action.contains(Intent.ACTION_VIEW) &&
                    (data.toString().startsWith("file:///") || data.toString().startsWith("content://") || data.toString().startsWith("cid:"))) {

                // getStackTrace includes this method's own frames, but those never match the
                // listed pairs, so only callers further up can trigger the throw.
                StackTraceElement[] elements = Thread.currentThread().getStackTrace();
                for (StackTraceElement stackTraceElement : elements) {
                    Log.i(TAG, "ste= " + stackTraceElement.getClassName() + " / mth= " + stackTraceElement.getMethodName());

                    if ("com.android.email.activity.MessageViewFragmentBase".equals(stackTraceElement.getClassName()) && "onViewAttachment".equals(stackTraceElement.getMethodName()) ||
                            stackTraceElement.getClassName().startsWith("com.android.email.activity.MessageViewFragmentBase") && "onClick".equals(stackTraceElement.getMethodName()) ||
                            "com.sec.android.app.myfiles.FileUtils".equals(stackTraceElement.getClassName()) && "openFile".equals(stackTraceElement.getMethodName()) ||
                            "com.sec.android.app.myfiles.utils.FileUtils".equals(stackTraceElement.getClassName()) && "openFile".equals(stackTraceElement.getMethodName())) {

                        Log.i(TAG, "checkForUnsupportedFileType(): Unsupported file type found.");
                        throw new ActivityNotFoundException("Unsupported file type from ReDexActivity.checkForUnsupportedFileType()");
                    }
                }
            }
        }
    }

    /**
     * Returns true, and shows a long toast as a side effect, only when the current package is the
     * container package named in the check and the intent's explicit component class is one of the
     * two listed classes. A missing context, intent, component or class name gives false.
     */
    public static boolean is_smemo_blocker(Intent intent) {

        boolean blocking = false;

        List<String> blockedClassesList = new ArrayList<>();
        blockedClassesList.add("android.accounts.ChooseTypeAndAccountActivity");
        blockedClassesList.add("com.samsung.android.snote.control.ui.settings.sync.SettingSyncAccountActivity");

        Context context = ReDexApplication.getCurrentContext();

        if (context == null) {
            return false;
        }
        if (intent == null) {
            return false;
        }


        ComponentName component = intent.getComponent();

        if (component == null) {
            return false;
        }
        String className = component.getClassName();
        if (className == null) {
            return false;
        }

        Log.i(TAG, "  REDEXX package is :" + context.getPackageName());
        Log.i(TAG, "  REDEXX class is  is :" + className);

        if (context.getPackageName().equals("sec_container_1.com.samsung.android.snote") && blockedClassesList.contains(className)) {
            Toast.makeText(context, Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
            blocking = true;

        }

        return blocking;
    }


    /**
     * The intent must not be null, because getComponent is called without a check. Only an
     * explicit component whose class equals the listed subscriber checker activity, ignoring case,
     * gives false. Implicit intents are always allowed.
     */
    public static boolean isFeatureAllowed(Intent intent) {

        boolean feature_allowed = true;

        ComponentName component = intent.getComponent();

        if (component != null) {
            String class_name = component.getClassName();

            if (class_name != null && class_name.equalsIgnoreCase("com.sec.android.app.contacts.aab.activity.SubscriberInfoCheckerActivity")) {
                feature_allowed = false; // Return no, nullify
                Log.i(TAG, "  startActivity(1) -- subscriber check feature is nullified");
            }
        }

        return feature_allowed;
    }

    /**
     * Builds a new Account that keeps the name and takes the type from modifyAccountType. A null
     * account, or one with a null type, is returned as it is.
     */
    public static Account modifyAccount(Account account) {
        Account new_account;
        if (account != null && account.type != null) {
            new_account = new Account(account.name, modifyAccountType(account.type));
        } else {

            new_account = account;
        }
        return new_account;
    }

    /**
     * Idempotent for prefixed input: a type that already contains the prefix anywhere is returned
     * unchanged. For example, "com.example" becomes "sec_container_1.com.example", and that result
     * passes through a second call unchanged.
     */
    public static String modifyAccountType(String accountType) {

        String new_accountType;
        Log.i(TAG, "old accountType " + accountType);
        if (accountType == null || !accountType.contains("sec_container_1.")) {
            new_accountType = "sec_container_1." + accountType;
            Log.i(TAG, "new accountType " + new_accountType);
        } else {
            new_accountType = accountType;
        }

        return new_accountType;
    }

    /**
     * Returns null for null and leaves already-prefixed actions alone. Otherwise only an exact
     * blacklist entry escapes prefixing. The whitelist, lifecycle, android-prefix and final else
     * branches all prepend "sec_container_1.". For example, "android.intent.action.VIEW" becomes
     * "sec_container_1.android.intent.action.VIEW". Note that an empty string also ends up as
     * "sec_container_1." through the final branch.
     */
    public static String modifyAction(String action) {

        String new_action = null;
        if (action == null) {
            new_action = null;
        } else {
            Log.i(TAG, "old action " + action);

            if (action != null && action.contains("sec_container_1.")) {

                new_action = action;

            } else {
                if (actionBlacklistHashSet.contains(action)) {
                    new_action = action;
                    Log.i(TAG, "Blacklist rejected " + action);
                } else if (actionWhitelistHashSet.contains(action)) {
                    new_action = "sec_container_1." + action;
                    Log.i(TAG, "new white list action " + new_action);

                } else if (actionLifeCycletHashSet.contains(action)) {
                    new_action = "sec_container_1." + action;
                    Log.i(TAG, "new action " + new_action);
                } else if (action != null && (action.startsWith("android.intent.action.") || action.startsWith("android.app.")
                        || action.startsWith("android.media.") || action.startsWith("android.appwidget."))) {
                    new_action = "sec_container_1." + action;
                    Log.i(TAG, "new action " + new_action);
                } else if (action.startsWith("android")) {

                    new_action = "sec_container_1." + action;
                    Log.i(TAG, "new action " + new_action);
                } else {

                    new_action = "sec_container_1." + action;
                    Log.i(TAG, "new action " + new_action);
                }
            }
        }
        return new_action;
    }

    /**
     * Prefixes a non-null authority unless it already contains the prefix or starts with a
     * blacklisted authority. For example, "media" becomes "sec_container_1.media".
     */
    public static String modifyAuthority(String authority) {

        String new_authority;
        Log.i(TAG, "old authority " + authority);
        if (authority != null && !authority.contains("sec_container_1.") && !authorityBlacklistHashSetContains(authority)) {
            new_authority = "sec_container_1." + authority;
            Log.i(TAG, "new authority " + new_authority);
        } else {
            new_authority = authority;
        }

        return new_authority;
    }

    /**
     * Prefixes any non-null category that doesn't already contain the prefix. Unlike
     * modifyAuthority, it consults no exemption list.
     */
    public static String modifyCategory(String category) {

        String new_category;
        Log.i(TAG, "old category " + category);
        if (category != null && !category.contains("sec_container_1.")) {

            new_category = "sec_container_1." + category;
        } else {
            new_category = category;
        }
        Log.i(TAG, "new category " + new_category);
        return new_category;
    }

    /**
     * Rewrites both halves of an explicit component. The package goes through modifyPackage,
     * except for the "android" package (ignoring case) and the listed A2DP service component. The
     * class name goes through unModifyClassName, so a prefixed class is stripped while the package
     * is prefixed. For example, "com.x/com.x.Main" becomes "sec_container_1.com.x/com.x.Main". A
     * null component is returned as null.
     */
    public static ComponentName modifyComponent(ComponentName component) {
        ComponentName new_component;

        if (component != null) {
            Log.i(TAG, "modifyComponent old " + component.getPackageName());
            /* modify the package name */
            String new_package_name = component.getPackageName();
            String class_name = component.getClassName();
            if (new_package_name != null && !new_package_name.equalsIgnoreCase("android") &&
                    !component.toString().contains("com.android.bluetooth/com.android.bluetooth.a2dp.A2dpService")) {

                new_package_name = modifyPackage(new_package_name);
            }
            if (class_name != null) {
                class_name = unModifyClassName(class_name);
            }
            Log.i(TAG, "modifyComponent new " + component.getPackageName());

            new_component = new ComponentName(new_package_name, class_name);
        } else {

            new_component = component;
        }

        return new_component;
    }

    /**
     * Mutates the given intent in place and returns it. The order matters. An sms/smsto intent
     * whose action ends with SENDTO only has the prefix stripped from its action, and the method
     * returns before any other field is rewritten. Call actions get a container extra. After that,
     * data, type, action and component are rewritten, a flag is added, and nested intents are
     * rewritten by recursion. A null intent is returned as null.
     */
    public static Intent modifyIntent(Intent intent) {

        Log.i(TAG, "modifyIntent");
        if (intent != null) {

            Uri uri_data = intent.getData();
            String type = intent.getType();
            String action = intent.getAction();
            if (uri_data != null && uri_data.toString().toLowerCase().startsWith(ReDexContentUtil.SMS)) {
                Log.i(TAG, "data starts with sms or smsto)");
                if (action != null && action.endsWith(Intent.ACTION_SENDTO)) {
                    Log.i(TAG, "decontainerize Intent.ACTION_SENDTO");
                    // Uses replace, so every occurrence of the prefix in the action is removed,
                    // not just a leading one.
                    action = action.replace("sec_container_1.", "");
                    intent.setAction(action);
                    return intent;
                }

            }
            // Compares the raw action before modifyAction runs, so only the unprefixed call
            // actions match and get the container extra.
            if ("android.intent.action.CALL_PRIVILEGED".equals(action) || Intent.ACTION_CALL.equals(action)) {
                String containerKey = "sec_container_key";
                String containerValue = "sec_container_1.";
                intent.putExtra(containerKey, containerValue);
                Log.i(TAG, "Extra for ACTION_CALL_PRIVILEGED has been set. Key="
                        + containerKey + ", val=" + containerValue);
            }
            ComponentName component = intent.getComponent();
            // Assumes a current context exists; getPackageName is called on it without a null
            // check.
            String packageName = ReDexApplication.getCurrentContext().getPackageName();

            if (packageName != null && packageName.equals("sec_container_1." + "com.hancom.androidpc.launcher.shared")) {
                Log.i(TAG, "Found hancom pkgName = " + packageName);
                if (action != null && action.equals(Intent.ACTION_MAIN)) {
                    // Moves the launcher category to its prefixed form, but only when the current
                    // package is the listed container launcher package and the action is MAIN.
                    if (intent.getCategories() != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                        intent.removeCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addCategory(modifyCategory(Intent.CATEGORY_LAUNCHER));
                    }
                }

            }

            // Each helper returns its input unchanged for null, so a missing field stays missing
            // after setDataAndType, setAction and setComponent.
            uri_data = modifyUri(uri_data);
            type = modifyType(type);
            action = modifyAction(action);
            component = ReDexContentUtil.modifyComponent(component);
            Log.i(TAG, "data=" + uri_data);
            if (uri_data != null) {
                Log.i(TAG, "path=" + uri_data.getPath());
            }
            Log.i(TAG, "type=" + type);
            Log.i(TAG, "action=" + action);
            // setDataAndType is used because it sets both values together; setting the data and
            // the type separately would make one clear the other.
            intent.setDataAndType(uri_data, type);
            intent.setAction(action);

            intent.setComponent(component);

            // FLAG_INCLUDE_STOPPED_PACKAGES
            intent.addFlags(0x20);
            Log.i(TAG, "Adding FLAG_INCLUDE_STOPPED_PACKAGES to intent.");

            //Modify the sub-intents
            Object obj = intent.getExtra(Intent.EXTRA_INTENT);
            // Rewrites a single nested intent by recursion, so chooser-style wrappers have their
            // target rewritten with the same rules. The depth of the recursion follows the depth
            // of nesting.
            if (obj instanceof Intent) {
                intent.putExtra(Intent.EXTRA_INTENT, modifyIntent((Intent) obj));
            }
            // Initial intents are only visited when the outer action is non-null and a nested
            // EXTRA_INTENT is present. Each Intent element is rewritten in place in the array that
            // the getter returns.
            if (action != null) {
                Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (parcelable != null) {
                    Parcelable aparcelable[] = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
                    if (aparcelable != null) {
                        Intent aintent[] = new Intent[aparcelable.length];
                        for (int i = 0; i < aparcelable.length; i++) {
                            if (aparcelable[i] instanceof Intent) {
                                Log.i(TAG, "Parcel intent is " + ((Intent) aparcelable[i]).getAction());
                                aparcelable[i] = modifyIntent((Intent) aparcelable[i]);
                                Log.i(TAG, "After modification intent is " + ((Intent) aparcelable[i]).getAction());
                            }
                        }
                    }
                }
            }
            if (type != null && type.equals("*/*")) {
                if (action == null || action.isEmpty()) {
                    Log.i(TAG, "mimetype is " + type + " and action " + action + " hence changing action to "
                            + "sec_container_1." + Intent.ACTION_VIEW);
                    action = "sec_container_1." + Intent.ACTION_VIEW;
                }
            }
            intent.setAction(action);

        }
        return intent;
    }

    /**
     * Leaves three kinds of name unchanged: names starting with the listed popup receiver package,
     * names already containing the prefix, and exact blacklist entries. Every other name gets the
     * prefix. A null name is also concatenated with the prefix through string conversion.
     */
    public static String modifyPackage(String packageName) {
        String new_packageName;
        Log.i(TAG, "old packageName " + packageName);
        if (packageName != null) {
            if (packageName.startsWith("com.sec.android.app.popupuireceiver") ||
                    packageName.contains("sec_container_1.") || ReDexContentUtil.packageBlacklistHashSet.contains(packageName)) {
                new_packageName = packageName;
            } else {

                new_packageName = "sec_container_1." + packageName;
                Log.i(TAG, "new packageName " + new_packageName);
            }
        } else {

            new_packageName = "sec_container_1." + packageName;
            Log.i(TAG, "new packageName " + new_packageName);

        }

        return new_packageName;
    }

    /**
     * Only MIME types beginning with text, application, image, audio or video get the underscore
     * form "sec_container_1_". For example, "image/png" becomes "sec_container_1_image/png". Other
     * types and null pass through unchanged. unModifyType and removePrefix undo this underscore
     * form, not the dotted one.
     */
    /**
     * Gives back the whole MIME type of a type read from an IntentFilter. The filter stores a
     * wildcard type such as "image/*" as "image", which addDataType refuses, so the "/*" is put
     * back; any other type is returned as it is.
     */
    public static String filterDataType(String type) {
        return type.indexOf('/') < 0 ? type + "/*" : type;
    }

    public static String modifyType(String type) {

        String new_type;

        Log.i(TAG, "old type " + type);

        if (type == null) {
            new_type = type;
        } else if (type.startsWith("text") ||
                type.startsWith("application") ||
                type.startsWith("image") ||
                type.startsWith("audio") ||
                type.startsWith("video")) {

            new_type = "sec_container_1_" + type;
            Log.i(TAG, "new type " + new_type);
        } else {

            new_type = type;
        }
        Log.i(TAG, "new type " + new_type);
        return new_type;
    }

    /**
     * Handles three schemes. For content, it prefixes the authority and host unless the authority
     * is blacklisted or is a dialer call log URI. For package, it prefixes the package name after
     * "package:". For android.resource, it turns a prefixed type/name path into a numeric resource
     * id path. Scheme matching ignores case. A null URI, a URI with no scheme and any other scheme
     * are all returned unchanged.
     */
    public static Uri modifyUri(Uri uri) {

        Uri new_uri = uri;
        if (uri != null) {
            Log.i(TAG, "original Uri " + uri);
        }

        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                if (scheme.toLowerCase().equals("content".toLowerCase())) {
                    /* Package the content provider */
                    String authority = uri.getAuthority();
                    // Blacklist matching uses authority prefixes, so blacklisted provider URIs
                    // keep their original authority.
                    if (authorityBlacklistHashSetContains(authority)) {
                        Log.i(TAG, "URI is blacklisted  " + uri);
                        new_uri = uri;
                    } else if (authority != null &&
                            (uri.toString().contains("logs/call") || uri.toString().contains("logs/allcalls") ||
                                    uri.toString().contains("logs/voip") || uri.toString().contains("logs/duration"))
                            && fromDialer) {
                        /* Call log URIs from the dialer must not carry the container prefix */
                        String tempRemove = "sec_container_1.";
                        // Call log paths, while fromDialer is set, have every occurrence of the
                        // prefix removed from the whole URI string rather than having one added.
                        if (uri.toString().contains(tempRemove)) {
                            uri = Uri.parse(uri.toString().replace(tempRemove, ""));
                        }
                        new_uri = uri;
                        Log.i(TAG, "Call Log URI, So reject it  " + uri);
                    } else {

                        if (authority != null && !authority.contains("sec_container_1.")) {
                            authority = "sec_container_1." + authority;
                            new_uri = uri.buildUpon().authority(authority).build();
                        } else if (authority != null && authority.toLowerCase().startsWith("content".toLowerCase())) {

                        }
                        if (new_uri != null) {
                            Log.i(TAG, "modified Uri " + new_uri);
                        }

                        /* modify the host name */
                        String host = new_uri.getHost();
                        // Runs after the authority rewrite, so it only inserts the prefix when the
                        // host still lacks it. The prefix goes in at the first index where the
                        // host text appears in the URI string.
                        if (host != null && !host.isEmpty() && !host.contains("sec_container_1.")) {
                            String old_uri = new_uri.toString();
                            StringBuffer sb = new StringBuffer(old_uri);
                            sb.insert(old_uri.indexOf(host), "sec_container_1.");
                            old_uri = sb.toString();
                            Log.i(TAG, "URI string with modified host:" + old_uri);
                            new_uri = Uri.parse(old_uri);
                        }
                    }
                } else if (scheme.toLowerCase().equals("package")) {
                    String new_uri_str = uri.toString();
                    if (!new_uri_str.contains("sec_container_1.")) {
                        // replaceFirst only touches the first "package:" match. For example,
                        // "package:com.x" becomes "package:sec_container_1.com.x".
                        new_uri_str = new_uri_str.replaceFirst("package:", "package:" + "sec_container_1.");
                        Log.i(TAG, "modified Uri " + new_uri_str);
                        new_uri = Uri.parse(new_uri_str);
                    } else {
                        new_uri = uri;
                    }

                } else if (scheme.toLowerCase().equals("android.resource")) {
                    String authority = uri.getAuthority();
                    Context context = ReDexApplication.getCurrentContext();
                    // Requires a current context, because getResources is called without a null
                    // check.
                    Resources resources = context.getResources();
                    /* Package the resource provider */
                    if (authority != null && authority.contains("sec_container_1")) {
                        String path = uri.getPath();
                        // A path such as "/drawable/icon" splits into "", "drawable" and "icon",
                        // which makes three elements, so only paths with exactly two segments are
                        // converted.
                        String[] pathArray = path == null ? null : path.split("/");
                        if (pathArray != null && pathArray.length == 3) {
                            // Passes the last segment, the segment before it and the current
                            // package name to ReDexResources.getIdentifier, then rebuilds the URI
                            // with the returned int as its only path segment. For example,
                            // "/drawable/icon" becomes "/" followed by that id.
                            int id = ReDexResources.getIdentifier(resources, pathArray[pathArray.length - 1], pathArray[pathArray.length - 2], context.getPackageName());
                            new_uri = Uri.parse(uri.getScheme() + "://" + uri.getAuthority() + "/" + id);
                        }
                        Log.i(TAG, "modified Uri " + new_uri);
                    }

                }

            }
        }
        return new_uri;
    }

    public static String modifyUriString(String string) {
        String new_string = string;
        if (string != null) {

            if (string.toLowerCase().startsWith("content".toLowerCase())) {

                String stripped = string.replaceAll("(?i)" + "content".toLowerCase() + "://", "");
                if (!stripped.startsWith("sec_container_1.")) {

                    new_string = "content".toLowerCase() + "://" + "sec_container_1." + stripped;
                }

            } else {

                Uri uri = Uri.parse(string);
                if (uri != null) {

                    String s = uri.getScheme();
                    if (s == null) {

                        s = uri.getAuthority();
                        if (s == null) {
                            s = string;
                        }
                        if (!s.startsWith("sec_container_1.")) {

                            s = "sec_container_1." + s;

                        }
                        new_string = s;

                    }

                }
            }

        }

        return new_string;
    }

    /* Loads the container configuration from KnoxConfig.xml */
    public static void parseConfigFile() {

        // Every parser, asset and IO failure is caught and logged, so a missing or malformed
        // config leaves the sets as they were and never stops the class from loading.
        try {

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            ConfigFileParser handler = new ConfigFileParser();
            xr.setContentHandler(handler);
            InputStream inputSteam = null;
            Context context = ReDexApplication.getCurrentContext();
            if (context != null) {
                AssetManager assetManager = context.getAssets();
                if (assetManager != null) {

                    // The first source is the context's AssetManager. It is only tried when a
                    // current context exists at class load.
                    inputSteam = assetManager.open("KnoxConfig.xml");
                    Log.i(TAG, "loading config file type 1");
                }
            }

            /* Another mechanism to read the xml as asset from class loader*/
            if (inputSteam == null) {
                // The fallback looks up the asset through the class loader as
                // "assets/KnoxConfig.xml" and turns off URL caching, so a fresh stream is read. If
                // it isn't found, the method returns without parsing.
                ClassLoader classLoader = ReDexContentUtil.class.getClassLoader();
                Log.i(TAG, "loading config file type 2");
                URL url = classLoader.getResource("assets/KnoxConfig.xml");
                if (url != null) {
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setUseCaches(false);
                    inputSteam = urlConnection.getInputStream();
                } else {

                    Log.i(TAG, "Null URL Error");
                    return;
                }
            }
            InputSource is = new InputSource(inputSteam);
            // The parse runs synchronously through the ConfigFileParser content handler set above.
            xr.parse(is);

            inputSteam.close();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.i(TAG, "SAX parse error: " + e);
        } catch (SAXException e) {
            e.printStackTrace();
            Log.i(TAG, "SAX error: " + e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "SAX parse io error" + e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "SAX parse EXception " + e);
        }

    }

    /**
     * Removes every match of the prefix using replaceAll, which treats its first argument as a
     * regular expression. The unescaped "." there matches any character, not only a literal dot.
     * null is returned as null.
     */
    public static String removeContainerPrefix(String action) {

        String new_action;

        if (action != null) {

            new_action = action.replaceAll("sec_container_1.", "");

        } else {

            new_action = action;
        }
        return new_action;
    }

    /**
     * Reverses modifyType's underscore prefix everywhere in the string. For example,
     * "sec_container_1_image/png" becomes "image/png".
     */
    public static String removePrefix(String action) {

        String new_action;

        if (action != null) {

            new_action = action.replaceAll("sec_container_1_", "");

        } else {

            new_action = action;
        }
        return new_action;
    }

    /**
     * Only acts on names that contain the prefix and when the reverse-proxy set is non-empty. The
     * first set entry found as a substring of the name triggers removal of every prefix
     * occurrence. Iteration order of a HashSet is unspecified, but any match gives the same
     * result. Other names are returned unchanged.
     */
    public static String reverseProxyPackageName(String packageName) {
        /* Strips the container prefix from packages listed for reverse proxying */
        Log.i(TAG, "isReverseProxyPackage() packageName " + packageName);
        if (packageName != null && packageName.contains("sec_container_1.")) {
            Log.i(TAG, "isReverseProxyPackage() IF 1");

            if (ReDexContentUtil.packageToReverseProxylistHashSet != null && ReDexContentUtil.packageToReverseProxylistHashSet.size() > 0) {
                Log.i(TAG, "isReverseProxyPackage() IF 2");
                for (String str : ReDexContentUtil.packageToReverseProxylistHashSet) {
                    if (packageName.contains(str)) {
                        // remove the cid
                        packageName = packageName.replace("sec_container_1.", "");
                        Log.i(TAG, "isReverseProxyPackage() in ReDexContext.java replaced new breaking " + packageName);
                        break;
                    }
                }
                Log.i(TAG, "isReverseProxyPackage() in returning " + packageName);
            }
        }
        return packageName;
    }

    /**
     * The listed call log notification action is returned unchanged. For any other action that
     * contains the prefix anywhere, the first 16 characters (the prefix's length) are cut off,
     * which assumes the prefix sits at the start. For example,
     * "sec_container_1.android.intent.action.VIEW" becomes "android.intent.action.VIEW".
     */
    public static String unModifyAction(String action) {

        String new_action = action;
        if (action == null) {
            new_action = null;
        } else {

            Log.i(TAG, "unModifyAction old action " + action);

            if (!action.contains("com.sec.android.app.dialertab.calllog.UPDATE_NOTIFICATIONS")) {
                if (action != null && action.contains("sec_container_1.")) {
                    new_action = action.substring("sec_container_1.".length(), action.length());

                } else {
                    new_action = action;
                }
                Log.i(TAG, "unModifyAction new action " + new_action);
            }
        }
        return new_action;
    }

    /**
     * Removes every literal occurrence of the prefix, undoing modifyAuthority. null passes through
     * unchanged.
     */
    public static String unModifyAuthority(String authority) {
        Log.i(TAG, "unModifyAuthority() parse in " + authority);
        if (authority != null) {
            authority = authority.replace("sec_container_1.", "");
        }
        Log.i(TAG, "unModifyAuthority() parse out " + authority);
        return authority;
    }

    /**
     * Strips a leading prefix by length whenever it is contained. The one listed launcher activity
     * class is then given the prefix again, so modifyComponent keeps that class in its container
     * form. For example, "sec_container_1.com.x.Main" becomes "com.x.Main".
     */
    public static String unModifyClassName(String class_name) {
        String new_class_name;
        Log.i(TAG, "unModifyClassName old class " + class_name);
        if (class_name != null) {
            if (class_name.contains("sec_container_1.")) {
                class_name = class_name.substring("sec_container_1.".length(), class_name.length());
            }

            if (class_name.equalsIgnoreCase("com.sec.android.app.knoxapps.KnoxAppsMainActivity")) {
                new_class_name = "sec_container_1." + class_name;

                Log.i(TAG, "ModifyClassName new class " + new_class_name);
            } else {
                new_class_name = class_name;

                Log.i(TAG, "unModifyClassName new class " + new_class_name);
            }
        } else {

            new_class_name = class_name;

        }
        return new_class_name;
    }

    /**
     * Cuts the first 16 characters whenever "sec_container_1_" appears, undoing modifyType for
     * types that start with the prefix. null returns null.
     */
    public static String unModifyType(String type) {

        String new_type;
        if (type == null) {
            new_type = null;
        } else {
            Log.i(TAG, "unModifyType old action " + type);
            if (type != null && type.contains("sec_container_1_")) {

                new_type = type.substring("sec_container_1_".length(), type.length());
            } else {
                new_type = type;
            }
            Log.i(TAG, "unModifyType new action " + new_type);
        }

        return new_type;
    }
}
