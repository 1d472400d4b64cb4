package com.elvivio.zjt.model;

/**
 * 登录接口返回
 */
public class LoginInfoModel {
    private int code;
    private String msg;
    private String portaltoken;
    private String imToken;
    private LoginModel user;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getPortaltoken() {
        return portaltoken;
    }

    public String getImToken() {
        return imToken;
    }

    public LoginModel getUser() {
        return user;
    }
}
