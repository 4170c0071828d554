/*
 * Phone-number login screen that backs LoginView and passes requests to LoginPresenter. Asking for
 * an SMS code starts a 60-second countdown that keeps the button disabled, and a send error resets
 * it. Login checks that the agreement box is ticked and the inputs are filled in, then calls the
 * presenter. On success, loggedIn asks the presenter whether the profile is complete, and the
 * answer opens either the main page or the profile-completion page. The activity registers with
 * EventBus in initView and unregisters in onDestroy, so another screen can close it with a
 * CloseLoginPage event.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.customview.AppTitleBar
import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.LoginPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.view.LoginView
import com.maple.msdialog.AlertDialog
import kotlinx.android.synthetic.main.activity_phone_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhoneLoginActivity: BaseActivity<LoginView, LoginPresenter>(), LoginView {

    companion object {
        fun showActivity(context: Context) {
            ActivityUtils.startActivity(Intent(context, PhoneLoginActivity::class.java))
        }
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    override fun createView(): Int {
        return R.layout.activity_phone_login
    }

    /**
     * Runs for 60000 ms and ticks every 1000 ms. The tick label shows whole seconds, so 45000 ms
     * left gives "45s". onFinish puts the label back and enables it again.
     */
    private val verifyCodeTimer = object: CountDownTimer(60*1000, 1000) {
        override fun onFinish() {
            findViewById<TextView>(R.id.request_verify_code_tv).text = getString(R.string.getVerifyCode)
            findViewById<TextView>(R.id.request_verify_code_tv).isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.request_verify_code_tv).text="${millisUntilFinished / 1000}s"
        }

        // Cancels early and restores the same state as onFinish, because cancel() does not call
        // onFinish.
        fun reset() {
            cancel()
            findViewById<TextView>(R.id.request_verify_code_tv).text = getString(R.string.getVerifyCode)
            findViewById<TextView>(R.id.request_verify_code_tv).isEnabled = true
        }
    }

    /**
     * Passed as the error callback of sendSMS, so a failed send lets the user ask for a code again
     * right away. Only ApiException and NetWorkException produce a toast; any other error only
     * resets the timer.
     */
    private fun showSendSmsError(e: Throwable) {
        verifyCodeTimer.reset()
        if (e is ApiException) {
            ToastUtils.showShort(e.displayMessage)
        } else if (e is NetWorkException) {
            ToastUtils.showShort(e.displayMessage)
        }
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closePage(close: CloseLoginPage) {
        finish()
    }

    override fun initView() {
        // Must be paired with the unregister in onDestroy, or EventBus keeps a reference to this
        // activity after it is destroyed.
        EventBus.getDefault().register(this)
        findViewById<Button>(R.id.login_btn).setOnClickListener {
            // With the agreement box unticked, no input is checked and nothing is sent.
            if (accept_agreement_cb.isChecked) {
                val phoneNumberStr = phone_number_et.text.toString().trim()
                val verifyCodeStr = verify_code_et.text.toString().trim()
                if (phoneNumberStr.isEmpty() || verifyCodeStr.isEmpty()) {
                    ToastUtils.showLong(getString(R.string.login_phone_number_need_input_hint))
                    return@setOnClickListener
                }
                // The length filter set below caps input at 11 characters, so only an 11-character
                // trimmed number gets past this check.
                if (phoneNumberStr.length < 11) {
                    ToastUtils.showLong(StringUtils.getString(R.string.phone_number_length_hint))
                    return@setOnClickListener
                }
                presenter.loginByPhoneNumber(phoneNumberStr, verifyCodeStr)
            }else{
                ToastUtils.showShort(getString(R.string.login_agreement_and_privacy_alert))
            }
        }
        app_title_bar.setActionBarListener(object : AppTitleBar.ActionBarListener {
            override fun onBackClick(v: View) {
                finish()
            }

            override fun onHolderClick(v: View) {

            }

            override fun onMenuClick(v: View) {

            }
        })

        findViewById<TextView>(R.id.request_verify_code_tv).setOnClickListener {
            val phoneNumber = phone_number_et.text.toString().trim()
            if (phoneNumber.isEmpty()) {
                ToastUtils.showShort("手机号不能为空")
                return@setOnClickListener
            }

            if (phone_number_et.text.toString().length < 11) {
                ToastUtils.showLong(StringUtils.getString(R.string.phone_number_length_hint))
                return@setOnClickListener
            }

            // The countdown starts and the label is disabled before the request is sent, so
            // repeated taps cannot queue more SMS requests while it is in flight.
            verifyCodeTimer.start()
            findViewById<TextView>(R.id.request_verify_code_tv).isEnabled = false

            presenter.sendSMS(phone_number_et.text.toString().trim(), ::showSendSmsError)
        }

        // Stops typing after 11 characters, which matches the length checks in both click
        // handlers.
        phone_number_et.filters = arrayOf(InputFilter.LengthFilter(11))
    }

    override fun setStatusBar() {
        super.setStatusBar()
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            titleBar(app_title_bar)
            init()
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.user_agreement_tv).setOnClickListener{
            WebViewActivity.showActivity(this,"https://h5.app.example/src/views/userAgreement.html", getString(R.string.user_agreement_name_str))
        }
        findViewById<TextView>(R.id.privacy_agreement_tv).setOnClickListener{
            WebViewActivity.showActivity(this,"https://h5.app.example/src/views/userPrivacy.html", getString(R.string.privacy_name_str))
        }
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
    }

    override fun onDisconnected() {
    }

    /**
     * Login does not finish here: the next screen is chosen only when checkProfileComplete answers
     * through onCheckUserProfileComplete.
     */
    override fun loggedIn(user: User) {
        presenter.checkProfileComplete()
    }

    override fun loginSuccess() {

    }

    override fun updateCategory(data: AllCategory) {

    }

    override fun onCheckUserProfileComplete(isComplete: Boolean, checkInfo: UserCompletionInfo?) {
        // finishOtherActivities removes this login screen and the rest of the back stack, so Back
        // cannot return here.
        if (isComplete) {
            // 返回首页
            ActivityUtils.startActivity(MainPageActivity::class.java)
            ActivityUtils.finishOtherActivities(MainPageActivity::class.java)
        } else {
            //不完整 进入信息完善页
            UserInfoCompleteActivity.showActivity(this, checkInfo)
            ActivityUtils.finishOtherActivities(UserInfoCompleteActivity::class.java)
        }
    }

    override fun loginFailed() {
    }

    override fun bindSuccess() {

    }

    override fun bindFail() {
    }

    /**
     * The button stays disabled and grey until showError re-enables it. hideLoading does not
     * restore it, so on success it stays disabled.
     */
    override fun showLoading() {
        findViewById<Button>(R.id.login_btn).isEnabled = false
        findViewById<Button>(R.id.login_btn).setBackgroundResource(R.drawable.round_corner_btn_gray)
    }

    override fun showAlertDialog() {
        // The right button opens the web page for applying to lift the ban; the left button only
        // closes the dialog.
        AlertDialog(this).setMessage("唉呀，你的账号已经被管理员\n禁言了")
                .setCancelable(true)
                .setLeftButton("我知道了", View.OnClickListener { })
                .setRightButton("申请解禁", getColor(R.color.colorAccent), Gravity.CENTER, true, View.OnClickListener {
                    WebViewActivity.showActivity(this,"https://h5.app.example//src/views/untieApply.html", "申请取消禁言")
                }).show()
    }

    override fun hideLoading() {


    }

    /**
     * Puts back the enabled orange login button that showLoading replaced. Unlike
     * showSendSmsError, other errors show their message here if they have one.
     */
    override fun showError(e: Throwable) {
        findViewById<Button>(R.id.login_btn).isEnabled = true
        findViewById<Button>(R.id.login_btn).setBackgroundResource(R.drawable.round_corner_btn_orange)
        if(e is ApiException){
            ToastUtils.showShort(e.displayMessage)
        }else if(e is NetWorkException){
            ToastUtils.showShort(e.displayMessage)
        }else{
            e.message?.let { ToastUtils.showShort(it) }
        }
    }

    override fun onDestroy() {
        // Cancelling first stops later ticks from writing to views of a destroyed activity.
        verifyCodeTimer.cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Every pause and resume is reported to FireLog, as in the other activities.
        FireLog.onPause(this)
    }
    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }


}
