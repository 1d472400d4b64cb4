package com.elvivio.zjt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.util.Base64;

import androidx.fragment.app.DialogFragment;

import com.elvivio.zjt.utils.Base64CodingUtils;
import com.elvivio.zjt.utils.UIUtils;
import com.elvivio.zjt.utils.fingerprint.FingerprintUtils;
import com.elvivio.zjt.utils.image.BitmapUtils;
import com.elvivio.zjt.utils.image.ImageUtils;
import com.elvivio.zjt.utils.image.ImageWaterMaskUtils;
import com.elvivio.zjt.utils.textimage.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The utilities, each on real input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {

    private static Bitmap picture() {
        // The picture is a solid colour with red at 20, so a pixel with red above 200 must have
        // been drawn over it.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(20, 60, 120));
        return bitmap;
    }

    @Test
    public void base64OfAPasswordAndOfAFile() throws Exception {
        // The expected value is standard Base64 of the UTF-8 bytes, without line breaks.
        assertEquals(Base64.encodeToString("密码Abc123".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), Base64CodingUtils.setEncryption("密码Abc123"));

        File source = new File(App.getContext().getFilesDir(), "in.bin");
        // The negative values are bytes above 127, so the round trip must keep raw bytes, not
        // characters.
        byte[] data = {0, 1, -2, 127, -128, 42};
        Files.write(source.toPath(), data);
        String base64 = ImageUtils.imageToBase64(source.getPath());
        File copy = new File(App.getContext().getFilesDir(), "out.bin");
        assertTrue(ImageUtils.base64ToFile(base64.trim(), copy.getPath()));
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        // An empty path gives null rather than an exception.
        assertNull(ImageUtils.imageToBase64(""));
    }

    @Test
    public void savingAndWatermarkingPictures() throws Exception {
        String saved = BitmapUtils.saveBitmap("saved.jpg", picture(), App.getContext());
        // The returned path is the file under elvivio_image in the app's external files directory.
        assertEquals(new File(App.getContext().getExternalFilesDir(null), "elvivio_image/saved.jpg").getPath(), saved);
        assertEquals(300, decode(saved).getWidth());

        assertTrue(ImageWaterMaskUtils.addWaterMask(App.getContext(), picture(), "西安市雁塔区"));
        Bitmap marked = decode(ImageWaterMaskUtils.water_filPath);
        assertEquals(200, marked.getHeight());
        assertTrue(Color.red(marked.getPixel(5, 5)) < 60); // the picture is still there
        // Counts pixels with red above 200 in the bottom half: rows 100 to 199, 30000 pixels in
        // all. The background's red is 20, so each counted pixel belongs to the drawn text.
        int white = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 100; y < 200; y++) {
                white += Color.red(marked.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        assertTrue(white > 100); // the time text near the bottom
    }

    private static Bitmap decode(String path) throws Exception {
        byte[] data = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void nameAvatarsChineseTextAndBitmapStrings() {
        Bitmap avatar = BitmapUtil.GetUserImageByNickName(App.getContext(), "欧阳明");
        // The avatar is 80 dp wide, converted to pixels.
        assertEquals(UIUtils.dip2px(80), avatar.getWidth());
        // Two pixels below the top edge, at the centre, the background colour shows.
        assertEquals(Color.parseColor("#0099FF"), avatar.getPixel(avatar.getWidth() / 2, 2));
        assertTrue(BitmapUtil.isChinese("Li 华"));
        assertFalse(BitmapUtil.isChinese("Li Hua"));
        assertFalse(BitmapUtil.isChinese((String) null));

        Bitmap back = BitmapUtil.base64ToBitmap(BitmapUtil.BitmapToString(picture()));
        assertEquals(300, back.getWidth());
        // Any pixel will do, since picture() is one solid colour.
        assertEquals(picture().getPixel(10, 10), back.getPixel(10, 10));
        assertNull(BitmapUtil.BitmapToString(null));
    }

    @Test
    public void checkingTheFingerprintReader() {
        // The shadow starts with no hardware detected and no fingerprints.
        ShadowFingerprintManager reader = Shadow.extract(App.getContext().getSystemService(FingerprintManager.class));
        FingerprintUtils.checkFingerprint(App.getContext());
        ShadowLooper.idleMainLooper();
        assertEquals("指纹模块不可用", ShadowToast.getTextOfLatestToast());
        reader.setIsHardwareDetected(true);
        FingerprintUtils.checkFingerprint(App.getContext());
        ShadowLooper.idleMainLooper();
        assertEquals("请先添加指纹", ShadowToast.getTextOfLatestToast());
        reader.setDefaultFingerprints(1);
        FingerprintUtils.checkFingerprint(App.getContext());
        ShadowLooper.idleMainLooper();
        // With hardware and one fingerprint, no toast is added, so the count stays at the two
        // shown above.
        assertEquals(2, ShadowToast.shownToastCount());

        // With an activity instead of the application context, the missing-fingerprint case shows
        // the dialog tagged add_fingerprint_dialog rather than a toast.
        reader.setDefaultFingerprints(0);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        FingerprintUtils.checkFingerprint(home);
        ShadowLooper.idleMainLooper();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("add_fingerprint_dialog")).getView().findViewById(R.id.tv_positive).performClick();
        assertEquals(Settings.ACTION_FINGERPRINT_ENROLL, shadowOf(home).getNextStartedActivity().getAction());
    }
}
