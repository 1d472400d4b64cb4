package com.elvivio.zjt.model;

import java.io.Serializable;

/**
 * 登录用户信息，H5 与登录接口都以此结构保存在 loginUserInfo 中
 */
public class LoginModel implements Serializable {
    private LoginUserBean loginUser;
    private String imToken;
    private String avatar;
    private boolean connectSuccess;

    public LoginUserBean getLoginUser() {
        return loginUser;
    }

    public String getImToken() {
        return imToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setConnectSuccess(boolean connectSuccess) {
        this.connectSuccess = connectSuccess;
    }

    public static class LoginUserBean implements Serializable {
        private int id;
        private String photo = "";
        private String pictureOfHumanFace;
        private int userType;
        private int orgId;
        private String username;
        private String realname;
        private String idCard;

        public int getId() {
            return id;
        }

        public String getPhoto() {
            return photo;
        }

        public String getPictureOfHumanFace() {
            return pictureOfHumanFace;
        }

        public int getUserType() {
            return userType;
        }

        public int getOrgId() {
            return orgId;
        }

        public String getUsername() {
            return username;
        }

        public String getRealname() {
            return realname;
        }

        public String getIdCard() {
            return idCard;
        }
    }
}
