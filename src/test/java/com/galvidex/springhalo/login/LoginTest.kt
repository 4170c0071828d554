/*
 * Runs the login flows with Robolectric against a server whose state the tests read and change
 * under its lock. It covers one-click login from the guide screen, login with an SMS code and the
 * input it refuses, a banned account, profile completion, gender and interests, binding a phone
 * before posting, the guest gate, logging out, and reporting the push id and location. Screens are
 * opened from the intents the app itself starts: next waits for a recorded start, moving the main
 * clock 50 ms at a time, and open builds whatever class that intent names. requestCode and submit
 * fill in the phone and code fields; the codes are read from what the server recorded.
 */
package com.galvidex.springhalo.login

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import backend.gson
import backend.renderUser
import com.galvidex.springhalo.AboutUs
import com.galvidex.springhalo.AppGuidanceActivity
import com.galvidex.springhalo.BindCellPhoneActivity
import com.galvidex.springhalo.ChooseGenderActivity
import com.galvidex.springhalo.InterestSelectActivity
import com.galvidex.springhalo.KEY_COMPLETION_INFO
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.PhoneLoginActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.SettingsActivity
import com.galvidex.springhalo.SplashActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.UserInfoCompleteActivity
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.appPushDeviceId
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.presenter.LoginPresenter
import com.galvidex.springhalo.utils.OnePressLoginUtil
import com.google.gson.Gson
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** Logging in, the profile, the guest gate, logging out, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : StandInTest() {

    /**
     * Read on every use, so it always refers to the current server's state.
     */
    private val state get() = server.state

    @Before
    fun setUp() {
        // Set before any activity is built in each test.
        Prefs.putBoolean("sp_agreement_marked", true)
    }

    /** The next activity the app starts; the clock moves on meanwhile (a cached splash ad counts down 3 s). */
    private fun next(): Intent {
        // peek leaves the start in the queue, so nextStartedActivity then takes that same intent.
        // A 3 s countdown needs 60 passes of 50 ms.
        TestBackend.idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); shadowOf(app).peekNextStartedActivity() != null
        }
        return shadowOf(app).nextStartedActivity
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Opens the next activity the app starts, which must be a [type]. */
    private fun <T : Activity> openNext(type: Class<T>): T = next().let {
        // Fails the test when the app started a screen of another type.
        assertEquals(type.name, it.component!!.className)
        open(it)
    }

    /** The launcher, then the screen the splash goes on to. */
    private fun start(): Activity {
        // Clears earlier starts, so next() returns the start the splash makes.
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        return open(next())
    }

    /** The guide's login button with the SIM number [phone]: the one-click login. */
    private fun oneClickLogin(phone: String) {
        // Set before the guide's button is clicked, because the one-click login it starts takes
        // this number.
        PhoneNumberAuthHelper.phoneNumber = phone
        (start() as AppGuidanceActivity).findViewById<View>(R.id.guide_to_login_btn).performClick()
    }

    /** A login as the app's one-click path makes it, without its screens. */
    private fun login(phone: String) {
        LoginPresenter().loginByOnePress("phone:$phone")
        // Waits for this phone number, not just for any local user, so an earlier stored user does
        // not end the wait.
        TestBackend.idleUntil { UserManager.hasLocalUserData() && UserManager.user.phone == phone }
    }

    /** The text of the last toast (the app's toasts show their text in a view of their own). */
    private fun toast(): String? =
        ShadowToast.getLatestToast()?.view?.let { (it as? TextView ?: texts(it as ViewGroup).first()).text.toString() }

    /**
     * Depth-first, with children taken in order, so nested texts keep their on-screen order.
     */
    private fun texts(v: ViewGroup): List<TextView> = (0 until v.childCount).map { v.getChildAt(it) }
        .flatMap { if (it is TextView) listOf(it) else if (it is ViewGroup) texts(it) else emptyList() }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Asks for a code for the number typed, and gives the one the server sent. */
    private fun Activity.requestCode(phone: String): String {
        type(R.id.phone_number_et, phone)
        // The old code is removed first, so the wait ends only on the code this click issued.
        synchronized(state) { state.smsCodes.remove(phone) }
        findViewById<View>(R.id.request_verify_code_tv).performClick()
        TestBackend.idleUntil { synchronized(state) { state.smsCodes[phone] != null } }
        return synchronized(state) { state.smsCodes.getValue(phone) }
    }

    private fun Activity.submit(code: String, agree: Boolean = true): String? {
        type(R.id.verify_code_et, code)
        // The agreement box is set on every submit, because the refusal checks depend on it.
        findViewById<CheckBox>(R.id.accept_agreement_cb).isChecked = agree
        // Reset so that toast() reports only what this submit produced.
        ShadowToast.reset()
        findViewById<View>(R.id.login_btn).performClick()
        // Stops at the first sign of a result: a toast, a started screen or a dialog. When no
        // toast came, the method returns null.
        TestBackend.idleUntil { toast() != null || shadowOf(app).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null }
        return toast()
    }

    private fun sessions() = synchronized(state) { state.sessions.size }

    /** The server's session of the local user's token. */
    private fun session() = synchronized(state) { state.sessionByAccess(UserManager.user.access_token)!! }

    /** Logs in, runs [logOut], then checks the session is ended and the guide opens. */
    private fun logsOut(logOut: () -> Unit) {
        login("13800000001")
        // The session is captured before logging out, so its revoked flag can be read afterwards.
        val session = session()
        logOut()
        assertEquals(AppGuidanceActivity::class.java.name, next().component!!.className)
        assertTrue(session.revoked)
        assertFalse(UserManager.hasLocalUserData())
    }

    private fun guestGate(action: () -> Unit) {
        // Cleared first, so only a start caused by action can pass the check.
        shadowOf(app).clearNextStartedActivities()
        action()
        assertEquals(AppGuidanceActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun b1OneClickLoginOpensTheMainPage() {
        oneClickLogin("13800000001")
        openNext(MainPageActivity::class.java)
        assertEquals("1001", UserManager.user.id)
        assertFalse(UserManager.user.isGuest)
        assertTrue(session().live)
    }

    @Test
    fun b2AnotherNumberLogsInWithTheSmsCode() {
        oneClickLogin("13800000009")
        // The switch-account view is looked up by the name under which it was registered in the
        // one-click helper, and it opens the phone login.
        OnePressLoginUtil.mAlicomAuthHelper.getRegisteredView("switch_acc_tv")!!.performClick()
        val login = openNext(PhoneLoginActivity::class.java)
        val code = login.requestCode("13800000001")
        login.submit(code)
        openNext(MainPageActivity::class.java)
        assertEquals("1001", UserManager.user.id)
        // Logging in with another number creates no user for the SIM number.
        assertTrue(synchronized(state) { state.userByPhone("13800000009") == null })
    }

    @Test
    fun b2PhoneLoginRefusesBadInputAndCodes() {
        // Compared at the end: none of the refused submits may create a session.
        val before = sessions()
        val login = open<PhoneLoginActivity>(Intent(app, PhoneLoginActivity::class.java))
        login.type(R.id.phone_number_et, "")
        assertEquals(app.getString(R.string.login_phone_number_need_input_hint), login.submit("123456"))
        login.type(R.id.phone_number_et, "1380000")
        assertEquals(app.getString(R.string.phone_number_length_hint), login.submit("123456"))
        login.type(R.id.phone_number_et, "13800000001")
        assertEquals(app.getString(R.string.login_agreement_and_privacy_alert), login.submit("123456", agree = false))
        // a wrong code, and one a newer code has replaced
        val first = login.requestCode("13800000001")
        // Chooses a code that differs from the real one: 000001 when the real code is 000000,
        // otherwise 000000.
        assertEquals("验证码错误", login.submit(if (first == "000000") "000001" else "000000"))
        // 61 s pass on the main looper's clock before the code is asked for again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // The old code is tested only if the server issued a different one; if the same code came
        // back, the check is skipped.
        if (login.requestCode("13800000001") != first) assertEquals("验证码错误", login.submit(first))
        assertEquals(before, sessions())
        assertFalse(UserManager.hasLocalUserData())
    }

    @Test
    fun b2ABannedAccountIsToldSo() {
        val login = open<PhoneLoginActivity>(Intent(app, PhoneLoginActivity::class.java))
        // The banned number is refused with an alert dialog, not a toast, and no user is stored.
        login.submit(login.requestCode("13800000002"))
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(alert.isShowing)
        assertEquals("唉呀，你的账号已经被管理员\n禁言了", shadowOf(alert).message.toString())
        assertFalse(UserManager.hasLocalUserData())
    }

    @Test
    fun a6AnIncompleteProfileIsCompletedThenTheMainPageOpens() {
        oneClickLogin("13800000003")
        val form = openNext(UserInfoCompleteActivity::class.java)
        form.type(R.id.nick_name_et, "禾禾妈妈")
        form.findViewById<RadioButton>(R.id.role_father_rb).isChecked = true
        form.findViewById<View>(R.id.expected_date_tv).performClick()
        // A due date 100 days from today; the server is expected to derive the stage from it.
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 100) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Lets the date-set callback run before the form is submitted.
        shadowOf(Looper.getMainLooper()).idle()
        form.findViewById<View>(R.id.submit_btn).performClick()
        openNext(MainPageActivity::class.java)
        synchronized(state) {
            val u = state.users.getValue("1003")
            assertEquals("禾禾妈妈", u.nickName)
            // Choosing role_father_rb is stored on the server as role 2.
            assertEquals(2, u.role)
            assertEquals("孕中期", u.stages)
            assertTrue(u.profileComplete)
        }
    }

    @Test
    fun anIncompleteProfileIsAskedForAtLoginAndAtStart() {
        // This number's profile is incomplete, so login opens the form with the completion info of
        // the logged-in user.
        oneClickLogin("13900000001")
        val info = next().also { assertEquals(UserInfoCompleteActivity::class.java.name, it.component!!.className) }
            .getSerializableExtra(KEY_COMPLETION_INFO) as UserCompletionInfo
        assertEquals(UserManager.user.id, info.id)
        assertFalse(info.isProfileComplete)
        // Launching the app again goes back to the form while the profile stays incomplete.
        assertEquals(UserInfoCompleteActivity::class.java, start().javaClass)
    }

    @Test
    fun a7GenderThenInterests() {
        login("13800000001")
        val gender = open<ChooseGenderActivity>(Intent(app, ChooseGenderActivity::class.java))
        gender.findViewById<View>(R.id.textView32).performClick()
        val interests = openNext(InterestSelectActivity::class.java)
        // Choosing textView32 is stored as gender 1 before the interests screen loads its tags.
        assertEquals(1, synchronized(state) { state.users.getValue("1001").gender })
        TestBackend.idleUntil { interests.findViewById<ViewGroup>(R.id.id_flowlayout2).childCount > 0 }
        // Tags from both flow layouts, in order; the second layout is filled from the server, so
        // the code waits for it.
        val tags = listOf(R.id.id_flowlayout, R.id.id_flowlayout2).flatMap { texts(interests.findViewById(it)) }
        assertEquals(listOf("备孕", "孕期营养", "产检", "辅食", "早教", "睡眠", "绘本"), tags.map { it.text.toString() })
        // Picking three tags, indexes 0, 3 and 4, meets the minimum, and the counter reads 3/3.
        listOf(0, 3, 4).forEach { tags[it].performClick() }
        assertEquals("至少关注3个兴趣(3/3)", interests.findViewById<TextView>(R.id.textView24).text.toString())
        interests.findViewById<View>(R.id.button7).performClick()
        openNext(MainPageActivity::class.java)
        // After the pick, the user's tabs are the three default tabs followed by three tag ids.
        assertEquals(listOf("default_tab_2", "default_tab_1", "default_tab_3", "4001", "4011", "4012"),
            synchronized(state) { state.users.getValue("1001").tabs })
    }

    @Test
    fun b3PostingWithoutAPhoneAsksToBindOne() {
        synchronized(state) {
            val u = state.users.getValue("1004")
            // Renders the server's JSON for user 1004 with a new session and parses it into the
            // app's User, so login skips the login screens.
            val user = Gson().fromJson(gson.toJson(renderUser(state, u, u, state.newSession(u))), User::class.java)
            UserManager.handleUserLoginIn(user.apply { isAppUser = true })
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = start() as MainPageActivity
        main.findViewById<View>(R.id.publish_info_iv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.supportFragmentManager.findFragmentByTag("tag_publish")!!.requireView().findViewById<View>(R.id.choose_pic_ib).performClick()
        val bind = openNext(BindCellPhoneActivity::class.java)
        // A 7-digit number is refused with a toast before any code is asked for.
        bind.type(R.id.phone_number_et, "1390000")
        ShadowToast.reset()
        bind.findViewById<View>(R.id.request_verify_code_tv).performClick()
        TestBackend.idleUntil { toast() == "请输入正确的手机号" }
        bind.submit(bind.requestCode("13900000004"))
        // The bind screen finishes after a successful submit; both the server and the local user
        // then hold the new phone.
        TestBackend.idleUntil { bind.isFinishing }
        assertEquals("13900000004", synchronized(state) { state.users.getValue("1004").phone })
        assertEquals("13900000004", UserManager.user.phone)
    }

    @Test
    fun b4AGuestBrowsesAndIsSentToLoginToAct() {
        UserManager.switchToGuest()
        TestBackend.idleUntil { UserManager.hasLocalUserData() && UserManager.user.isGuest }
        // The guest also exists as a user on the server.
        assertTrue(synchronized(state) { state.users.getValue(UserManager.user.id).guest })
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = start() as MainPageActivity
        main.findViewById<View>(R.id.publish_info_iv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        guestGate {
            main.supportFragmentManager.findFragmentByTag("tag_publish")!!.requireView().findViewById<View>(R.id.choose_pic_ib).performClick()
        }
        val profile = open<UserProfileActivity>(Intent(app, UserProfileActivity::class.java).putExtra("user_id", "1001"))
        // Waits until the profile has loaded before touching it.
        TestBackend.idleUntil { profile.findViewById<TextView>(R.id.user_id_tv).text.isNotEmpty() }
        guestGate {
            // Only a touch-down is dispatched; the gate is expected to react to it alone.
            val down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0)
            profile.findViewById<View>(R.id.change_info_btn).dispatchTouchEvent(down)
        }
        // The post screen is opened through the app's own intent builder for post 2001.
        val post = open<RichTextActivity>(RichTextActivity.getShowActivityIntent(app, "2001"))
        guestGate { post.findViewById<View>(R.id.add_comment_input_tv).performClick() }
    }

    @Test
    fun b6SettingsLogsOut() {
        // The settings screen is opened before any login; logsOut logs in after it exists.
        val settings = open<SettingsActivity>(Intent(app, SettingsActivity::class.java))
        settings.findViewById<View>(R.id.about_us_tv).performClick()
        openNext(AboutUs::class.java)
        logsOut { settings.findViewById<View>(R.id.logout_tv).performClick() }
    }

    @Test
    fun b7ThePushIdAndTheLocationReachTheServer() {
        // Permission and location are set up before login, so the report made after login carries
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { longitude = 116.4; latitude = 39.9 })
        oneClickLogin("13800000001")
        openNext(MainPageActivity::class.java)
        TestBackend.idleUntil { synchronized(state) { state.users.getValue("1001").location.isNotEmpty() } }
        synchronized(state) {
            // The server stores the location as "longitude,latitude".
            assertEquals("116.4,39.9", state.users.getValue("1001").location)
            assertEquals(appPushDeviceId, state.users.getValue("1001").pushDeviceId)
        }
        assertTrue(appPushDeviceId.isNotEmpty())
    }
}
