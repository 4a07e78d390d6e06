/*
 * Chat screen for one helpdesk conversation. initData reads the service number and the nick flag
 * from the intent. start loads that conversation's messages from the chat manager into the list.
 * Sending builds a text message to that number and then calls start again, so the list is rebuilt
 * from the stored conversation.
 */
package com.belvenor.wltjl.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.utils.click
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import kotlinx.android.synthetic.main.activity_chat.*

/** The helpdesk conversation with the service number; rows get nick and avatar from UIProvider's provider. */
class MyChatActivity : BaseActivity() {
    // Stays empty when the intent has no service number extra.
    private var number = ""
    // Defaults to true, so nicks are shown when the intent leaves it out.
    private var showNick = true
    // Replaced wholesale by start; the adapter reads it for both count and rows.
    private var messages: List<Message> = emptyList()

    override fun layoutId(): Int = R.layout.activity_chat

    override fun initData() {
        number = intent.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER) ?: ""
        showNick = intent.getBooleanExtra(IntentBuilder.EXTRA_SHOW_NICK, true)
    }

    override fun initView() {
        setTop(intent.getStringExtra(IntentBuilder.EXTRA_TITLE_NAME) ?: "客服")
        rvChat.layoutManager = LinearLayoutManager(this)
        rvChat.adapter = adapter
        btSend.click {
            val text = etMessage.text.toString().trim()
            // Text that is blank after trimming is not sent.
            if (text.isEmpty()) return@click
            ChatClient.getInstance().chatManager().sendMessage(Message.createTxtSendMessage(text, number))
            etMessage.setText("")
            // Reloading right after the send makes the new message appear and scrolls to it.
            start()
        }
    }

    override fun start() {
        messages = ChatClient.getInstance().chatManager().getMessages(number)
        adapter.notifyDataSetChanged()
        // Scrolls only when there is at least one row, landing on the newest message, e.g. 5
        // messages give position 4.
        if (messages.isNotEmpty()) rvChat.scrollToPosition(messages.size - 1)
    }

    // Created with the activity, so it already exists when initView attaches it.
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            val avatar = holder.itemView.findViewById<ImageView>(R.id.ivAvatar)
            val nick = holder.itemView.findViewById<TextView>(R.id.tvNick)
            holder.itemView.findViewById<TextView>(R.id.tvText).text = message.text
            // Default avatar, sender id and nick visibility are set on every bind because holders
            // are reused; without this a row could keep another message's avatar.
            avatar.setImageResource(R.drawable.hd_default_avatar)
            nick.text = message.from()
            nick.visibility = if (showNick) View.VISIBLE else View.GONE
            // When a profile provider is registered it may overwrite the nick and avatar; without
            // one the defaults above stay.
            UIProvider.getInstance().userProfileProvider?.setNickAndAvatar(this@MyChatActivity, message, avatar, nick)
        }

        override fun getItemCount() = messages.size
    }
}
