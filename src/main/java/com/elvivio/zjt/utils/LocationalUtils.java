package com.elvivio.zjt.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hjq.permissions.XXPermissions;
import com.elvivio.zjt.App;
import com.elvivio.zjt.base.BaseActivity;

/**
 * 高德定位
 */
public class LocationalUtils {
    private static AMapLocationClient locationClient;
    private static onReceiveAddress receiveAddress;
    private static AMapLocation lastLocation;

    /** 定位结果，交给当前页面 */
    public static final AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                lastLocation = aMapLocation;
            } else {
                L.e("定位失败", aMapLocation.getErrorCode() + " " + aMapLocation.getErrorInfo());
            }
            if (receiveAddress != null) {
                receiveAddress.onReceiveAddressListener(aMapLocation);
            }
        }
    };

    /** 发起一次定位 */
    public static void getLocation() {
        try {
            if (locationClient == null) {
                AMapLocationClient.updatePrivacyShow(App.getContext(), true, true);
                AMapLocationClient.updatePrivacyAgree(App.getContext(), true);
                locationClient = new AMapLocationClient(App.getContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setOnceLocation(true);
                option.setNeedAddress(true);
                locationClient.setLocationOption(option);
                locationClient.setLocationListener(locationListener);
            }
            locationClient.startLocation();
        } catch (Exception e) {
            L.e("定位启动失败", e.toString());
        }
    }

    /** 最近一次成功的定位 */
    public static AMapLocation getLastLocation() {
        return lastLocation;
    }

    public static void setOnReceiveAddressListener(onReceiveAddress listener) {
        receiveAddress = listener;
    }

    public static boolean checkPermissionLocation(Activity activity, String[] permissions) {
        return XXPermissions.isGranted(activity, permissions);
    }

    public static void requestPermissionsLocation(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, BaseActivity.MY_PERMISSION_REQUEST_CODE);
    }
}
