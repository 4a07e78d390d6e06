// Stand-in for the Hyphenate helpdesk chat SDK (plain, in memory; no chat cloud behind it):
// the service account a received message came through.
package com.hyphenate.chat;

public class OfficialAccount {
    private final String img;

    public OfficialAccount(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
