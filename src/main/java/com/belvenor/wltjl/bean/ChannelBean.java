package com.belvenor.wltjl.bean;

import java.util.List;

/**
 * Gson-shaped reply: status, msg and a data list whose entries hold status, statusNum and isAudit.
 */
public class ChannelBean {
    public int status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public int status;
        public int statusNum;
        public boolean isAudit;
    }
}
