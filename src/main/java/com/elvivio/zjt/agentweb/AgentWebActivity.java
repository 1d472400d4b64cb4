/*
 * Hosts the app's H5 site in an AgentWeb WebView that always starts at the login URL and exposes a
 * JavaScript bridge named injectedIdp. Page-finish events hide the first-load splash and loading
 * dialog, run a version check on login pages, and open NotifyActivity once a role home page loads
 * after a notification launch. File-chooser requests for audio open a recording dialog. Image
 * requests on the reporting-position page launch the camera, and the photo is compressed with
 * Luban before it reaches the page. Each chooser path shares the single filesPathCallback field,
 * which must get exactly one onReceiveValue and then be set to null.
 */
package com.elvivio.zjt.agentweb;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.hutool.core.util.ObjectUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebPermissions;
import com.just.agentweb.AgentWebUtils;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.qs.aliface.AliCheckFaceActivity;
import com.qs.aliface.utils.FilePathUtil;
import com.elvivio.zjt.App;
import com.elvivio.zjt.R;
import com.elvivio.zjt.base.BaseActivity;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.dialog.RecordAudioDialog;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.ui.activity.NotifyActivity;
import com.elvivio.zjt.utils.AppBadgeNumUtils;
import com.elvivio.zjt.utils.CheckVersionUtils;
import com.elvivio.zjt.utils.L;

import io.rong.imkit.utils.PermissionCheckUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AgentWebActivity extends BaseActivity {

    private RelativeLayout mLinearLayout;
    protected AgentWeb mAgentWeb;

    /**
     * APP是否处于后台  默认不是后台 true 前台   false
     **/
    public boolean isAppBackagroud = true;
    public boolean isAppLoad = true;//初次进入h5  true   跳转其他页面  false
    public boolean isOpenMessageActivity = false;//是否需要打开消息页面
    private String notify_url = "";

    private LinearLayout llSplash;//开屏页
    /**
     * Volatile because the delay thread started in onActivityResult writes it, while the UI thread
     * reads and writes it.
     */
    public volatile boolean isUploadInReportingPosition = false;//进入和退出上报页面；

    /**
     * Decides which URLs leave the WebView and reacts to finished loads; the order of checks in
     * onPageFinished matters because it reads and clears shared flags.
     */
    public WebViewClient mWebViewClient = new WebViewClient() {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // When openOtherSiteOutside returns true, the load is consumed and the WebView stays
            // on its current page.
            if (openOtherSiteOutside(request.getUrl().toString())) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished load clears the upload flag, so leaving or reloading the reporting
            // page resets it.
            isUploadInReportingPosition = false;
            // Only the first login-page load after initView hides the loading dialog and splash;
            // clearing isAppLoad makes later login visits skip this.
            if (isAppLoad && url.contains("/#/login")) {//第一次加载APP
                dissMissDialog();
                llSplash.setVisibility(View.GONE);
                isAppLoad = false;
            }
            // A pending notification URL is forwarded only when a staff, volunteers or
            // correctionOffenders home page finishes, meaning after login. Both fields are then
            // cleared so NotifyActivity opens only once per launch intent.
            if ((url.endsWith("/#/staff") || url.endsWith("/#/volunteers") || url.endsWith("/#/correctionOffenders")) && isOpenMessageActivity && ObjectUtil.isNotEmpty(notify_url)) {//登录成功后跳转到消息列表
                Intent intent = new Intent();
                intent.putExtra("notify_uri",notify_url);
                intent.setClass(mContext, NotifyActivity.class);
                startActivity(intent);
                isOpenMessageActivity = false;
                notify_url ="";
            }
            if (url.contains("/#/login")) {
                // Runs on every load whose URL contains the login route, not just the first.
                CheckVersionUtils.getVersion(getSupportFragmentManager(), AgentWebActivity.this);
            }
            L.e("-------onPageFinished-------" + url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        isAppLoad = true;
        mLinearLayout = findViewById(R.id.container);
        showLoadingDialog();
        llSplash = findViewById(R.id.ll_splash);
        llSplash.setVisibility(View.GONE);
        long startInitTime = System.currentTimeMillis();
        // The WebView fills the container, uses the custom chrome and view clients, shows
        // agentweb_error_page on main-frame errors, and asks the user before handing URLs to other
        // apps.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Url
                .createAgentWeb()
                .ready()
                .go(getUrl());

        // Registered after go(), so the object is bound by name for pages loaded from here on.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("injectedIdp", new JsInterface(this));

        Log.i("Info", "init used time:" + (System.currentTimeMillis() - startInitTime));


        if (isAppLoad){
            llSplash.setVisibility(View.GONE);
        }
        // Clears the WebView cache on every initView, right after the first load has been started.
        mAgentWeb.clearWebCache();
    }

    @Override
    protected void getData() {
    }

    @Override
    protected void initData() {
        getNotifyData();
    }

    /**
     * Always returns the login base URL. As a side effect it re-parses the stored loginUserInfo
     * JSON into loginData on each call, and onKeyDown calls it on every back press.
     */
    public String getUrl() {
        String url = InterfaceFinals.URL_BASE_LOGIN;
        String userData = App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", "");
        loginData = GsonUtils.fromJson(userData, LoginModel.class);

        return url;
    }

    /**
     * Arms the post-login redirect: a non-empty notify_url extra sets isOpenMessageActivity, which
     * onPageFinished consumes later.
     */
    private void getNotifyData() {
        checkNotify();
        if (ObjectUtil.isNotEmpty(getIntent().getStringExtra("notify_url"))) {//传递的参数   消息界面点击title
            isOpenMessageActivity = true;
            notify_url = getIntent().getStringExtra("notify_url");
            L.e("-----getNotifyData-----"+getIntent().getStringExtra("notify_url"));
        } else {
            isOpenMessageActivity = false;
        }
    }

    /**
     * 统计未读消息数量并设置应用角标
     */
    public void notifyNum() {
        // Sums the stored IM and notification counts, each defaulting to 0; for example 3 unread
        // IM plus 2 notifications gives a badge of 5.
        int notifyNum = App.getContext().getSharedPreferencesUtil().getInt("action_im_num", 0) + App.getContext().getSharedPreferencesUtil().getInt("action_notifications_num", 0);
        L.e("----数量-----"+notifyNum);
        AppBadgeNumUtils.setVivoBadgeNumber(mContext, notifyNum);
    }
    String mFilePath = "";
    /**
     * Builds a file path for the camera to write into and keeps it in mFilePath, because the
     * capture result usually carries no URI and onActivityResult reads the photo from that path.
     */
    private void takePhotos(){
        mFilePath = FilePathUtil.getExternalFilesDir(mContext, "/elvivio_image");
        File file = new File(mFilePath);
        //判断文件是否存在
        if (!file.exists()) {
            //新建文件夹
            file.mkdirs();
        }
        SimpleDateFormat simpleateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = simpleateFormat.format(new Date());
        // 图片名称 时间命名
        mFilePath+= "/" + timestamp + ".jpg";
        File currentFile = new File(mFilePath);//获取文件
        // The authority is the package name plus ".fileProvider"; a FileProvider with that exact
        // authority has to exist or getUriForFile throws.
        Uri outputUri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileProvider", currentFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,outputUri);
        startActivityForResult(intent, REQUEST_CODE_FILE);
        // Tells the page the upload has started as soon as the camera opens, before any result
        // exists.
        uploadImageReportingPosition();
    }
    /**
     * Request code for the camera capture; onActivityResult only treats results carrying it as
     * chooser results.
     */
    final int REQUEST_CODE_FILE = 1001;
    /**
     * Pending WebView chooser callback; non-null only while a recording or capture is in progress.
     */
    ValueCallback<Uri[]> filesPathCallback;
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if(fileChooserParams != null) {
                if (fileChooserParams.getAcceptTypes() == null) {
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                List<String> acceptTypes = Arrays.asList(fileChooserParams.getAcceptTypes());
                if (ObjectUtils.isNotEmpty(acceptTypes) && acceptTypes.contains("audio/*")) {
                    filesPathCallback = filePathCallback;
                    //此时需要判断是否有录音权限
                    L.e("------录音------");
                    if (PermissionCheckUtil.checkPermissions(mContext, audioPermissions)) {
                        L.e("------录音---show---");
                        recordAudioShow();
                        return true;
                    } else {
                        L.e("-----没权限-录音---请求权限---");
                        // Without permission, the callback is dropped and false is returned, so
                        // the WebView treats the chooser as not shown; the page has to request the
                        // file again after permission is granted.
                        PermissionCheckUtil.requestPermissions(((Activity) mContext), audioPermissions);
                        filesPathCallback = null;
                        return false;
                    }

                } else if (ObjectUtils.isNotEmpty(acceptTypes) && acceptTypes.contains("image/*") && isReportingPositionPage()){//判断是否是上报位置页面
                    isUploadInReportingPosition = true;
                    filesPathCallback = filePathCallback;
                    // Up to Android 11 (API 30) the AgentWeb camera-plus-storage group is
                    // required; on newer versions only CAMERA is checked.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                        if (!AgentWebUtils.hasPermission(mContext, AgentWebPermissions.CAMERA_STORAGE)) {
                            PermissionCheckUtil.requestPermissions(((Activity) mContext), AgentWebPermissions.CAMERA_STORAGE);
                            filesPathCallback = null;
                            return false;
                        }
                    } else {
                        if (!PermissionCheckUtil.checkPermissions(mContext, cameraPermissions)) {
                            L.e("-----没有相机权限---请求权限---");
                            PermissionCheckUtil.requestPermissions(((Activity) mContext), cameraPermissions);
                            filesPathCallback = null;
                            return false;
                        }
                    }
                    takePhotos();
                    return true;
                }
            }
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    };

    private String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
    private String[] cameraPermissions = {Manifest.permission.CAMERA};



    /**
     * Time of the last first back press, used by exit() for the double-press window.
     */
    private long exitTime = 0;



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, whatever its request code, cancels the page-side upload, answers the
        // chooser with null, and clears the upload flag after one second on a plain thread.
        if (resultCode != RESULT_OK) {
            if (isReportingPositionPage()) {
                uploadImageReportingPositionCancel();
            }
            if (filesPathCallback != null) {
                filesPathCallback.onReceiveValue(null);
                filesPathCallback = null;
                //延迟重置上报状态
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            isUploadInReportingPosition = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            return;
        }
        // With EXTRA_OUTPUT the camera often returns no data or no URI. In that case the photo is
        // read from mFilePath instead, and the callback is cleared later by the compress listener.
        if (requestCode == REQUEST_CODE_FILE) {
            if (filesPathCallback == null) {
                return;
            }
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    filesPathCallback.onReceiveValue(new Uri[]{uri});
                    filesPathCallback = null;
                } else if (ObjectUtil.isAllEmpty(uri) && ObjectUtil.isNotEmpty(mFilePath)) {
                    //回调在压缩完成后置空
                    setUploadPictureData();
                    mFilePath = "";
                } else {
                    filesPathCallback.onReceiveValue(null);
                    filesPathCallback = null;
                }
            } else {
                setUploadPictureData();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The HOME key is consumed.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On the login URL or a role home page, back triggers the double-press exit instead of
            // going back in history, so the user cannot return to earlier pages such as login.
            if (getWebView().canGoBack()) {
                if (getWebView().getUrl().equals(getUrl()) || getWebView().getUrl().endsWith("/#/staff") || getWebView().getUrl().endsWith("/#/volunteers") || getWebView().getUrl().endsWith("/#/correctionOffenders")) {
                    exit();
                    return true;
                } else {
                    getWebView().goBack();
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
     * The WebView created by AgentWeb; it is valid only after initView has built mAgentWeb.
     */
    protected WebView getWebView() {
        return mAgentWeb.getWebCreator().getWebView();
    }


    @Override
    public void startAliCheckFace() {
        // Needs stored login data and a non-empty photo. With no photo it shows a toast and tells
        // the page to restore its pre-loading state instead of opening face verification.
        if (getUserData() == null) {//没有登录信息
            return;
        }
        String userHead = ObjectUtils.isNotEmpty(getUserData().getPhoto().toString().trim()) ? getUserData().getPhoto().toString().trim() : "";
        if (userHead.isEmpty()) {
            showToast("请联系工作人员维护您的照片信息");
            bacakReportingPositionPageLoading();
        } else {
            Intent intent = new Intent();
            intent.putExtra("userHead", getUserData().getPhoto().toString());
            intent.setClass(mContext, AliCheckFaceActivity.class);
            startActivityForResult(intent, AUTHOR_FACE_REQUEST_CODE);
        }
    }

    /**
     * 是否在上报位置页面
     * @return
     */
    public boolean isReportingPositionPage() {
        // A substring match, so any URL containing /reportingPosition counts, including ones with
        // queries.
        if (getWebView().getUrl().contains("/reportingPosition")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回上报回调的页面回到加载前的状态
     */
    public void bacakReportingPositionPageLoading() {
        // A javascript: URL runs the named global function in the current page; the page must
        // define backPositionPageLoading.
        getWebView().loadUrl("javascript:window.backPositionPageLoading()");
    }

    //通知H5开始上报图片的逻辑
    public void uploadImageReportingPosition() {
        getWebView().loadUrl("javascript:window.uploadReportingPosition()");
    }

    //通知H5取消上传图片的逻辑
    public void uploadImageReportingPositionCancel() {
        L.e("上报位置----uploadImageReportingPositionCancel()--");
        getWebView().loadUrl("javascript:window.uploadReportingPositionCancel()");
    }

    private void exit(){
        // The first press shows a toast and stamps the time. A second press within 500 ms clears
        // the cache and form data and brings the home screen forward, leaving this activity alive
        // in the background.
        if ((System.currentTimeMillis() - exitTime) > 500) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            getWebView().clearCache(true);
            getWebView().clearFormData();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus is unregistered before the AgentWeb lifecycle is destroyed.
        if (isSupportEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        mAgentWeb.getWebLifeCycle().onDestroy();
    }

    RecordAudioDialog recordAudioDialog;

    private void recordAudio() {
        recordAudioDialog = new RecordAudioDialog();
    }

    public void recordAudioShow() {
        // A dialog that is already added is removed first, so show() is never called on a fragment
        // that is still attached.
        if (ObjectUtil.isNotNull(recordAudioDialog) && recordAudioDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(recordAudioDialog).commit();
        }
        if (recordAudioDialog == null) {
            recordAudioDialog = new RecordAudioDialog();
        }
        // The listener is replaced on every show, so the audio path always reaches this activity's
        // setAudioData.
        recordAudioDialog.setOnDismissListener(new RecordAudioDialog.setOnDismissListener() {
            @Override
            public void OnDismissListener(String audioPath) {
                L.e(TAG,"---audioPath--111"+audioPath);
                setAudioData(audioPath);
            }
        });
        recordAudioDialog.setContent(AgentWebActivity.this);
        getSupportFragmentManager().beginTransaction().remove(recordAudioDialog).commit();
        recordAudioDialog.show(getSupportFragmentManager(), "recordAudioDialog");
    }

    private void setAudioData(String audioPath) {
        L.e("-----返回录音文件----------"+audioPath);
        if (audioPath.equals("cancel")) {
            if (filesPathCallback != null) {
                filesPathCallback.onReceiveValue(null);
                filesPathCallback = null;
            }
            recordAudioDialog.dismiss();
        } else if (ObjectUtil.isAllNotEmpty(audioPath) && ObjectUtil.isNotNull(filesPathCallback)) {
            filesPathCallback.onReceiveValue(new Uri[]{Uri.parse("file://" + audioPath)});

        } else {
            if (filesPathCallback != null) {
                filesPathCallback.onReceiveValue(null);
            }
        }
        filesPathCallback = null;
        recordAudioDialog.dismiss();
    }



    /**
     * A non-empty path is compressed, and the callback is answered asynchronously from the Luban
     * listener; an empty path answers null immediately.
     */
    private void setUploadPictureData(){
        File currentFile = new File(mFilePath);
        L.e("-----currentPath---",mFilePath);
        L.e("-----currentPath 2---",currentFile.getPath());
        if (ObjectUtil.isAllNotEmpty(mFilePath)) {
            lunBanPress(mFilePath);
        }else {
            filesPathCallback.onReceiveValue(null);
            filesPathCallback = null;
        }

    }



    /**
     * 压缩bitmap 为jpg图片
     *
     * @param bitmap
     * @param outPath 图片存储的文件
     * @return 有无成功生成
     */
    public static boolean compressBitmap(Bitmap bitmap, String outPath)
            throws FileNotFoundException {
        // Writes the bitmap as JPEG at quality 70. A missing or unwritable path throws
        // FileNotFoundException, and a failed close returns false even when compression succeeded.
        FileOutputStream outputStream = new FileOutputStream(outPath);
        boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        try {
            outputStream.close();
        } catch (IOException e) {
            return false;
        }
        return compressed;
    }

    /**
     * 鲁班压缩
     */
    private void lunBanPress(String mFilePath) {

        // Logs the original size from available(); a read failure here is only logged and does not
        // stop compression.
        try {
            File file = new File(mFilePath);
            FileInputStream fis = new FileInputStream(file);
            int size = fis.available();
            fis.close();
            Log.i("tag", "鲁班压缩 --old size--->:byte:" + size + "    kb:" + size / 1024f / 1024f);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String dirPath = FilePathUtil.getExternalFilesDir(mContext, "/elvivio_image");
        // Compressed output is written into the same image folder as the capture. ignoreBy(100)
        // lets images at or below about 100 KB skip compression, and the listener then reports the
        // file as it is.
        Luban.with(this).load(mFilePath).ignoreBy(100).setTargetDir(dirPath).
                setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i(TAG, "onStart:开始鲁班压缩 ");
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.i(TAG, "onSuccess: 鲁班压缩成功 ：");
                        try {
                            Log.i(TAG, "onSuccess: 鲁班压缩成功 outPath ：" + file.getAbsolutePath());


                            filesPathCallback.onReceiveValue(new Uri[]{Uri.parse("file://" + file.getAbsolutePath())});
                            filesPathCallback = null;


                            FileInputStream fis = new FileInputStream(file);
                            int size = fis.available();
                            fis.close();
                            Log.i("tag", "鲁班压缩 size--->:byte:" + size + "    kb:" + size / 1024f / 1024f);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On compression failure the page receives null, so its chooser request
                        // still ends.
                        filesPathCallback.onReceiveValue(null);
                        filesPathCallback = null;
                        Log.i(TAG, "onError: 鲁班压缩出错");
                    }
                }).launch();
    }


}
