/*
 * Covers the app's start: SplashActivity opened from the launcher or from a browsable VIEW intent,
 * the consent dialog, the cached splash ad with its skip countdown, ad and deep-link routing, and
 * the guide. Consent and the cached ad are kept in Prefs under AGREED and CACHE, and tests set or
 * clear them to choose a branch. started() drains Robolectric's queue of started intents, so each
 * check sees only the starts since the previous call. The server's single splash ad is copied once
 * before all tests and restored before each one, so tests that change its type or status do not
 * leak into others.
 */
package com.galvidex.springhalo.start

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import backend.SplashAd
import cn.bingoogolapple.bgabanner.BGABanner
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.galvidex.springhalo.AppGuidanceActivity
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.RoutineDetailActivity
import com.galvidex.springhalo.SplashActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.appPushDeviceId
import com.galvidex.springhalo.application.Muying
import com.mob.MobSDK
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration

/**
 * Prefs key of the consent flag; tests write true to skip the dialog.
 */
private const val AGREED = "sp_agreement_marked"
/**
 * Prefs key of the cached ad; an empty string means no ad is cached.
 */
private const val CACHE = "splash_data"

/** The start from the launcher intent, the consent, the splash ad, deep links and the guide. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StartTest.ShadowAppUtils::class])
class StartTest : StandInTest() {

    /** The process exit is the host's: it is recorded, and the app's activities are finished as exitApp does. */
    @Implements(AppUtils::class)
    class ShadowAppUtils {
        companion object {
            /**
             * The companion outlives each test, so setUp resets this flag.
             */
            var exited = false

            @JvmStatic
            @Implementation
            fun exitApp() {
                // Finishing all activities makes splash.isFinishing hold as it would after a real
                // exit, while the test process keeps running.
                ActivityUtils.finishAllActivities()
                exited = true
            }
        }
    }

    companion object {
        lateinit var seedAd: SplashAd

        @BeforeClass
        @JvmStatic
        fun keepSeedAd() {
            // single() requires the server to start with exactly one ad. A copy is kept so later
            // changes to the live object in state do not alter it.
            seedAd = server.state.splashAds.single().copy()
        }
    }


    @Before
    fun setUp() {
        ShadowAppUtils.exited = false
        // A fresh copy is added each time, so changes one test makes to the listed object never
        // reach seedAd.
        synchronized(server.state) { server.state.splashAds.apply { clear(); add(seedAd.copy()) } }
    }

    /** Starts the app as the launcher does, or through a VIEW intent for [uri] resolved by the manifest. */
    private fun launch(uri: String? = null): SplashActivity {
        val intent = if (uri == null) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE).apply {
            val info = app.packageManager.resolveActivity(this, 0)!!.activityInfo
            component = ComponentName(info.packageName, info.name)
        }
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** The activities started since the last call, in the order they were started. */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    private fun List<Intent>.classes() = map { it.component!!.className }

    /**
     * Moves the main looper clock, so delayed runnables such as the countdown ticks run.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun consentDialog(splash: SplashActivity): View =
        (splash.supportFragmentManager.findFragmentByTag("user_agreement") as DialogFragment).requireDialog().window!!.decorView

    /** A start that fetches the server's ad into the cache and leaves the splash. */
    private fun cacheAd() {
        // The cache is removed first, so the wait below ends only after this start has fetched and
        // stored the ad again.
        Prefs.remove(CACHE)
        val splash = launch()
        // Both conditions are needed: the splash can leave before the ad request has answered.
        TestBackend.idleUntil { splash.isFinishing && Prefs.getString(CACHE, "").isNotEmpty() }
        // Drops this start's intents, so the test sees only the starts that follow.
        started()
    }

    private fun SplashActivity.skip() = findViewById<TextView>(R.id.skip_btn)

    /** The seconds the skip label counts down. */
    private fun SplashActivity.seconds() = Regex("跳过 (\\d)s").matchEntire(skip().text)!!.groupValues[1].toInt()

    @Test
    fun a1_theApplicationStartsItsSdksAndTheSplashShows() {
        val splash = launch()
        // Push registration answers asynchronously, so the test waits for the device id before
        // comparing it.
        TestBackend.idleUntil { appPushDeviceId.isNotEmpty() }
        assertSame(app, Muying.instance)
        assertEquals(PushServiceFactory.getCloudPushService().deviceId, appPushDeviceId)
        assertNotNull((app.getSystemService(NotificationManager::class.java)).getNotificationChannel("1"))
        assertSame(app, MobSDK.getContext())
        // On a first start the consent dialog shows with the privacy hint as its title.
        assertEquals(app.getString(R.string.privacy_hint), consentDialog(splash).findViewById<TextView>(R.id.title_tv).text)
    }

    @Test
    fun a2_agreeingStoresTheConsentAndContinuesAndTheLinksOpenWebPages() {
        val splash = launch()
        val dialog = consentDialog(splash)
        // Both links open WebView pages before consent, and neither closes the dialog, so confirm
        // can still be clicked below.
        dialog.findViewById<View>(R.id.user_agreement_tv).performClick()
        dialog.findViewById<View>(R.id.and_tv).performClick()
        val links = started()
        assertEquals(listOf(WebViewActivity::class.java.name, WebViewActivity::class.java.name), links.classes())
        assertTrue(links[0].getStringExtra("k_display_url")!!.endsWith("userAgreement.html"))
        assertTrue(links[1].getStringExtra("k_display_url")!!.endsWith("userPrivacy.html"))

        // Confirming stores the flag and grants the SDK policy. With no user logged in, the start
        // then goes on to the guide.
        dialog.findViewById<View>(R.id.confirm_btn).performClick()
        assertTrue(Prefs.getBoolean(AGREED, false))
        assertEquals(true, MobSDK.policyGranted)
        idleFor(3) // an ad that came while the dialog was open counts down first
        assertEquals(listOf(AppGuidanceActivity::class.java.name), started().classes())
        assertTrue(splash.isFinishing)
        // A new start with consent stored shows no dialog.
        assertNull(launch().supportFragmentManager.findFragmentByTag("user_agreement"))
    }

    @Test
    fun refusingTheConsentExitsAndStoresNothing() {
        val splash = launch()
        consentDialog(splash).findViewById<View>(R.id.cancel_btn).performClick()
        // Refusing goes through exitApp, recorded by the shadow, and nothing is stored or started.
        assertTrue(ShadowAppUtils.exited)
        assertTrue(splash.isFinishing)
        assertFalse(Prefs.getBoolean(AGREED, false))
        assertEquals(false, MobSDK.policyGranted)
        assertTrue(started().isEmpty())
    }

    @Test
    fun a3_theCachedAdShowsOnTheNextStartAndATapOpensItAboveTheMainPage() {
        Prefs.putBoolean(AGREED, true)
        TestBackend.logIn(server, "13800000001")
        // This start caches the ad, so the launch below shows it.
        cacheAd()
        val splash = launch()
        val image = splash.findViewById<ImageView>(R.id.splash_image_iv)
        // The image loads asynchronously; the label is read once it shows, by which time it can
        // read 2 or 3.
        TestBackend.idleUntil { image.drawable != null }
        assertEquals(View.VISIBLE, splash.skip().visibility)
        assertTrue(splash.seconds() in 2..3)
        image.performClick()
        TestBackend.idleUntil { splash.isFinishing }
        val intents = started()
        // A tap starts the main page first and the ad's web page above it, with the ad's title
        // passed as k_title.
        assertEquals(listOf(MainPageActivity::class.java.name, WebViewActivity::class.java.name), intents.classes())
        assertTrue(intents[1].getStringExtra("k_display_url")!!.contains("activityId=1"))
        assertEquals(seedAd.title, intents[1].getStringExtra("k_title"))
    }

    @Test
    fun theAdIsCachedForTheNextStartCountsDownAndIsDroppedWhenItEnds() {
        Prefs.putBoolean(AGREED, true)
        val first = launch()
        // With no cached ad the first start shows no skip label and goes straight to the guide;
        // the ad is then fetched in the background into the cache.
        assertEquals(View.GONE, first.skip().visibility)
        assertEquals(listOf(AppGuidanceActivity::class.java.name), started().classes())
        TestBackend.idleUntil { Prefs.getString(CACHE, "").isNotEmpty() }

        val second = launch()
        val seconds = second.seconds()
        assertTrue(seconds in 2..3)
        // The label drops by one per second. Two more seconds end the splash and the label reads
        // 0; for example 3, then 2, then 0 with the splash finishing.
        idleFor(1)
        assertEquals(seconds - 1, second.seconds())
        assertFalse(second.isFinishing)
        idleFor(2)
        assertTrue(second.isFinishing)
        assertEquals(0, second.seconds())
        assertEquals(listOf(AppGuidanceActivity::class.java.name), started().classes())
        TestBackend.settle() // the second start's ad request answered before the ad ends

        // After the status changes to 0, the third start empties the cache, as the wait below
        // requires. The fourth start then shows no skip label and leaves at once.
        synchronized(server.state) { server.state.splashAds.single().status = 0 }
        launch()
        TestBackend.idleUntil { Prefs.getString(CACHE, "").isEmpty() }
        val fourth = launch()
        assertEquals(View.GONE, fourth.skip().visibility)
        assertTrue(fourth.isFinishing)
    }

    @Test
    fun skipLeavesAtOnceAndCancelsTheCountdown() {
        Prefs.putBoolean(AGREED, true)
        cacheAd()
        val splash = launch()
        val seconds = splash.seconds()
        splash.skip().performClick()
        assertTrue(splash.isFinishing)
        assertEquals(listOf(AppGuidanceActivity::class.java.name), started().classes())
        // Five seconds of clock start nothing else and the label keeps its value, which shows the
        // countdown stopped at the skip.
        idleFor(5)
        assertTrue(started().isEmpty())
        assertEquals(seconds, splash.seconds())
    }

    @Test
    fun aTapOnTheAdRoutesByItsType() {
        Prefs.putBoolean(AGREED, true)
        TestBackend.logIn(server, "13800000001")
        // Maps each ad type to the activity expected above the main page and the extra that
        // carries the related id. Type 6 maps to null, meaning only the main page starts.
        val expected = mapOf(
            7 to (RoutineDetailActivity::class.java to "routine_id"), 1 to (VideoPlayerActivity::class.java to "id"),
            2 to (RichTextActivity::class.java to "id"), 10 to (UserProfileActivity::class.java to "user_id"),
            5 to (WebViewActivity::class.java to "k_display_url"), 6 to null
        )
        for ((type, target) in expected) {
            // relateId is "77" plus the type, so each extra can be matched to its round; for
            // example type 7 must put 777 into routine_id.
            synchronized(server.state) { server.state.splashAds.single().apply { this.type = type; relateId = "77$type" } }
            // The ad is cached again each round, so the cached copy carries the changed type.
            cacheAd()
            val splash = launch()
            splash.findViewById<View>(R.id.splash_image_iv).performClick()
            // Three seconds of clock let the splash leave, whether through the tap or the
            // countdown, before the intents are read.
            idleFor(3)
            TestBackend.idleUntil { splash.isFinishing }
            val intents = started()
            // Every type starts the main page first.
            assertEquals(MainPageActivity::class.java.name, intents[0].component!!.className)
            if (target == null) {
                assertEquals("type $type", 1, intents.size)
            } else {
                assertEquals("type $type", target.first.name, intents[1].component!!.className)
                assertTrue("type $type", intents[1].getStringExtra(target.second)!!.contains("77$type"))
            }
        }
    }

    @Test
    fun a4_deepLinksOpenTheirPageAboveTheMainPage() {
        Prefs.putBoolean(AGREED, true)
        TestBackend.logIn(server, "13800000001")
        // With no ads the start is not delayed by a countdown.
        synchronized(server.state) { server.state.splashAds.clear() }
        fun open(uri: String): List<Intent> {
            val splash = launch(uri)
            TestBackend.idleUntil { splash.isFinishing }
            return started()
        }
        // type=101 opens the activity web page, type=4 opens the routine with id 42, and type=9
        // starts only the main page.
        val activity = open("springhalo://open?type=101&id=31")
        assertEquals(listOf(MainPageActivity::class.java.name, WebViewActivity::class.java.name), activity.classes())
        assertTrue(activity[1].getStringExtra("k_display_url")!!.contains("activityId=31"))
        val routine = open("springhalo://open?type=4&id=42")
        assertEquals(listOf(MainPageActivity::class.java.name, RoutineDetailActivity::class.java.name), routine.classes())
        assertEquals("42", routine[1].getStringExtra("routine_id"))
        assertEquals(listOf(MainPageActivity::class.java.name), open("springhalo://open?type=9&id=5").classes())
    }

    @Test
    fun a5_withNoUserTheGuideShowsItsPagesTheLoginButtonAndTheAgreementLinks() {
        Prefs.putBoolean(AGREED, true)
        launch()
        // With no user, the guide is the only activity started.
        val guide = Robolectric.buildActivity(AppGuidanceActivity::class.java, started().single()).setup().get()
        val banner = guide.findViewById<BGABanner>(R.id.banner_bga)
        assertEquals(3, banner.itemCount)
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.guide_to_login_btn).visibility)
        assertTrue(guide.findViewById<View>(R.id.guide_to_login_btn).hasOnClickListeners())
        val links = guide.findViewById<TextView>(R.id.privacy_agreement_tv)
        // Every clickable span in the links text is collected; calling onClick directly opens the
        // pages in span order, which is the order checked below.
        val spans = (links.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        spans.forEach { it.onClick(links) }
        val pages = started()
        assertEquals(listOf(WebViewActivity::class.java.name, WebViewActivity::class.java.name), pages.classes())
        assertTrue(pages[0].getStringExtra("k_display_url")!!.endsWith("userAgreement.html"))
        assertTrue(pages[1].getStringExtra("k_display_url")!!.endsWith("userPrivacy.html"))
    }
}
