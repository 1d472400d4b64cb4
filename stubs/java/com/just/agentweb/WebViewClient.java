/**
 * Stand-in for AgentWeb's WebViewClient: an android.webkit.WebViewClient that shows the AgentWeb error
 * layout when the main frame fails to load, and hands URLs meant for other apps to AgentWeb.
 */
package com.just.agentweb;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        AgentWeb agentWeb = AgentWeb.from(view);
        return agentWeb != null && agentWeb.handleOtherAppUrl(request.getUrl());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        AgentWeb agentWeb = AgentWeb.from(view);
        if (agentWeb != null && request.isForMainFrame()) {
            agentWeb.showMainFrameError();
        }
    }
}
