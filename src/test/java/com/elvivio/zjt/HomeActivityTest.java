package com.elvivio.zjt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elvivio.zjt.common.Constants;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.ui.activity.NotifyActivity;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The main screen and the injectedIdp bridge. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTestBase {
    private HomeActivity activity;
    private WebView webView;

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.mWebView);
    }

    private void pageFinished(String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    private JsInterface bridge() {
        return (JsInterface) shadowOf(webView).getJavascriptInterface("injectedIdp");
    }

    private static String pref(String key) {
        return App.getContext().getSharedPreferencesUtil().getString(key, "");
    }

    /**
     * This is login JSON as the page hands it to getLoginInfo. The photo URL points at the test
     * server, and the tests pass imToken as "id:millis".
     */
    static String loginJson(int id, int userType, String imToken) {
        return "{\"loginUser\":{\"id\":" + id + ",\"userType\":" + userType + ",\"orgId\":8183,\"username\":\"u" + id
                + "\",\"realname\":\"李华\",\"photo\":\"" + server.url() + "/files/photo_" + id + ".png\"},\"imToken\":\"" + imToken + "\"}";
    }

    @Test
    public void openingTheAppLoadsTheLoginPageAndClosesTheSplashWhenItFinishes() {
        start(new Intent());
        assertEquals(InterfaceFinals.URL_BASE_LOGIN, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(bridge());
        // The loading dialog stays up until the first page finishes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        pageFinished(InterfaceFinals.URL_BASE_LOGIN);
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_splash).getVisibility());
        // the login page runs the version check: the server has 1.1.0 (code 2), the app is code 1
        waitFor(() -> updateDialog() != null);
        assertEquals("检测到新版本是否更新？", ((TextView) updateDialog().getView().findViewById(R.id.tv_content)).getText().toString());

        // other sites open outside the app, without the bridge; a failed load is tried again later, not at once
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means pages under the login base stay in this WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, InterfaceFinals.getUrlBaseLogin(2) + "/#/staff"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/a"));
        assertEquals(Uri.parse("https://example.com/a"), shadowOf(activity).getNextStartedActivity().getData());
        // A failed load triggers no reload at once, and exactly one after 3 seconds of main-looper
        // time.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "offline", InterfaceFinals.URL_BASE_LOGIN);
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    private DialogFragment updateDialog() {
        // "cacheData_dialog" is the tag of the update prompt.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("cacheData_dialog");
    }

    @Test
    public void aNoticeOpensOnceAfterTheHomePageLoads() {
        start(new Intent().putExtra("notify_url", "/#/noticeDetail?id=7"));
        // The notice waits for the home page. A finished login page does not open it.
        pageFinished(InterfaceFinals.getUrlBaseLogin(2) + "/#/login");
        assertNull(shadowOf(activity).getNextStartedActivity());
        pageFinished(InterfaceFinals.getUrlBaseLogin(2) + "/#/staff");
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotifyActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("/#/noticeDetail?id=7", notice.getStringExtra("notify_uri"));
        // A second finish of the home page opens nothing, because the notice is used only once.
        pageFinished(InterfaceFinals.getUrlBaseLogin(2) + "/#/staff");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyWalksTheHistoryThenNeedsTwoPressesOnAHomePage() {
        start(new Intent());
        webView.loadUrl(InterfaceFinals.getUrlBaseLogin(2) + "/#/notice");
        shadowOf(webView).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // On a home page the back key does not go back, even though canGoBack is still true. The
        // first press only toasts.
        webView.loadUrl(InterfaceFinals.getUrlBaseLogin(2) + "/#/staff");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press starts the launcher (CATEGORY_HOME) instead of going back.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void loginFromThePageStoresTheUserConnectsImAndAsksUserType3ForIdentity() {
        start(new Intent());
        // The token's time is one minute ahead, so the IM connection succeeds.
        bridge().getLoginInfo(loginJson(2001, 3, "2001:" + (System.currentTimeMillis() + 60000)));
        // The login results are posted to the main looper.
        ShadowLooper.idleMainLooper();
        assertTrue(pref("loginUserInfo").contains("\"id\":2001"));
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());
        assertEquals("李华", io.rong.imkit.userinfo.RongUserInfoManager.getInstance().getUserInfo("2001").getName());
        // userType 3 shows the identity prompt ll_auther.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_auther).getVisibility());

        bridge().locationAddress();
        // Logging out disconnects IM and clears the stored user and the sign-location flag.
        bridge().loginOutIM();
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.UNCONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());
        assertEquals("", pref("loginUserInfo"));
        assertEquals("", pref("action_is_sign_location"));
    }

    @Test
    public void anExpiredImTokenSendsThePageBackToLogin() {
        start(new Intent());
        webView.loadUrl(InterfaceFinals.getUrlBaseLogin(2) + "/#/staff");
        // A token time of 1000 ms is long past, so the page goes back to login and no identity
        // prompt shows.
        bridge().getLoginInfo(loginJson(1001, 1, "1001:1000"));
        ShadowLooper.idleMainLooper();
        assertEquals(InterfaceFinals.URL_BASE_LOGIN, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_auther).getVisibility());
    }

    @Test
    public void theBridgeAnswersDeviceIdPushTokenAndVersion() {
        start(new Intent());
        // The answer is "deviceId@pushToken". Its second part equals the stored action_ali_devicId
        // preference.
        String[] ids = bridge().getDeviceIdAndPushToken().split("@");
        assertEquals(2, ids.length);
        assertFalse(ids[0].isEmpty());
        assertEquals(pref("action_ali_devicId"), ids[1]);
        assertEquals("v1.0.0", bridge().getAPPPackageName());
    }

    @Test
    public void cacheSizeAndClearing() throws Exception {
        start(new Intent());
        // Clears first so files left by other tests don't change the size.
        bridge().clearCacheData();
        write(new File(activity.getCacheDir(), "a.tmp"), 3000);
        write(new File(activity.getExternalCacheDir(), "b.tmp"), 2000);
        // Both caches count: 3000 + 2000 = 5000 bytes, and 5000 / 1024 = 4.8828, shown as
        // "4.883KB".
        assertEquals("4.883KB", bridge().getCacheSize());
        assertTrue(bridge().clearCacheData());
        assertEquals(0, activity.getCacheDir().list().length);
        assertEquals("0.000B", bridge().getCacheSize());
    }

    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void downloadingAPdfOpensItAndASecondCallReusesTheFile() {
        start(new Intent());
        bridge().downloadFile(server.url() + "/files/guide.pdf");
        // The download is asynchronous, so the test waits for the viewer to start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(new File(Constants.Download_File_path, "guide.pdf").length() > 0);

        // A second call for the same name opens the saved file without sending a new request.
        int requests = server.requests.size();
        bridge().downloadFile(server.url() + "/files/guide.pdf");
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void downloadingAnotherTypeToastsWhereItIsAndAFailureToastsIt() {
        start(new Intent());
        // Removes any earlier copy so this call really downloads.
        new File(Constants.Download_File_path, "zjt-1.1.0.apk").delete();
        bridge().downloadFile(server.url() + "/files/zjt-1.1.0.apk");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("文件已下载到"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("zjt-1.1.0.apk"));

        // Nothing listens on port 1, so the connection fails.
        bridge().downloadFile("http://127.0.0.1:1/files/none.pdf");
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

        int toasts = ShadowToast.shownToastCount(); // the server has no such file: nothing is saved, nothing opens
        bridge().downloadFile(server.url() + "/files/none.pdf");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // A 404 leaves no file behind.
        assertFalse(new File(Constants.Download_File_path, "none.pdf").exists());
    }

    @Test
    public void confirmingTheUpdateDownloadsTheApkAndHandsItToTheInstaller() {
        start(new Intent());
        bridge().checkUpdateVersion();
        waitFor(() -> updateDialog() != null);
        updateDialog().getView().findViewById(R.id.tv_positive).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("download_dialog"));

        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "zjt-1.1.0.apk");
        // A directory with the apk's name makes the write fail. The download dialog must still
        // close.
        assertTrue(apk.delete() && apk.mkdir()); // now the package cannot be written
        bridge().checkUpdateVersion();
        waitFor(() -> updateDialog() != null);
        updateDialog().getView().findViewById(R.id.tv_positive).performClick();
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("download_dialog"));
        apk.delete();
    }

    @Test
    public void noUpdateDialogWhenTheVersionIsCurrentOrTheServerIsDown() {
        start(new Intent());
        int newest = server.newest.versionCode;
        // The newest version on the server equals the app's code 1, so no prompt should show. The
        // old value is restored in finally because the server is shared.
        server.newest.versionCode = 1;
        try {
            int requests = server.requests.size();
            bridge().checkUpdateVersion();
            // "No dialog" can only be checked after the request has arrived and its answer has
            // been handled.
            waitFor(() -> server.requests.size() > requests);
            sleepAndIdle();
            assertNull(updateDialog());
        } finally {
            server.newest.versionCode = newest;
        }
        String address = System.getProperty("zjt.server");
        // zjt.server is pointed at a port with nothing listening, so the version check fails
        // without a prompt. The old address is restored afterwards.
        System.setProperty("zjt.server", "http://127.0.0.1:1");
        try {
            bridge().checkUpdateVersion();
            sleepAndIdle();
            assertNull(updateDialog());
        } finally {
            System.setProperty("zjt.server", address);
        }
    }
}
