/*
 * Checks the name rewriting in ReDexContentUtil and ReDexIntent. Package names, actions,
 * categories, authorities, URIs, MIME types, components and whole intents gain the sec_container_1
 * prefix going into the container. Names on the KnoxConfig.xml exemption lists stay as they are.
 * The unModify and remove functions strip the prefix coming back out. Each assertion pairs a plain
 * input with its expected output, after setUp has started the device. Two tests change static
 * state in ReDexContentUtil, the reverse-proxy set and the dialer flag, and restore it in finally
 * so that test order doesn't matter.
 */
package com.samsung.redex.proxy;

import static com.samsung.redex.proxy.content.ReDexContentUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.samsung.redex.proxy.content.ReDexIntent;
import com.telravio.directcontrol.StandInDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Container names: what gets the sec_container_1 prefix, what KnoxConfig.xml exempts, and the way back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReDexNamesTest {
    /**
     * The dotted prefix used for packages, actions, authorities and components. MIME types use the
     * underscore form sec_container_1_ instead.
     */
    private static final String P = "sec_container_1.";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each rewrite sees a started device and container.
        StandInDevice.start(true, "user@example.com");
    }

    @Test
    public void theAppsBroadcastActionIsSetPrefixedAndReadPlain() {
        Intent intent = new Intent();
        // setAction stores the prefixed action on the intent, and ReDexIntent.getAction strips the
        // prefix on the way back.
        ReDexIntent.setAction(intent, "com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE");
        assertEquals(P + "com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE", intent.getAction());
        assertEquals("com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE", ReDexIntent.getAction(intent));
    }

    @Test
    public void packagesArePrefixedOnceExceptTheBlacklistedAndReverseProxied() {
        assertEquals(P + "com.example.notes", modifyPackage("com.example.notes"));
        // An already prefixed package is returned unchanged, so the prefix never doubles.
        assertEquals(P + "com.example.notes", modifyPackage(P + "com.example.notes"));
        // KnoxConfig.xml's PackageBlacklist: apps outside the container
        assertEquals("com.telravio.agent.samsung", modifyPackage("com.telravio.agent.samsung"));
        assertEquals("com.android.settings", modifyPackage("com.android.settings"));
        // removeContainerPrefix always strips. reverseProxyPackageName keeps the prefix unless the
        // plain name is in packageToReverseProxylistHashSet.
        assertEquals("com.example.notes", removeContainerPrefix(P + "com.example.notes"));
        assertEquals(P + "com.example.notes", reverseProxyPackageName(P + "com.example.notes"));
        // This set is static and shared, so the entry is removed in finally to keep other tests'
        // results unchanged.
        packageToReverseProxylistHashSet.add("com.example.notes");
        try {
            assertEquals("com.example.notes", reverseProxyPackageName(P + "com.example.notes"));
        } finally {
            packageToReverseProxylistHashSet.remove("com.example.notes");
        }
    }

    @Test
    public void actionsArePrefixedExceptTheBlacklistedAndLoseThePrefixBack() {
        assertEquals(P + Intent.ACTION_VIEW, modifyAction(Intent.ACTION_VIEW));
        assertEquals(P + "com.example.PING", modifyAction("com.example.PING"));
        // As with packages, an already prefixed action is not prefixed again, and a null action
        // stays null.
        assertEquals(P + "com.example.PING", modifyAction(P + "com.example.PING"));
        assertNull(modifyAction(null));
        // KnoxConfig.xml's ActionBlacklist: actions addressed outside the container
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", modifyAction("android.app.action.ADD_DEVICE_ADMIN"));
        assertEquals("com.telravio.agent.samsung.ACTION_ACTIVATE_DA",
                modifyAction("com.telravio.agent.samsung.ACTION_ACTIVATE_DA"));
        // unModifyAction strips the prefix and returns an unprefixed action as it is.
        assertEquals(Intent.ACTION_VIEW, unModifyAction(P + Intent.ACTION_VIEW));
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", unModifyAction("android.app.action.ADD_DEVICE_ADMIN"));
        // Categories take the same dotted prefix as actions.
        assertEquals(P + Intent.CATEGORY_LAUNCHER, modifyCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void authoritiesAndUrisArePrefixedExceptTheBlacklistedAndLoseThePrefixBack() {
        assertEquals(P + "media", modifyAuthority("media"));
        assertEquals("media", unModifyAuthority(P + "media"));
        // Only the authority is rewritten: the scheme, path and id are kept, and an authority that
        // already has the prefix is left alone.
        assertEquals("content://" + P + "media/external/images/media/7",
                modifyUri(Uri.parse("content://media/external/images/media/7")).toString());
        assertEquals("content://" + P + "media/x", modifyUri(Uri.parse("content://" + P + "media/x")).toString());
        // KnoxConfig.xml's AuthorityBlacklist: the platform's settings provider
        assertEquals("settings", modifyAuthority("settings"));
        assertEquals("content://settings/system/ringtone",
                modifyUri(Uri.parse("content://settings/system/ringtone")).toString());
        // For the package scheme, the prefix goes on the package name. An http URI is returned
        // unchanged.
        assertEquals("package:" + P + "com.example.notes", modifyUri(Uri.parse("package:com.example.notes")).toString());
        assertEquals("http://example.com/a", modifyUri(Uri.parse("http://example.com/a")).toString());
        // fromDialer is a static flag in ReDexContentUtil. With it set, a prefixed call log URI
        // loses its prefix, and it is cleared in finally.
        fromDialer = true;
        try {
            // call log URIs from the dialer leave the container
            assertEquals("content://logs/call", modifyUri(Uri.parse("content://" + P + "logs/call")).toString());
        } finally {
            fromDialer = false;
        }
    }

    @Test
    public void mimeTypesTakeTheUnderscorePrefixAndLoseItBack() {
        // MIME types take the underscore prefix. The vnd.android.cursor type here is left as it
        // is.
        assertEquals("sec_container_1_image/png", modifyType("image/png"));
        assertEquals("vnd.android.cursor.dir/bookmark", modifyType("vnd.android.cursor.dir/bookmark"));
        assertEquals("image/png", unModifyType("sec_container_1_image/png"));
        // removePrefix strips the underscore form just as unModifyType does.
        assertEquals("image/png", removePrefix("sec_container_1_image/png"));
    }

    @Test
    public void componentsGetThePackagePrefixAndAPlainClass() {
        // The package gains the prefix while a prefixed class name loses it, so the component
        // names the class as the app declared it.
        assertEquals(new ComponentName(P + "com.example.notes", "com.example.notes.Main"),
                modifyComponent(new ComponentName("com.example.notes", P + "com.example.notes.Main")));
        ComponentName agent = new ComponentName("com.telravio.agent.samsung", "com.telravio.agent.samsung.Service");
        // Components of an exempt package, and the platform chooser under package "android", pass
        // through unchanged.
        assertEquals(agent, modifyComponent(agent));
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        assertEquals(chooser, modifyComponent(chooser));
        assertEquals("com.example.notes.Main", unModifyClassName(P + "com.example.notes.Main"));
    }

    @Test
    public void aWholeIntentAndTheIntentItCarriesAreRewrittenAndReadBack() {
        Intent inner = new Intent(Intent.ACTION_EDIT).setClassName("com.example.notes", "com.example.notes.Edit");
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setDataAndType(Uri.parse("content://media/external/images/media/7"), "image/png")
                .putExtra(Intent.EXTRA_INTENT, inner);
        // modifyIntent rewrites the intent in place and also returns it, as the later calls use.
        modifyIntent(intent);
        assertEquals(P + Intent.ACTION_SEND, intent.getAction());
        assertEquals("content://" + P + "media/external/images/media/7", intent.getData().toString());
        assertEquals("sec_container_1_image/png", intent.getType());
        // Rewriting also adds FLAG_INCLUDE_STOPPED_PACKAGES, so the SMS case below, with flags 0,
        // shows the flag is not always added.
        assertEquals(Intent.FLAG_INCLUDE_STOPPED_PACKAGES, intent.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The intent carried in EXTRA_INTENT is rewritten too: both its action and its component
        // package gain the prefix.
        Intent carried = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(P + Intent.ACTION_EDIT, carried.getAction());
        assertEquals(P + "com.example.notes", carried.getComponent().getPackageName());
        // ReDexIntent's getters strip the prefixes, so the app reads back its original action and
        // type.
        assertEquals(Intent.ACTION_SEND, ReDexIntent.getAction(intent));
        assertEquals("image/png", ReDexIntent.getType(intent));

        // A call intent gets the extra sec_container_key set to the prefix string.
        Intent call = modifyIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:123")));
        assertEquals(P, call.getStringExtra("sec_container_key"));
        // a text message leaves the container: its action loses the prefix, nothing else changes
        Intent sms = modifyIntent(new Intent(P + Intent.ACTION_SENDTO, Uri.parse("smsto:123")));
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(0, sms.getFlags());
    }
}
