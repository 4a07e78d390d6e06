package com.belvenor.wltjl.bean;

/**
 * A drawable resource id paired with its label for one grid cell.
 */
public class PublicBean {
    public int icon;
    public String content;

    public PublicBean(int icon, String content) {
        this.icon = icon;
        this.content = content;
    }
}
