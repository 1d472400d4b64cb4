package com.elvivio.zjt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.agentweb.AgentWebActivity;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.ui.activity.FingerprintActivity;
import com.elvivio.zjt.ui.activity.IMActivity;
import com.elvivio.zjt.ui.activity.NotifyActivity;
import com.elvivio.zjt.utils.SharedPreferencesUtil;
import com.qs.aliface.AliCheckFaceActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The identity-check overlay, the fingerprint screen and the notification prompt. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest extends ServerTestBase {

    /**
     * Stores a login for user 2001 with userType 3, swapping the server's photo URL for the given
     * one. An empty string gives a login with no photo.
     */
    private static void loginUserType3(String photo) {
        App.getContext().getSharedPreferencesUtil().putString("loginUserInfo",
                HomeActivityTest.loginJson(2001, 3, "t").replace(server.url() + "/files/photo_2001.png", photo));
    }

    /**
     * Visibility of the identity-check overlay.
     */
    private static int overlay(Activity activity) {
        return activity.findViewById(R.id.ll_auther).getVisibility();
    }

    /** The phone's fingerprint reader. */
    private static ShadowFingerprintManager reader() {
        return Shadow.extract(App.getContext().getSystemService(FingerprintManager.class));
    }

    @Test
    public void theOverlayShowsWhenAUserType3ComesBackAndHidesInTheBackground() {
        loginUserType3("http://h/p.png");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(View.GONE, overlay(home.get())); // the login page needs no check
        ((WebView) home.get().findViewById(R.id.mWebView)).loadUrl(InterfaceFinals.getUrlBaseLogin(2) + "/#/correctionOffenders");
        // The overlay appears only after a stop and restart, and only once the correctionOffenders
        // page has been loaded.
        home.pause().stop();
        home.restart().resume();
        assertEquals(View.VISIBLE, overlay(home.get()));
        // Leaving again hides the overlay while the screen is in the background.
        home.pause().stop();
        assertEquals(View.GONE, overlay(home.get()));

        home.restart().resume();
        // A success event hides the overlay even though the screen has just come back.
        EventBus.getDefault().post(new EventBusMessage("action_authorization_success"));
        assertEquals(View.GONE, overlay(home.get()));
    }

    @Test
    public void theImAndNoticeScreensShowTheOverlayOnTheForegroundAndAFaceCheckHidesIt() {
        loginUserType3("http://h/p.png");
        ActivityController<IMActivity> im = Robolectric.buildActivity(IMActivity.class).setup();
        assertEquals(View.VISIBLE, overlay(im.get()));
        im.get().findViewById(R.id.tv_face).performClick();
        // Handing the started face check a RESULT_OK result is what hides the overlay.
        shadowOf(im.get()).receiveResult(shadowOf(im.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(View.GONE, overlay(im.get()));
        im.pause().stop();

        NotifyActivity notice = Robolectric.buildActivity(NotifyActivity.class, new Intent().putExtra("notify_uri", "/#/n")).setup().get();
        assertEquals(View.VISIBLE, overlay(notice));
        notice.findViewById(R.id.tv_face).performClick();
        Intent face = shadowOf(notice).getNextStartedActivity();
        assertEquals(AliCheckFaceActivity.class.getName(), face.getComponent().getClassName());
        // The face check is given the stored login photo as userHead.
        assertEquals("http://h/p.png", face.getStringExtra("userHead"));
        shadowOf(notice).receiveResult(face, Activity.RESULT_OK, null);
        assertEquals(View.GONE, overlay(notice));
    }

    @Test
    public void afterAReLoginTheFaceCheckUsesTheNewUsersPhoto() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        JsInterface bridge = (JsInterface) shadowOf((WebView) home.findViewById(R.id.mWebView)).getJavascriptInterface("injectedIdp");
        // The second login after loginOutIM must replace the photo the first login cached, so user
        // 2002's photo is the one used.
        bridge.getLoginInfo(HomeActivityTest.loginJson(2001, 3, "t"));
        bridge.loginOutIM();
        bridge.getLoginInfo(HomeActivityTest.loginJson(2002, 3, "t"));
        home.findViewById(R.id.tv_face).performClick();
        assertEquals(server.url() + "/files/photo_2002.png", shadowOf(home).getNextStartedActivity().getStringExtra("userHead"));
    }

    @Test
    public void afterTheNoticePageLogsOutTheFaceButtonStartsNothing() {
        loginUserType3("http://h/p.png");
        NotifyActivity notice = Robolectric.buildActivity(NotifyActivity.class, new Intent().putExtra("notify_uri", "/#/n")).setup().get();
        JsInterface bridge = (JsInterface) shadowOf((WebView) notice.findViewById(R.id.mWebView)).getJavascriptInterface("injectedIdp");
        bridge.loginOutIM();
        bridge.locationAddress(); // the notice page reads the login again on each event
        notice.findViewById(R.id.tv_face).performClick();
        // With no login left, pressing the face button starts nothing.
        assertNull(shadowOf(notice).getNextStartedActivity());
        AgentWebActivity web = Robolectric.setupActivity(AgentWebActivity.class); // its own face check too
        web.findViewById(R.id.tv_face).performClick();
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void withoutAPhotoTheFaceButtonAsksForOne() {
        loginUserType3("");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The event raises the check, so the face button can be pressed.
        EventBus.getDefault().post(new EventBusMessage("authorization"));
        home.findViewById(R.id.tv_face).performClick();
        assertEquals("请联系工作人员维护您的照片信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theFingerprintButtonOpensTheScreenTheEnrolDialogOrNothing() {
        loginUserType3("http://h/p.png");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        View button = home.findViewById(R.id.tv_fingerprint);
        button.performClick();
        assertNull(shadowOf(home).getNextStartedActivity()); // no reader
        // Runs posted work, so a dialog shown later would be found.
        ShadowLooper.idleMainLooper();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("add_fingerprint_dialog"));

        // A reader with no enrolled finger opens the enrol dialog instead of the screen.
        reader().setIsHardwareDetected(true);
        button.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment enrol = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("add_fingerprint_dialog");
        assertEquals(home.getString(R.string.biometricprompt_finger_add), ((TextView) enrol.getView().findViewById(R.id.tv_content)).getText().toString());
        enrol.getView().findViewById(R.id.tv_positive).performClick();
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, shadowOf(home).getNextStartedActivity().getAction());
        // With checkActivities on, startActivity throws when nothing resolves the intent. The app
        // then shows the toast below.
        shadowOf(home.getApplication()).checkActivities(true); // a phone without these settings pages
        button.performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("add_fingerprint_dialog")).getView().findViewById(R.id.tv_positive).performClick();
        assertEquals("请在系统设置中添加一个指纹", ShadowToast.getTextOfLatestToast());

        // With one enrolled finger, the button opens the fingerprint screen directly.
        reader().setDefaultFingerprints(1);
        button.performClick();
        assertEquals(FingerprintActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Collects the type of every message posted while this test instance is registered.
     */
    private final StringBuilder events = new StringBuilder();

    @Subscribe
    public void onEvent(EventBusMessage message) {
        events.append(message.getType());
    }

    @Test
    public void aRecognisedFingerPostsSuccessAndAFailedOneAsksAgain() {
        reader().setIsHardwareDetected(true);
        reader().setDefaultFingerprints(1);
        EventBus.getDefault().register(this);
        FingerprintActivity screen = Robolectric.setupActivity(FingerprintActivity.class);
        reader().authenticationFails();
        // A failed match only shows the retry text and keeps the screen open.
        assertEquals("指纹认证失败，请再试一次", ((TextView) screen.findViewById(R.id.error_msg)).getText().toString());
        reader().authenticationSucceeds();
        assertTrue(events.toString().contains("action_authorization_success"));
        // A recognised finger both posts the success event and closes the screen.
        assertTrue(screen.isFinishing());

        reader().setDefaultFingerprints(0); // the finger was removed in the settings: the screen still opens
        FingerprintActivity cancelled = Robolectric.setupActivity(FingerprintActivity.class);
        cancelled.findViewById(R.id.cancel).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void aLockOutCountsDownThirtySecondsAlsoAfterReopening() throws Exception {
        reader().setIsHardwareDetected(true);
        reader().setDefaultFingerprints(1);
        ActivityController<FingerprintActivity> screen = Robolectric.buildActivity(FingerprintActivity.class).setup();
        // pendingCallback is read and written with a null receiver, so it is a static field of the
        // shadow; it holds the callback the open screen passed to authenticate.
        Field pending = ShadowFingerprintManager.class.getDeclaredField("pendingCallback");
        pending.setAccessible(true);
        ((FingerprintManager.AuthenticationCallback) pending.get(reader())).onAuthenticationError(7, "Too many attempts");
        TextView message = screen.get().findViewById(R.id.error_msg);
        // A lockout stores its start time, so a screen opened later can resume the countdown.
        assertTrue(App.getContext().getSharedPreferencesUtil().getLong("fingerprint_lock_time", 0) > 0);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // 10 s of the 30 s lock have passed, so the message shows 20.
        assertEquals("尝试次数过多，请于 20 秒后重试", message.getText().toString());
        screen.pause().stop().destroy();
        // Clearing the field means any later authenticate call would show up as a non-null value
        // below.
        pending.set(null, null);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNull(pending.get(null)); // the closed screen's countdown does not listen again
        SharedPreferencesUtil preferences = App.getContext().getSharedPreferencesUtil();
        // The lock lasts 30 s. Moving its stored start back by 10000 ms means a reopened screen
        // should count down from about 20.
        preferences.putLong("fingerprint_lock_time", preferences.getLong("fingerprint_lock_time", 0) - 10000); // ten seconds went by

        FingerprintActivity reopened = Robolectric.setupActivity(FingerprintActivity.class);
        // One second lets the first tick run, which is why the check below allows 18 or 19 as well
        // as just under 20.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String left = ((TextView) reopened.findViewById(R.id.error_msg)).getText().toString().replaceAll("\\D", "");
        assertTrue(left, Integer.parseInt(left) >= 18 && Integer.parseInt(left) < 20); // resumed from 20 s, not 30
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // Once the remaining time has run out, the message is cleared.
        assertEquals("", ((TextView) reopened.findViewById(R.id.error_msg)).getText().toString());
    }

    @Test
    public void notificationsAreAskedFor() {
        // With POST_NOTIFICATIONS denied, opening the main screen starts the system permission
        // request straight away.
        shadowOf(App.getContext()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertTrue(request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0].equals(Manifest.permission.POST_NOTIFICATIONS));

        // below Android 13 the app checks whether notifications are on and explains how to turn them on
        shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        home.checkNotifyPermissions();
        ShadowLooper.idleMainLooper();
        // The tip dialog is added with an empty tag.
        DialogFragment tip = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("");
        assertEquals("智矫通需要请求通知权限", ((TextView) tip.getView().findViewById(R.id.tv_title)).getText().toString());
        tip.getView().findViewById(R.id.tv_ok).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(home.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        ActivityController<HomeActivity> turned = Robolectric.buildActivity(HomeActivity.class).setup();
        turned.get().checkNotifyPermissions();
        ShadowLooper.idleMainLooper();
        // The recreated activity gets the tip dialog back, and its OK button must still work
        // there. The test only passes if the click does not throw.
        turned.recreate(); // the phone turns while the tip shows
        ((DialogFragment) turned.get().getSupportFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.tv_ok).performClick();
    }
}
