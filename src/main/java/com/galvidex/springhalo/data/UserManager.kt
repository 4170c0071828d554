/*
 * Keeps the current user in an in-memory cache that is filled lazily from the database's user
 * table. getUser, hasLocalUserData and hasNoLocalUserData load the cache when it is empty.
 * saveUser writes both the cache and the table. Logout clears both, drops the home feed prefs and
 * opens the login guide. switchToGuest fetches a guest account, logs out the current user and then
 * saves the guest.
 */
package com.galvidex.springhalo.data

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.galvidex.springhalo.R
import com.galvidex.springhalo.database.DB
import com.galvidex.springhalo.eventlistener.GoHomeEvent
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.utils.Utils
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

object UserManager {

    /**
     * Starts true and is only stored and returned here.
     */
    private var needSyncInfo = true
    fun setNeedSyncInfo(value: Boolean) {
        needSyncInfo = value
    }

    fun getNeedSyncInfo(): Boolean {
        return needSyncInfo
    }

    /**
     * Null means either not loaded yet or cleared by logout or delete.
     */
    private var userCache: User? = null

    fun switchToGuest() {
        NetworkManager.request.guestLogin()
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<LoginUser> {

                override fun onSubscribe(d: Disposable) {
                }

                // Any failure relaunches the whole app instead of leaving a half-switched session.
                override fun onError(e: Throwable) {
                    AppUtils.relaunchApp()
                }

                override fun onNext(loginUser: LoginUser) {
                    loginUser.user.newUser = loginUser.newUser
                    loginUser.user.isGuest = true
                    loginUser.user.isAppUser = true
                    // Logout must run before saving, because it clears the cache and the table and
                    // would wipe a guest saved earlier.
                    userLogout()
                    saveUser(loginUser.user)
                    EventBus.getDefault().post(GoHomeEvent(isGuest = true))
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * A JvmName is needed because this getter would otherwise have the same JVM signature as fun
     * getUser(). Java callers use currentUser().
     */
    @get:JvmName("currentUser")
    val user: User get() = getUser()

    //获取当前用户
    fun getUser(): User {
        if (userCache == null) {
            userCache = DB.getDataBase().userDao().getLoggedInUser()
        }
        // Throws when the table has no logged-in user, so check hasLocalUserData first.
        return userCache as User
    }

    //判断当前用户是否已绑定手机号
    fun hasBindCellPhone(): Boolean {
        return !StringUtils.isEmpty(getUser().phone)
    }

    fun userLogout(context: Context? = null) {
        userCache = null
        deleteLocalUserData()
        //清除用户缓存
        val prefsAll = Prefs.getAll()
        // Removes every key starting with home_feed_list, for example home_feed_list_2.
        val filterKey = prefsAll.filterKeys { it.startsWith("home_feed_list") }
        for (it in filterKey) {
            Prefs.remove(it.key)
        }
        Utils.gotoAppGuideLogin(context, true)
    }

    fun saveUser(user: User) {
        userCache = user
        // The table is emptied first so the new user is the only one saved here.
        DB.getDataBase().userDao().deleteAll()
        DB.getDataBase().userDao().saveLoggedInUser(user)
    }

    fun deleteLocalUserData() {
        userCache = null
        DB.getDataBase().userDao().deleteAll()
    }

    fun switchLocalCacheToUser(userKey: String) {
        // Rebuilding Prefs with userKey as the prefs name points later Prefs calls at that user's
        // file.
        Prefs.Builder().setPrefsName(userKey).build()
    }

    fun handleUserLoginIn(user: User) {
        deleteLocalUserData()
        saveUser(user)
        val goods = user.goods
        // Goods are stored as JSON only when present. Otherwise any earlier value stays.
        if (goods != null && goods.isNotEmpty()) {
            Prefs.putString("key_new_register_goods", GsonUtils.toJson(goods))
        }
    }

    fun isCurrentLoginUser(userId: String): Boolean {
        return getUser().id == userId
    }

    /**
     * Goes through getUser, so it throws the same way when no user is stored.
     */
    fun isNewUser() = getUser().newUser

    /**
     * Reads only the cache, so it returns true before the first load even if a user is stored.
     */
    fun needLogin() = userCache == null

    fun hasLocalUserData(): Boolean {
        if (userCache == null) {
            userCache = DB.getDataBase().userDao().getLoggedInUser()
        }
        return userCache != null
    }

    fun hasNoLocalUserData(): Boolean {
        if (userCache == null) {
            userCache = DB.getDataBase().userDao().getLoggedInUser()
        }
        return userCache == null
    }

    /* 用户 v 标志 */
    fun setUserVerifyIcon(type: Int = 0, icon: ImageView) {
        // Types 2 and 7 show red, 5 blue and 4 yellow. Every other value hides the icon.
        when (type) {
            2, 7 -> {
                icon.visibility = View.VISIBLE
                icon.setImageResource(R.drawable.icon_v_red)
            }
            5 -> {
                icon.visibility = View.VISIBLE
                icon.setImageResource(R.drawable.icon_v_blue)
            }
            4 -> {
                icon.visibility = View.VISIBLE
                icon.setImageResource(R.drawable.icon_v_yellow)
            }
            6, 3, 1, 0 -> {
                icon.visibility = View.GONE
            }
            else -> {
                icon.visibility = View.GONE
            }
        }
    }
}
