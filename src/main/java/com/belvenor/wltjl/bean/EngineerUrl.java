package com.belvenor.wltjl.bean;

/**
 * WebActivity loads the page only when status is 1 and data is not null.
 */
public class EngineerUrl {
    public int status;
    public String msg;
    /** The page url. */
    public String data;
}
