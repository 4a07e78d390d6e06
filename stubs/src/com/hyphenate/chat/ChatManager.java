// Stand-in for the Hyphenate helpdesk chat SDK (plain, in memory; no chat cloud behind it):
// each conversation's messages, kept in memory and keyed by the other side's id.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatManager {
    private final Map<String, List<Message>> conversations = new HashMap<>();

    public void sendMessage(Message message) {
        add(message.to(), message);
    }

    /** A message that reaches this client from the service side. */
    public void receiveMessage(Message message) {
        add(message.from(), message);
    }

    /** The conversation with peer, oldest first. */
    public synchronized List<Message> getMessages(String peer) {
        List<Message> list = conversations.get(peer);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private synchronized void add(String peer, Message message) {
        conversations.computeIfAbsent(peer, k -> new ArrayList<>()).add(message);
    }
}
