package com.elvivio.zjt.utils;

import com.amap.api.location.AMapLocation;

/**
 * 定位结果回调
 */
public interface onReceiveAddress {
    void onReceiveAddressListener(AMapLocation aMapLocation);
}
