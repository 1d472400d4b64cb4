package com.elvivio.zjt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elvivio.zjt.agentweb.AgentWebActivity;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.ui.activity.NotifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/** The page's file chooser, audio recording, and the AgentWeb screen. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserAndRecordingTest extends ServerTestBase {
    /**
     * Holds what the page's file-chooser callback received. answered tells a null answer apart
     * from no answer yet.
     */
    private Uri[] chosen;
    private boolean answered;

    private final ValueCallback<Uri[]> callback = value -> {
        chosen = value;
        answered = true;
    };

    /**
     * Only the accept type varies. The other values are fixed.
     */
    private static WebChromeClient.FileChooserParams accept(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /**
     * Returns onShowFileChooser's result. true means the screen kept callback and will answer it.
     */
    private boolean choose(WebView webView, String type) {
        return shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, accept(type));
    }

    /** Holds and releases the record button while the microphone (Robolectric's AudioRecord) hears a tone. */
    static void record(FragmentActivity activity) throws InterruptedException {
        // Every read fills the whole buffer with a non-silent pattern: even bytes 0, odd bytes (i
        // % 64) - 32. It returns size, so reads never block or end.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (byte) (i % 2 == 0 ? 0 : (i % 64) - 32);
                }
                return size;
            }
        });
        // Lets the screen attach the recorder dialog before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("recordAudioDialog");
        View button = dialog.getView().findViewById(R.id.recordBtn);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holds the button for 300 ms of real time so audio is captured between press and release.
        Thread.sleep(300);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void audioOpensTheRecorderAndTheRecordingGoesBackToThePage() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        WebView webView = home.findViewById(R.id.mWebView);
        assertTrue(choose(webView, "audio/*"));
        record(home);
        waitFor(() -> answered);
        String path = chosen[0].toString();
        // Recordings are written to the internal files directory as Record/record_*.
        assertTrue(path, path.startsWith("file://" + home.getFilesDir().getAbsolutePath() + "/Record/record_"));
        assertTrue(new File(chosen[0].getPath()).length() > 44);
    }

    @Test
    public void closingTheRecorderWithoutARecordingGivesNull() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        WebView webView = home.findViewById(R.id.mWebView);
        choose(webView, "audio/*");
        ShadowLooper.idleMainLooper();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("recordAudioDialog")).getDialog().cancel();
        // Cancelling the recorder must still answer the callback with null. A WebView opens no
        // further chooser while a callback is left unanswered.
        ShadowLooper.idleMainLooper();
        assertTrue(answered);
        assertNull(chosen);
    }

    @Test
    public void imageTakesAPhotoIntoTheAppsImageDirThroughTheFileProvider() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        WebView webView = home.findViewById(R.id.mWebView);
        assertTrue(choose(webView, "image/*"));
        // The camera is given a content: URI from the app's own FileProvider, not a raw file path.
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(home.getPackageName() + ".fileProvider", output.getAuthority());
        assertTrue(output.getPath().contains("/elvivio_image/"));

        // The result intent is null because a camera given EXTRA_OUTPUT writes to that URI. The
        // screen must remember where it asked to save.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(chosen[0].toString().startsWith("file://" + home.getExternalFilesDir(null).getAbsolutePath() + "/elvivio_image/"));
    }

    @Test
    public void otherTypesOpenThePickerAndCancellingGivesNull() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        WebView webView = home.findViewById(R.id.mWebView);
        assertTrue(choose(webView, "application/pdf"));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Other types open a chooser that wraps ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://docs/guide.pdf");
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen);

        // Reset so the cancel below has to answer again.
        answered = false;
        choose(webView, "application/pdf");
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(answered);
        assertNull(chosen);
    }

    @Test
    public void aMissingPermissionIsRequestedInstead() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        WebView webView = home.findViewById(R.id.mWebView);
        shadowOf(App.getContext()).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Without the permission the chooser is refused with false, and a permission request
        // starts instead.
        assertFalse(choose(webView, "audio/*"));
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(choose(webView, "image/*"));
        assertNull(shadowOf(home).getNextStartedActivity()); // Robolectric's PackageManager reports CAMERA as granted, so no request
    }

    @Test
    public void agentWebLoadsThePageWithTheBridgeAndReportsAPhoto() throws Exception {
        AgentWebActivity web = Robolectric.setupActivity(AgentWebActivity.class);
        // AgentWebActivity builds its WebView inside container, so it is found by type rather than
        // by id.
        WebView webView = (WebView) find(web.findViewById(R.id.container), v -> v instanceof WebView);
        assertEquals(InterfaceFinals.URL_BASE_LOGIN, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("injectedIdp") instanceof JsInterface);

        webView.loadUrl(InterfaceFinals.getUrlBaseLogin(2) + "/#/reportingPosition");
        assertTrue(choose(webView, "image/*"));
        // On the reportingPosition page, picking an image also calls the page's
        // uploadReportingPosition hook.
        assertEquals("javascript:window.uploadReportingPosition()", shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl(InterfaceFinals.getUrlBaseLogin(2) + "/#/reportingPosition"); // a javascript: call leaves the page where it is
        Intent camera = shadowOf(web).getNextStartedActivity();
        // The shadow camera writes nothing, so the test puts a photo where the camera was told to
        // save.
        File photo = new File(web.getExternalFilesDir(null), "elvivio_image/" + ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        writePhoto(photo);
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> answered);
        File compressed = new File(chosen[0].getPath());
        // The compressed copy sits next to the original, under another name and with fewer bytes.
        assertEquals(photo.getParent(), compressed.getParent());
        assertNotEquals(photo.getName(), compressed.getName());
        assertTrue(compressed.length() < photo.length());

        answered = false;
        choose(webView, "image/*");
        webView.loadUrl(InterfaceFinals.getUrlBaseLogin(2) + "/#/reportingPosition"); // a javascript: call leaves the page where it is
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // On that page a cancel calls uploadReportingPositionCancel and answers null.
        assertEquals("javascript:window.uploadReportingPositionCancel()", shadowOf(webView).getLastLoadedUrl());
        assertNull(chosen);

        answered = false; // the camera reports OK but wrote no photo, so compression fails
        photo.delete();
        webView.loadUrl(InterfaceFinals.getUrlBaseLogin(2) + "/#/reportingPosition");
        choose(webView, "image/*");
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> answered);
        assertNull(chosen);

        WebResourceRequest link = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.com/a"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        };
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link)); // opens outside, without the bridge
    }

    @Test
    public void theNoticePageOpensThePickerForAnyFileAndHandsOtherTypesBack() {
        NotifyActivity notice = Robolectric.buildActivity(NotifyActivity.class, new Intent().putExtra("notify_uri", "/#/n")).setup().get();
        WebView webView = notice.findViewById(R.id.mWebView);
        // The notice page refuses image requests but takes an empty accept type by opening a
        // system chooser.
        assertFalse(choose(webView, "image/*"));
        assertTrue(choose(webView, ""));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(notice).getNextStartedActivity().getAction());
    }

    private static void writePhoto(File file) throws Exception {
        // A random colour on every 4th row and column sets 400 × 300 = 120,000 pixels. This noisy
        // JPEG at quality 95 is large enough that the app's compressed copy comes out smaller.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same photo on every run.
        Random random = new Random(1);
        for (int y = 0; y < 1200; y += 4) {
            for (int x = 0; x < 1600; x += 4) {
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    @Test
    public void agentWebRecordsAudioBacksLikeTheMainScreenAndAsksForAPhotoBeforeTheFaceCheck() throws Exception {
        // The photo URL is removed from the stored user, so the face check finds no photo.
        App.getContext().getSharedPreferencesUtil().putString("loginUserInfo", HomeActivityTest.loginJson(2001, 3, "t").replace(server.url() + "/files/photo_2001.png", ""));
        AgentWebActivity web = Robolectric.setupActivity(AgentWebActivity.class);
        WebView webView = (WebView) find(web.findViewById(R.id.container), v -> v instanceof WebView);
        assertTrue(choose(webView, "audio/*"));
        record(web);
        waitFor(() -> answered);
        assertTrue(chosen[0].toString().startsWith("file://"));

        webView.loadUrl(InterfaceFinals.getUrlBaseLogin(2) + "/#/notice");
        // Robolectric's WebView keeps no history, so canGoBack is forced to make the back key call
        // goBack.
        shadowOf(webView).setCanGoBack(true);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        web.findViewById(R.id.tv_face).performClick();
        assertEquals("请联系工作人员维护您的照片信息", ShadowToast.getTextOfLatestToast());
        // After the toast, the page is told through backPositionPageLoading.
        assertEquals("javascript:window.backPositionPageLoading()", shadowOf(webView).getLastLoadedUrl());
    }
}
