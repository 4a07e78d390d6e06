/*
 * Robolectric tests for the scan and export screens for photos, videos and documents. Each test
 * writes files under the emulated external storage and grants the storage permission. It then
 * launches a screen with a "file" extra that picks which folders and types are listed. After that
 * it drives rows, ticks and the export button and checks toasts, dialogs, started intents and the
 * copies under belvenor. State is shared through SaveUtil (token, member, userBean) and through
 * the user object returned by login(). Tests change that state mid-run and re-export, so the order
 * of steps inside each test matters.
 */
package com.belvenor.wltjl

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.wltjl.chat.MyChatActivity
import com.belvenor.wltjl.ui.activity.PlayVideoActivity
import com.belvenor.wltjl.ui.activity.VipActivity
import com.belvenor.wltjl.ui.activity.file.DocumentActivity
import com.belvenor.wltjl.ui.activity.file.PhotoActivity
import com.belvenor.wltjl.ui.activity.file.PhotoCopyActivity
import com.belvenor.wltjl.ui.activity.file.PhotoShowActivity
import com.belvenor.wltjl.ui.activity.file.VideoActivity
import com.belvenor.wltjl.ui.activity.file.VideoCopyActivity
import com.belvenor.wltjl.ui.activity.login.LoginActivity
import com.belvenor.wltjl.utils.APKVersionCodeUtils
import com.belvenor.wltjl.utils.SaveUtil
import com.hjq.permissions.Permission
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Random
import javax.imageio.ImageIO

class FileJobsTest : AppTest() {
    /**
     * A getter, so every use re-reads the current external storage directory instead of caching
     * it.
     */
    private val sd: File get() = Environment.getExternalStorageDirectory()

    /**
     * Writes `bytes` bytes counting up from zero and wrapping as Byte. The default of 2000 stays
     * above the 1024-byte cut that photoScan relies on. The content is not a valid image, so these
     * files only serve scans that go by name and size.
     */
    private fun file(path: String, bytes: Int = 2000) =
        File(sd, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes) { it.toByte() }) }

    /** A real JPEG of noise (over 1024 bytes), which the album insert can decode. */
    private fun image(path: String) = File(sd, path).apply {
        parentFile!!.mkdirs()
        val img = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        // The fixed seed gives identical noise on every run, so the JPEG's size and content are
        // repeatable.
        val random = Random(1)
        for (x in 0 until 32) for (y in 0 until 32) img.setRGB(x, y, random.nextInt())
        ImageIO.write(img, "jpg", this)
    }

    /**
     * Until this grant, PhotoActivity shows the permission toast and lists nothing, as the start
     * of photoScan checks.
     */
    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.MANAGE_EXTERNAL_STORAGE)

    /**
     * Advances the main looper's clock by ms and runs what falls due, which is how the tests step
     * through the progress popup and the delayed count dialog.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Besides the title, the wait requires that a logged-in test (token set) already has userBean
     * loaded, so later membership or quota checks do not race the user fetch.
     */
    private inline fun <reified T : Activity> scan(key: String): T = launch<T> { putExtra("file", key) }.also { a ->
        waitFor { a.text(R.id.titleTV).isNotEmpty() && (SaveUtil.token == null || SaveUtil.userBean != null) }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.list() = findViewById<RecyclerView>(R.id.imgList)

    /**
     * Names come in the list's own order, which tests capture before ticking or tapping instead of
     * assuming creation order.
     */
    private fun Activity.names() = list().rows().map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    /**
     * Each index is a click, so ticking a row that is already ticked unticks it; videoExport's
     * tick(0, 1) then tick(1) leaves only row 0 ticked.
     */
    private fun Activity.tick(vararg i: Int) = i.forEach { list().rows()[it].findViewById<CheckBox>(R.id.cbCheck).performClick() }

    private fun Activity.export() = findViewById<View>(R.id.download).performClick()

    /**
     * If nothing was started, className is null and assertEquals fails with the expected name
     * before the !! could throw.
     */
    private inline fun <reified T : Activity> Activity.next(): Intent =
        started(this).also { assertEquals(T::class.java.name, it?.component?.className) }!!

    /**
     * setup() runs the screen through create, start and resume with this intent, so it reads the
     * extras the list screen put in.
     */
    private inline fun <reified T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * ProgressDialog is an AlertDialog too, so it is filtered out; only a plain alert's message
     * counts as the count dialog, and null means none is showing.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog }?.let { shadowOf(it).message.toString() }

    /**
     * list() gives null for a missing folder, so this yields an empty set rather than failing.
     */
    private fun copied(folder: String) = File(sd, "belvenor/$folder").list().orEmpty().toSet()

    /** Photo scan: the key's image files over 1024 bytes, the popup to 100%, the count dialog; empty; no permission. */
    @Test
    fun photoScan() {
        // Under the "img" key a jpg in Download is not expected among the results.
        file("Download/out.jpg")
        // Exactly 1024 bytes is too small; a.jpg at 1025 bytes later passes.
        file("DCIM/Camera/small.jpg", 1024)
        file("DCIM/Camera/notes.txt", 4000)
        // Uses launch rather than scan, since the point is the refusal before any grant.
        val denied = launch<PhotoActivity> { putExtra("file", "img") }
        assertEquals("请打开存储权限", toast())
        assertTrue(denied.names().isEmpty())

        grant()
        // Only out.jpg, small.jpg and notes.txt exist here, none of which qualify, so the empty
        // view shows, the bottom bar hides and no count dialog appears even after 3500 ms.
        val empty = scan<PhotoActivity>("img")
        idle(3500)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.no_more).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.bottomLin).visibility)
        assertNull(dialog())

        file("DCIM/Camera/a.jpg", 1025)
        file("Pictures/b.png")
        val photo = scan<PhotoActivity>("img")
        assertEquals(setOf("a.jpg", "b.png"), photo.names().toSet())
        // At 1500 ms the popup reads 100% but the count dialog is not up yet; it appears only
        // after 2000 ms more.
        idle(1500)
        assertEquals("100%", photo.text(R.id.numTV))
        assertNull(dialog())
        idle(2000)
        assertEquals("已为你扫描到2张图片", dialog())
    }

    /** Photo preview: a non-member sees position 0 sharp and the others blurred with a toast; a member all sharp. */
    @Test
    fun photoPreview() {
        grant()
        login()
        file("DCIM/Camera/a.jpg")
        file("DCIM/Camera/b.jpg")
        val photo = scan<PhotoActivity>("img")
        photo.list().tapRow(0)
        val first = photo.next<PhotoShowActivity>()
        // The default true makes this fail if the extra is missing, so row 0 must carry an
        // explicit false.
        assertFalse(first.getBooleanExtra("type", true))
        open<PhotoShowActivity>(first)
        assertNull(toast())

        photo.list().tapRow(1)
        val other = photo.next<PhotoShowActivity>()
        open<PhotoShowActivity>(other)
        assertEquals("开通会员即可查看高清原图", toast())

        // Clears the earlier toast so the next assertNull sees only what the reopened screen
        // shows.
        ShadowToast.reset()
        SaveUtil.member = true
        // The same intent now shows no toast, so membership is read when the preview opens and is
        // not fixed in the intent.
        open<PhotoShowActivity>(other)
        assertNull(toast())
    }

    /** Photo export, member: no token -> login; nothing ticked -> prompt; ticked files copied to belvenor/Photo. */
    @Test
    fun photoExportMember() {
        grant()
        file("DCIM/Camera/a.jpg")
        file("DCIM/Camera/b.jpg")
        file("DCIM/Camera/c.jpg")
        val photo = scan<PhotoActivity>("img")
        // No login() yet, so export goes to LoginActivity.
        photo.export()
        photo.next<LoginActivity>()

        login()
        SaveUtil.member = true
        photo.export()
        assertEquals("请选择图片", toast())
        // With nothing ticked, only the prompt appears and no screen is started.
        assertNull(started(photo))

        val names = photo.names()
        // Rows 0 and 2 of three are ticked, so exactly those two names must end up in
        // belvenor/Photo.
        photo.tick(0, 2)
        photo.export()
        val copy = open<PhotoCopyActivity>(photo.next<PhotoCopyActivity>())
        waitFor { copy.text(R.id.tvCount).startsWith("已导出") }
        assertEquals(setOf(names[0], names[2]), copied("Photo"))
        assertEquals("已导出2个文件到 ${File(sd, "belvenor/Photo").path}", copy.text(R.id.tvCount))
    }

    /** Photo export, non-member: over the quota -> VIP page (huawei: chat "照片导出"); exactly the quota -> counted and exported. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun photoExportQuota() {
        grant()
        val user = login()
        // A quota of 2 photos against three ticked rows forces the over-quota branch.
        user.upimg_num = 2
        image("DCIM/Camera/a.jpg")
        image("DCIM/Camera/b.jpg")
        image("DCIM/Camera/c.jpg")
        val photo = scan<PhotoActivity>("img")
        photo.tick(0, 1, 2)
        photo.export()
        photo.next<VipActivity>()

        // On the huawei flavor the same over-quota export opens the chat screen instead of
        // VipActivity. Exactly one "照片导出" message goes to the service number from the chat intent.
        channel("huawei")
        ChatClient.getInstance().login("u", "p", null)
        photo.export()
        val chat = photo.next<MyChatActivity>()
        val sent = ChatClient.getInstance().chatManager().getMessages(chat.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER))
        assertEquals(listOf("照片导出"), sent.map { it.text })
        // Switches the flavor back so the last export takes the normal path.
        channel("official")

        // Unticks row 2, leaving two ticked, which equals the quota. The export succeeds and
        // upimg_num on the object login() returned drops from 2 to 0.
        photo.tick(2)
        photo.export()
        waitFor { toast() == "已导出到相册" }
        assertEquals(0, user.upimg_num)
        assertEquals("已导出到相册", toast())
    }

    /**
     * Writes the CHANNEL meta-data through the shadow package manager, then asserts getFlavor
     * reads it back so a channel switch that did not take fails here.
     */
    private fun channel(name: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("CHANNEL", name)
        assertEquals(name, APKVersionCodeUtils.getFlavor())
    }

    /** Video scan: the key's video files are listed, the popup reaches 100%, the count dialog follows. */
    @Test
    fun videoScan() {
        grant()
        // Of these four files, wxVideo lists only the videos under the two WeChat folders: a.mp4
        // and b.mov, but not c.jpg or the camera's d.mp4.
        file("Android/data/com.tencent.mm/MicroMsg/Video/a.mp4")
        file("tencent/MicroMsg/b.mov")
        file("tencent/MicroMsg/c.jpg")
        file("DCIM/Camera/d.mp4")
        val video = scan<VideoActivity>("wxVideo")
        assertEquals(setOf("a.mp4", "b.mov"), video.names().toSet())
        idle(1500)
        assertEquals("100%", video.text(R.id.numTV))
        idle(2000)
        assertEquals("已为你扫描到2个视频", dialog())
    }

    /** Video play: a non-member plays only position 0 (type=false), others toast and play nothing; a member plays all. */
    @Test
    fun videoPlay() {
        grant()
        login()
        file("DCIM/a.mp4")
        file("DCIM/b.mp4")
        val video = scan<VideoActivity>("video")
        // Paths follow the listed order, so paths[i] matches row i whatever order the scan
        // returned.
        val paths = video.names().map { File(sd, "DCIM/$it").path }
        video.list().tapRow(0)
        val first = video.next<PlayVideoActivity>()
        assertFalse(first.getBooleanExtra("type", true))
        assertEquals(paths[0], shadowOf(open<PlayVideoActivity>(first).findViewById<VideoView>(R.id.videoView)).videoPath)
        assertNull(toast())

        video.list().tapRow(1)
        val other = video.next<PlayVideoActivity>()
        // A non-member's other rows open the player with no video path set and show the membership
        // toast.
        assertNull(shadowOf(open<PlayVideoActivity>(other).findViewById<VideoView>(R.id.videoView)).videoPath)
        assertEquals("开通会员即可播放完整视频", toast())

        SaveUtil.member = true
        // Reopening the same intent after becoming a member plays paths[1], so the check happens
        // at play time.
        assertEquals(paths[1], shadowOf(open<PlayVideoActivity>(other).findViewById<VideoView>(R.id.videoView)).videoPath)
    }

    /** Video export: over the quota -> VIP page; within it -> counted, then VideoCopyActivity copies to belvenor/Video; a member copies directly, one toast, a failed copy reported. */
    @Test
    fun videoExport() {
        grant()
        val user = login()
        // A quota of 1 video makes ticking two rows over the quota.
        user.upvideo_num = 1
        file("DCIM/a.mp4")
        file("DCIM/b.mp4")
        val video = scan<VideoActivity>("video")
        val names = video.names()
        video.tick(0, 1)
        video.export()
        video.next<VipActivity>()

        // Unticks row 1, leaving row 0 within the quota. The export is counted before
        // VideoCopyActivity starts, hence the wait for a started activity.
        video.tick(1)
        video.export()
        waitFor { shadowOf(video).peekNextStartedActivity() != null }
        val copy = open<VideoCopyActivity>(video.next<VideoCopyActivity>())
        waitFor { copy.text(R.id.tvCount).startsWith("已导出") }
        // One export used the only allowance, 1 to 0, and only names[0] was copied.
        assertEquals(0, user.upvideo_num)
        assertEquals(setOf(names[0]), copied("Video"))

        SaveUtil.member = true
        // Re-ticks row 1, so both rows are ticked for the member's direct copy.
        video.tick(1)
        ShadowToast.reset()
        video.export()
        waitFor { toast() != null }
        assertEquals(names.toSet(), copied("Video"))
        assertEquals("已导出到相册", toast())
        // A member's export of two files gives a single toast, not one per file.
        assertEquals(1, ShadowToast.shownToastCount())

        // Removing both the earlier copy and the source of names[1] makes that one file fail on
        // the next export, while names[0] still succeeds.
        File(sd, "belvenor/Video/${names[1]}").delete()
        File(sd, "DCIM/${names[1]}").delete()
        video.export()
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals("1个视频导出失败", toast())
    }

    /** Documents: pdf, word and qqFile list their files; export needs a token and membership and copies to belvenor/File. */
    @Test
    fun documents() {
        grant()
        file("Download/a.pdf")
        file("Documents/B.PDF")
        file("Documents/c.doc")
        file("Documents/d.docx")
        file("tencent/QQfile_recv/e.zip")
        file("Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/f.txt")
        // The pdf key matches the extension regardless of case (B.PDF). The qqFile key lists any
        // extension found under either QQ receive folder. The key is the assertion message, so a
        // failure names the key.
        mapOf("pdf" to setOf("a.pdf", "B.PDF"), "word" to setOf("c.doc", "d.docx"), "qqFile" to setOf("e.zip", "f.txt"))
            .forEach { (key, names) -> assertEquals(key, names, scan<DocumentActivity>(key).names().toSet()) }

        val docs = scan<DocumentActivity>("word")
        docs.tick(0)
        docs.export()
        docs.next<LoginActivity>()
        login()
        docs.export()
        docs.next<VipActivity>()
        // Without membership the export stops at VipActivity before anything is copied, so the
        // target folder is never created.
        assertFalse(File(sd, "belvenor/File").exists())
        SaveUtil.member = true
        docs.export()
        waitFor { toast()?.startsWith("已导出") == true }
        assertEquals(setOf(docs.names()[0]), copied("File"))
    }
}
