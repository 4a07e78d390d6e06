// Stand-in for the Hyphenate helpdesk chat SDK (plain, in memory; no chat cloud behind it):
// a text message, sent by this user or received from an agent.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.model.AgentInfo;

public class Message {
    public enum Direct { SEND, RECEIVE }

    private final Direct direct;
    private final String from;
    private final String to;
    private final String text;
    private final AgentInfo agentInfo;
    private final OfficialAccount officialAccount;

    public Message(Direct direct, String from, String to, String text, AgentInfo agentInfo,
                   OfficialAccount officialAccount) {
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.text = text;
        this.agentInfo = agentInfo;
        this.officialAccount = officialAccount;
    }

    public static Message createTxtSendMessage(String text, String to) {
        return new Message(Direct.SEND, ChatClient.getInstance().currentUserName(), to, text, null, null);
    }

    public Direct direct() {
        return direct;
    }

    public String from() {
        return from;
    }

    public String to() {
        return to;
    }

    public String getText() {
        return text;
    }

    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    public OfficialAccount getOfficialAccount() {
        return officialAccount;
    }
}
