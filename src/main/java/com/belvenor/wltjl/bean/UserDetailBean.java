package com.belvenor.wltjl.bean;

/**
 * Status -99 clears the stored token. member_type 0 means not a member, and 7 is shown as
 * remain_num uses left.
 */
public class UserDetailBean {
    public int status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int id;
        public String name;
        public String avatar;
        public int member_type;
        /** Membership end in epoch seconds, as text; null when there is none. */
        public String member_time;
        public int remain_num;
        public int upimg_num;
        public int upvideo_num;
        public int login_num;
        public int is_tourist;
    }
}
