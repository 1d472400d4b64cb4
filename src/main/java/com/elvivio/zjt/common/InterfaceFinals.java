package com.elvivio.zjt.common;

/**
 * 接口地址。后台服务地址由系统属性 zjt.server 指定，默认是本机。
 */
public class InterfaceFinals {

    /** H5 登录页 */
    public static String URL_BASE_LOGIN = getUrlBaseLogin(2) + "/#/login";

    private static String server() {
        return System.getProperty("zjt.server", "http://127.0.0.1:8089");
    }

    /** 接口地址 */
    public static String getInterFaceUrl(int type) {
        return server();
    }

    /** H5 页面地址 */
    public static String getUrlBaseLogin(int type) {
        return server() + "/h5";
    }

    /** 通讯录接口地址 */
    public static String getContactUrl(int type) {
        return server() + "/cmm";
    }
}
