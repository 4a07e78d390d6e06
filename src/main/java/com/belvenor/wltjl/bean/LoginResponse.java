package com.belvenor.wltjl.bean;

/**
 * Login reply as Gson fills it: status, msg, and data holding the token and the user's id, name
 * and avatar.
 */
public class LoginResponse {
    public int status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String token;
        public UserBean user;
    }

    public static class UserBean {
        public int id;
        public String name;
        public String avatar;
    }
}
