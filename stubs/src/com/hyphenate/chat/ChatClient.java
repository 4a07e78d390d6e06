// Stand-in for the Hyphenate helpdesk chat SDK (plain, in memory; no chat cloud behind it):
// holds the chat login of this app process and its ChatManager.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

public final class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();
    private final ChatManager chatManager = new ChatManager();
    private String user;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    /**
     * Answers at once on the caller's thread, whereas the helpdesk SDK logs in asynchronously.
     */
    public synchronized void login(String user, String password, Callback callback) {
        if (user == null || user.isEmpty()) {
            if (callback != null) callback.onError(-1, "empty user");
            return;
        }
        this.user = user;
        if (callback != null) callback.onSuccess();
    }

    public synchronized boolean isLoggedInBefore() {
        return user != null;
    }

    public synchronized String currentUserName() {
        return user;
    }

    public synchronized void logout(boolean unbindToken, Callback callback) {
        user = null;
        if (callback != null) callback.onSuccess();
    }

    public ChatManager chatManager() {
        return chatManager;
    }
}
