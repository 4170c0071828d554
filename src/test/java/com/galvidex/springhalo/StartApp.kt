package com.galvidex.springhalo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README, "Start the app"), not a test: the surefire default includes don't match its name.
 * It does the host's part only: starts the stand-in server, lets Robolectric create the Application named in the
 * manifest, launches the launcher intent, runs the main looper, taps "agree" on the consent dialog as a person
 * would, follows the activities the app starts, then prints the screen reached and draws it to target/start-app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestBackend.start()
        }
    }

    @Test
    fun start() {
        TestBackend.setUpDevice()
        val app = RuntimeEnvironment.getApplication()
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        var agreed = false
        // the main looper runs until the screen reached has stayed for 5 s (the splash counts down 3 s)
        var quietMs = 0
        while (quietMs < 5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            quietMs += 100
            val consent = (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentByTag("user_agreement")
            if (!agreed && consent is DialogFragment) {
                consent.requireDialog().findViewById<View>(R.id.confirm_btn).performClick()
                agreed = true
                quietMs = 0
            }
            // the last one started is on top
            val next = shadowOf(app).nextStartedActivity ?: continue
            shadowOf(app).clearNextStartedActivities()
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
            quietMs = 0
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap)) // drawn first: drawing settles scrolling views, so the texts match the picture
        val png = File("target/start-app.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        println("Drawn to ${png.absolutePath}")
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown || !v.getGlobalVisibleRect(Rect()) -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
