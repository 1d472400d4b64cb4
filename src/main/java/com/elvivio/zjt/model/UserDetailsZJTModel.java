package com.elvivio.zjt.model;

/**
 * 用户详情（appType=zjt）
 */
public class UserDetailsZJTModel {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private UserBean person;

        public UserBean getPerson() {
            return person;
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
