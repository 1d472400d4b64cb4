package com.elvivio.zjt;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.elvivio.zjt.common.Constants;
import com.elvivio.zjt.utils.LocationalUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;
import phone.AndroidKeyStoreProvider;

/** Starts the back-end replacement once and waits for the app's asynchronous calls. */
public abstract class ServerTestBase {
    /**
     * A single static instance serves every test in the JVM. Its recorded lists keep growing
     * across tests, so tests read their size before a call and look up the entry at that index
     * afterwards.
     */
    protected static final BackendServer server = BackendServer.ensureStarted();

    static {
        // This runs in the class initializer, so it is installed before the first test of any
        // subclass.
        AndroidKeyStoreProvider.install();
    }

    /**
     * Each test is a fresh start of the app: the statics a new process would not have are reset (Robolectric keeps
     * them between tests), and the user has allowed what the app asks for at start.
     */
    @Before
    public void freshStart() throws Exception {
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        // With the default instance cleared, EventBus.getDefault() builds a new bus, so
        // subscribers from an earlier test get nothing posted in this one.
        field(EventBus.class, "defaultInstance").set(null, null);
        field(LocationalUtils.class, "locationClient").set(null, null);
        Constants.Download_File_path = App.getContext().getExternalFilesDir("Download").getPath();
        App app = App.getContext();
        // Grants every permission the manifest requests, all at once.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Lets replies that are not awaited arrive, then runs what they posted. */
    protected static void sleepAndIdle() {
        try {
            // A fixed wait: a reply that takes longer than 500 ms is missed. Use waitFor when
            // there is a condition to wait on.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The first view in the tree under root that matches, or null. */
    protected static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        // A view that is not a ViewGroup has no children, and the instanceof check ends the loop
        // at once. The search is depth-first and checks a parent before its children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper, with its clock following real time, until the condition holds (replies come from OkHttp threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline. The condition is checked before the first idle, so one that already
        // holds returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The looper clock advances 20 ms for every 20 ms slept, so delayed posts come due in
            // step with real time.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
