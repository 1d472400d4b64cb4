/*
 * Hosts the app's main WebView, bridges its web pages to native features, and routes app-wide bus
 * messages into page actions. Startup loads the stored login data, sets up the WebView and opens
 * the base login URL. When the page asks for a file, the chooser callback is kept in
 * filesPathCallback, and the recorder, camera or file picker result later resolves it. Location
 * fixes from LocationalUtils are pushed into the page as JavaScript calls. The unread-message and
 * notification counters in shared preferences drive the launcher badge.
 */
package com.elvivio.zjt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.hutool.core.util.ObjectUtil;

import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hongri.multimedia.AudioActivity;
import com.qs.aliface.utils.FilePathUtil;
import com.elvivio.zjt.base.BaseActivity;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.dialog.CommonBottomNormalDialog;
import com.elvivio.zjt.dialog.RecordAudioDialog;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.model.LocationModel;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.permission.PermissionInterceptor;
import com.elvivio.zjt.ui.activity.CommunicationLiaisonActivity;
import com.elvivio.zjt.ui.activity.NotifyActivity;
import com.elvivio.zjt.utils.AppBadgeNumUtils;
import com.elvivio.zjt.utils.CheckVersionUtils;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.LocationalUtils;
import com.elvivio.zjt.utils.LogUtils;
import com.elvivio.zjt.utils.PhoneInfoUtils;
import com.elvivio.zjt.utils.onReceiveAddress;
import com.elvivio.zjt.utils.permission.PermissionConfig;
import com.elvivio.zjt.viewmodel.CommunicationLiaisonViewModel;
import com.elvivio.zjt.viewmodel.HomeViewModel;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imkit.utils.PermissionCheckUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the broad permission request made at startup in getPermination.
     */
    public static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * Request code whose result hands the returned data URI to the pending file chooser.
     */
    public static final int AUDIO_REQUEST_CODE = 10001;
    AMapLocation aMapLocationMessage = null;
    /**
     * Starts true and is cleared only by an "appstatemonitor" message of "true" with a login, so
     * the "notify_num" message updates the badge only while the app is not in front.
     */
    private boolean isAppBackagroud = true;
    HomeViewModel viewModel;
    private WebView mWebView;
    private LinearLayout llSplash;
    /**
     * Stays true until the first finished load of a login page, which then closes the loading
     * dialog and hides the splash once.
     */
    private boolean isAppLoad = true;
    private LinearLayout llParent;
    /**
     * Set with notify_url when the launching intent carries a notification link, and cleared once
     * that link has been opened from a landing page.
     */
    private boolean isOpenMessageActivity = false;
    private String notify_url = "";
    private String url = "";
    String unique_id = "";
    private TextView tv_clear;
    private ImageView image_test;
    private static final int REQUEST_CODE_FILE_CHOOSER = 1;
    final int REQUEST_CODE_FILE = 1001;
    /**
     * The single pending WebView upload callback. Each branch answers it once, with URIs or null,
     * and then sets it to null so a later chooser starts fresh.
     */
    ValueCallback<Uri[]> filesPathCallback;
    /**
     * Time of the last first back press. It starts at 0, so the first press is always more than
     * 500 ms later and only shows the hint.
     */
    private long exitTime = 0;
    CommonBottomNormalDialog bottomDialog;
    private CommunicationLiaisonViewModel liaisonViewModel;
    PhoneInfoUtils phoneInfoUtils;
    RecordAudioDialog recordAudioDialog;

    /**
     * Builds the bottom chooser dialog up front, because onActivityResult dismisses bottomDialog
     * without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAppLoad = true;
        setContentView(R.layout.act_home);
        showLoadingDialog();
        choonseFileDialog();
    }



    /**
     * Reads the device id, gets both view models and the liaison context, asks for permissions,
     * starts location and registers the location listener. It also builds the recording dialog
     * that the audio upload path later shows.
     */
    @Override
    protected void getData() {
        phoneInfoUtils = new PhoneInfoUtils(this);
        unique_id = PhoneInfoUtils.getDeviceId();
        L.e(TAG,"------unique_id-----"+unique_id);

        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        liaisonViewModel = ViewModelProviders.of(this).get(CommunicationLiaisonViewModel.class);
        liaisonViewModel.setContext(this);

        getPermination();
        getUrl();
        LocationalUtils.getLocation();
        getLocation();
        recordAudio();
    }



    /**
     * Parses the stored login JSON into loginData, which is null when nothing is stored. The start
     * URL is always the fixed login base URL, whatever the login state.
     */
    private void getUrl() {
        String loginInfo = App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", "");
        loginData = GsonUtils.fromJson(loginInfo, LoginModel.class);
        url = InterfaceFinals.URL_BASE_LOGIN;
    }

    /**
     * Binds the views, configures the WebView for DOM storage, JavaScript, file and content
     * access, popups, autoplay and geolocation, then exposes JsInterface to pages as
     * "injectedIdp".
     */
    @Override
    protected void initView() {
        llSplash = findViewById(R.id.ll_splash);
        mWebView = findViewById(R.id.mWebView);
        llParent = findViewById(R.id.llParent);
        tv_clear = findViewById(R.id.tv_clear);
        image_test = findViewById(R.id.image_test);

        //App启动第一次等待加载页隐藏
        if (isAppLoad) {
            llSplash.setVisibility(View.GONE);
        }

        mWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
        mWebView.setBackgroundResource(R.color.transparent);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings settings = mWebView.getSettings();
        // 开启DOM storage API 功能
        settings.setDomStorageEnabled(true);
        settings.supportMultipleWindows();
        // 开启内容访问权限
        settings.setAllowContentAccess(true);
        settings.setLoadWithOverviewMode(true);
        // 保存表单数据
        settings.setSavePassword(true);
        settings.setSaveFormData(true);

        //自动加载图片
        settings.setLoadsImagesAutomatically(true);
        //支持js
        settings.setJavaScriptEnabled(true);
        //支持视频播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        //支持js打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 关闭缩放
        settings.setSupportZoom(false);
        // 不显示缩放工具
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        //支持多窗口
        settings.setSupportMultipleWindows(true);
        //设置地理位置
        settings.setGeolocationEnabled(true);

        mWebView.addJavascriptInterface(new JsInterface(this), "injectedIdp");
        // The clients must be installed before loadUrl so that the first page's finish and error
        // events reach them.
        setmWebView();
        mWebView.loadUrl(url);
        tv_clear.setVisibility(View.GONE);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, AudioActivity.class);
            }
        });
        // Runs after loadUrl, but onPageFinished fires later, so the notification link is known
        // before any landing page finishes loading.
        getNotifyData();

    }


    /**
     * Copies the "notify_url" intent extra into notify_url and raises isOpenMessageActivity. An
     * empty or missing extra just clears the flag.
     */
    private void getNotifyData() {
        if (ObjectUtil.isNotEmpty(getIntent().getStringExtra("notify_url"))) {
            isOpenMessageActivity = true;
            notify_url = getIntent().getStringExtra("notify_url");
            L.e("-----getNotifyData-----" + getIntent().getStringExtra("notify_url"));
        } else {
            isOpenMessageActivity = false;
        }
    }


    /**
     * From API 33 (TIRAMISU) notification posting is a runtime permission, so it is requested
     * through XXPermissions with the interceptor. Older versions use checkNotifyPermissions
     * instead.
     */
    @Override
    protected void initData() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            checkNotifyPermissions();
        } else {
            XXPermissions.with(this)
                    .permission("android.permission.POST_NOTIFICATIONS")
                    .interceptor(new PermissionInterceptor())
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }
                    });
        }

        // Each new unread count is stored under "action_im_num" before notifyNum runs, because
        // notifyNum reads the counts back from preferences.
        viewModel.getUnReadNum().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                App.getContext().getSharedPreferencesUtil().putInt("action_im_num", integer);
                notifyNum();
            }
        });

        //判断是否注册语音通话功能
        liaisonViewModel.checkAudioStatus.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A false status means voice calling is not registered, so the liaison screen is
                // opened to register it.
                if (!aBoolean) {
                    Intent intent = new Intent(HomeActivity.this, CommunicationLiaisonActivity.class);
                    startActivity(intent);
                }
            }
        });

        //语音通话功能注册
        liaisonViewModel.registerAudioStatus.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // After a successful registration, the check call is made with the current user's
                // id as a string.
                if (aBoolean)
                    liaisonViewModel.checkXFApi(getUserData().getId() + "", HomeActivity.this);
            }
        });

    }

    /**
     * Badge total is the IM count plus the notification count, each 0 when unset. For example, 3
     * unread messages and 2 notifications give a badge of 5.
     */
    private void notifyNum() {
        int totalNum = App.getContext().getSharedPreferencesUtil().getInt("action_im_num", 0)
                + App.getContext().getSharedPreferencesUtil().getInt("action_notifications_num", 0);
        L.e("----数量-----" + totalNum);
        AppBadgeNumUtils.setVivoBadgeNumber(this, totalNum);
    }


    @Override
    protected void onResume() {
        super.onResume();
        getLocation();//回到主页后重新接收定位结果（通知页会替换监听）
    }


    @Override
    public boolean isSupportEventBus() {
        return true;
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Installs the page-load client, the chrome client for file choosing and a download listener.
     * The download listener only logs its arguments.
     */
    private void setmWebView() {

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first load of a login page ends the splash. Later login pages skip this
                // but still run the version check below.
                if (isAppLoad && url.contains("/#/login")) {
                    dissMissDialog();
                    llSplash.setVisibility(View.GONE);
                    isAppLoad = false;
                }
                // A pending notification link opens only after one of the three landing pages
                // finishes loading. The link is then cleared so reloads do not open it again. The
                // extra is read as "notify_url" and passed on as "notify_uri".
                if ((url.endsWith("/#/staff") || url.endsWith("/#/volunteers") || url.endsWith("/#/correctionOffenders")) && isOpenMessageActivity && ObjectUtil.isNotEmpty(notify_url)) {
                    Intent intent = new Intent();
                    intent.putExtra("notify_uri", notify_url);
                    intent.setClass(HomeActivity.this, NotifyActivity.class);
                    startActivity(intent);
                    isOpenMessageActivity = false;
                    notify_url = "";
                }
                if (url.contains("/#/login")) {
                    CheckVersionUtils.getVersion(getSupportFragmentManager(), HomeActivity.this);
                }
                L.e("-------onPageFinished-------" + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("--onReceivedError---s--", description + "--s1--" + failingUrl);
                // Each failed load schedules one reload 3000 ms later on the failing view. While
                // the network stays down, every failure schedules the next retry.
                view.postDelayed(new Runnable() {//稍后再重新加载，断网时不立即反复重载
                    @Override
                    public void run() {
                        view.reload();
                    }
                }, 3000);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A true result from openOtherSiteOutside stops the WebView from loading the URL
                // itself. False lets the WebView navigate normally.
                if (openOtherSiteOutside(url)) {
                    return true;
                }
                return false;
            }
        });
        //WebChromeClient 是用来辅佐WebView处理Javascript的对话框，标题，进度等
        mWebView.setWebChromeClient(myWebChromeClient);

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                L.e(TAG, "---s--" + s + "---s1---" + s1 + "---s2---" + s2 + "---s3----" + s3 + "--l----" + l);
            }
        });
    }

    /**
     * Turns web file-input requests into native flows, picked by the first accepted MIME type: the
     * audio recorder, the camera, or the document picker.
     */
    private WebChromeClient myWebChromeClient = new WebChromeClient() {

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            filesPathCallback = filePathCallback;
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
                String acceptType = fileChooserParams.getAcceptTypes()[0];
                // Below Android 11 (R), reading and writing storage need runtime grants, so the
                // upload is refused until both are held, and the camera and audio grants are asked
                // for as well.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    String[] permissions1 = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    if (!PermissionCheckUtil.checkPermissions(HomeActivity.this, permissions1)) {
                        showToast("未授权读写权限---");
                        L.e("------未授权读写权限------");
                        PermissionCheckUtil.requestPermissions(HomeActivity.this, permissions1);
                        showToast("请求授权读写权限---");
                        L.e("------请求授权读写权限------");

                        checkCameraPermission();
                        filesPathCallback = null;
                        return false;
                    }
                }


                if (acceptType.equals("audio/*")) {
                    L.e("------录音------");
                    String[] permissions = {Manifest.permission.RECORD_AUDIO};
                    if (!PermissionCheckUtil.checkPermissions(HomeActivity.this, permissions)) {
                        L.e("-----没权限-录音---请求权限---");
                        PermissionCheckUtil.requestPermissions(HomeActivity.this, permissions);
                        filesPathCallback = null;
                        return false;
                    }
                    L.e("------录音---show---");

                    recordAudioShow();
                } else if (acceptType.contains("image/*")) {
                    showToast("----选择相机----");
                    if (!XXPermissions.isGranted(HomeActivity.this, cameraPermission)) {
                        checkCameraPermission();
                        filesPathCallback = null;
                        showToast("--授权 -----选择相机----");
                        return false;
                    }
                    takePhotos();
                } else {
                    showToast("----选择文件----");
                    // Any other type opens the system document picker, and its result comes back
                    // under REQUEST_CODE_FILE_CHOOSER.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(Intent.createChooser(intent, "请选择文件"), REQUEST_CODE_FILE_CHOOSER);
                }
            }
            return true;
        }
    };

    /**
     * Receives bus messages on the main thread and dispatches on the message type. loginData is
     * parsed again from preferences on every message, so user-type checks see the latest stored
     * login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage message) {
        loginData = GsonUtils.fromJson(App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", ""), LoginModel.class);
        if (message.getType().equals("authorization")) {
            iv_head.setImageResource(0);
            showAutherView();
        } else if (message.getType().equals("appstatemonitor")) {
            // A message of "true" with a stored login marks the app as in front. For user type 3
            // the authorization view is shown unless the page is on the login route, and the
            // pending upload callback is dropped.
            if (message.getMessage().equals("true") && loginData != null) {
                isAppBackagroud = false;
                L.e(TAG, "------appstatemonitor----isAppBackagroud---TRUE");
                notifyNum();
                if (loginData.getLoginUser().getUserType() == 3) {
                    if (!mWebView.getUrl().contains("#/login")) {
                        showAutherView();
                    }
                    filesPathCallback = null;
                } else {
                    hideAutherView();
                }
            } else {
                isAppBackagroud = true;
                hideAutherView();
            }
        } else if (message.getType().equals("action_authorization_success")) {
            hideAutherView();
        } else if (message.getType().equals("onResume")) {
            // Reloads the current page so it fetches fresh data.
            mWebView.reload();
            LogUtils.e(TAG, "刷新数据");
        } else if (message.getType().equals("action_check_update_version")) {//如果当前的版本需要更新去更新
            CheckVersionUtils.getVersion(getSupportFragmentManager(), HomeActivity.this);

        } else if (message.getType().equals("reLogin")) {//重新登录
            mWebView.loadUrl(url);
        } else if (message.getType().equals("action_check_audio")) {
            Intent intent = new Intent(this, CommunicationLiaisonActivity.class);
            startActivity(intent);
        } else if (message.getType().equals("action_record_audio")) {
            if (!message.getMessage().isEmpty()) {
            } else {
                L.e(TAG, "---ACTION_RECORD_AUDIO----" + message.getMessage());
            }
        } else if (message.getType().equals("notify_num")) {
            // Badge updates from this message happen only while isAppBackagroud is true. In front,
            // the badge is refreshed by the "appstatemonitor" message instead.
            if (isAppBackagroud) {
                L.e(TAG, "------notify_num----isAppBackagroud---TRUE");
                notifyNum();
            } else {
                L.e(TAG, "------notify_num----isAppBackagroud---false");
            }

        } else if (message.getType().equals("checkVocalXFApi")) {
            liaisonViewModel.RegisterXFApi(getUserData().getId() + "", this);
        } else if (message.getType().equals("action_get_sign_location")) {//获取位置
            getLocationData();
        } else if (message.getType().equals("action_ali_push_reporting_position")) {//推送定位，阿里推送
        } else if (message.getType().equals("action_umeng_push")) {
            String pushData = message.getMessage();
            if (ObjectUtil.isNotEmpty(pushData)) {
                L.e("-----onMessageEvent-----" + pushData);
            }
        } else if (message.getType().equals("action_download_file")) {//下载文件
            // The message holds the downloaded file's path. Plain text, Word, Excel and PDF types
            // open in an external viewer with read access granted. Every other type, or an unknown
            // one, only shows a toast with the saved path.
            File file = new File(message.getMessage());
            if (ObjectUtil.isNotEmpty(file)) {
                String type = FileTypeUtils.getIntentType(HomeActivity.this, new Intent(), file.getName());
                if (ObjectUtil.isNotEmpty(type)) {
                    if (type.equals("text/plain") || type.equals("application/msword") || type.equals("application/vnd.ms-excel") || type.equals("application/pdf")) {
                        Intent intent = FileTypeUtils.getOpenFileIntent(this, file.getName(), file.getPath());
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } else {
                            showToast("打开失败");
                        }
                    } else {
                        showToast("文件已下载到" + file.getPath());
                    }
                } else {
                    showToast("文件已下载到" + file.getPath());
                }
            }

        }
    }




    /**
     * The WebView is destroyed and nulled after the super call, and the bus subscription is
     * removed so no later message reaches the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * HOME is consumed. BACK on the start URL or on a landing page, or with no history, goes
     * through the double-press exit. Other pages step back in the WebView's history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mWebView.canGoBack()) {
                if (mWebView.getUrl().equals(url) || mWebView.getUrl().endsWith("/#/staff") || mWebView.getUrl().endsWith("/#/volunteers") || mWebView.getUrl().endsWith("/#/correctionOffenders")) {
                    exit();
                    return true;
                } else {
                    mWebView.goBack(); // goBack()表示返回WebView的上一页面
                    return true;
                }
            } else {
                exit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Two presses within 500 ms leave the app. For example, presses at 10,000 ms and 10,300 ms
     * differ by 300, so the second one clears the WebView cache and form data and starts the
     * launcher. A 600 ms gap just shows the hint again and resets exitTime.
     */
    private void exit() {
        if ((System.currentTimeMillis() - exitTime) > 500) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            mWebView.clearCache(true);
            mWebView.clearFormData();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Starts a location request when the location permission is held, and otherwise asks for it.
     * Below API 23 nothing happens. The fix comes back through the listener set in getLocation.
     */
    private void getLocationData() {//主动获取位置信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (LocationalUtils.checkPermissionLocation(this, PermissionConfig.locationPermission)) {
                LocationalUtils.getLocation();
            } else {
                LocationalUtils.requestPermissionsLocation(this, PermissionConfig.locationPermission);
            }
        }
    }

    /**
     * Asks for the whole permission set from the base activity in one request when any member is
     * missing. Results come back through afterRequestPermission.
     */
    private void getPermination() {
        boolean is_permission = PermissionUtils.isGranted(permission);
        if (!is_permission) {
            //没有的权限请求给权限
            PermissionUtils.getPermissions();
            ActivityCompat.requestPermissions(this, permission, MY_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void afterRequestPermission(int requestCode, boolean isAll) {
        // Location starts only when every requested permission was granted.
        if (isAll) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LocationalUtils.getLocation();
            }
        }
    }


    /**
     * Replaces the location listener with one that builds the address by joining province, city,
     * district, street and POI name with no separators. It stamps the fix with the current time in
     * milliseconds and passes it to sendSignData.
     */
    private void getLocation() {//获取位置信息
        LocationalUtils.setOnReceiveAddressListener(new onReceiveAddress() {
            @Override
            public void onReceiveAddressListener(AMapLocation aMapLocation) {
                if (ObjectUtil.isNotEmpty(aMapLocation)) {
                    aMapLocationMessage = aMapLocation;
                    String locaAddress = aMapLocationMessage.getProvince() + aMapLocationMessage.getCity() +
                            aMapLocationMessage.getDistrict() +
                            aMapLocationMessage.getStreet() + aMapLocationMessage.getPoiName();
                    LocationModel locationModel = new LocationModel(locaAddress, System.currentTimeMillis() + "",
                            aMapLocationMessage.getLatitude() + "", aMapLocationMessage.getLongitude() + "");
                    sendSignData(locationModel);
                    L.e(locaAddress + "-----");
                }
            }
        });

    }

    /**
     * The report mode stored under "action_is_sign_location" picks the page function.
     * "action_sign_location" calls window.setLocation and "action_up_location" calls
     * window.upAdress. Both take one string of time@longitude@latitude@address.
     */
    public void sendSignData(LocationModel locationModel) {
        String postion = "";
        //获取上报类型
        String is_sign_location = App.getContext().getSharedPreferencesUtil().getString("action_is_sign_location", "");
        String sendData = "";
        if (is_sign_location.equals("action_sign_location")) {
            postion = locationModel.getLocAddress();
            if (ObjectUtils.isNotEmpty(locationModel.getLongitude()) && ObjectUtils.isNotEmpty(locationModel.getLatitude()) && ObjectUtils.isNotEmpty(locationModel.getLocAddress()))
                sendData = "javascript:window.setLocation('" + locationModel.getCreateTime() + "@" + locationModel.getLongitude() + "@" + locationModel.getLatitude() + "@" + locationModel.getLocAddress() + "')";
            else {
                showToast("定位失败，请稍后再试");
                return;
            }
        } else if (is_sign_location.equals("action_up_location")) {
            postion = GsonUtils.toJson(locationModel);
            if (ObjectUtils.isNotEmpty(locationModel.getLongitude()) && ObjectUtils.isNotEmpty(locationModel.getLatitude()) && ObjectUtils.isNotEmpty(locationModel.getLocAddress()))
                sendData = "javascript:window.upAdress('" + locationModel.getCreateTime() + "@" + locationModel.getLongitude() + "@" + locationModel.getLatitude() + "@" + locationModel.getLocAddress() + "')";
            else {
                showToast("定位失败，请稍后再试");
                return;
            }
        }

        // Any other mode, including empty, sends nothing. In every path that gets this far the
        // mode is cleared below, so one request produces at most one report.
        if (ObjectUtil.isNotEmpty(is_sign_location) && ObjectUtil.isNotEmpty(sendData)) {
            L.e("position----" + postion);
            L.e("上报数据----" + sendData);
            mWebView.loadUrl(sendData);
        }
        App.getContext().getSharedPreferencesUtil().putString("action_is_sign_location", "");
    }



    /**
     * Path of the photo file or folder chosen for the current capture. It is shared by the camera
     * launchers, onActivityResult, setUploadPictureData and nofityGallery.
     */
    String mFilePath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result answers any pending chooser with null before returning, so
        // the page is not left waiting.
        if (resultCode != RESULT_OK) {
            if (filesPathCallback != null) {
                filesPathCallback.onReceiveValue(null);
                filesPathCallback = null;
            }
            return;
        }
        // Every successful result, not only a camera one, asks the media scanner to index
        // mFilePath.
        nofityGallery(new File(mFilePath));
        switch (requestCode) {
            case AUDIO_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    if (ObjectUtil.isNotNull(data)) {
                        Uri uri = data.getData();
                        filesPathCallback.onReceiveValue(new Uri[]{uri});
                    } else {
                        filesPathCallback.onReceiveValue(null);
                    }
                    filesPathCallback = null;
                }else{
                    filesPathCallback = null;
                }
                break;
            case AUTHOR_FACE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    hideAutherView();
                }
                break;
            // Document picker results, from the chooser dialog or from the "other type" upload
            // path, are turned into URIs. The bottom dialog is then closed if it is showing.
            case REQUEST_CODE_FILE_CHOOSER:/*选择文件*/
                afterFileChooseGoing(resultCode, data);
                if (bottomDialog.isVisible())
                    bottomDialog.dismiss();

                break;
            // Camera result. If the camera returns a data URI, it is used. Otherwise the photo
            // written to the pre-chosen mFilePath is sent as a file URI, and mFilePath is emptied
            // only on that route.
            case REQUEST_CODE_FILE:
                //拍照
                if (filesPathCallback != null) {
                    if (data != null) {

                        Uri uri = data.getData();
                        if (uri != null) {
                            filesPathCallback.onReceiveValue(new Uri[]{uri});
                        } else {
                            if (ObjectUtil.isAllEmpty(uri) && ObjectUtil.isNotEmpty(mFilePath)) {
                                setUploadPictureData();
                                mFilePath = "";
                            } else {
                                filesPathCallback.onReceiveValue(null);
                            }
                        }
                        filesPathCallback = null;
                    } else {
                        setUploadPictureData();
                    }
                    if (bottomDialog.isVisible()) {
                        bottomDialog.dismiss();

                    }
                }
                break;
            // Any request code not listed here throws, so a new startActivityForResult caller must
            // add its own case.
            default:
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
    }


    /**
     * Sends a file URI for mFilePath, or null when the path is empty, and then clears the
     * callback. filesPathCallback must be non-null, which the only caller checks.
     */
    private void setUploadPictureData() {
        File file = new File(mFilePath);
        L.e("-----currentPath---", mFilePath);
        L.e("-----currentPath 2---", file.getPath());
        if (ObjectUtil.isAllNotEmpty(mFilePath)) {
            filesPathCallback.onReceiveValue(new Uri[]{Uri.parse("file://" + mFilePath)});
        } else {
            filesPathCallback.onReceiveValue(null);
        }
        filesPathCallback = null;
    }


    //插入到图库
    public void nofityGallery(File file) {
        // Broadcasts a media-scan request for the file's URI so the gallery can index it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        mContext.sendBroadcast(intent);
    }


    /**
     * parseResult turns the activity result into a URI array. A pick of one document gives a
     * one-element array, and a missing result gives null. Below Lollipop the callback is dropped
     * without an answer.
     */
    private void afterFileChooseGoing(int resultCode, Intent resultIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null == filesPathCallback) return;
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, resultIntent);
            filesPathCallback.onReceiveValue(results);
            filesPathCallback = null;
        } else {
            filesPathCallback = null;
        }
    }

    /**
     * Builds the two-option bottom sheet. The first option is the camera, the second is "choose
     * file", and cancel answers the pending chooser with null.
     */
    private void choonseFileDialog() {
        bottomDialog = new CommonBottomNormalDialog();

        bottomDialog.setContentName("相机", "选择文件");
        bottomDialog.setOnItemClickListener(new CommonBottomNormalDialog.setOnItemClickListener() {
            @Override
            public void onName1Click() {
                //设置SD卡根目录/数据目录/
                mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "elvivio_image";
                File data = new File(mFilePath);
                // 判断文件夹是否存在,如果不存在则创建文件夹
                if (!data.exists()) {
                    data.mkdirs();
                }

                //这里放置一个时间，用于区分文件
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String time = simpleDateFormat.format(new Date());
                //路径拼接，斜杠分割
                mFilePath = mFilePath + "/" + time + ".jpg";

                File currentFile = new File(mFilePath);
                // The camera receives a content URI from FileProvider under the authority package
                // name plus ".fileProvider", rather than a raw file path.
                Uri fileUri = FileProvider.getUriForFile(HomeActivity.this, getPackageName() + ".fileProvider", currentFile);//通过FileProvider创建一个content类型的Uri


                //创建intent任务
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); //这里就将文件的存储位置给了相机，等于是你提前决定好了存放路径和文件名
                startActivityForResult(intent, REQUEST_CODE_FILE);
            }

            @Override
            public void onName2Click() {
                // GET_CONTENT with an openable category of any MIME type. The result goes through
                // afterFileChooseGoing.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "请选择文件"), REQUEST_CODE_FILE_CHOOSER);
            }

            @Override
            public void cancel() {
                bottomDialog.dismiss();
                if (filesPathCallback != null) {
                    filesPathCallback.onReceiveValue(null);
                    filesPathCallback = null;
                }
            }
        });

    }



    /**
     * Creates the app-specific "elvivio_image" folder if needed, names the photo by timestamp and
     * launches the camera under REQUEST_CODE_FILE. onActivityResult then finds the photo at
     * mFilePath.
     */
    private void takePhotos() {
        //设置应用外部存储目录
        mFilePath=FilePathUtil.getExternalFilesDir(HomeActivity.this,"/elvivio_image");
        File data = new File(mFilePath);
        // 判断文件夹是否存在,如果不存在则创建文件夹
        if (!data.exists()) {
            data.mkdirs();
        }

        //这里放置一个时间，用于区分文件
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = simpleDateFormat.format(new Date());
        //路径拼接，斜杠分割
        mFilePath = mFilePath + "/" + time + ".jpg";

        File currentFile = new File(mFilePath);
        Uri fileUri = FileProvider.getUriForFile(HomeActivity.this, getPackageName() + ".fileProvider", currentFile);//通过FileProvider创建一个content类型的Uri


        //创建intent任务
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); //这里就将文件的存储位置给了相机，等于是你提前决定好了存放路径和文件名
        startActivityForResult(intent, REQUEST_CODE_FILE);
    }


    //检查并请求读写、相机、录音权限
    private void checkCameraPermission() {
        // Runtime permissions start at API 23, so older versions return early. If the SDK string
        // cannot be parsed, the check falls through and runs anyway.
        int minVersionCode = 23;

        try {
            int currentVersionCode = Integer.valueOf(Build.VERSION.SDK);


            if (currentVersionCode < minVersionCode) {
                return;
            }
        } catch (NumberFormatException e) {
        }
        showToast("checkCameraPermission---请求授权读写权限---");
        L.e("checkCameraPermission---请求授权读写权限---");

        PackageManager pm = getPackageManager();
        boolean isGetWritePermission = PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName());
        boolean isGetCameraPermission = PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CAMERA", getPackageName());
        boolean isGetRecordAudioPermission = PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.RECORD_AUDIO", getPackageName());

        // If any of write storage, camera or audio is missing, one request for read storage, audio
        // and camera is made under code 1.
        if (!isGetCameraPermission || !isGetWritePermission || !isGetRecordAudioPermission) {
            //请求所需要的权限
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.RECORD_AUDIO
                    , Manifest.permission.CAMERA//请求对应的回调
            }, 1);


        }

    }


    /**
     * Only code 1 is handled, and only its first result is checked. For the request above, that is
     * the read-storage grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "读写/相机 权限未开启，请开启!", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }


    /**
     * Writes a copy of the bitmap with a time stamp drawn on it as a quality-100 JPEG named water_
     * plus the current milliseconds in the "elvivio_image" folder. The path is kept in
     * water_filPath. Returns true on success and false when opening or writing the file throws.
     */
    private boolean savePic(Bitmap b) {

        String strFileName = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"elvivio_image";
        File outFile = new File(strFileName);
        if(!outFile.exists()){
            outFile.mkdirs();
        }
        water_filPath =strFileName+"/water_"+System.currentTimeMillis()+".jpg";
        outFile = new File(water_filPath);
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(outFile);
            if (fos != null)
            {

                addTimeFlag(b).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();

                fos.close();
                return true;
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }
    String water_filPath = "";

    /**
     * Draws the source onto a new ARGB bitmap of the same size, then adds two white 80-pixel
     * lines: the current time and a fixed label. The text starts at x = w/30 with integer
     * division. The first baseline is at 14/15 of the height and the second is 150 pixels lower.
     * For example, w=1080 and h=3000 give x=36, s1=2800 and s2=2950.
     */
    private Bitmap addTimeFlag(Bitmap src) {

        int w = src.getWidth();

        int h = src.getHeight();

        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图

        Canvas cv = new Canvas(newb);

        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入原图

        TextPaint paint = new TextPaint();// 加入文字

        // 获取当前系统时间

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date curDate = new Date(System.currentTimeMillis());//获取当前时间

        String strDate = formatter.format(curDate);

        paint.setColor(Color.WHITE); // 采用的颜色

        paint.setTextSize(80); // 字体大小

        int y1 = h * 14;
        int y2 = h * 13;
        float s1 = (float) y1 / 15;
        float s2 = s1 + 150;
        L.e("------y1--------" + y1);
        L.e("------y2--------" + y2);
        L.e("------s1--------" + s1);
        L.e("------s2--------" + s2);


        cv.drawText("时间：" + strDate, (w / 30), s1, paint);
        TextPaint a1 = new TextPaint();
        a1.setColor(Color.WHITE); // 采用的颜色
        a1.setTextSize(80);
        cv.drawText("测试数据", (w / 30), s2, a1);
        cv.save(); // 保存

        cv.restore();// 存储

        return newb;

    }


    /**
     * Copies the source onto a same-sized bitmap and draws a fixed red 100-pixel address string.
     * It starts at one seventh of the width, and its baseline is at 14/15 of the height. For
     * example, w=1080 and h=1920 give x≈154.3 and y=1792.
     */
    private Bitmap addLocationFlag(Bitmap src) {

        int w = src.getWidth();

        int h = src.getHeight();

        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图

        Canvas cv = new Canvas(newb);

        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入原图

        Paint paint = new Paint();// 加入文字

        paint.setColor(Color.RED); // 采用的颜色

        paint.setTextSize(100); // 字体大小

        String testdata = "地点：示例市示例区示例路1号";


        cv.drawText(testdata

                , (w * 1 / 7.0F)

                , h * 14 / 15.0F            //地点位置

                , paint);

        cv.save(); // 保存

        cv.restore();// 存储

        return newb;

    }


    private void recordAudio() {
        recordAudioDialog = new RecordAudioDialog();
    }

    /**
     * Removes the dialog if it is already attached, creates it again if it is null, and attaches
     * the dismiss listener that passes the recorded path to setAudioData. It then shows the dialog
     * under the tag "recordAudioDialog".
     */
    public void recordAudioShow() {
        if (ObjectUtil.isNotNull(recordAudioDialog) && recordAudioDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(recordAudioDialog).commit();
        }

        if (recordAudioDialog == null) {
            recordAudioDialog = new RecordAudioDialog();
        }

        recordAudioDialog.setOnDismissListener(new RecordAudioDialog.setOnDismissListener() {
            @Override
            public void OnDismissListener(String audioPath) {
                L.e(TAG,"---audioPath--111"+audioPath);

                setAudioData(audioPath);
            }
        });
        recordAudioDialog.setContent(this);
        getSupportFragmentManager().beginTransaction().remove(recordAudioDialog).commit();
        recordAudioDialog.show(getSupportFragmentManager(), "recordAudioDialog");

    }

    /**
     * The path "cancel" answers the chooser with null. A non-empty path with a pending callback
     * sends it as a file URI, and anything else sends null. Every path clears the callback and
     * closes the recording dialog.
     */
    private void setAudioData(String audioPath) {
        L.e("-----返回录音文件----------" + audioPath);
        if (audioPath.equals("cancel")) {
            if (filesPathCallback != null) {
                filesPathCallback.onReceiveValue(null);
                filesPathCallback = null;
            }
            recordAudioDialog.dismiss();
            return;

        }
        if (ObjectUtil.isAllNotEmpty(audioPath) && ObjectUtil.isNotNull(filesPathCallback)) {
            filesPathCallback.onReceiveValue(new Uri[]{Uri.parse("file://" + audioPath)});
        } else {
            if (filesPathCallback != null) {
                filesPathCallback.onReceiveValue(null);

            }
        }

        filesPathCallback = null;

        recordAudioDialog.dismiss();

    }


}
