package com.elvivio.zjt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.ui.activity.CommunicationLiaisonActivity;
import com.elvivio.zjt.ui.activity.PopupPushActivity;
import com.elvivio.zjt.ui.activity.WaterMaskImageActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Voice contact, the watermark picture and the opened push notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceAndMediaTest extends ServerTestBase {

    /**
     * This is the person of the stored login, and the uploads must name them.
     */
    private static final String PERSON = "2002";

    private static CommunicationLiaisonActivity openVoiceContact(HomeActivity home) {
        // getNextStartedActivity takes the intent off the queue. The screen is then built from
        // that same intent so its extras reach it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunicationLiaisonActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommunicationLiaisonActivity.class, intent).setup().get();
    }

    private static int uploadAVoice(CommunicationLiaisonActivity screen) throws Exception {
        // The index that the upload made by this call will take.
        int uploads = server.vocalUploads.size();
        screen.findViewById(R.id.tv_record).performClick();
        FileChooserAndRecordingTest.record(screen);
        waitFor(() -> server.vocalUploads.size() > uploads);
        return uploads;
    }

    @Test
    public void theVoiceIsRecordedUploadedWithTheFixAndComparedThenTheScreenCloses() throws Exception {
        App.getContext().getSharedPreferencesUtil().putString("loginUserInfo", HomeActivityTest.loginJson(2002, 3, "t"));
        // With no stored voiceprint, the first upload becomes the voiceprint and is not compared.
        server.voiceprints.remove(2002);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        JsInterface bridge = (JsInterface) shadowOf((WebView) home.findViewById(R.id.mWebView)).getJavascriptInterface("injectedIdp");
        // The uploads below carry this fix as x and address.
        LocationAndNoticeTest.deliverFix("西电科技园");

        bridge.contactUser();
        CommunicationLiaisonActivity first = openVoiceContact(home);
        int uploads = uploadAVoice(first);
        Map<String, String> upload = server.vocalUploads.get(uploads);
        assertEquals(PERSON, upload.get("personId"));
        assertEquals("34.23", upload.get("x"));
        assertEquals("陕西省西安市雁塔区科技路西电科技园", upload.get("address"));
        waitFor(first::isFinishing); // the first voice is kept as the voiceprint

        bridge.reportAudioFile();
        CommunicationLiaisonActivity second = openVoiceContact(home);
        uploadAVoice(second);
        // The null check comes first because no toast may have been shown yet.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("声纹比对相似度为："));
        waitFor(second::isFinishing);
    }

    @Test
    public void aVoiceThatDoesNotMatchIsToldAndTheScreenStays() throws Exception {
        App.getContext().getSharedPreferencesUtil().putString("loginUserInfo", HomeActivityTest.loginJson(2002, 3, "t"));
        // An eight-byte voiceprint that the recorded voice is expected not to match.
        server.voiceprints.put(2002, new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        ActivityController<CommunicationLiaisonActivity> controller = Robolectric.buildActivity(CommunicationLiaisonActivity.class).setup();
        CommunicationLiaisonActivity screen = controller.get();
        uploadAVoice(screen);
        waitFor(() -> "声纹比对不通过".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.tv_record).performClick();
        ShadowLooper.idleMainLooper();
        controller.recreate(); // the phone turns while the recorder shows: the view model stays, the screen is new
        ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("recordAudioDialog")).getDialog().cancel(); // back key
        ShadowLooper.idleMainLooper();
        // Cancelling removes the fragment, so a new recording can start from the recreated screen.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("recordAudioDialog"));
        uploadAVoice(controller.get());
        // The latest dialog belongs to the recreated screen, not the destroyed one.
        assertSame(controller.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void withoutALoginVoiceContactDoesNotOpen() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((JsInterface) shadowOf((WebView) home.findViewById(R.id.mWebView)).getJavascriptInterface("injectedIdp")).contactUser();
        // Without a stored login, nothing is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aPersonWithoutAVoiceprintIsSentToVoiceContact() {
        App.getContext().getSharedPreferencesUtil().putString("loginUserInfo", HomeActivityTest.loginJson(2003, 3, "t"));
        // Cleared so the person is neither registered nor has a voiceprint. The event then leads
        // to the register and check requests asserted below.
        server.registered.remove(2003);
        server.voiceprints.remove(2003);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        EventBus.getDefault().post(new EventBusMessage("checkVocalXFApi"));
        // peek leaves the intent queued for openVoiceContact to take.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        openVoiceContact(home);
        assertTrue(server.requests.contains("GET /sfjzapp/xf/register.do?personId=2003"));
        assertTrue(server.requests.contains("GET /sfjzapp/xf/check.do?personId=2003"));
    }

    @Test
    public void anOpenedNotificationOpensTheAppOnTheNotice() {
        Intent notification = new Intent().putExtra("title", "通知").putExtra("summary", "请查看").putExtra("notify_url", "/#/noticeDetail?id=9");
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, notification).setup().get();
        Intent app = shadowOf(popup).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("/#/noticeDetail?id=9", app.getStringExtra("notify_url"));
        assertTrue(popup.isFinishing());
        // HomeActivity is singleTask: while the app runs, Android hands the Intent to the running main screen's
        // onNewIntent, unless the Intent clears the task, so that the main screen starts afresh with it
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearTask, app.getFlags() & clearTask);
    }

    @Test
    public void theWatermarkIsDrawnAtTheBottomRightOfThePicture() {
        WaterMaskImageActivity activity = Robolectric.setupActivity(WaterMaskImageActivity.class);
        Bitmap source = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_touxiang);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.wartermark_pic)).getDrawable()).getBitmap();
        // The watermark is drawn onto a bitmap the same size as the source.
        assertEquals(source.getWidth(), shown.getWidth());
        assertEquals(source.getHeight(), shown.getHeight());
        int changedTop = 0;
        int changedBottom = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                if (shown.getPixel(x, y) != source.getPixel(x, y)) {
                    // The first 17/20 of the height must stay unchanged. For a 100-pixel-high
                    // picture, rows 0 to 84 count as top and rows 85 to 99 as bottom. The
                    // multiplication comes before the integer division.
                    if (y < shown.getHeight() * 17 / 20) {
                        changedTop++;
                    } else {
                        changedBottom++;
                    }
                }
            }
        }
        assertEquals(0, changedTop);
        assertTrue(changedBottom > 0);
    }
}
