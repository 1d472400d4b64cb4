package com.elvivio.zjt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.elvivio.zjt.common.InterfaceFinals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTestBase {
    @Test
    public void opensLoginPage() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        WebView webView = activity.findViewById(R.id.mWebView);
        assertEquals(InterfaceFinals.URL_BASE_LOGIN, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("injectedIdp"));
    }
}
