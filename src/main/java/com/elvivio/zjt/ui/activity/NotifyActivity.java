/*
 * Shows a web page inside a WebView and connects it to native features: the page path comes from
 * the launching intent's "notify_uri" extra and is appended to a login base URL. getData must run
 * before initView, because initView loads the URL built from notify_uri. Web content reaches
 * native code through the JavaScript bridge, the file chooser and URL overrides. Native code
 * answers through EventBus messages handled in onMessageEvent. Location results travel from
 * LocationalUtils through getLocation into sendSignData, which calls back into the page with a
 * "javascript:" URL. The file chooser keeps its callback in filesPathCallback between
 * onShowFileChooser and onActivityResult.
 */
package com.elvivio.zjt.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import cn.hutool.core.util.ObjectUtil;

import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.hjq.permissions.XXPermissions;
import com.elvivio.zjt.App;
import com.elvivio.zjt.R;
import com.elvivio.zjt.base.BaseActivity;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.model.LocationModel;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.permission.AppPermissionUtils;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.LocationalUtils;
import com.elvivio.zjt.utils.LogUtils;
import com.elvivio.zjt.utils.SharedPreferencesUtil;
import com.elvivio.zjt.utils.onReceiveAddress;
import com.elvivio.zjt.viewmodel.HomeViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotifyActivity extends BaseActivity {
    private WebView mWebView;
    /**
     * onKeyDown compares the page's current URL with url. notify_uri is the page path taken from
     * the launching intent.
     */
    private String url = "" , notify_uri;
    HomeViewModel viewModel;
    /**
     * Tags the file-picker activity so onActivityResult can tell its result apart from the others.
     */
    final int REQUEST_CODE_FILE = 1001;
    /**
     * Pending answer for the page's file input. It is set in onShowFileChooser. Every branch of
     * onActivityResult answers it, either with a Uri or with null, and then clears it.
     */
    ValueCallback<Uri[]> filesPathCallback;
    private TextView tv_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
    }


    @Override
    protected void getData() {
        // The ViewModel is scoped to this activity, so the same instance is returned across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        // Read here, before initView concatenates it onto the base URL.
        notify_uri = getIntent().getStringExtra("notify_uri");
        // Asks for the permissions only when they are missing. Once all of them are granted,
        // afterRequestPermission starts a location request.
        getPermination();
    }

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.mWebView);
        tv_clear = findViewById(R.id.tv_clear);
        mWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
        mWebView.setBackgroundResource(R.color.transparent);
        //开启硬件加速 分层绘制
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        WebSettings webSettings = mWebView.getSettings();

        // JavaScript must be on for the page itself, for the injectedIdp bridge and for the
        // "javascript:" URLs that sendSignData loads.
        webSettings.setJavaScriptEnabled(true);//打开JavaScript开关
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//打开js在新窗口打开
        webSettings.setAllowFileAccess(true);//打开js设置允许访问文件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//适应屏幕
        webSettings.setSupportZoom(false);//不支持缩放
        webSettings.setBuiltInZoomControls(false);//不添加默认缩放控件
        webSettings.setUseWideViewPort(true);//扩大比例的缩放
        webSettings.setSupportMultipleWindows(true);//支持多窗口
        webSettings.setDomStorageEnabled(true); //开启DOM
        webSettings.setGeolocationEnabled(true);//定位
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);//可加载插件
        // With no cache, every load and every reload goes to the network. This is why the
        // "onResume" event's reload fetches fresh content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //确定webview的js实现
        mWebView.addJavascriptInterface(new JsInterface(this), "injectedIdp");



        // The clients are installed before loadUrl, so the very first navigation already passes
        // through them.
        setmWebView();
        // 加载需要显示的网页
        mWebView.loadUrl(InterfaceFinals.getUrlBaseLogin(2) + notify_uri);
        L.e("-----");


        LocationalUtils.getLocation();


        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }


    @Override
    public boolean isSupportEventBus() {
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setmWebView() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When openOtherSiteOutside handles the URL, returning true stops the WebView from
                // loading it.
                if (openOtherSiteOutside(url)) {
                    return true;
                }
                // The default returns false, which lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            // webview 断网处理 稍后再重新加载，断网时不立即反复重载
            @Override
            public void onReceivedError(WebView view, int errorCode, String s, String s1) {
                Log.e("--onReceivedError---s--", s + "--s1--" + s1);
                // A failed reload reports a new error and schedules another one. While the page
                // keeps failing, a reload is tried every 3000 ms.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.reload();
                    }
                }, 3000);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored before the checks so that onActivityResult can answer the same callback
                // once a picker has been started.
                filesPathCallback = filePathCallback;
                // Returning false tells the WebView that no chooser was shown, so the callback is
                // dropped here rather than kept.
                if (fileChooserParams == null || fileChooserParams.getAcceptTypes() == null) {
                    filesPathCallback = null;
                    return false;
                }
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (ObjectUtil.isEmpty(acceptTypes[0])) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(Intent.createChooser(intent, "请选择文件"), REQUEST_CODE_FILE);
                    return true;
                }
                filesPathCallback = null;//没有打开选择器，交回WebView取消本次选择
                return false;
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        // Re-read on every event, so the branches below see the latest stored login. Gson returns
        // null for the empty default string, which the "appstatemonitor" branch checks.
        loginData = GsonUtils.fromJson(App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", ""), LoginModel.class);
        // The event type must not be null, since equals is called on it directly.
        if (event.getType().equals("authorization")) {
            showAutherView();
        } else if (event.getType().equals("appstatemonitor")) {
            // The authorization view is shown only when the message is "true", a login is stored
            // and its user type is 3. Every other combination hides it.
            if (event.getMessage().equals("true") && loginData != null) {
                if (loginData.getLoginUser().getUserType() == 3) {
                    showAutherView();
                }else {
                    hideAutherView();
                }
            }else {
                hideAutherView();
            }

        }else if (event.getType().equals("action_authorization_success")) {
            ///授权成功
            hideAutherView();
        }else if (event.getType().equals("onResume")) {
            mWebView.reload();//刷新
            LogUtils.e(TAG, "刷新数据");
        }else if (event.getType().equals("action_close_Notify_Activity")) {
           finish();
        }else if (event.getType().equals("action_get_sign_location")) {
            //获取打卡地址
            if (!XXPermissions.isGranted(this, locationPermission)) {
                AppPermissionUtils.location(this);
            }else {
                getLocation();
            }
        }


        // Logs the stored "CryptoObject" value after every event, whatever its type.
        L.e("--------cryptoobject------",App.getContext().getSharedPreferencesUtil().getString("CryptoObject", ""));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and nulled so that later code can see it is gone through the
        // null check.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        // Unregisters from the default EventBus, the bus that onMessageEvent receives from.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The HOME key is consumed here. The existing note says this callback is not reached for
        // it in practice.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            //走完这里根本不会执行onkeydown
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled only on ACTION_DOWN and is consumed with true. For example, with
            // history A to B, back on B goes to A; on A, canGoBack is false and the activity
            // finishes. A page equal to url also finishes, even when history exists.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mWebView.canGoBack()) {
                    if (mWebView.getUrl().equals(url)){
                        finish();
                    } else {
                        mWebView.goBack();
                    }
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private long exitTime = 0;


    private void getPermination() {

        // permission and MY_PERMISSION_REQUEST_CODE drive the system request. The outcome is
        // handled by afterRequestPermission.
        if (!PermissionUtils.isGranted(permission)) {
            PermissionUtils.getPermissions();
            ActivityCompat.requestPermissions(this, permission, MY_PERMISSION_REQUEST_CODE);
        }


    }


    public final static int MY_PERMISSION_REQUEST_CODE = 10000;

    @Override
    protected void afterRequestPermission(int requestCode, boolean isAllGranted) {
        // If any permission is denied, no location is requested.
        if (isAllGranted) {
            getLocation();
        }
    }


    private void getLocation() {
        // The listener is replaced on each call and is registered before the request below starts,
        // so the result has somewhere to go.
        LocationalUtils.setOnReceiveAddressListener(new onReceiveAddress() {
            @Override
            public void onReceiveAddressListener(AMapLocation aMapLocation) {
                if (ObjectUtil.isNotEmpty(aMapLocation)){
                    // The parts are joined with no separators, for example province, city,
                    // district, street and POI name run together as one string.
                    String address = aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getPoiName();
                    // The arguments are address, creation time in epoch milliseconds, latitude and
                    // longitude, all as strings. The getters in sendSignData read them back in
                    // that meaning.
                    LocationModel locationModel = new LocationModel(address, System.currentTimeMillis() + "", aMapLocation.getLatitude() + "", aMapLocation.getLongitude() + "");
                    sendSignData(locationModel);
                    L.e(address);
                }

            }
        });
        LocationalUtils.getLocation();
    }

    //    上报数据
    public void sendSignData(LocationModel locationMode) {
        String locationJson = "";
        String locationJS = "";
        SharedPreferencesUtil sharedPreferencesUtil = App.getContext().getSharedPreferencesUtil();
        //获取打卡地址标志位
        String type = sharedPreferencesUtil.getString("action_is_sign_location", "");
        // A preference flag chooses which page function receives the location: setLocation gets
        // only the address, and upAdress gets the full record.
        if (type.equals("action_sign_location")) {
            ///调用JS----获取打卡地址结果
            locationJson = locationMode.getLocAddress();
            // The address is escaped because it sits inside a single-quoted JS literal. For
            // example, O'Hare becomes O\'Hare.
            locationJS = "javascript:window.setLocation('" + escapeJsString(locationMode.getLocAddress()) + "')";
        } else if (type.equals("action_up_location")) {
            ///调用JS----上报定位结果
            locationJson = GsonUtils.toJson(locationMode);
            locationJS = "javascript:window.upAdress('" + locationMode.getCreateTime() + "@" + locationMode.getLongitude() + "@" + locationMode.getLatitude() + "@" + escapeJsString(locationMode.getLocAddress()) + "')";
        }

        L.e("position----" + locationJson);
        L.e("上报数据----" + locationJS);

        // Loading a "javascript:" URL runs the script in the currently shown page.
        mWebView.loadUrl(locationJS);
    }

    // 转义后可安全放入单引号包裹的JS字符串
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again. For example, a'b becomes a\'b; in the reverse order it would
        // become a\\'b, and the quote would end the literal.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FILE:
                // On success the single Uri from getData is passed on. A result with no data or no
                // Uri answers null, which cancels the selection in the page.
                if (resultCode == RESULT_OK) {
                    if (filesPathCallback != null && data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            filesPathCallback.onReceiveValue(new Uri[]{uri});
                        } else {
                            filesPathCallback.onReceiveValue(null);
                        }
                        filesPathCallback = null;
                    } else {
                        if (filesPathCallback != null) {
                            filesPathCallback.onReceiveValue(null);
                        }
                        filesPathCallback = null;
                    }

                } else {
                    // A cancelled pick still answers null so the page's file input is released.
                    // The callback is then cleared.
                    if (ObjectUtils.isNotEmpty(filesPathCallback)){
                        filesPathCallback.onReceiveValue(null);
                        filesPathCallback = null;
                    }
                }
                break;
            // This code is handled by BaseActivity. Breaking here keeps it away from the default
            // branch.
            case AUTHOR_FACE_REQUEST_CODE://BaseActivity.onActivityResult 已隐藏头像认证
                break;
            default:
                // Any other request code throws, so each new startActivityForResult code needs its
                // own case here.
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
    }
}
