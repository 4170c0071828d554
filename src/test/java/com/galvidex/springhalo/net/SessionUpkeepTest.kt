/*
 * Exercises the app's network layer against the test server. Each test starts as a fresh guest
 * saved by setUp, then calls the profile endpoint through NetworkManager and ResponseTransformer.
 * The tests check how expired tokens, revoked sessions, bans and bad signatures change the stored
 * user. error unwraps what a blocking call throws, so tests compare exception types directly. The
 * last tests check the code-to-exception mapping, the HMAC helper and the user table on their own.
 */
package com.galvidex.springhalo.net

import android.os.Looper
import com.galvidex.springhalo.AppGuidanceActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.data.LoginUser
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.database.DB
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.BannedException
import com.galvidex.springhalo.exception.ResNotFoundException
import com.galvidex.springhalo.exception.SensitiveContentException
import com.galvidex.springhalo.exception.TokenExpiredException
import com.galvidex.springhalo.net.response.Response
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.utils.Sec
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The session kept through the app's own NetworkManager against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SessionUpkeepTest : StandInTest() {

    @Before
    fun setUp() {
        // The guest session comes from the server itself and is flagged as a guest and an app user
        // before it is saved, so the tests' requests go out with its tokens and keys.
        val guest = NetworkManager.request.guestLogin().compose(ResponseTransformer.handleResult()).blockingFirst()
        guest.user.isGuest = true
        guest.user.isAppUser = true
        UserManager.saveUser(guest.user)
    }

    private fun profile(): LoginUser =
        NetworkManager.request.getUserInfo("").compose(ResponseTransformer.handleResult()).blockingFirst()

    /**
     * blockingFirst wraps checked errors in a RuntimeException, so the cause is returned when
     * there is one. If call returns instead, the AssertionError is an Error, which neither catch
     * takes, so the test fails.
     */
    private fun error(call: () -> Any): Throwable = try {
        call(); throw AssertionError("no error")
    } catch (e: RuntimeException) {
        (e.cause ?: e).takeUnless { e is AssertionError } ?: throw e
    } catch (e: Exception) {
        e
    }

    @Test
    fun signedSessionIsRefreshedOn401AndLoggedOutOn403() {
        val me = UserManager.user
        val firstToken = me.access_token
        assertEquals(me.id, profile().user.id)

        // After the access token expires, the profile call still succeeds: the session is
        // refreshed and the request completes, and the new token lands in both the database and
        // UserManager.
        server.state.expireAccessTokens()
        assertEquals(me.id, profile().user.id)
        val refreshed = DB.getDataBase().userDao().getLoggedInUser()!!
        assertNotEquals(firstToken, refreshed.access_token)
        assertEquals(refreshed.access_token, UserManager.user.access_token)

        // Once the sessions are revoked the call throws TokenExpiredException, the local user is
        // wiped, and after the main looper runs, the login guide has been started.
        server.state.revokeSessions(me.id)
        assertTrue(error { profile() } is TokenExpiredException)
        assertFalse(UserManager.hasLocalUserData())
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AppGuidanceActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun bannedOnAnOrdinaryRequestSwitchesToANewGuest() {
        val banned = UserManager.user
        server.state.users[banned.id]!!.banned = true
        assertTrue(error { profile() } is BannedException)
        // The switch to a new guest is only complete some time after the error reaches the caller,
        // so it is awaited rather than checked at once.
        TestBackend.idleUntil { UserManager.hasLocalUserData() && UserManager.user.id != banned.id }
        assertTrue(UserManager.user.isGuest)
    }

    @Test
    fun aWrongSignatureIsRefused() {
        // Only the local secret changes, so the app's signature no longer matches what the server
        // expects, and the error message mentions the signature.
        UserManager.user.appsecret = "not-the-secret"
        assertTrue(error { profile() }.message!!.contains("signature"))
    }

    @Test
    fun envelopeCodesBecomeTheirExceptions() {
        fun codeError(code: Int, message: String = "msg"): Throwable {
            // Builds an envelope with the given code and non-null data, then runs it through the
            // same transformer as real responses. For example, 400 with "readable" becomes an
            // exception whose message is "readable".
            val response = Response<Any>().apply { this.code = code; this.message = message; data = Any() }
            return error { Observable.just(response).compose(ResponseTransformer.handleResult("v1/account/login")).blockingFirst() }
        }
        assertTrue(codeError(404) is ResNotFoundException)
        assertTrue(codeError(419) is SensitiveContentException)
        assertEquals("msg", codeError(419).message)
        assertTrue(codeError(500) is ApiException)
        assertTrue(codeError(403) is TokenExpiredException)
        assertTrue(codeError(427) is BannedException)
        assertEquals("readable", codeError(400, "readable").message)
    }

    @Test
    fun hmacSha1IsTheLowerCaseHexDigest() {
        // Compares the helper's output for a fixed message and key with an expected lowercase hex
        // string.
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
            Sec.hmacSha1("The quick brown fox jumps over the lazy dog", "key"))
    }

    @Test
    fun theLoggedInUserRoundTripsThroughTheUserTable() {
        // Equality after the round trip covers every field set here. getAll returning one row
        // shows the guest saved in setUp was replaced, not kept beside this user.
        val user = User(id = "42", nickName = "小米妈妈", phone = "13800000009", isAppUser = true, isGuest = false,
            followerNum = 7, appkey = "k", appsecret = "s", access_token = "a", refresh_token = "r", totalPoints = 12)
        UserManager.saveUser(user)
        assertEquals(user, DB.getDataBase().userDao().getLoggedInUser())
        assertEquals(1, DB.getDataBase().userDao().getAll().size)
    }
}
