// Stand-in for the Hyphenate helpdesk chat SDK (plain, in memory; no chat cloud behind it):
// reads the agent of a message.
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

public final class MessageHelper {
    private MessageHelper() {
    }

    /** The agent who wrote message, or null (a message this user sent has none). */
    public static AgentInfo getAgentInfo(Message message) {
        return message.getAgentInfo();
    }
}
