package com.elvivio.zjt.location;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elvivio.zjt.App;
import com.elvivio.zjt.utils.LocationalUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KeepLifeService extends Service {
    private static final String TAG = "KeepLifeService";
    private ActivityManager mActivityManager;
    private String mPackName;
    Intent intent;
    @Override
    public void onCreate() {
        //定时任务
        timerMain.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "--发送消息--");
                Message msg = new Message();
                mHandle.sendMessage(msg);
            }
        },5000, 10000);
        super.onCreate();
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String processName = getProcessName();
        mPackName = getPackageName();
        boolean isRunProcess = isRunningProcess(mActivityManager, mPackName);
        Log.i(TAG, String.format("onCreate: %s %s pid=%d uid=%d isRun=%s", mPackName, processName, android.os.Process.myPid(), android.os.Process.myUid(), isRunProcess));
        if (!isRunProcess) {
            Log.e(TAG, "--进程被杀--");
            Intent intent = getPackageManager().getLaunchIntentForPackage(mPackName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        } else {
            Toast.makeText(App.getContext(), "进程存活", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        Log.e(TAG, "--111---onStartCommand--------");
        return super.onStartCommand(intent, flags, startId);
    }
/**
     * Get process name
     */
    public static String getProcessName() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isRunningProcess(ActivityManager am, String processName) {
        if (am == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
                if (TextUtils.equals(appProcess.processName, processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private final Timer timerMain =new Timer();

    private Handler mHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LocationalUtils.getLocation();
            boolean isRunProcess = isRunningProcess(mActivityManager, mPackName);
            if (!isRunProcess) {
                Log.e(TAG, "--进程被杀--");
                Intent intent = getPackageManager().getLaunchIntentForPackage(mPackName);
            } else {
                LocationalUtils.getLocation();
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        Log.e(TAG, "--销毁服务--");
        timerMain.cancel();
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //Android 8.0使用startForegroundService()在前台开启新的服务
            getApplicationContext().startForegroundService(new Intent(getApplicationContext(), KeepLifeService.class));

        } else {
            getApplicationContext().startService(new Intent(getApplicationContext(), KeepLifeService.class));
        }
    }
}
