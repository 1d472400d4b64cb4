package com.elvivio.zjt.model;

/**
 * 用户详情（appType=xjt）
 */
public class UserDetailsXJTModel {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private UserBean correctGrou;

        public UserBean getCorrectGrou() {
            return correctGrou;
        }
    }

    public static class UserBean {
        private String photofile;
        private String name;

        public String getPhotofile() {
            return photofile;
        }

        public String getName() {
            return name;
        }
    }
}
