/**
 * Stand-in for AgentWeb's WebChromeClient: a concrete android.webkit.WebChromeClient the app subclasses
 * (so that the nested FileChooserParams type resolves); it adds nothing.
 */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
