/*
 * Provides the shared shell that screens extend. onCreate replaces the window's content with a
 * vertical LinearLayout holding a common base layout. The overridden setContentView then inflates
 * the subclass layout beneath it and runs getData, initView and initData in that order. The base
 * layout carries a verification strip with the user's head image and face and fingerprint buttons,
 * driven by the login record read from shared preferences. Lifecycle hooks register the activity
 * with ActivityManager, a minute-tick receiver on Android O and later, and EventBus when a
 * subclass opts in. The last two are undone in onDestroy. The remaining helpers cover toasts, the
 * loading dialog, permission checks and notification settings.
 */
package com.elvivio.zjt.base;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.qs.aliface.AliCheckFaceActivity;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.App;
import com.elvivio.zjt.R;
import com.elvivio.zjt.dialog.CommonDialog;
import com.elvivio.zjt.dialog.LoadDialogUtils;
import com.elvivio.zjt.dialog.TipPermissionsDialog;
import com.elvivio.zjt.location.AlarmReceive;
import com.elvivio.zjt.manager.ActivityManager;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.permission.PermissionInterceptor;
import com.elvivio.zjt.ui.activity.FingerprintActivity;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.NotifyManagerUtils;
import com.elvivio.zjt.utils.fingerprint.FingerprintAndrP;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 抽象基Activity
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Simple name of the concrete subclass, so each screen logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    // 上下文
    public Context mContext;
    /**
     * Filled lazily by getUserData on its first successful parse and reused afterwards, so later
     * changes to the stored preference are not picked up by this activity.
     */
    public LoginModel loginData;//用户登录信息
    /**
     * Created on first use and then only retexted, so a new message replaces the visible toast
     * instead of queueing another one.
     */
    private Toast toast; //单例
    private LoadDialogUtils dialogUtils;
    private long dialogCreateTime; //创建时间
    public LinearLayout llAuther; //头像认证
    public ImageView iv_head,iv_check;
    public TextView tv_face, tv_fingerprint;
    public static final int AUTHOR_FACE_REQUEST_CODE = 10111;//androidx fragment 1.2 只接受 16 位的 requestCode
    public static final int MY_PERMISSION_REQUEST_CODE = 10000;
    private View view_1;

    private AlarmReceive alarmReceiver;
    protected String[] needPermission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public String[] locationPermission = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION

    };
    public String[] cameraPermission = new String[]{
            Manifest.permission.CAMERA,


    };

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.mContext = this;

        // Runs before the content is built so the status bar colour and soft-input mode apply from
        // the first frame.
        setStatusBar();
        // Must run before initBaseView, which looks up views in the base layout. It must also run
        // before any subclass setContentView, which inflates into parentLinearLayout; a subclass
        // therefore has to call super.onCreate first.
        initContentView(R.layout.layout_baseactivity);
        ActivityManager.addActivity(this);
        dialogUtils = new LoadDialogUtils(this);
        registerAlarm();
        initBaseView();
        // Registration depends on isSupportEventBus, and onDestroy repeats the same check to
        // unregister, so an override must return the same value for the whole lifetime.
        if (isSupportEventBus()) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Every id here must exist in layout_baseactivity; a missing one gives null and the listener
     * setup would throw.
     */
    private void initBaseView() {
        llAuther = findViewById(R.id.ll_auther);
        iv_head = findViewById(R.id.iv_head);
        iv_check = findViewById(R.id.iv_check);
        view_1 = findViewById(R.id.view_1);
        tv_face = findViewById(R.id.tv_face);
        tv_fingerprint = findViewById(R.id.tv_fingerprint);
        tv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAliCheckFace();
            }
        });
        tv_fingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFingerprint(mContext);
            }
        });

    }

    private LinearLayout parentLinearLayout;

    /**
     * Clears whatever is already in the platform content frame and installs a vertical container.
     * The base layout is attached as its first child, so later layouts stack below it.
     */
    private void initContentView(int xmlLayoutResID) {
        ViewGroup contentView = findViewById(android.R.id.content);
        contentView.removeAllViews();
        parentLinearLayout = new LinearLayout(this);
        parentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(parentLinearLayout);
        LayoutInflater.from(this).inflate(xmlLayoutResID, parentLinearLayout, true);
    }

    @Override
    public void setContentView(int resID) {
        // Only this int overload feeds the container and the three hooks; the View-based
        // setContentView overloads are not overridden and bypass both.
        LayoutInflater.from(this).inflate(resID, parentLinearLayout, true);
        getData();
        initView();
        initData();
    }

    /**
     * 获取页面数据
     */
    protected abstract void getData();

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();


    /**
     * 显示头像认证部分
     */
    public void showAutherView() {
        // The stored photo wins over the face picture. Example: photo "" and face URL "u" loads
        // "u"; photo "p" loads "p" whatever the face URL is. Nothing is loaded when there is no
        // login record.
        llAuther.setVisibility(View.VISIBLE);
        if (getUserData() != null) {
            String photo = ObjectUtils.isNotEmpty(getUserData().getPhoto().toString().trim()) ? getUserData().getPhoto().toString().trim() : "";
            String url = ObjectUtils.isNotEmpty(getUserData().getPictureOfHumanFace()) ? getUserData().getPictureOfHumanFace() : "";
            Glide.with(this).load(photo.isEmpty() ? url : photo).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_head);
        }


    }

    public void hideAutherView() {
        llAuther.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful face check hides the strip; results with other request codes, such as
        // 1001 from the fingerprint screen, pass through untouched.
        if (requestCode == AUTHOR_FACE_REQUEST_CODE && resultCode == RESULT_OK) {
            hideAutherView();
        }
    }

    /**
     * 跳转人脸识别
     */
    public void startAliCheckFace() {
        // Requires both a login record and a non-blank photo; otherwise it returns silently or
        // with a toast and starts nothing. The photo is passed as "userHead" untrimmed, while the
        // blank check uses the trimmed form.
        if (getUserData() == null) {//没有登录信息
            return;
        }
        String headUrlNew = ObjectUtils.isNotEmpty(getUserData().getPhoto().toString().trim()) ? getUserData().getPhoto().toString().trim() : "";
        if (headUrlNew.isEmpty()) {
            showToast("请联系工作人员维护您的照片信息");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("userHead", getUserData().getPhoto().toString());
        intent.setClass(mContext, AliCheckFaceActivity.class);
        startActivityForResult(intent, AUTHOR_FACE_REQUEST_CODE);

    }


    /**
     * 5.0状态栏设置
     */
    protected void setStatusBar() {
        // Applies only on API 21 and above; subclasses may override it, since it is called from
        // onCreate before the layout exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.base_color));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Subclasses return true to receive EventBus events; onCreate and onDestroy both consult it.
     */
    public boolean isSupportEventBus() {
        return false;
    }


    /**
     * 子线程中显示Toast的方法一
     */
    public void showToast(final String message) {
        try {
            // The toast is built from the application context, so it does not hold this activity.
            // Only show is posted to the UI thread, which lets the method be called from any
            // thread.
            if (null == toast) {
                toast = Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If building or retexting the toast throws, a fresh long toast is created and shown
            // entirely on the UI thread.
            runOnUiThread(new Runnable() {//没有looper的子线程不能创建toast，回到主线程显示
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * dialogUtils is created in onCreate, so both dialog helpers work only after that.
     */
    public void showLoadingDialog() {
        dialogUtils.showDialog();
    }

    public void dissMissDialog() {
        dialogUtils.closeDialog();
    }

    @Override
    protected void onDestroy() {
        if (isSupportEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // The receiver is non-null only on API 26+, where registerAlarm created it. Clearing it
        // afterwards means a second pass here will not unregister it again.
        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
            alarmReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 其他网站用外部浏览器打开，不给它们JS桥
     */
    public boolean openOtherSiteOutside(String url) {
        if (url.startsWith("http") && !url.startsWith(InterfaceFinals.getInterFaceUrl(2) + "/")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return false;
    }

    public LoginModel.LoginUserBean getUserData() {
        // The preference is read on every call, but it is parsed only while the cached model is
        // null. If parsing yields null, the next call simply tries again.
        String loginData = App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", "");
        if (this.loginData == null) {
            this.loginData = GsonUtils.fromJson(loginData, LoginModel.class);
        }
        return this.loginData == null ? null : this.loginData.getLoginUser();
    }

    /**
     * AND O以上动态注册广播
     */
    private void registerAlarm() {
        // ACTION_TIME_TICK fires once a minute and reaches only receivers registered at runtime,
        // so it cannot be declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alarmReceiver = new AlarmReceive();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            registerReceiver(alarmReceiver, intentFilter);
        }

    }

    public String[] permission = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.USE_FINGERPRINT,//指纹权限
            Manifest.permission.RECORD_AUDIO,//录音权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * 判断权限集合
     * permissions ：权限数组
     * return true-表示权限已全部申请 ，false-表示没有全部申请
     */
    protected boolean checkPermissions(String[] permissions) {
        // Null or empty input counts as all granted. The non-short-circuit &= checks every entry.
        // Example: camera granted and fine location denied gives false.
        if (null == permissions || permissions.length == 0) {
            return true;
        }
        boolean flag = true;
        for (String permission : permissions) {
            flag &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return flag;
    }

    /**
     * 申请权限结果返回处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: grants [GRANTED, DENIED] reduce to false, and [GRANTED, GRANTED] to true. The
        // default afterRequestPermission does nothing, so subclasses override it to react.
        boolean flag = grantResults.length > 0;//请求被中断时结果为空，不算授权
        for (int grantResult : grantResults) {
            flag &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        afterRequestPermission(requestCode, flag);
    }

    /**
     * 申请权限后的回调方法
     *
     * @param requestCode 请求码
     * @param isAllGranted 是否全部授权
     */
    protected void afterRequestPermission(int requestCode, boolean isAllGranted) {
    }


    /**
     * Returns false for a null manager or a null process list. TextUtils.equals compares exact
     * names and tolerates nulls on either side.
     */
    public static boolean isRunningProcess(android.app.ActivityManager am, String processName) {
        if (null == am) {
            return false;
        }
        List<android.app.ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (null != list) {
            for (android.app.ActivityManager.RunningAppProcessInfo process : list) {
                if (TextUtils.equals(process.processName, processName)) {
                    return true;
                }
            }

        }
        return false;
    }

    public void startActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    public void startActivityForResult(Class clazz, int requestCode) {
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the app-wide notification switch and opens the explanatory dialog only when it is off.
     */
    public void checkNotifyPermissions() {
        boolean enabled = NotificationManagerCompat.from(App.getContext()).areNotificationsEnabled();
        if (!enabled) {
            openAppDetails("通知权限");
        }
    }

    TipPermissionsDialog permissionsDialog;
    String appName = "";

    /**
     * 跳转权限界面，个性化文本提示
     */
    public void openAppDetails(String message) {

        // A new dialog is created on every call and kept in the field so the confirm listener can
        // dismiss it. Confirm always opens the app's notification settings, whatever text was
        // passed in.
        permissionsDialog = new TipPermissionsDialog();
        permissionsDialog.setOnItemClickListener(new TipPermissionsDialog.setOnItemClickListener() {
            @Override
            public void confirmClick() {
                NotifyManagerUtils.openNotificationSettingsForApp(mContext);
                permissionsDialog.dismiss();
            }
        });
        appName = getString(R.string.app_name);
        permissionsDialog.setContent(appName + "需要请求" + message, "", "");
        permissionsDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * The no-argument check gates everything, and on API 23–27 it already toasts the reason for
     * failure. On both version paths, an enrolled fingerprint starts FingerprintActivity with
     * request code 1001 and formTag "MainActivity".
     */
    public void checkFingerprint(Context context) {
        if (!checkFingerprint()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {//6.0-8.1
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
            if (fingerprintManager.hasEnrolledFingerprints()) {
                Intent intent = new Intent(this, FingerprintActivity.class);
                intent.putExtra("formTag", "MainActivity");
                startActivityForResult(intent, 1001);
            } else {
                showToast("请在系统设置中添加一个指纹");
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//9以上
            if (FingerprintAndrP.newInstance().isAddFingerprint(context)) {
                Intent intent = new Intent(this, FingerprintActivity.class);
                intent.putExtra("formTag", "MainActivity");
                startActivityForResult(intent, 1001);
            } else {
                //跳转指纹相关设置页面
                CommonDialog.Builder builder = new CommonDialog.Builder();
                builder.setContentMessage(App.getContext().getString(R.string.biometricprompt_finger_add));
                builder.setButtonText(R.string.rc_confirm, R.string.rc_cancel);
                builder.setDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onPositiveClick(View v, Bundle bundle) {
                        Intent intentFinger = new Intent();
                        // On API 29+ this opens biometric enrolment, and on older versions the
                        // fingerprint-enrol action string. If starting it throws, the lock-screen
                        // chooser is tried next. If that also throws, a toast is the final
                        // fallback.
                        try {
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                intentFinger.setAction(Settings.ACTION_SECURITY_SETTINGS);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                L.e("-------------ACTION_BIOMETRIC_ENROLL-----------11--------");
                                intentFinger.setAction(Settings.ACTION_BIOMETRIC_ENROLL);
                            } else {
                                intentFinger.setAction("android.settings.FINGERPRINT_ENROLL");
                                L.e("-------------ACTION_BIOMETRIC_ENROLL-----------22--------");
                            }

                            startActivity(intentFinger);
                        } catch (Exception e) {
                            L.e("-------------ACTION_BIOMETRIC_ENROLL-----------33--------");
                            try {
                                startRemoveSystemLockActivity();
                            } catch (Exception e1) {//手机上没有这些设置页面
                                showToast("请在系统设置中添加一个指纹");
                            }
                        }

                    }

                    @Override
                    public void onNegativeClick(View v, Bundle bundle) {
                    }
                });
                CommonDialog commonDialog = builder.build();
                commonDialog.show(getSupportFragmentManager(), "add_fingerprint_dialog");
            }
        }
    }

    /**
     * Chooses an explicit Settings component by a case-insensitive substring of Build.BRAND. One
     * brand gets development settings, another gets the lockscreen ChooseLockGeneric screen, and
     * all others get ChooseLockGeneric. startActivityForResult throws when the component does not
     * exist, which the fingerprint dialog catches.
     */
    public void startRemoveSystemLockActivity() {
        String str = android.os.Build.BRAND;
        if (str.toLowerCase().contains("xiaomi")) {
            //如果是小米手机 启动开发者模式
            Intent intents = new Intent("/");
            ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
            intents.setComponent(cm);
            startActivityForResult(intents, 0);

        } else if (str.toLowerCase().contains("lge")) {
            //如果是lg手机
            Intent intents = new Intent("/");
            ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.lockscreen.ChooseLockGeneric");
            intents.setComponent(cm);
            startActivityForResult(intents, 0);
        } else {
            //否则启动普通手机的 锁屏和密码

            Intent intents = new Intent("/");
            ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
            intents.setComponent(cm);
            startActivityForResult(intents, 0);
        }
    }

    /**
     * Returns false below API 23. On API 23–27 it uses supportFingerprint, which also shows
     * toasts, and on API 28+ it asks FingerprintAndrP whether a reader exists.
     */
    public boolean checkFingerprint() {
        boolean isSupport = false;
        //这里才只有6.0以上会执行。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            isSupport = supportFingerprint(mContext);//是否支持指纹
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//9以上
            isSupport = FingerprintAndrP.newInstance().isSupportFingerprintReader(mContext);//是否支持指纹
        }
        return isSupport;
    }

    /**
     * 是否支持指纹验证
     */
    public static boolean supportFingerprint(Context context) {
        // Checks run in order: API level, then hardware, then a secure lock screen (skipped when
        // no KeyguardManager is returned), then enrolled fingerprints. The first failure shows its
        // toast and returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(context, "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
            if (!fingerprintManager.isHardwareDetected()) {
                Toast.makeText(context, "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show();
                return false;
            } else if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
                Toast.makeText(context, "您的手机不支持指纹功能", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(context, "您至少需要在系统设置中添加一个指纹", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
    }

    public void checkNotify() {
        // Below API 33 notifications have no runtime permission, so the settings dialog is the
        // only route. From API 33 POST_NOTIFICATIONS is requested through XXPermissions with
        // PermissionInterceptor, and the empty onGranted takes no further action.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            checkNotifyPermissions();
        } else {
            XXPermissions.with(mContext)
                    .permission(Permission.POST_NOTIFICATIONS)
                    .interceptor(new PermissionInterceptor())
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {


                        }

                    });
        }
    }

}
