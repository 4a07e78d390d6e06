package com.belvenor.wltjl.bean;

/**
 * Holds a validation reply's status and message only.
 */
public class ValidationResponse {
    public int status;
    public String msg;
}
