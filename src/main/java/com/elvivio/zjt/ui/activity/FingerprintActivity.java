/*
 * Runs a fingerprint check through FingerprintManager and hides an enrolled-only AES key in the
 * Android keystore behind it. On success it stores a JSON form of the cipher, posts
 * "action_authorization_success" on EventBus and closes. A lockout error saves its time under
 * "fingerprint_lock_time" and starts a countdown of up to 30 seconds. Reopening the screen within
 * those 30 seconds resumes the countdown with the remaining seconds instead of listening.
 * Listening is started in initView and onResume and cancelled in onPause, and isSelfCancelled
 * hides the error that the activity's own cancel produces.
 */
package com.elvivio.zjt.ui.activity;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvivio.zjt.App;
import com.elvivio.zjt.R;
import com.elvivio.zjt.base.BaseActivity;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.utils.L;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.greenrobot.eventbus.EventBus;

//指纹
public class FingerprintActivity extends BaseActivity {

    /**
     * A new signal is made on each startListening, because a cancelled one stays cancelled;
     * stopListening cancels and clears it.
     */
    private CancellationSignal mCancellationSignal;

    private Cipher mCipher;

    //控制是否取消
    private boolean isSelfCancelled;

    private TextView errorMsg;
    private TextView cancel;

    private KeyStore keyStore;


    /**
     * Created by initCountDownTimer and cancelled in onDestroy so it cannot tick after the
     * activity is gone.
     */
    CountDownTimer countDownTimer;

    /**
     * True while a countdown runs, so a repeated lockout error does not start a second timer.
     */
    private boolean isCountDown = false;

    private String fromTag = "";
    private long differenceTime = 0;
    /**
     * Countdown length in seconds. It is shortened by the seconds already elapsed when a saved
     * lockout is resumed, and set back to 30 in onFinish.
     */
    private int totalCount = 30;
    /**
     * Epoch milliseconds of the last lockout; 0 means none is saved.
     */
    long lockTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fingerprint);
    }

    @Override
    protected void getData() {
        fromTag = getIntent().getStringExtra("formTag");
        //初始化时间
        lockTime = App.getContext().getSharedPreferencesUtil().getLong("fingerprint_lock_time",0l);
        //判断当前时间
        differenceTime = (System.currentTimeMillis() - lockTime)/1000;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        errorMsg = findViewById(R.id.error_msg);
        cancel = findViewById(R.id.cancel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = getSystemService(FingerprintManager.class);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCancel();
            }
        });


        // Example: a lockout saved 12 s ago gives differenceTime 12, so totalCount becomes 18 and
        // the countdown shows 18 s. A lockTime of 0 means nothing is saved, so listening starts at
        // once.
        if(differenceTime < 30 && lockTime != 0){
            totalCount= (int) (totalCount - differenceTime);
            initCountDownTimer();
        }else{
            //清空保存的时间
            App.getContext().getSharedPreferencesUtil().putLong("fingerprint_lock_time",0l);
            // FingerprintManager exists only from API 23, so listening is limited to those
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startListening(mCipher);
            }
        }

        // Creates the key and then a cipher bound to it; initCipher also starts listening with
        // that cipher.
        initKey();
        initCipher();
    }

    private FingerprintManager fingerprintManager;

    private static final String DEFAULT_KEY_NAME = "default_key";

    @TargetApi(Build.VERSION_CODES.M)
    private void initKey() {
        try {
            // An AndroidKeyStore instance must be loaded, with null parameters, before keys can be
            // read from it.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The AES/CBC/PKCS7 key is regenerated under the same alias each time. Because it
            // requires user authentication, a cipher using it only works after a fingerprint
            // match.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (Exception e) {//没有录入指纹时不能生成密钥
            e.printStackTrace();
        }

    }

    /**
     * Set in initCipher and cleared by stopListening.
     */
    Cipher cipher;

    @TargetApi(Build.VERSION_CODES.M)
    private void initCipher() {
        try {
            //获得key
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            //getCipher
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            //init
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Encodes the cipher parameters produced by init, which include the IV generated for
            // CBC encryption; only the algorithm and block size are logged.
            byte[] iv = cipher.getParameters().getEncoded();
            String algorithm = cipher.getAlgorithm();
            int blockSize = cipher.getBlockSize();
            L.e("----ss------", algorithm);
            L.e("----blockSize------", blockSize + "");

            // Wrapping the key-bound cipher in the CryptoObject ties the sensor result to the
            // keystore key.
            startListening(cipher);

        } catch (Exception e) {//没有密钥
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        // Restarts listening each time the screen returns, because onPause cancelled the previous
        // request.
        super.onResume();
        //调用系统API进行调取，尽管mCipher是null
        startListening(mCipher);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancels the sensor request while paused; the flag it sets makes the resulting cancel
        // error be ignored.
        stopListening();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startListening(Cipher cipher) {
        //每次都初始化，不是只一次
        isSelfCancelled = false;
        mCancellationSignal = new CancellationSignal();
        // Flags are 0 and the handler is null, so the callbacks arrive on the main looper and can
        // update views directly.
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), mCancellationSignal,
                0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Errors caused by the activity's own cancellation are ignored.
                        if (!isSelfCancelled) {
                            //错误返回
                            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT && !isCountDown) {
                                //尝试次数过多被锁定，记录锁定时间并开始倒计时
                                lockTime = System.currentTimeMillis();

                                L.e("----保存时间------",lockTime+"");
                                App.getContext().getSharedPreferencesUtil().putLong("fingerprint_lock_time",lockTime);

                                ToastUtils.showShort("请稍后再试");
                                initCountDownTimer();
                            }
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode,
                                                     CharSequence helpString) {
                        // Shows the sensor's hint text, such as a request to press the finger
                        // again.
                        errorMsg.setText(helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            FingerprintManager.AuthenticationResult result) {

                        FingerprintManager.CryptoObject cryptoObject = result.getCryptoObject();
                        Cipher cipher = cryptoObject.getCipher();
                        cryptoObject.getSignature();

                        // The cipher is turned into JSON and that string is encoded as JSON again,
                        // so the stored value is a quoted JSON string.
                        String cipherJson = GsonUtils.toJson(cipher);
                        //保存这个CryptoObject
                        App.getContext().getSharedPreferencesUtil().putString("CryptoObject",GsonUtils.toJson(cipherJson));
                        L.e(cipherJson);

                        //通知认证成功
                        showToast("指纹认证成功");
                        // IMActivity listens for this message type and hides its authorization
                        // view.
                        EventBus.getDefault().post(new EventBusMessage("action_authorization_success"));
                        finish();


                    }

                    @Override
                    public void onAuthenticationFailed() {
                        errorMsg.setText("指纹认证失败，请再试一次");
                    }
                }, null);
    }

    public void stopListening() {
        // The null check makes repeated calls harmless, for example onPause after an earlier stop.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
            isSelfCancelled = true;
            cipher = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setCancel();
    }

    private void setCancel(){
        finish();

    }

    private void initCountDownTimer() {
        isCountDown = true;
        // Example: a totalCount of 18 gives 18,000 ms in total with a tick every 1,000 ms.
        countDownTimer = new CountDownTimer(totalCount * 1000, 1000) {//总共的时间  以及间隔的时间
            @Override
            public void onTick(long millisUntilFinished) {
                //millisUntilFinished 剩余时间
                int seconds = Math.round(millisUntilFinished / 1000);

                if(seconds == 0){
                    errorMsg.setText("");
                }else{
                    errorMsg.setText("尝试次数过多，请于 "+ seconds + " 秒后重试");
                }

            }

            @Override
            public void onFinish() {
                errorMsg.setText("");
                //恢复指纹锁
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Listening resumes after the lockout period ends.
                    startListening(mCipher);
                }

                countDownTimer.cancel();
                // The count is reset so the next lockout starts a full 30 seconds.
                totalCount = 30;
                isCountDown = false;
            }
        };

        countDownTimer.start();
    }

}
