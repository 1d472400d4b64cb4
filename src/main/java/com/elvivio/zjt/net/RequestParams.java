package com.elvivio.zjt.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数
 */
public class RequestParams {
    public final Map<String, String> urlParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }
}
