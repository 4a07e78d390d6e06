/*
 * Robolectric tests for the launch consent, the home dashboard and its entries, phone login, the
 * user centre, membership display, VIP purchase and the information and agreement screens. Tests
 * set up the server's channel rows and user records through server and login(), then read them
 * back to check what each screen sent. Screens are launched directly and views are reached through
 * synthetic properties. Started intents are checked by class name. Dialog buttons are clicked
 * through the latest shadow dialog.
 */
package com.belvenor.wltjl

import android.app.Activity
import android.view.View
import android.widget.TextView
import billing.BillingClient
import com.belvenor.wltjl.ui.activity.VipActivity
import com.belvenor.wltjl.ui.activity.agreement.ClauseActivity
import com.belvenor.wltjl.ui.activity.agreement.PrivateActivity
import com.belvenor.wltjl.ui.activity.engineer.EngineerListActivity
import com.belvenor.wltjl.ui.activity.file.DocumentActivity
import com.belvenor.wltjl.ui.activity.file.PhotoActivity
import com.belvenor.wltjl.ui.activity.file.VideoActivity
import com.belvenor.wltjl.ui.activity.home.EngineerH5Activity
import com.belvenor.wltjl.ui.activity.home.HomesActivity
import com.belvenor.wltjl.ui.activity.home.InformationActivity
import com.belvenor.wltjl.ui.activity.home.UserActivity
import com.belvenor.wltjl.ui.activity.home.WebActivity
import com.belvenor.wltjl.ui.activity.login.LoginActivity
import com.belvenor.wltjl.ui.activity.login.SplashActivity
import com.belvenor.wltjl.utils.SaveUtil
import com.hyphenate.chat.ChatClient
import kotlinx.android.synthetic.main.activity_homes.*
import kotlinx.android.synthetic.main.activity_information.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_text.*
import kotlinx.android.synthetic.main.activity_vip.*
import kotlinx.android.synthetic.main.layout_home_4.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class HomeUserTest : AppTest() {
    /**
     * Finds a view in the most recent dialog, which is how the consent, delete, rename and logout
     * confirmations are answered.
     */
    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    /**
     * Class name of the activity that from last started, or null when it started none.
     */
    private fun opened(from: Activity) = started(from)?.component?.className

    /** Launch: the first launch asks for consent; disagree closes, agree goes home, later launches go straight home. */
    @Test
    fun privacyConsent() {
        val first = launch<SplashActivity>()
        waitFor { ShadowDialog.getLatestDialog() != null }
        // Disagreeing finishes the splash and starts nothing.
        dialogButton(R.id.tvCancel).performClick()
        assertTrue(first.isFinishing)
        assertNull(started(first))

        // The dialog comes back on the second launch, so declining did not store consent.
        val second = launch<SplashActivity>()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Kept so the third launch can prove it showed no new dialog.
        val consent = ShadowDialog.getLatestDialog()
        dialogButton(R.id.tvConfirm).performClick()
        assertEquals(HomesActivity::class.java.name, opened(second))

        val third = launch<SplashActivity>()
        waitFor { third.isFinishing }
        assertEquals(HomesActivity::class.java.name, opened(third))
        // The latest dialog is still the one from the second launch, so once consent was given the
        // splash goes home without asking.
        assertSame(consent, ShadowDialog.getLatestDialog())
    }

    /** Home dashboard: welcome line, storage figures, server notices, and the channel's audit flag. */
    @Test
    fun dashboard() {
        // Sets the official channel with the audit flag off; a channel never set gets a row with
        // isAudit true from the server.
        server.setChannel("official", 1, 3, false)
        val user = login()
        // The server masks the mobile as its first three digits, four stars and the digits from
        // index 7. For 13800138000 that gives 138****8000, which is the notice expected below.
        callApi("api/upnum", JSONObject().put("token", user.token).put("upimg_num", 2))
        val home = launch<HomesActivity>()
        // Waits for both the notice and lin1 hiding, since these come from separate replies.
        waitFor { home.noticeTV.text.isNotEmpty() && home.lin1.visibility == View.GONE }
        assertEquals("欢迎 official 用户", home.welcome.text.toString())
        assertEquals("128.00 GB", home.memoryTV.text.toString())
        assertEquals("87.50GB", home.useTV.text.toString())
        assertEquals(0.68f, home.socProgress.progress, 0.0001f)
        assertEquals("138****8000成功导出了2张照片", home.noticeTV.text.toString())
        // With the audit flag off, these two entries are hidden.
        assertEquals(View.GONE, home.home_bt7.visibility)
        assertEquals(View.GONE, home.home_bt8.visibility)
    }

    /** Home entries: each opens its screen with its key; without the audit flag engineers open the native list. */
    @Test
    fun homeEntries() {
        val home = launch<HomesActivity>()
        // No channel was set, so the default row's audit flag is true and the loop below sees the
        // H5 engineer entry.
        waitFor { SaveUtil.getExamine() }
        val entries = listOf(
            home.home_bt1 to "qqVideo", home.home_bt2 to "qqimg", home.home_bt3 to "ddVideo", home.home_bt4 to "allimg",
            home.home_bt5 to "img", home.home_bt6 to "video", home.home_bt7 to "qqFile", home.home_bt8 to "allFile",
            home.home_wx4 to "wxVideo", home.home_wx6 to "wximg"
        )
        for ((view, key) in entries) {
            view.performClick()
            val intent = started(home)!!
            assertEquals(key, intent.getStringExtra("file"))
            // The order of the checks matters. For example, "qqFile" ends with File and goes to
            // documents, "wximg" contains img and goes to photos, and "ddVideo" falls through to
            // videos.
            val screen = when {
                key.endsWith("File") -> DocumentActivity::class.java
                key.contains("img") -> PhotoActivity::class.java
                else -> VideoActivity::class.java
            }
            // The key is the failure message, so a wrong mapping names the entry.
            assertEquals(key, screen.name, intent.component!!.className)
        }
        // No login() in this test, so go_service is expected to open LoginActivity.
        val others = listOf(
            home.home_wx1 to EngineerH5Activity::class.java, home.home_top to WebActivity::class.java,
            home.set_up to UserActivity::class.java, home.go_service to LoginActivity::class.java
        )
        for ((view, screen) in others) {
            view.performClick()
            assertEquals(screen.name, opened(home))
        }

        // With the audit flag cleared, the engineer entry opens the native list instead of
        // EngineerH5Activity.
        SaveUtil.setExamine(false)
        home.home_wx1.performClick()
        assertEquals(EngineerListActivity::class.java.name, opened(home))
    }

    /** Login: an 11-character phone logs in and closes; another length is refused. */
    @Test
    fun loginWithPhone() {
        val screen = launch<LoginActivity>()
        // Ten digits are refused locally with a toast, and no token is stored.
        screen.etPhone.setText("1380013800")
        screen.btLogin.performClick()
        assertEquals("请输入正确的手机号", toast())
        assertNull(SaveUtil.token)

        screen.etPhone.setText("13800138000")
        screen.btLogin.performClick()
        waitFor { screen.isFinishing }
        // The stored token resolves to a server user with this mobile. The default name is 用户 plus
        // the digits from index 7, here 8000.
        assertEquals("13800138000", server.user(SaveUtil.token).mobile)
        assertTrue(SaveUtil.userBean!!.contains("用户8000"))
        assertTrue(ChatClient.getInstance().isLoggedInBefore)
    }

    /** User centre logged out: the login prompt, the two agreement items, no logout. */
    @Test
    fun userCentreLoggedOut() {
        val screen = launch<UserActivity>()
        assertEquals("请先登录", screen.tvName.text.toString())
        // Logged out, the list holds only the two agreement rows, at 0 and 1.
        assertEquals(2, screen.rvMine.adapter!!.itemCount)
        assertEquals(View.GONE, screen.logout.visibility)
        screen.rvMine.tapRow(0)
        assertEquals(PrivateActivity::class.java.name, opened(screen))
        screen.rvMine.tapRow(1)
        assertEquals(ClauseActivity::class.java.name, opened(screen))
        screen.go_vip.performClick()
        assertEquals(LoginActivity::class.java.name, opened(screen))
    }

    /** User centre logged in: name, six items that open their screens, and 注销账户 deleting the account. */
    @Test
    fun userCentreLoggedIn() {
        val user = login()
        val screen = launch<UserActivity>()
        waitFor { screen.logout.visibility == View.VISIBLE }
        assertEquals("昵称：用户8000", screen.tvName.text.toString())
        assertEquals("升级VIP，享受更多专属特权", screen.tvTime.text.toString())
        // Logged in, there are six rows: row 3 opens the information screen and row 5 deletes the
        // account.
        assertEquals(6, screen.rvMine.adapter!!.itemCount)
        screen.rvMine.tapRow(3)
        assertEquals(InformationActivity::class.java.name, opened(screen))
        screen.go_vip.performClick()
        assertEquals(VipActivity::class.java.name, opened(screen))

        screen.rvMine.tapRow(5)
        dialogButton(R.id.tvConfirm).performClick()
        waitFor { SaveUtil.token == null }
        // After the confirmation the server no longer knows the token, and the local token is
        // cleared.
        assertNull(server.user(user.token))
        assertEquals(LoginActivity::class.java.name, opened(screen))
    }

    /** User centre: a tap on the name renames the user; logout clears the token. */
    @Test
    fun renameAndLogout() {
        val user = login()
        val screen = launch<UserActivity>()
        waitFor { screen.logout.visibility == View.VISIBLE }
        screen.tvName.performClick()
        // Sets the dialog's input directly, then confirms; the new name shows on screen and is
        // stored on the server user.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.etContent).text = "小明"
        dialogButton(R.id.tvConfirm).performClick()
        waitFor { screen.tvName.text.toString() == "昵称：小明" }
        assertEquals("小明", user.name)

        screen.logout.performClick()
        dialogButton(R.id.tvConfirm).performClick()
        // Checked without a wait, so logout clears the token as soon as it is confirmed.
        assertNull(SaveUtil.token)
        assertEquals(LoginActivity::class.java.name, opened(screen))
    }

    /** The membership line: remaining uses for type 7, the end date for a member, else the upgrade prompt. */
    @Test
    fun membershipLine() {
        val user = login()
        // Type 7 with 4 remaining uses shows the remaining count instead of a date.
        user.member_type = 7
        user.remain_num = 4
        val counted = launch<UserActivity>()
        waitFor { counted.logout.visibility == View.VISIBLE }
        assertEquals("还剩4次使用次数", counted.tvTime.text.toString())

        user.member_type = 1
        // Epoch seconds as a string. The pattern accepts either of two days and any hour with zero
        // minutes, since the shown time follows the default time zone.
        user.member_time = "1767225600"
        val dated = launch<UserActivity>()
        waitFor { dated.logout.visibility == View.VISIBLE }
        assertTrue(dated.tvTime.text.toString(), dated.tvTime.text.matches(Regex("2026-01-0[12] \\d\\d:00")))
    }

    /** VIP: no token opens login; an unpaid purchase changes nothing; a paid one makes the user a member. */
    @Test
    fun vipPurchase() {
        // Without a token the VIP screen opens LoginActivity as soon as it launches.
        assertEquals(LoginActivity::class.java.name, opened(launch<VipActivity>()))

        val user = login()
        val screen = launch<VipActivity>()
        screen.btBuy.performClick()
        // An unpaid purchase only shows the toast; the server's member_type stays 0 and nothing is
        // stored locally.
        assertEquals("支付未完成，会员未开通", toast())
        assertEquals(0, user.member_type)
        assertFalse(SaveUtil.member)

        // Once payment reports success, the VIP call sets member_type to 1 on the server and the
        // status line changes.
        BillingClient.setPaidForTests(true)
        screen.btBuy.performClick()
        waitFor { SaveUtil.member }
        assertEquals(1, user.member_type)
        assertEquals("您已是会员", screen.tvVipStatus.text.toString())
    }

    /** The user's details, the agreement and the privacy policy show their content. */
    @Test
    fun informationAndAgreements() {
        login()
        val info = launch<InformationActivity>()
        waitFor { info.tvInfoName.text.isNotEmpty() }
        assertEquals("昵称：用户8000", info.tvInfoName.text.toString())
        assertEquals("普通用户", info.tvInfoMember.text.toString())
        // The figures 3 and 3 are the server's starting photo and video allowance for a new user.
        assertEquals("可导出照片3张，视频3个", info.tvInfoQuota.text.toString())
        val clause = launch<ClauseActivity>()
        assertEquals(clause.getString(R.string.clause_text), clause.tvText.text.toString())
        val policy = launch<PrivateActivity>()
        assertEquals(policy.getString(R.string.private_text), policy.tvText.text.toString())
    }
}
