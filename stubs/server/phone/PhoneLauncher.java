package phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part for the README's start command (not a test): under Robolectric, which stands in for the phone,
 * it starts the back-end replacement, starts the manifest's MAIN/LAUNCHER activity the way Android would, and prints
 * what the screen holds. Run: mvn test -Dtest=PhoneLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("back-end: " + backend.BackendServer.ensureStarted().url());
        AndroidKeyStoreProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Robolectric runs tasks posted to the main looper only when it is idled, so work queued
        // during start-up runs here.
        ShadowLooper.idleMainLooper();
        System.out.println("activity: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        print(activity.getWindow().getDecorView(), texts);
        System.out.println("visible texts: " + texts);
    }

    private static void print(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            System.out.println("WebView url: " + webView.getUrl());
            System.out.println("JS bridge injectedIdp: " + (shadowOf(webView).getJavascriptInterface("injectedIdp") != null));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
