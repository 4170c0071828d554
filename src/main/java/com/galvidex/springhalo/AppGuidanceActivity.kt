/*
 * Shows the onboarding screen: a three-page auto-playing banner, an agreement line whose two
 * clickable names open web pages, and a button that starts one-press login. Login runs outside the
 * activity, through the shared LoginClickListener and OnePressLoginUtil, which reaches back into
 * this screen's presenter once initView has stored it there. Results come back through the
 * LoginView callbacks, where only the profile check, failure toast, error log and ban dialog do
 * anything. Banner auto-play is stopped in onStop and restarted in onRestart, and FireLog is told
 * about every pause and resume.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.bingoogolapple.bgabanner.BGABanner

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.LoginPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.utils.OnePressLoginUtil
import com.galvidex.springhalo.view.LoginView
import com.maple.msdialog.AlertDialog

class AppGuidanceActivity : BaseActivity<LoginView,LoginPresenter>(),
    LoginView {



    companion object{

        /**
         * Starts the screen through ActivityUtils with a plain Intent built from the given
         * context.
         */
        fun showActivity(context: Context){
            ActivityUtils.startActivity(Intent(context,AppGuidanceActivity::class.java))
        }
    }


    /**
     * Builds the line as one spannable: the app name, then the agreement name, a connector, then
     * the privacy name. Each setClickSpan applies only to the text appended just before it, so
     * just the two names are clickable, and create() writes the result into the TextView.
     */
    private fun setupPrivacyLinks(){
        val privacyAgreementTv = this.findViewById<TextView>(R.id.privacy_agreement_tv)
        SpanUtils.with(privacyAgreementTv).append(this.getString(R.string.app_name))
            .append(this.getString(R.string.user_agreement_name_str))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Opens the agreement page with the same string resource as its title, so the
                    // page title matches the link text.
                    WebViewActivity.showActivity(this@AppGuidanceActivity,
                        "https://h5.guideapp.example/src/views/userAgreement.html",
                        this@AppGuidanceActivity.getString(R.string.user_agreement_name_str),
                        newPageMode = false)
                }

                // Overrides the default link look so the name is drawn in text_0 with no
                // underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.getColor(R.color.text_0)
                    ds.isUnderlineText = false
                }
            }).append("和")
            .append(this.getString(R.string.privacy_name_str))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.showActivity(this@AppGuidanceActivity,
                        "https://h5.guideapp.example/src/views/userPrivacy.html",
                        this@AppGuidanceActivity.getString(R.string.privacy_name_str),
                        newPageMode = false)
                }

                // Same styling as the agreement span, so both links look alike.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.getColor(R.color.text_0)
                    ds.isUnderlineText = false
                }
            }).create()
    }

    override fun initData() {
    initAppGuidance()
        setupPrivacyLinks()
    }

    override fun initView() {
        // Stores this screen's presenter in a shared static holder so the one-press login flow can
        // report back through it. A later screen that assigns it replaces this one.
        OnePressLoginUtil.presenter = presenter
        // The listener is a shared singleton that holds no reference to this activity.
        findViewById<Button>(R.id.guide_to_login_btn).setOnClickListener(LoginClickListener.instance)
    }


    /**
     * The three page layouts are inflated without a parent and shown in list order.
     */
    private fun initAppGuidance() {
        val views = arrayListOf<View>(
            View.inflate(this, R.layout.app_guidance_p1_layout,null),
            View.inflate(this, R.layout.app_guidance_p2_layout,null),
            View.inflate(this, R.layout.app_guidance_p3_layout,null)
        )
        findViewById<BGABanner>(R.id.banner_bga).setData(views)
    }

    override fun loginFailed() {
        ToastUtils.showShort("登录失败")
    }

    /**
     * When the profile is complete, this opens the main page and finishes every other activity,
     * this one included. Otherwise it passes checkInfo, which may be null, to the completion
     * screen and clears the stack down to it.
     */
    override fun onCheckUserProfileComplete(isComplete: Boolean, checkInfo: UserCompletionInfo?) {
        if (isComplete){
            ActivityUtils.startActivity(MainPageActivity::class.java)
            ActivityUtils.finishOtherActivities(MainPageActivity::class.java)
        } else {
            UserInfoCompleteActivity.showActivity(this,checkInfo)
            ActivityUtils.finishOtherActivities(UserInfoCompleteActivity::class.java)
        }
    }

    override fun createPresenter(): LoginPresenter = LoginPresenter(this)
    override fun createView(): Int  = R.layout.app_guidance_layout
    /**
     * Network changes are ignored on this screen.
     */
    override fun onConnected(networkType: NetworkUtils.NetworkType?) {

    }

    override fun onDisconnected() {

    }

    /**
     * FireLog gets a pause for every resume, so both hooks must stay paired.
     */
    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }
    /**
     * onRestart only follows onStop, so this resumes exactly the auto-play that onStop halted. The
     * first display leaves auto-play to the banner itself.
     */
    override fun onRestart() {
        super.onRestart()
        findViewById<BGABanner>(R.id.banner_bga).startAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    override fun onStop() {
        super.onStop()
        findViewById<BGABanner>(R.id.banner_bga).stopAutoPlay()
    }

    /**
     * Hides the navigation bar and makes the system bars transparent. Nothing takes effect until
     * init() is called.
     */
    override fun setStatusBar() {
        ImmersionBar.with(this).apply {
            hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            transparentBar()
        }.init()
    }

    /**
     * Ban notice dialog. The left button uses a no-op listener, and the right button opens the
     * appeal page.
     */
    override fun showAlertDialog() {
        AlertDialog(this).setMessage("唉呀，你的账号已经被管理员\n禁言了").setCancelable(true)
            .setLeftButton("我知道了", DismissClickListener.instance)
            .setRightButton("申请解禁", getColor(R.color.colorAccent),
                Gravity.CENTER,true) {
                WebViewActivity.showActivity(this, "https://h5.guideapp.example//src/views/untieApply.html",
                    "申请取消禁言", newPageMode = false)
                }.show()
    }

    /**
     * Errors are only logged; the user sees nothing.
     */
    override fun showError(e: Throwable) {
        LogUtils.e(e)
    }

    /**
     * The remaining LoginView callbacks do nothing here.
     */
    override fun updateCategory(data: AllCategory) {}
    override fun hideLoading() {}
    override fun loggedIn(user: User) {}
    override fun bindSuccess() {}
    override fun bindFail() {}
    override fun showLoading() {}
    override fun loginSuccess() {}

}
