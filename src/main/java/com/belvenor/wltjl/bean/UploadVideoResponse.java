package com.belvenor.wltjl.bean;

/**
 * A reply that carries only a status and a message.
 */
public class UploadVideoResponse {
    public int status;
    public String msg;
}
