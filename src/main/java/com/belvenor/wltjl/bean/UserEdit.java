package com.belvenor.wltjl.bean;

/**
 * Reply to a user edit: just a status and a message.
 */
public class UserEdit {
    public int status;
    public String msg;
}
