package com.belvenor.wltjl.bean;

/**
 * The outer class holds only the nested reply type and has no fields of its own.
 */
public class VipSetBean {
    /** The openTime reply: {status, msg, data: {open_time}}. */
    public static class DataBeanX {
        public DataBean data;

        public static class DataBean {
            public String open_time;
        }
    }
}
