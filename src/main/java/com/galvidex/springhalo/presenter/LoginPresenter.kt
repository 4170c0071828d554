/*
 * Handles the login screen's network work. Each public method builds a parameter map or argument
 * list and sends one request through NetworkManager. The response is unwrapped by
 * ResponseTransformer, run on the schedulers from SchedulerProvider, and reported to the LoginView
 * or to a caller-supplied callback. The four login methods share one success path: copy the
 * wrapper's flags onto the inner user, hand that user to UserManager, show a toast and post a
 * home-tab RefreshEvent; three of them also record a tracker event. Profile-completion, category,
 * SMS and phone-binding calls use the same request pipeline.
 */
package com.galvidex.springhalo.presenter

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.data.LoginUser
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.eventlistener.RefreshType
import com.galvidex.springhalo.exception.BannedException
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.uploadAppPushDeviceId
import com.galvidex.springhalo.view.LoginView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

/**
 * Extends Mosby's MvpBasePresenter but reports through the view given to the constructor, not one
 * attached with attachView. Every use of it is a safe call, so a presenter built with the default
 * null view still sends requests and updates UserManager but shows nothing.
 */
class LoginPresenter(mView: LoginView? = null) : MvpBasePresenter<LoginView>() {

    private val view = mView

    /*
     * 第三方登录
     */
    fun loginByWeChat(openid: String, code: String, refresh: String) {
        // The third-party values go under the server's field names: openid is sent as open_id,
        // code as access_token and refresh as refresh_token.
        val jsonObject = HashMap<String, Any>()
        jsonObject["open_id"] = openid
        jsonObject["access_token"] = code
        jsonObject["refresh_token"] = refresh
        jsonObject["code"] = ""
        // handleResult is composed before the scheduler switch, so an error raised while
        // unwrapping the response reaches onError below just like a network failure.
        NetworkManager.request.loginByWeChat(jsonObject)
                .compose(ResponseTransformer.handleResult("login"))
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<LoginUser> {
                    override fun onSubscribe(d: Disposable) {
                        view?.showLoading()
                    }

                    override fun onNext(user: LoginUser) {
                        // newUser arrives on the wrapper, not on the inner user, so it and the
                        // guest and app flags are set before handleUserLoginIn so that the user it
                        // receives already carries them.
                        user.user.newUser = user.newUser
                        user.user.isGuest = false
                        user.user.isAppUser = true
                        UserManager.handleUserLoginIn(user.user)
                        view?.loggedIn(user.user)
                        showLoginSuccessToast(user)
                        // The HOME_TAB refresh lets any EventBus subscriber react to the new
                        // session.
                        EventBus.getDefault().post(RefreshEvent(RefreshType.HOME_TAB))
                        FireLog.recordEvent(tracker = user.tracker, action = LogAction.LOGIN)
                    }

                    override fun onComplete() {

                    }

                    // On failure the view first gets loginFailed, then the error; a
                    // BannedException additionally opens the alert dialog.
                    override fun onError(e: Throwable) {
                        view?.loginFailed()
                        // 显示接口错误
                        view?.showError(e)
                        if (e is BannedException) {
                            view?.showAlertDialog()
                        }
                    }
                })
    }

    /**
     * 一键登录
     */
    fun loginByOnePress(token: String) {
        val params = HashMap<String, Any>()
        params["token"] = token

        NetworkManager.request.loginByOnePress(params)
                .compose(ResponseTransformer.handleResult("login"))
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<LoginUser> {
                    override fun onSubscribe(d: Disposable) {
                        view?.showLoading()
                    }

                    // This path does not call view.loggedIn; the view learns the outcome through
                    // onCheckUserProfileComplete, which checkProfileComplete calls.
                    override fun onNext(t: LoginUser) {
                        t.user.isAppUser = true
                        t.user.newUser = t.newUser
                        t.user.isGuest = false
                        // checkProfileComplete reads UserManager.user.id, so it is called only
                        // after handleUserLoginIn has been given this user.
                        UserManager.handleUserLoginIn(t.user)
                        // 检查资料是否完善
                        checkProfileComplete()
                        showLoginSuccessToast(t)
                        EventBus.getDefault().post(RefreshEvent(RefreshType.HOME_TAB))
                        // 上传推送设备ID
                        uploadAppPushDeviceId()

                        FireLog.recordEvent(tracker = t.tracker, action = LogAction.LOGIN)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        view?.loginFailed()
                        // 显示接口错误
                        view?.showError(e)
                        if (e is BannedException) {
                            view?.showAlertDialog()
                        }
                    }
                })
    }

/*
     * 手机登录
     */
    fun loginByPhoneNumber(phone: String, code: String) {
        val params = HashMap<String, Any>()
        params["phone"] = phone
        params["code"] = code

        NetworkManager.request.loginByPhone(params)
                .compose(ResponseTransformer.handleResult("login"))
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<LoginUser> {
                    override fun onSubscribe(d: Disposable) {
                        view?.showLoading()
                    }

                    // Same success path as the WeChat login, with the push device ID upload added.
                    override fun onNext(t: LoginUser) {
                        t.user.isAppUser = true
                        t.user.newUser = t.newUser
                        t.user.isGuest = false
                        UserManager.handleUserLoginIn(t.user)
                        view?.loggedIn(t.user)
                        showLoginSuccessToast(t)
                        EventBus.getDefault().post(RefreshEvent(RefreshType.HOME_TAB))
                        // 上传推送设备ID
                        uploadAppPushDeviceId()

                        FireLog.recordEvent(tracker = t.tracker, action = LogAction.LOGIN)
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        view?.loginFailed()
                        // 显示接口错误
                        view?.showError(e)
                        if (e is BannedException) {
                            view?.showAlertDialog()
                        }
                    }
                })
    }

    /*
     * 游客登录
     */
    fun guestLogin() {
        // Sends no parameters. Unlike the other logins, it takes isGuest from the response instead
        // of forcing false, shows no loading indicator, records no tracker event, and on failure
        // shows only the error without calling loginFailed.
        NetworkManager.request.guestLogin()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<LoginUser> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: LoginUser) {
                        t.user.newUser = t.newUser
                        t.user.isGuest = t.isGuest
                        t.user.isAppUser = true
                        UserManager.handleUserLoginIn(t.user)
                        view?.loggedIn(t.user)
                        showLoginSuccessToast(t)
                        EventBus.getDefault().post(RefreshEvent(RefreshType.HOME_TAB))
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        // 显示接口错误
                        view?.showError(e)
                    }
                })
    }


    /**
     * Reports to the caller, not the view. On success it turns a null babies list into an empty
     * one, copies nickName, role and stages into the cached user and saves it, then calls the
     * callback with the completion flag and the info. On any error the callback gets (false,
     * null), so callers must handle a null info.
     */
    fun checkProfileComplete(onCheckCompletion: (isProfileComplete: Boolean, userInfo: UserCompletionInfo?) -> Unit) {
        NetworkManager.request.isProfileComplete(UserManager.user.id)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<UserCompletionInfo> {
                    override fun onSubscribe(d: Disposable) {
                        view?.showLoading()
                    }

                    override fun onNext(t: UserCompletionInfo) {
                        // After this replacement the callback never receives a null babies list.
                        if (t.babies == null) {
                            t.babies = mutableListOf()
                        }
                        UserManager.user.apply {
                            nickName = t.nickName
                            // role is assigned as a String, so the value in the info is converted
                            // with toString.
                            role = t.role.toString()
                            stages = t.stages
                            UserManager.saveUser(this)
                        }
                        onCheckCompletion(t.isProfileComplete, t)
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        onCheckCompletion(false, null)
                    }
                })
    }

    /**
     * Fetches the same completion info but leaves the cached user unchanged and passes the result
     * to onCheckUserProfileComplete. On error it reports (false, null) before showing the error.
     */
    fun checkProfileComplete() {
        NetworkManager.request.isProfileComplete(UserManager.user.id)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<UserCompletionInfo> {
                    override fun onSubscribe(d: Disposable) {
                        view?.showLoading()
                    }

                    override fun onNext(t: UserCompletionInfo) {
                        view?.hideLoading()
                        view?.onCheckUserProfileComplete(t.isProfileComplete, t)
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        view?.onCheckUserProfileComplete(false, null)
                        view?.showError(e)
                    }
                })
    }


    /*
     * 提交分类
     */
    fun sendCategory(cateList: List<String>) {
        val map = HashMap<String, Any>()
        // The category strings go as a single list under the categories key.
        map["categories"] = cateList
        NetworkManager.request.sendCategory(map)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: Any) {
                        // A successful submission is what signals loginSuccess to the view; a
                        // failure signals loginFailed and shows the error.
                        view?.loginSuccess()
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        // 显示接口错误
                        view?.loginFailed()
                        view?.showError(e)
                    }
                })
    }

    /*
     *  获取所有分类
     */
    fun getAllCategory() {
        // Passes every category from the server to updateCategory.
        NetworkManager.request.allCategory()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<AllCategory> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: AllCategory) {
                        view?.updateCategory(t)
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {

                    }
                })
    }

    /*
     * 按类型获取分类
     */
    fun getCategoryByType(type: Int) {
        // Same as getAllCategory but asks the server for one type only, and failures are shown
        // through showError.
        NetworkManager.request.getCategoryByType(type)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<AllCategory> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: AllCategory) {
                        view?.updateCategory(t)
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        // 显示接口错误
                        view?.showError(e)
                    }
                })
    }

    /**
     * Sends the SMS request for the given phone. Success is silent; only a failure reaches the
     * caller, through onErrorCallback.
     */
    fun sendSMS(phone: String, onErrorCallback: (e: Throwable) -> Unit) {
        NetworkManager.request.sendSMS(phone)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        onErrorCallback(e)
                    }
                })
    }

    /**
     * New users get no toast: a LoginUser with newUser = true shows nothing, and one with newUser
     * = false shows the login_success string.
     */
    private fun showLoginSuccessToast(loginSuccessUser: LoginUser) {
        if (!loginSuccessUser.newUser) {
            ToastUtils.showShort(StringUtils.getString(R.string.login_success))
        }
    }

    fun bindCellPhone(number: String, code: String) {
        NetworkManager.request.bindCellPhone(number, code)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                        // After the server accepts the binding, the number is written into the
                        // cached user, which is passed through handleUserLoginIn again to store
                        // it. The code is only sent, never kept.
                        UserManager.user.apply {
                            phone = number
                            UserManager.handleUserLoginIn(this)
                        }
                        view?.bindSuccess()
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        view?.showError(e)
                    }
                })
    }
}
