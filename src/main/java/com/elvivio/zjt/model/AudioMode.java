package com.elvivio.zjt.model;

/**
 * 声纹比对返回
 */
public class AudioMode {
    private int result;
    private String msg;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String score;

        public String getScore() {
            return score;
        }
    }
}
