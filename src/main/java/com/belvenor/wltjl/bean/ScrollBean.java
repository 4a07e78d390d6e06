package com.belvenor.wltjl.bean;

import java.util.List;

/**
 * A reply with status, msg and a list of strings.
 */
public class ScrollBean {
    public int status;
    public String msg;
    public List<String> data;
}
