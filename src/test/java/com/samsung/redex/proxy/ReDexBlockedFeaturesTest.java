/*
 * Runs rewritten-app proxy calls under Robolectric after StandInDevice.start and checks three
 * behaviours. Blocked calls must each show exactly one toast with the default not-available
 * message and never reach the host objects; other proxies change what the host does or answers;
 * the remaining calls pass through to the host methods in order. The anonymous MainActivity and
 * GalleryFacade subclasses and the IViewStateProxy lambda record each call that reaches them in
 * hostCalls, which the first and third tests read to tell passed calls from blocked ones.
 */
package com.samsung.redex.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.dirEncryption.DirEncryptionManager;
import android.os.Bundle;
import android.os.Environment;

import com.infraware.filemanager.FmFileTreeListActivity;
import com.samsung.android.snote.control.ui.note.NoteActivity;
import com.samsung.redex.proxy.android.providers.downloads.ReDexHelpers;
import com.samsung.redex.proxy.android.snote.control.ui.note.ReDexNoteActivity;
import com.samsung.redex.proxy.dirEncryption.ReDexDirEncryptionManager;
import com.samsung.redex.proxy.infraware.filemanager.ReDexFmFileTreeListActivity;
import com.samsung.redex.proxy.sec.android.app.ReDexCscFeature;
import com.samsung.redex.proxy.sec.android.app.camera.ReDexCamera;
import com.samsung.redex.proxy.sec.android.app.dialertab.ReDexDialerLogsFeature;
import com.samsung.redex.proxy.sec.android.app.myfiles.ReDexMainActivity;
import com.samsung.redex.proxy.sec.android.app.myfiles.RedexUtils;
import com.samsung.redex.proxy.sec.android.app.sbrowser.common.ReDexSBrowserDownloadListener;
import com.samsung.redex.proxy.sec.android.app.videoplayer.activity.ReDexMoviePlayer;
import com.samsung.redex.proxy.sec.android.app.videoplayer.view.ReDexVideoTitleController;
import com.samsung.redex.proxy.sec.android.widgetapp.q1_penmemo.ReDexEditActivity;
import com.samsung.redex.proxy.sec.android.widgetapp.q1_penmemo.ReDexMemoListActivity;
import com.samsung.redex.proxy.sec.samsung.gallery.controller.ReDexAndroidBeamCmd;
import com.samsung.redex.proxy.sec.samsung.gallery.controller.ReDexonGetFilePathListener;
import com.samsung.redex.proxy.sec.samsung.gallery.core.ReDexGalleryFacade;
import com.samsung.redex.proxy.sec.samsung.gallery.model.ReDexIViewStateProxy;
import com.samsung.redex.proxy.sec.samsung.gallery.model.ReDexStatusProxy;
import com.sec.android.app.CscFeature;
import com.sec.android.app.camera.Camera;
import com.sec.android.app.dialertab.DialerLogsFeature;
import com.sec.android.app.myfiles.MainActivity;
import com.sec.android.app.myfiles.Utils;
import com.sec.android.app.videoplayer.activity.MoviePlayer;
import com.sec.android.app.videoplayer.view.VideoTitleController;
import com.sec.android.widgetapp.q1_penmemo.EditActivity;
import com.sec.android.widgetapp.q1_penmemo.MemoListActivity;
import com.sec.samsung.gallery.controller.AndroidBeamCmd;
import com.sec.samsung.gallery.core.GalleryFacade;
import com.sec.samsung.gallery.core.TabTagType;
import com.sec.samsung.gallery.model.IViewStateProxy;
import com.sec.samsung.gallery.model.StatusProxy;
import com.sec.samsung.gallery.view.ViewState;
import com.sec.samsung.gallery.view.detailview.DetailViewState;
import com.telravio.directcontrol.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The @ProxyClass proxies as a rewritten Samsung app calls them, with the host stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReDexBlockedFeaturesTest {
    /**
     * Empty ViewState subclass used as a switchState target that must be blocked, while
     * DetailViewState in the third test goes through.
     */
    static class MapViewState extends ViewState {
    }

    /**
     * JUnit builds a new instance for each test method, so this list starts empty in every test
     * and calls never carry over.
     */
    private final List<Object> hostCalls = new ArrayList<Object>();
    private final MainActivity files = new MainActivity() {
        @Override
        public void startBrowser(int type, Bundle data) {
            hostCalls.add("browser " + type);
        }
    };
    private final GalleryFacade facade = new GalleryFacade() {
        @Override
        public void sendNotification(String name, Object data) {
            hostCalls.add(name + " " + data);
        }
    };
    /**
     * Records only the target state class, so the third test can compare it with
     * DetailViewState.class.
     */
    private final IViewStateProxy states = (to, data) -> hostCalls.add(to);

    @Test
    public void blockedFeaturesShowTheKnoxToastAndNeverReachTheHost() throws Exception {
        Application app = StandInDevice.start(true, "user@example.com");
        AndroidBeamCmd beam = new AndroidBeamCmd();
        // Gives the beam command a set-up activity in its mActivity field before isSbeamOn is
        // called on it.
        ReflectionHelpers.setField(beam, "mActivity", Robolectric.buildActivity(Activity.class).setup().get());
        // Where a proxy also appears in the third test, only the arguments differ: browser type 13
        // against 2, IMAGE_EDIT with an array holding a list against null data, MapViewState
        // against DetailViewState, and a .dd download of type application/vnd.oma.dd+xml against a
        // PDF.
        Runnable[] blocked = {
            () -> ReDexMainActivity.startBrowser(files, 13, new Bundle()),
            () -> ReDexNoteActivity.showPrintPageNumberDialog(new NoteActivity(), new ArrayList<Integer>()),
            () -> ReDexMemoListActivity.showSyncDialog(new MemoListActivity()),
            () -> ReDexGalleryFacade.sendNotification(facade, "IMAGE_EDIT",
                    new Object[] {null, new ArrayList<Object>(Arrays.asList("photo"))}),
            () -> ReDexIViewStateProxy.switchState(states, MapViewState.class, null),
            () -> {
                // These two checks share one slot, so together they must add exactly one toast;
                // the beam reports off and the file path comes back null.
                assertFalse(ReDexAndroidBeamCmd.isSbeamOn(beam));
                assertNull(ReDexonGetFilePathListener.onGetFilePath(null));
            },
            () -> ReDexMoviePlayer.createSamsungAppsDialog(new MoviePlayer()),
            () -> ReDexSBrowserDownloadListener.onDownloadStartNoStream(app, "http://example.com/a.dd", "UA", null,
                    "application/vnd.oma.dd+xml", null, null),
            () -> ReDexCamera.onContextualFilenameSelect(new Camera(), 1),
            () -> ReDexFmFileTreeListActivity.startSyncSelectMode(new FmFileTreeListActivity()),
        };
        for (int i = 0; i < blocked.length; i++) {
            blocked[i].run();
            // Toast counts add up, so after the i-th call the total must be i + 1: the third call
            // (i = 2) leaves 3. A call showing no toast or two fails at its own index, named in
            // the message.
            assertEquals("proxy " + i, i + 1, ShadowToast.shownToastCount());
            assertEquals(Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE_DEFAULT, ShadowToast.getTextOfLatestToast());
        }
        // An empty list prints as "[]", so any host call recorded by a blocked proxy fails here.
        assertEquals("[]", hostCalls.toString());
    }

    @Test
    public void proxiesChangeTheHostsAnswers() throws Exception {
        Application app = StandInDevice.start(true, "user@example.com");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Utils.mUsbMounted = true;
        // With storage reported mounted and the USB flag set, the mount check must still leave
        // both flags false.
        RedexUtils.isMountedStateCheck(app);
        assertFalse(Utils.mSdCardMounted || Utils.mUsbMounted);

        VideoTitleController title = new VideoTitleController();
        ReDexVideoTitleController.showAllshareBtn(title, true);
        // Asked to show the button, the proxy leaves the shown flag false.
        assertEquals(false, ReflectionHelpers.getField(title, "mAllshareBtnShown"));

        StatusProxy status = new StatusProxy();
        ReDexStatusProxy.setCurrentTabTagType(status, TabTagType.TAB_TAG_ALBUM);
        // The second tab change is dropped, so the status keeps the album tab.
        ReDexStatusProxy.setCurrentTabTagType(status, TabTagType.TAB_TAG_LOCATION);
        assertEquals(TabTagType.TAB_TAG_ALBUM, ReflectionHelpers.getField(status, "mCurrentTabTagType"));

        CscFeature csc = CscFeature.getInstance();
        csc.setString("CscFeature_Contact_DisableMessageLog", "false");
        // Both overloads report the message-log feature enabled even though the stored value is
        // "false".
        assertTrue(ReDexCscFeature.getEnableStatus(csc, "CscFeature_Contact_DisableMessageLog"));
        assertTrue(ReDexCscFeature.getEnableStatus(csc, "CscFeature_Contact_DisableMessageLog", false));

        // Only the name with the sec_container_1. prefix is ignored; the plain package name is
        // not.
        assertTrue(ReDexHelpers.ignoreDestinationUri("sec_container_1.com.sec.android.app.sbrowser"));
        assertFalse(ReDexHelpers.ignoreDestinationUri("com.sec.android.app.sbrowser"));

        DirEncryptionManager encryption = new DirEncryptionManager();
        // The same value 10 comes back from the setter and from the stored prefs, and the policy
        // then reports as applied.
        assertEquals(10, ReDexDirEncryptionManager.setStorageCardEncryptionPolicy(encryption, 1, 0, 0));
        assertEquals(10, ReDexDirEncryptionManager.getSDCardEncryptionPrefs(encryption).mEnc);
        assertTrue(ReDexDirEncryptionManager.isStorageCardEncryptionPoliciesApplied(encryption));
    }

    @Test
    public void otherCallsReachTheHostsOwnMethods() throws Exception {
        Application app = StandInDevice.start(true, "user@example.com");
        // Type 2, null IMAGE_EDIT data, another notification and DetailViewState all pass, and are
        // recorded in call order.
        ReDexMainActivity.startBrowser(files, 2, new Bundle());
        ReDexGalleryFacade.sendNotification(facade, "IMAGE_EDIT", null);
        ReDexGalleryFacade.sendNotification(facade, "SHOW_SLIDESHOW", "album");
        ReDexIViewStateProxy.switchState(states, DetailViewState.class, new Bundle());
        assertEquals("[browser 2, IMAGE_EDIT null, SHOW_SLIDESHOW album, " + DetailViewState.class + "]",
                hostCalls.toString());

        CscFeature csc = CscFeature.getInstance();
        csc.setString("CscFeature_Common_EnableSmartCall", "true");
        // An enabled feature reads true, and an unset key with default true also reads true.
        assertTrue(ReDexCscFeature.getEnableStatus(csc, "CscFeature_Common_EnableSmartCall"));
        assertTrue(ReDexCscFeature.getEnableStatus(csc, "CscFeature_Common_Unset", true));

        DialerLogsFeature.FEATURES.add("video_call");
        // Only the added feature is reported; message_log was never added and reads false.
        assertTrue(ReDexDialerLogsFeature.hasFeature("video_call"));
        assertFalse(ReDexDialerLogsFeature.hasFeature("message_log"));

        EditActivity memo = new EditActivity();
        ReflectionHelpers.setField(memo, "mSettingPopupShowing", true);
        // With the popup showing, hideSettingPopup returns true and the pen setting window then
        // reads as not showing.
        assertTrue(ReDexEditActivity.hideSettingPopup(memo));
        assertFalse(memo.isPenSettingTopWindowShowing());
        ReDexSBrowserDownloadListener.onDownloadStartNoStream(app, "http://example.com/a.pdf", "UA", null,
                "application/pdf", null, null);
        com.samsung.redex.proxy.sec.android.app.sbrowser.ReDexSBrowserDownloadListener.onDownloadStartNoStream(app,
                "http://example.com/b.pdf", "UA", null, null, null, null);
        // Each of the two listeners, from different proxy packages, inserts one row through the
        // content resolver, and neither shows a toast.
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
