/*
 * Runs one manual launch instead of an assertion test. The splash is built through the full
 * lifecycle, and the main looper is pumped until a dialog appears or ten seconds pass. The window
 * and any dialog are then drawn onto one bitmap, and the visible texts are printed.
 */
package com.belvenor.wltjl

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.belvenor.wltjl.ui.activity.login.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start: the API stand-in on ApiConfig's port, then SplashActivity launched as the launcher
 * intent would; prints the texts on screen and saves the screen as target/start-screen.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // Started first because the splash sends requests as soon as it is set up; stopped in
        // finally so the port is released even when the run fails.
        val server = ApiServer.start(8310)
        try {
            AppTest.registerStorage()
            val app = RuntimeEnvironment.getApplication()
            // Falls back to an explicit splash intent when no launcher intent resolves.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: Intent(app, SplashActivity::class.java)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
            val deadline = System.currentTimeMillis() + 10_000
            // idle() runs the work already queued, and the short sleep gives server replies on
            // other threads time to arrive. The loop ends early once any dialog exists.
            while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            val root = splash.window.decorView
            // The qualifiers give a screen of 720 by 1280 pixels (360 by 640 dp at xhdpi's factor
            // of two), and the bitmap takes the decor view's laid-out size.
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(shot)
            root.draw(canvas)
            println("== screen: ${splash.javaClass.simpleName}")
            printTexts(root)
            ShadowDialog.getLatestDialog()?.window?.decorView?.let { dialog ->
                println("== dialog")
                printTexts(dialog)
                // Centres the dialog by shifting half the size difference; for example a 600 px
                // wide dialog on a 720 px root moves 60 px right.
                canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
                dialog.draw(canvas)
            }
            val file = File("target/start-screen.png")
            // PNG is lossless, so Android ignores the quality value of 100.
            file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== saved ${file.absolutePath} (${root.width}x${root.height})")
        } finally {
            server.stop()
        }
    }

    /**
     * Walks the tree depth first and prints only TextViews that are shown and non-empty, which
     * includes button labels, since buttons are TextViews.
     */
    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
