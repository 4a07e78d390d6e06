/*
 * Robolectric tests of the engineer booking, web pages, helpdesk chat and three dialogs, each
 * driving real views through synthetic ids and the helper extensions at the bottom. A test
 * launches an activity, clicks, then checks the intent it started, the latest toast or dialog, or
 * what the server recorded. Intents caught with started are replayed by building the target
 * activity by hand, because Robolectric records starts instead of performing them. Tests go
 * through waitFor wherever a reply arrives on a network thread.
 */
package com.belvenor.wltjl

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.wltjl.chat.MyChatActivity
import com.belvenor.wltjl.ui.activity.engineer.EngineerListActivity
import com.belvenor.wltjl.ui.activity.file.PhotoActivity
import com.belvenor.wltjl.ui.activity.home.EngineerH5Activity
import com.belvenor.wltjl.ui.activity.home.ExamineActivity
import com.belvenor.wltjl.ui.activity.home.HomesActivity
import com.belvenor.wltjl.ui.activity.home.WebActivity
import com.belvenor.wltjl.ui.activity.strategy.StrategyActivity
import com.belvenor.wltjl.ui.view.ActionBottomDialog
import com.belvenor.wltjl.ui.view.ActionConfirmEditTextDialog
import com.belvenor.wltjl.utils.APKVersionCodeUtils
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import kotlinx.android.synthetic.main.activity_chat.*
import kotlinx.android.synthetic.main.activity_engineer_list.*
import kotlinx.android.synthetic.main.activity_examine.*
import kotlinx.android.synthetic.main.activity_homes.go_service
import kotlinx.android.synthetic.main.activity_homes.home_bt5
import kotlinx.android.synthetic.main.activity_strategy.*
import kotlinx.android.synthetic.main.layout_toolbar.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class EngineerChatTest : AppTest() {
    /** Engineer booking: a listed service opens its booking; only an 11-digit number the server takes is kept. */
    @Test
    fun engineerBooking() {
        val list = launch<EngineerListActivity>()
        val services = listOf("微信聊天记录恢复", "QQ聊天记录恢复", "钉钉聊天记录恢复")
        // rows lays the list out so every entry has a view; the labels are compared in order.
        assertEquals(services, list.rvEngineer.rows().map { it.text(R.id.tvLabel) })
        list.rvEngineer.rows()[1].performClick()
        // started pops the next recorded intent, and !! fails the test if none was started.
        val intent = started(list)!!
        assertEquals(ExamineActivity::class.java.name, intent.component!!.className)
        assertEquals("QQ聊天记录恢复", intent.getStringExtra("name"))
        val examine = Robolectric.buildActivity(ExamineActivity::class.java, intent).setup().get()
        // Resets the toast record so an old toast is not read, and waits only when the answer
        // comes from a server reply.
        fun book(phone: String, wait: Boolean): String? {
            ShadowToast.reset()
            examine.etContent.setText(phone)
            examine.bt.performClick()
            if (wait) waitFor { toast() != null }
            return toast()
        }
        // Ten digits are rejected at once with no wait, so this check runs before any request.
        assertEquals("请输入正确的手机号", book("1380013800", false))
        // The number is padded with spaces yet accepted, so surrounding spaces must not count
        // against it.
        assertEquals("已预约成功", book(" 13800138000 ", true))
        // Eleven digits but a different leading digit; the test waits, since this rejection may
        // come from the server reply.
        assertEquals("请输入正确的手机号", book("23800138000", true))
        // Only the trimmed, accepted number reaches the server's bookings.
        assertEquals(listOf("13800138000"), server.bookings())
    }

    /** Web pages: 全部功能 and 预约工程师 load their engurl pages; a strategy loads its url under title + 攻略详情. */
    @Test
    fun webPages() {
        for ((activity, page) in listOf(launch<WebActivity>() to "function", launch<EngineerH5Activity>() to "engineer")) {
            // Polls because the page URL may be set only after a request returns.
            waitFor { shadowOf(activity.webview).lastLoadedUrl != null }
            assertEquals("http://127.0.0.1:8310/h5/$page", shadowOf(activity.webview).lastLoadedUrl)
        }
        val strategy = launch<StrategyActivity> { putExtra("url", "http://127.0.0.1:8310/h5/wx"); putExtra("title", "微信") }
        // No wait is needed here, since the url extra is loaded during launch.
        assertEquals("http://127.0.0.1:8310/h5/wx", shadowOf(strategy.webview).lastLoadedUrl)
        assertEquals("微信攻略详情", strategy.toolbar_title.text.toString())
    }

    /** Helpdesk chat: a booking goes to the chat once logged in, 客服 shows it, and a sent message joins it. */
    @Test
    fun helpdeskChat() {
        val token = login().token
        val examine = launch<ExamineActivity> { putExtra("name", "微信聊天记录恢复") }
        // Before the chat login nothing starts, so goUser depends on the chat client being logged
        // in.
        examine.goUser("x")
        assertNull(started(examine))
        ChatClient.getInstance().login("13800138000", token, null)
        examine.goUser("x")
        assertEquals(MyChatActivity::class.java.name, started(examine)!!.component!!.className)
        // The chat is opened from the home service button's intent, not the one goUser started.
        val chat = chat(serviceIntent())
        assertEquals("客服", chat.toolbar_title.text.toString())
        // The booking text joins 预约, the name extra and goUser's argument: 预约 + 微信聊天记录恢复 + x.
        assertEquals("预约微信聊天记录恢复x", texts(chat).last())
        chat.etMessage.setText("你好")
        chat.btSend.performClick()
        assertEquals(listOf("预约微信聊天记录恢复x", "你好"), texts(chat).takeLast(2))
        // Sending clears the input field.
        assertEquals("", chat.etMessage.text.toString())
    }

    /** Chat rows: a received message shows the agent's nickname, or the sender id without an agent. */
    @Test
    fun agentNickOverSenderId() {
        // Removes any profile provider so the nick depends on the message alone.
        UIProvider.getInstance().setUserProfileProvider(null)
        chatLogin()
        val intent = serviceIntent()
        // The service number from the intent acts as the sender of both messages.
        val number = intent.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER)!!
        val user = ChatClient.getInstance().currentUserName()
        val manager = ChatClient.getInstance().chatManager()
        manager.receiveMessage(Message(Message.Direct.RECEIVE, number, user, "您好", AgentInfo("小王", ""), null))
        manager.receiveMessage(Message(Message.Direct.RECEIVE, number, user, "请稍等", null, null))
        val chat = chat(intent)
        // The last two rows show the agent's nickname, then the sender id for the message that has
        // no agent.
        assertEquals(listOf("小王", number), chat.rvChat.rows().takeLast(2).map { it.text(R.id.tvNick) })
    }

    /** ActionDialog: the notice shows title and text; 继续使用 opens the entry and closes, 退出使用 only closes. */
    @Test
    fun actionDialog() {
        // Sets the server's channel record for this build's flavor before the home screen
        // launches.
        server.setChannel(APKVersionCodeUtils.getFlavor(), 1, 3, false)
        val home = launch<HomesActivity>()
        home.home_bt5.performClick()
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("使用须知", dialog.view.text(R.id.tvTitle))
        assertTrue(dialog.view.text(R.id.tvExplain).startsWith("无法恢复场景"))
        dialog.click(R.id.tvConfirm)
        assertFalse(dialog.isShowing)
        val intent = started(home)!!
        assertEquals(PhotoActivity::class.java.name, intent.component!!.className)
        assertEquals("img", intent.getStringExtra("file"))
        // A second tap builds a fresh dialog, which getLatestDialog returns.
        home.home_bt5.performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.click(R.id.tvCancel)
        assertFalse(dialog.isShowing)
        // started already consumed the earlier intent, so null here means cancel started nothing.
        assertNull(started(home))
    }

    /** ActionBottomDialog: a picked row reaches the listener with position and text and closes; cancel only closes. */
    @Test
    fun actionBottomDialog() {
        // The activity only hosts the dialog.
        val activity = launch<EngineerListActivity>()
        val picked = mutableListOf<Pair<Int, String>>()
        val listener = object : ActionBottomDialog.OnClickItemListener {
            override fun onItemClick(pos: Int, string: String) {
                picked.add(pos to string)
            }
        }
        ActionBottomDialog(activity).builder(listOf("拍照", "相册")).setOnClickItemListener(listener).show()
        var dialog = ShadowDialog.getLatestDialog()
        // rows also works on the dialog's list; index 1 is the second entry.
        dialog.view.findViewById<RecyclerView>(R.id.rvList)!!.rows()[1].performClick()
        assertFalse(dialog.isShowing)
        ActionBottomDialog(activity).builder(listOf("拍照", "相册")).setOnClickItemListener(listener).show()
        dialog = ShadowDialog.getLatestDialog()
        dialog.click(R.id.btDialogCancel)
        assertFalse(dialog.isShowing)
        // Exactly one pick is recorded, so cancel never reached the listener.
        assertEquals(listOf(1 to "相册"), picked)
    }

    /** ActionConfirmEditTextDialog: takes digits only, confirm hands over the EditText, cancel calls its listener. */
    @Test
    fun confirmEditTextDialog() {
        val activity = launch<EngineerListActivity>()
        var entered: String? = null
        var cancelled = 0
        // Builds a new dialog on each call, with digit-only input and both listeners.
        fun open() = ActionConfirmEditTextDialog(activity).setContentJustInputNumberInt()
            .setOnClickListener(object : ActionConfirmEditTextDialog.OnClickListener {
                override fun onClick(etContent: EditText) {
                    entered = etContent.text.toString()
                }
            })
            .setOnCancelListener(object : ActionConfirmEditTextDialog.OnCancelListener {
                override fun onCancel() {
                    cancelled++
                }
            }).show()
        open()
        var dialog = ShadowDialog.getLatestDialog()
        // The digit filter drops the letter, sign, space and dot, leaving 123.
        dialog.view.findViewById<EditText>(R.id.etContent)!!.text.append("a1-2 .3")
        dialog.click(R.id.tvConfirm)
        assertFalse(dialog.isShowing)
        assertEquals("123", entered)
        open()
        dialog = ShadowDialog.getLatestDialog()
        dialog.click(R.id.tvCancel)
        assertFalse(dialog.isShowing)
        // The cancel listener ran once, for the second dialog.
        assertEquals(1, cancelled)
    }

    /**
     * Logs in on the server first for a token, then logs the chat client in with it.
     */
    private fun chatLogin() {
        val token = login().token
        ChatClient.getInstance().login("13800138000", token, null)
    }

    private fun serviceIntent(): Intent {
        // Builds a home screen only to press its service button.
        val home = launch<HomesActivity>()
        home.go_service.performClick()
        return started(home)!!.also { assertEquals(MyChatActivity::class.java.name, it.component!!.className) }
    }

    private fun chat(intent: Intent) = Robolectric.buildActivity(MyChatActivity::class.java, intent).setup().get()

    private fun texts(chat: MyChatActivity) = chat.rvChat.rows().map { it.text(R.id.tvText) }

    /**
     * Returns the decor view, so dialog content can be searched by id.
     */
    private val Dialog.view: View get() = window!!.decorView

    /**
     * !! fails the test when the id is missing.
     */
    private fun Dialog.click(id: Int) = view.findViewById<View>(id)!!.performClick()

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
}
