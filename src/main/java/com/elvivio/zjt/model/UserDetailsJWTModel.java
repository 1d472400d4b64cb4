package com.elvivio.zjt.model;

/**
 * 用户详情（appType=jwt）
 */
public class UserDetailsJWTModel {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private UserBean user;

        public UserBean getUser() {
            return user;
        }
    }

    public static class UserBean {
        private String photofile;
        private String realname;

        public String getPhotofile() {
            return photofile;
        }

        public String getRealname() {
            return realname;
        }
    }
}
