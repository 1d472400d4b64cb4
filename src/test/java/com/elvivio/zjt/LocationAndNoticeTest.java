package com.elvivio.zjt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.location.AlarmReceive;
import com.elvivio.zjt.location.KeepLifeService;
import com.elvivio.zjt.permission.PermissionInterceptor;
import com.elvivio.zjt.ui.activity.NotifyActivity;
import com.elvivio.zjt.utils.LocationalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;


/** Location sign-in and reporting, the notice page, and keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class LocationAndNoticeTest extends ServerTestBase {

    /** A fix as the AMap SDK delivers it to the listener LocationalUtils registered. */
    static void deliverFix(String poi) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setProvince("陕西省");
        fix.setCity("西安市");
        fix.setDistrict("雁塔区");
        fix.setStreet("科技路");
        fix.setPoiName(poi);
        fix.setLatitude(34.23);
        fix.setLongitude(108.91);
        LocationalUtils.locationListener.onLocationChanged(fix);
    }

    private static WebView webView(android.app.Activity activity) {
        return activity.findViewById(R.id.mWebView);
    }

    private static JsInterface bridge(android.app.Activity activity) {
        return (JsInterface) shadowOf(webView(activity)).getJavascriptInterface("injectedIdp");
    }

    @Test
    public void signInAndReportSendTheFixToThePage() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        bridge(home).locationAddress("sign");
        deliverFix("西电科技园");
        String js = shadowOf(webView(home)).getLastLoadedUrl();
        // A sign-in sends digits@longitude@latitude@address to setLocation and clears the stored
        // sign-in flag.
        assertTrue(js, js.matches("javascript:window.setLocation\\('\\d+@108.91@34.23@陕西省西安市雁塔区科技路西电科技园'\\)"));
        assertEquals("", App.getContext().getSharedPreferencesUtil().getString("action_is_sign_location", "x"));

        // Without an argument the call is a report, and the fix goes to upAdress instead.
        bridge(home).locationAddress();
        deliverFix("软件园");
        assertTrue(shadowOf(webView(home)).getLastLoadedUrl().startsWith("javascript:window.upAdress('"));
        assertTrue(shadowOf(webView(home)).getLastLoadedUrl().endsWith("@陕西省西安市雁塔区科技路软件园')"));
    }

    @Test
    public void aFixWithoutAddressToastsAndSendsNothing() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        bridge(home).locationAddress("sign");
        // A fix with no address parts shows a toast, and nothing new is loaded into the page.
        LocationalUtils.locationListener.onLocationChanged(new AMapLocation("gps"));
        assertEquals("定位失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(InterfaceFinals.URL_BASE_LOGIN, shadowOf(webView(home)).getLastLoadedUrl());
    }

    @Test
    public void withoutLocationPermissionItIsRequested() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The permission is denied only after setup, so the request comes from the sign-in call.
        shadowOf(App.getContext()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        bridge(home).locationAddress("sign");
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
    }

    @Test
    public void theNoticePageLoadsSignsInWithAnEscapedAddressAndBackWalksHistoryThenCloses() {
        Robolectric.setupActivity(HomeActivity.class);
        ActivityController<NotifyActivity> notice = Robolectric.buildActivity(NotifyActivity.class,
                new Intent().putExtra("notify_uri", "/#/noticeDetail?id=7")).setup();
        WebView webView = webView(notice.get());
        assertEquals(InterfaceFinals.getUrlBaseLogin(2) + "/#/noticeDetail?id=7", shadowOf(webView).getLastLoadedUrl());
        // External URLs are handled by the app, and a load error does not trigger a reload.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/a"));
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -6, "offline", "");
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        bridge(notice.get()).locationAddress("sign");
        deliverFix("O'Neil路");
        // The notice page gets only the address, with the single quote escaped so the JavaScript
        // string stays closed.
        assertEquals("javascript:window.setLocation('陕西省西安市雁塔区科技路O\\'Neil路')", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).setCanGoBack(true);
        notice.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(notice.get().isFinishing());
        shadowOf(webView).setCanGoBack(false);
        notice.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(notice.get().isFinishing());
    }

    @Test
    public void allowingLocationOnTheNoticePageSendsTheFixToThatPage() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(App.getContext()).denyPermissions(location);
        NotifyActivity notice = Robolectric.buildActivity(NotifyActivity.class, new Intent().putExtra("notify_uri", "/#/n")).setup().get();
        bridge(notice).locationAddress("sign");
        shadowOf(App.getContext()).grantPermissions(location);
        // The permission result goes to the notice page, so the fix that follows is sent there and
        // not to the main screen.
        notice.onRequestPermissionsResult(PermissionInterceptor.REQUEST_CODE, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        deliverFix("西电科技园");
        assertEquals("javascript:window.setLocation('陕西省西安市雁塔区科技路西电科技园')", shadowOf(webView(notice)).getLastLoadedUrl());
        assertEquals(InterfaceFinals.URL_BASE_LOGIN, shadowOf(webView(home)).getLastLoadedUrl());
    }

    @Test
    public void afterTheNoticeClosesFromThePageTheMainScreenStillGetsTheFix() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<NotifyActivity> notice = Robolectric.buildActivity(NotifyActivity.class,
                new Intent().putExtra("notify_uri", "/#/noticeDetail?id=8")).setup();
        bridge(notice.get()).locationAddress("sign");
        // Closing the notice from the page must hand the next fix back to the main screen.
        bridge(notice.get()).closeNotifyPage();
        assertTrue(notice.get().isFinishing());
        notice.pause().stop().destroy();
        home.restart().resume();
        bridge(home.get()).locationAddress("sign");
        deliverFix("西电科技园");
        assertTrue(shadowOf(webView(home.get())).getLastLoadedUrl().startsWith("javascript:window.setLocation('"));
    }

    @Test
    public void keepAliveStartsTheServiceWhichAsksForLocationAndRestartsItself() throws Exception {
        // A time tick is enough to start KeepLifeService.
        new AlarmReceive().onReceive(App.getContext(), new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(startedKeepLifeService());

        LocationManager locationManager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        // The thread snapshot taken before create lets the service's new Timer thread be told
        // apart from older ones.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        KeepLifeService service = Robolectric.buildService(KeepLifeService.class).create().get();
        Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> !threads.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Destroying the service starts it again, and the old Timer thread ends within 2 s.
        service.onDestroy();
        assertTrue(startedKeepLifeService());
        timer.join(2000);
        assertFalse(timer.isAlive()); // the destroyed service's timer stops
    }

    /**
     * Drains the started-service queue and returns true as soon as a KeepLifeService start turns
     * up.
     */
    private static boolean startedKeepLifeService() {
        Intent started;
        while ((started = shadowOf(App.getContext()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(KeepLifeService.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
