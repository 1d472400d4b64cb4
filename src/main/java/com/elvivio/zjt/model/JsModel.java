/*
 * Holds three Strings, model, webview and webview_url, each null until its setter runs and stored
 * without checks; getWebview_url keeps the underscore in its bean property name.
 */
package com.elvivio.zjt.model;

import java.io.Serializable;

/**
 * @des 用于接收js传递过来的消息
 */
public class JsModel implements Serializable {

    private String model;
    private String webview;
    private String webview_url;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getWebview() {
        return webview;
    }

    public void setWebview(String webview) {
        this.webview = webview;
    }

    public String getWebview_url() {
        return webview_url;
    }

    public void setWebview_url(String webview_url) {
        this.webview_url = webview_url;
    }
}
