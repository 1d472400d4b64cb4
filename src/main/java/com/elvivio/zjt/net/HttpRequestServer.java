package com.elvivio.zjt.net;

import android.os.Handler;
import android.os.Looper;

import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.net.intface.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 后台接口
 */
public class HttpRequestServer {
    /**
     * One client is shared by every request so connections and threads are reused. mainHandler
     * delivers every result on the main thread.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 登录 */
    public static void postLoginApi(RequestParams params, ResponseCallback callback) {
        post("/cmm/app/login.do", params, callback);
    }

    /** 在矫人员列表 */
    public static void getInCorrectivePersonnelApi(RequestParams params, ResponseCallback callback) {
        get("/cmm/AppFeedback/inCorrectivePersonnel.do", params, callback);
    }

    /** 检查版本 */
    public static void getCheckVersionNumber(RequestParams params, ResponseCallback callback) {
        get("/cmm/app/checkVersion.do", params, callback);
    }

    /** 上传声纹并比对 */
    public static void postMultipartApi(RequestParams params, List<File> files, ResponseCallback callback) {
        postMultipart("/sfjzapp/vocal/checkAndSave.do", params, files, callback);
    }

    /** 讯飞声纹校验 */
    public static void getcheckVocalXFApi(RequestParams params, ResponseCallback callback) {
        get("/sfjzapp/xf/checkVocal.do", params, callback);
    }

    /** 讯飞声纹录入 */
    public static void postXFMultipartApi(RequestParams params, List<File> files, ResponseCallback callback) {
        postMultipart("/sfjzapp/xf/addVocal.do", params, files, callback);
    }

    /** 讯飞声纹注册 */
    public static void getRegisterXFApi(RequestParams params, ResponseCallback callback) {
        get("/sfjzapp/xf/register.do", params, callback);
    }

    /** 讯飞声纹是否已录入 */
    public static void getcheckXFApi(RequestParams params, ResponseCallback callback) {
        get("/sfjzapp/xf/check.do", params, callback);
    }

    /** 用户详情 */
    public static void getAppUserDetails(RequestParams params, ResponseCallback callback) {
        get("/cmm/app/userDetails.do", params, callback);
    }

    /** 上传 APP 日志 */
    public static void postAppLog(RequestParams params, ResponseCallback callback) {
        post("/cmm/app/log.do", params, callback);
    }

    private static void get(String path, RequestParams params, ResponseCallback callback) {
        // Every request goes to InterfaceFinals.getInterFaceUrl(2) + path. HttpUrl.get throws
        // IllegalArgumentException if the result is not a valid http or https URL.
        HttpUrl.Builder url = HttpUrl.get(InterfaceFinals.getInterFaceUrl(2) + path).newBuilder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(url.build()).get().build(), callback);
    }

    private static void post(String path, RequestParams params, ResponseCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        // The same urlParams are sent form-encoded in the body instead of in the query.
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(InterfaceFinals.getInterFaceUrl(2) + path).post(body.build()).build(), callback);
    }

    private static void postMultipart(String path, RequestParams params, List<File> files, ResponseCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (File file : files) {
            // Every file goes under the part name "file" with its own file name. An empty list
            // sends only the text fields.
            body.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")));
        }
        send(new Request.Builder().url(InterfaceFinals.getInterFaceUrl(2) + path).post(body.build()).build(), callback);
    }

    /**
     * Each request ends in exactly one callback, onSuccess or onFailure, always posted to the main
     * thread.
     */
    private static void send(Request request, ResponseCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A timeout gets its own code so callers can tell it apart from other connection
                // failures.
                boolean timeout = e instanceof SocketTimeoutException;
                fail(callback, new OkHttpException(timeout ? OkHttpException.TIMEOUT_ERROR : OkHttpException.NETWORK_ERROR,
                        timeout ? "请求超时" : "网络连接失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body is read on the OkHttp thread before the status is checked. string()
                    // also closes the response.
                    body = response.body().string();
                } catch (IOException e) {//读取响应时连接断开
                    onFailure(call, e);
                    return;
                }
                // The HTTP status itself becomes the error code, e.g. 500 gives code 500 and
                // "服务器错误：500".
                if (!response.isSuccessful()) {
                    fail(callback, new OkHttpException(response.code(), "服务器错误：" + response.code()));
                } else if (body.isEmpty()) {
                    fail(callback, new OkHttpException(OkHttpException.EMPTY_ERROR, "请求失败"));
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                }
            }
        });
    }

    private static void fail(ResponseCallback callback, OkHttpException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
