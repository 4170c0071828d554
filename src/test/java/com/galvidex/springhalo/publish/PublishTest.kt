package com.galvidex.springhalo.publish

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.DocRec
import backend.totalPoints
import com.aliyun.svideo.base.ShortVideoOutput
import com.esafirm.imagepicker.features.ImagePicker
import com.galvidex.springhalo.ChooseMainPhotoActivity
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RoutineDetailActivity
import com.galvidex.springhalo.SplashActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.TextEditActivity
import com.galvidex.springhalo.UserSubInfoTabActivity
import com.galvidex.springhalo.VideoTitleActivity
import com.galvidex.springhalo.WebAppInterface
import com.galvidex.springhalo.customview.PublishContentView
import com.galvidex.springhalo.dialog.ImageShareDialog
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.utils.ContentHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.livinglifetechway.quickpermissions_kotlin.PermissionsFragment
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Posting from the main page's publish button to the stand-in server, and what the app shows after. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class PublishTest : StandInTest() {

    /**
     * Each test gets a new server, so posted() cannot find a post with the same title left over
     * from an earlier test.
     */
    override val freshServerEachTest = true
    /**
     * Both storage permissions together: mainPage grants them, and d1 denies them again to make
     * the menu ask.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun setUp() {
        Prefs.putBoolean("sp_agreement_marked", true)
        // 小满妈妈 (1001), a phone bound
        TestBackend.logIn(server, "13800000001")
    }

    /** Runs the main looper, its clock moving on, until [done]. */
    private fun until(done: () -> Boolean) = TestBackend.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** The next activity of [type] the app started, created as the host would. */
    private fun <T : Activity> started(type: Class<T>): T {
        // Every recorded start is drained on each poll and the ones of other types are thrown
        // away, so call started in the order the app starts its screens.
        var intent: Intent? = null
        until {
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        // setup() takes the activity through create, start and resume with the app's own intent.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun mainPage(): MainPageActivity {
        // Granted before the splash runs, so the main page is reached without a permission prompt.
        shadowOf(app).grantPermissions(*storage)
        // Launched with the launcher intent, as tapping the app icon does; the splash then starts
        // the main page.
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        return started(MainPageActivity::class.java)
    }

    /** The publish menu's button [id], tapped. */
    private fun publishMenu(a: FragmentActivity, id: Int, button: View? = a.findViewById(R.id.publish_info_iv)) {
        button?.performClick()
        // The menu is a dialog fragment tagged "tag_publish", and its view exists only once the
        // fragment transaction has run.
        until { dialog(a, "tag_publish")?.view != null }
        dialog(a, "tag_publish")!!.requireView().findViewById<View>(id).performClick()
    }

    /**
     * Returns null while no fragment with this tag has been added.
     */
    private fun dialog(a: FragmentActivity, tag: String) = a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** A picture file on the device, as the image picker hands it over. */
    private fun picture(name: String, color: Int): String {
        // An 8×8 PNG filled with one colour in the app's cache dir; different colours keep the
        // files' bytes apart.
        val file = File(app.cacheDir, name)
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /**
     * Only views that are shown count, so text in hidden subtrees is skipped.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Waits until any visible text on the screen contains [text], so it passes on partial matches
     * too.
     */
    private fun Activity.shows(text: String) = until { texts(window.decorView).any { it.contains(text) } }

    /** Writes [title], picks [pictures] from the album, goes on to the cover screen. */
    private fun compose(editor: TextEditActivity, title: String, vararg pictures: String): ChooseMainPhotoActivity {
        // Set before the album button is tapped, so the image picker hands these paths back.
        ImagePicker.pickedPaths = pictures.toList()
        editor.findViewById<EditText>(R.id.article_title_et).setText(title)
        editor.findViewById<View>(R.id.chose_album_btn).performClick()
        // The next button becomes enabled only once the picked pictures are in the editor.
        until { editor.findViewById<View>(R.id.next_btn).isEnabled }
        editor.findViewById<View>(R.id.next_btn).performClick()
        return started(ChooseMainPhotoActivity::class.java)
    }

    /** The preview's surface, made as the device does. */
    private fun surface(title: VideoTitleActivity) {
        val surface = title.findViewById<SurfaceView>(R.id.surfaceView)
        // Every callback registered on the fake holder hears surfaceCreated, which is what lets
        // the preview start and its play button show.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
    }

    /** The latest toast's text (the app's ToastUtils gives it a view of its own). */
    private fun toast(): String? = ShadowToast.getLatestToast()?.let {
        // Reads the message view of the toast's own layout, and falls back to Robolectric's
        // recorded text when there is none.
        it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /**
     * The first post on the server with exactly this title, or null if there is none yet.
     */
    private fun posted(title: String): DocRec? = synchronized(server.state) { server.state.docs.values.firstOrNull { it.title == title } }

    @Test
    fun d1TheMenuAsksForStorageThenOpensTheEditorAsItsDuplicateEntriesDo() {
        val main = mainPage()
        // Storage is denied after the main page is up, so the publish menu has to ask for it.
        shadowOf(app).denyPermissions(*storage)
        publishMenu(main, R.id.choose_pic_ib)
        // the system's permission dialog, granted
        val ask = main.supportFragmentManager.fragments.filterIsInstance<PermissionsFragment>().last()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(*storage)
        // Robolectric does not deliver permission results by itself, so the grant is passed to the
        // fragment by hand with the request's own code.
        ask.onRequestPermissionsResult(shadowOf(main).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        started(TextEditActivity::class.java)

        // A second entry point: a PublishContentView added to the page; clicking it adds its menu
        // as the last child of the root view.
        val boom = PublishContentView(main).also { main.findViewById<ViewGroup>(android.R.id.content).addView(it) }
        boom.performClick()
        // The menu is the root view's last child; the first child of its first child is the entry
        // that opens the editor.
        val menu = boom.rootView.let { (it as ViewGroup).getChildAt(it.childCount - 1) as ViewGroup }.getChildAt(0) as ViewGroup
        menu.getChildAt(0).performClick()
        started(TextEditActivity::class.java)

        // The third entry point: the web bridge's post call opens a dialog whose publish_article
        // button leads to the same editor.
        WebAppInterface(main).postDocFromActivty("2001")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.publish_article).performClick()
        started(TextEditActivity::class.java)
    }

    @Test
    fun d2PicturesAndTextArePostedByTheUploadWorkerThenListedInTheHomeFeed() {
        val main = mainPage()
        publishMenu(main, R.id.choose_pic_ib)
        // Two pictures, red then blue, so the cover choice below can be told apart.
        val cover = compose(started(TextEditActivity::class.java), "宝宝第一次翻身", picture("a.png", Color.RED), picture("b.png", Color.BLUE))
        // the second picture picked as the cover
        cover.findViewById<RecyclerView>(R.id.choose_cover_recycler_view).getChildAt(1).performClick()
        // Publishing hands off to the upload worker; polling the server is the only sign that it
        // has finished.
        cover.findViewById<View>(R.id.publish_btn).performClick()
        until { posted("宝宝第一次翻身") != null }
        val doc = posted("宝宝第一次翻身")!!
        synchronized(server.state) {
            assertEquals(2, doc.content.size)
            // The cover is the second picture's file, as chosen above.
            assertEquals(doc.content[1].pic, doc.cover)
            // Every picture was uploaded as a non-empty file under the name its content block
            // refers to.
            assertTrue(doc.content.all { server.state.files[it.pic]!!.isNotEmpty() })
        }
        // home, refreshed by a second tap on its tab
        main.findViewById<BottomNavigationView>(R.id.home_bottom_navigation_view).selectedItemId = R.id.navigation_exp
        // The first tap selects the home tab and the second refreshes it.
        repeat(2) { main.findViewById<View>(R.id.navigation_exp).performClick() }
        main.shows("宝宝第一次翻身")
    }

    @Test
    fun d3M2ARecordedVideoIsPreviewedTitledAndPostedWithItsCover() {
        // A 4096-byte clip with bytes 0..255 repeated, set as the recorder's output before the
        // menu opens the video screens.
        ShortVideoOutput.videoPath = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }.path
        ShortVideoOutput.thumbnailPath = picture("frame.png", Color.GREEN)
        val main = mainPage()
        // The video entry goes straight to the title screen with the recorded clip.
        publishMenu(main, R.id.take_video_ib)
        val title = started(VideoTitleActivity::class.java)
        // the device makes the preview's surface
        surface(title)
        until { title.findViewById<View>(R.id.play_btn).isShown }
        title.findViewById<View>(R.id.play_btn).performClick()
        // The play button's text becomes the playback time, so "00:01" shows that the preview is
        // playing.
        until { title.findViewById<TextView>(R.id.button).text == "00:01" }

        title.findViewById<EditText>(R.id.article_title_et).setText("睡前读绘本")
        title.findViewById<View>(R.id.next_btn).performClick()
        started(ChooseMainPhotoActivity::class.java).findViewById<View>(R.id.publish_btn).performClick()
        until { posted("睡前读绘本") != null }
        synchronized(server.state) {
            // The video record is stored under the post's id, and its file under videoId plus
            // ".mp4".
            val video = server.state.videos.getValue(posted("睡前读绘本")!!.id)
            // The uploaded file is exactly the 4096 bytes written above.
            assertEquals(4096, server.state.files.getValue(video.videoId + ".mp4").size)
            assertTrue(server.state.files.getValue(video.cover).isNotEmpty())
        }
    }

    @Test
    fun d4PostsFromARoutineOrACampaignCarryItsIdAndTheCheckInIsRecorded() {
        ShortVideoOutput.videoPath = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(512)) }.path
        ShortVideoOutput.thumbnailPath = picture("frame.png", Color.GREEN)
        shadowOf(app).grantPermissions(*storage)
        // A deep link into routine 4001 through the splash, as a link tapped outside the app would
        // open it.
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("springhalo://open?type=4&id=4001"))).setup()
        // the main page with the routine above it
        var intents = emptyList<Intent>()
        // The splash starts two screens, the main page and the routine detail, so starts are
        // collected until there are two.
        until { intents += generateSequence { shadowOf(app).nextStartedActivity }; intents.size == 2 }
        // Builds both screens and keeps only the routine detail.
        val detail = intents.map { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }
            .filterIsInstance<RoutineDetailActivity>().single()
        until { detail.findViewById<TextView>(R.id.app_bar_title_tv).text == "亲子阅读打卡" }
        until { detail.findViewById<TextView>(R.id.all_videos_tv).text.startsWith("全部 (") } // its publish button waits for the guides
        // The routine page has its own publish button, with a different id.
        publishMenu(detail, R.id.take_video_ib, detail.findViewById(R.id.publish_info_ib))
        val title = started(VideoTitleActivity::class.java)
        surface(title)
        // The title screen shows the routine's name, so the post is tied to it.
        title.shows("亲子阅读打卡")
        title.findViewById<EditText>(R.id.article_title_et).setText("《晚安，月亮》")
        title.findViewById<View>(R.id.next_btn).performClick()
        started(ChooseMainPhotoActivity::class.java).findViewById<View>(R.id.publish_btn).performClick()
        // the routine post's share card
        started(ImageShareDialog::class.java)
        synchronized(server.state) {
            val doc = posted("《晚安，月亮》")!!
            assertEquals("4001", server.state.videos.getValue(doc.id).routineId)
            // Exactly one check-in is recorded for this post and routine, and it belongs to user
            // 1001.
            assertEquals(listOf("1001"), server.state.checkIns.filter { it.id == doc.id && it.routineId == "4001" }.map { it.userId })
        }

        // a post from a campaign's page
        WebAppInterface(detail).postDocFromActivty("2001")
        // One second moves the clock past the bridge's double-tap guard before the dialog button
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.publish_article).performClick()
        val editor = started(TextEditActivity::class.java)
        // The editor labels which campaign the post goes to.
        editor.shows("发布至#活动: 晒晒宝宝的第一步")
        compose(editor, "第一步", picture("a.png", Color.RED)).findViewById<View>(R.id.publish_btn).performClick()
        until { posted("第一步") != null }
        // The server stores the post with the campaign's id, 2001.
        assertEquals("2001", posted("第一步")!!.activityId)
    }

    @Test
    fun d5ADraftIsSavedOnLeavingListedReopenedAndDeleted() {
        val main = mainPage()
        publishMenu(main, R.id.choose_pic_ib)
        val editor = started(TextEditActivity::class.java)
        editor.findViewById<EditText>(R.id.article_title_et).setText("辅食第一周")
        // Leaving the editor asks whether to keep the draft; the positive button answers and
        // closes the editor.
        editor.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(editor.isFinishing)
        // the draft is this account's own: another account signed in on the phone has none
        TestBackend.logIn(server, "13900000021")
        // getDraft reads the signed-in account's draft, so it is null for the other account;
        // logging back in restores 1001's.
        assertNull(ContentHelper.getDraft())
        TestBackend.logIn(server, "13800000001")

        // The "mine" tab and then its user_exp_itw entry lead to the screen that lists the draft.
        main.findViewById<BottomNavigationView>(R.id.home_bottom_navigation_view).selectedItemId = R.id.navigation_mine
        main.findViewById<View>(R.id.user_exp_itw).performClick()
        val mine = started(UserSubInfoTabActivity::class.java)
        mine.shows("草稿未发布")
        // Walks up from the draft's cover image to the view directly inside the RecyclerView,
        // which is the row that takes the click.
        generateSequence(mine.findViewById<View>(R.id.draft_cover_iv)) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        val reopened = started(TextEditActivity::class.java)
        // Reopening the draft restores the saved title in a new editor.
        assertEquals("辅食第一周", reopened.findViewById<EditText>(R.id.article_title_et).text.toString())

        mine.findViewById<View>(R.id.delete_draft_iv).performClick()
        // Deleting removes both the draft label from the screen and the stored draft.
        until { !texts(mine.window.decorView).contains("草稿未发布") }
        assertNull(ContentHelper.getDraft())
    }

    @Test
    fun d6TheMainPageShowsTheUploadProgressThenItsResultAndThePostPoints() {
        val main = mainPage()
        publishMenu(main, R.id.choose_pic_ib)
        val cover = compose(started(TextEditActivity::class.java), "今天的辅食", picture("a.png", Color.RED))
        // the server held from the sensitive check's answer on: the upload waits while its progress shows
        val client = NetworkManager.retrofit.callFactory() as OkHttpClient
        // Lets any calls still pending finish first, so the count below starts at zero.
        TestBackend.settle()
        // The state lock is held while the tap starts the first request, and the loop spins until
        // OkHttp reports a call running.
        synchronized(server.state) {
            cover.findViewById<View>(R.id.publish_btn).performClick()
            while (client.dispatcher().runningCallsCount() == 0) Thread.sleep(5)
        }
        // The lock is free again here, so the running call can finish before the lock is taken
        // once more.
        while (client.dispatcher().runningCallsCount() > 0) Thread.sleep(5)
        // The progress text is checked while the lock is held.
        synchronized(server.state) { main.shows("正在发布中…") }
        main.shows("发布成功")
        until { dialog(main, "tag_quest_dialog")?.view != null }
        // The reward dialog shows the success line and +50 growth coins.
        assertEquals("内容发布成功\n+50成长币", dialog(main, "tag_quest_dialog")!!.requireView().findViewById<TextView>(R.id.content_tv).text.toString())
        // User 1001's point total after the post, as the server computes it.
        synchronized(server.state) { assertEquals(1330, totalPoints(server.state, server.state.users.getValue("1001"))) }
    }

    @Test
    fun aFailedUploadShowsTheFailureAndKeepsTheDraft() {
        val main = mainPage()
        // a campaign that has ended takes no posts
        WebAppInterface(main).postDocFromActivty("2002")
        // a person's next tap comes later than the bridge's double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.publish_article).performClick()
        val editor = started(TextEditActivity::class.java)
        editor.shows("发布至#活动: 夏日亲子游")
        compose(editor, "夏天的第一次玩水", picture("a.png", Color.RED)).findViewById<View>(R.id.publish_btn).performClick()
        main.shows("发布失败，请重试")
        // Nothing reaches the server, and the failed post stays as a valid draft with its title.
        assertNull(posted("夏天的第一次玩水"))
        assertTrue(ContentHelper.getDraft()!!.isValid)
        assertEquals("夏天的第一次玩水", ContentHelper.getDraft()!!.title)
    }

    @Test
    fun aSensitiveTextIsRefusedWithTheServersWordsAndTheCoverScreenStays() {
        val main = mainPage()
        publishMenu(main, R.id.choose_pic_ib)
        val cover = compose(started(TextEditActivity::class.java), "闲置代购转让", picture("a.png", Color.RED))
        cover.findViewById<View>(R.id.publish_btn).performClick()
        // The toast shows exactly the word the server refused.
        until { toast() == "代购" }
        // The cover screen stays open, so the user can change the post and try again.
        assertFalse(cover.isFinishing)
        assertNull(posted("闲置代购转让"))
    }

    @Test
    fun withNoCoverChosenTheFirstPictureIsTheCover() {
        val main = mainPage()
        publishMenu(main, R.id.choose_pic_ib)
        compose(started(TextEditActivity::class.java), "两张图", picture("a.png", Color.RED), picture("b.png", Color.BLUE))
            .findViewById<View>(R.id.publish_btn).performClick()
        until { posted("两张图") != null }
        // With no cover chosen, the cover is the first picture's file.
        posted("两张图")!!.let { assertEquals(it.content[0].pic, it.cover) }
    }
}
