package com.elvivio.zjt.net;

/**
 * 请求失败：ecode 为 HTTP 状态码，或下面的错误码
 */
public class OkHttpException extends Exception {
    public static final int NETWORK_ERROR = -1; //网络连接失败
    public static final int EMPTY_ERROR = -3; //没有返回数据
    public static final int TIMEOUT_ERROR = -4; //请求超时

    private final int ecode;
    private final String emsg;

    public OkHttpException(int ecode, String emsg) {
        super(emsg);
        this.ecode = ecode;
        this.emsg = emsg;
    }

    public int getEcode() {
        return ecode;
    }

    public String getEmsg() {
        return emsg;
    }
}
