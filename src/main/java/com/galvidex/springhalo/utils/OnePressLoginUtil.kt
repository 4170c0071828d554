/*
 * Drives one-press phone-number login. On first use, this singleton builds the auth helper with a
 * token listener, sets the SDK key and registers the UI click listener. Each
 * showOnePressLoginActivity call rebuilds the auth page UI and then requests a login token. Token
 * results are parsed into PhoneVerifyResult: success hands the token to LoginPresenter, while most
 * failures and unmatched codes fall back to PhoneLoginActivity. The helper and the privacy flag
 * are shared with AuthUiClickListener and SwitchAccountClickListener, and of the LoginView
 * callbacks only onCheckUserProfileComplete acts.
 */
package com.galvidex.springhalo.utils

import android.content.pm.ActivityInfo
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.PhoneLoginActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.SDKKeys
import com.galvidex.springhalo.UserInfoCompleteActivity
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.data.PhoneVerifyResult
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.presenter.LoginPresenter
import com.galvidex.springhalo.view.LoginView
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener

object OnePressLoginUtil: LoginView {
    /**
     * Application base context, used for the helper, the custom view and the activity launches
     * here, so none of them depend on a particular activity.
     */
    internal val context = Muying.instance.baseContext
    /**
     * Starts true to match setPrivacyState(true) in configureAuthUi; AuthUiClickListener rewrites
     * it from checkbox events and reads it before login.
     */
    internal var userAgreedPrivacyPolicy: Boolean = true
    /**
     * Assigned in init, so any access through OnePressLoginUtil, including from the listener
     * objects, finds it set.
     */
    internal lateinit var mAlicomAuthHelper: PhoneNumberAuthHelper
    /**
     * Receives this object as its LoginView.
     */
    var presenter: LoginPresenter? = LoginPresenter(this)

    init {
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(context, object : TokenResultListener {
            // Hides the loading indicator first, so every failure path, including a null result,
            // clears it.
            override fun onTokenFailed(s: String?) {
                mAlicomAuthHelper.hideLoginLoading()
                LogUtils.i("ONE_PRESS_TAG", "获取Token失败：$s")
                // 跳转到其他登录方式
                s?.let {
                    // The result string is parsed as JSON, and its code picks the branch; each
                    // return stops the fall-through to the code below.
                    val jsonObject = GsonUtils.fromJson(s, PhoneVerifyResult::class.java)
                    when(jsonObject.code) {
                        "600005" -> {
                            PhoneLoginActivity.showActivity(context)
                            return
                        }
                        "700000" -> {
                            LogUtils.i("ONE_PRESS_TAG", "用户取消登录，暂不处理")
                            return
                        }
                        "600007" -> {
                            // 代表无法获取手机卡相关信息，建议切换登录方式
                            PhoneLoginActivity.showActivity(context)
                            LogUtils.i("ONE_PRESS_TAG", "无法获取手机卡相关信息")
                            return
                        }
                    }

                    // Reached only for codes the when does not return on, so unknown failures also
                    // fall back to phone login.
                    PhoneLoginActivity.showActivity(context)
                    if (jsonObject != null && jsonObject.msg != null) {
                        LogUtils.i("ONE_PRESS_TAG", "切换到其他登录方式：$s")
                    }
                }
            }

            // Called with more than the final token: the code separates a usable token from
            // notices about the auth page itself.
            override fun onTokenSuccess(s: String?) {
                mAlicomAuthHelper.hideLoginLoading()
                LogUtils.i("ONE_PRESS_TAG", "获取Token成功：$s")
                s?.run {
                    val jsonObject = GsonUtils.fromJson(s, PhoneVerifyResult::class.java)
                    LogUtils.file(jsonObject)
                    // 调用获取token接口后返回的消息码
                    when (jsonObject.code) {
                        "600000" -> {
                            // Only this code passes a token on, and the !! requires the parsed
                            // result to carry one.
                            presenter?.loginByOnePress(jsonObject.token!!)
                            return
                        }
                        "600001" -> {
                            LogUtils.i("ONE_PRESS_TAG", "唤起授权页成功")
                            return
                        }
                        "600002" -> {
                            LogUtils.i("ONE_PRESS_TAG", "起授权页失败\t建议切换到其他登录方式")
                            PhoneLoginActivity.showActivity(context)
                            return
                        }
                    }

                    // Codes not matched above fall back to phone login, as in onTokenFailed.
                    PhoneLoginActivity.showActivity(context)
                    LogUtils.i("ONE_PRESS_TAG", "when else 分支：$s")
                }
            }
        })

        // 关闭SDK运行日志
        mAlicomAuthHelper.setLoggerEnable(false)

        // 设置SDK密钥
        mAlicomAuthHelper.setAuthSDKInfo(SDKKeys.MOBILE_LOGIN_KEY.value)
        // An unavailable environment is only logged; initialization continues and the click
        // listener is still registered.
        if (!mAlicomAuthHelper.checkEnvAvailable()) {
            LogUtils.e("ONE_PRESS_TAG", StringUtils.getString(R.string.current_network_do_not_support_direct_login_hint))
        }
        // Page clicks then reach AuthUiClickListener, which reads and writes this object's state.
        mAlicomAuthHelper.setUIClickListener(AuthUiClickListener)
    }

    /**
     * Order matters: the UI config and custom view must be set before getLoginToken opens the
     * page; 15000 is the token request timeout in milliseconds.
     */
    fun showOnePressLoginActivity() {
        configureAuthUi()
        mAlicomAuthHelper.getLoginToken(context, 15000)
    }

    private fun configureAuthUi() {
        // The custom switch view is added here, while the config below hides the SDK's own switch
        // button with setSwitchAccHidden(true), so only the custom one shows.
        addSwitchAccountView()
        val buildUIConfig = AuthUIConfig.Builder()
            .setNavReturnImgPath("icon_common_close_black") // 设置导航栏返回键的返回图标

            .setNavColor(ColorUtils.getColor(R.color.app_white)) // 设置导航栏的颜色
            .setAppPrivacyOne(StringUtils.getString(R.string.user_agreement_name_str), "https://app.example/src/views/userAgreement.html") // 协议1
            .setAppPrivacyTwo(StringUtils.getString(R.string.privacy_name_str), "https://app.example/src/views/userPrivacy.html") // 协议2
            .setPrivacyState(true) // 设置隐私条款默认是否选中
            .setAppPrivacyColor(ColorUtils.getColor(R.color.text_2), ColorUtils.getColor(R.color.accent_4)) // 设置协议颜色
            .setCheckboxHidden(false) // 设置check box是否隐藏
            .setCheckedImgPath("agreement_cb_selector") // 设置check box的选中图标
            .setCheckBoxWidth(12) // 设置check box的宽度
            .setCheckBoxHeight(12) // 设置check box的高度
            .setPrivacyBefore("登录注册代表同意") // 设置协议条款文字的前文
            .setPrivacyTextSize(12)
            .setProtocolLayoutGravity(Gravity.CENTER) // 设置协议条款的gravity
            .setProtocolGravity(Gravity.CENTER) // 设置协议条款文字的gravity
            .setSloganHidden(true) // 设置标语是否隐藏
            .setLightColor(true) // 设置是否是浅色模式，true表示是白底黑字，false表示黑底白字
            .setAuthPageActIn(/* in activity name*/"in_activity", /* out activity name*/"out_activity") // 设置授权页进场动画
            .setAuthPageActOut(/* in activity name*/"in_activity", /* out activity name*/"out_activity") // 设置授权页出场动画
            .setVendorPrivacyPrefix("《") // 设置隐私条款名称的前缀
            .setVendorPrivacySuffix("》") // 设置隐私条款名称的后缀

            .setLogoImgPath("icon_one_press_logo") // 设置logo的图片
            .setLogoOffsetY(30) // 设置logo相对于导航栏底部中部的偏移
            .setLogoWidth(98) // 设置logo宽度
            .setLogoHeight(98) // 设置logo高度

            .setNumberColor(ColorUtils.getColor(R.color.text_2)) // 设置手机号码字体颜色
            .setNumFieldOffsetY(140) // 设置号码栏相对于屏幕顶端的偏移
            .setNumberSize(24) // 设置手机号码字体大小
            .setLogBtnText("本机一键登录") // 设置登录按钮文字
            .setLogBtnTextColor(ColorUtils.getColor(R.color.text_0)) // 设置登录按钮文字颜色
            .setLogBtnTextSize(17) // 设置登录按钮字体大小
            .setLogBtnOffsetY(220) // 设置登录按钮相对于导航栏底部中心点的Y偏移
            .setLogBtnMarginLeftAndRight(40) // 设置登录按钮左边和右边的边距
            .setLogBtnHeight(46) // 设置登录按钮高度
            .setLogBtnBackgroundPath("round_corner_btn_orange") // 设置登录按钮的背景

            .setLogBtnToastHidden(true)

            .setSwitchAccHidden(true) // 设置切换账号的按钮是否隐藏
            .setSwitchAccText(StringUtils.getString(R.string.login_via_other_number)) // 设置切换账号的文字文本
            .setSwitchAccTextSize(17) // 设置切换账号文字大小
            .setSwitchAccTextColor(ColorUtils.getColor(R.color.accent_2)) // 设置切换账号的文字颜色
            .setSwitchOffsetY(290) // 设置切换账号相对于导航栏底部中心点的Y偏移
            .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER or
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR or
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 设置页面支持的方向

            .create()

        // Applied on every showOnePressLoginActivity call, since configureAuthUi runs each time.
        mAlicomAuthHelper.setAuthUIConfig(buildUIConfig)
    }

    private fun addSwitchAccountView() {
        // The 40 dp side margins and 46 dp height use the same numbers as
        // setLogBtnMarginLeftAndRight(40) and setLogBtnHeight(46), so this view takes the login
        // button's width and height.
        val margin40 = ConvertUtils.dp2px(40f)
        // 在屏幕指定位置添加更多需要显示的View。
        val othersTv = TextView(context)
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                ConvertUtils.dp2px(46f))
        othersTv.setTextColor(ColorUtils.getColor(R.color.accent_2))// 设置文字颜色
        othersTv.textSize = 17f // 设置字体大小
        othersTv.gravity = Gravity.CENTER // 设置文字为居中
        othersTv.text = StringUtils.getString(R.string.login_via_other_number)
        othersTv.setBackgroundResource(R.drawable.stroke_round_orange)
        layoutParams.setMargins(margin40, ConvertUtils.dp2px(280f), margin40, 0)
        othersTv.layoutParams = layoutParams

        // Both removals clear views registered by an earlier call, so repeated calls do not stack
        // duplicate switch views.
        mAlicomAuthHelper.removeAuthRegisterXmlConfig()
        mAlicomAuthHelper.removeAuthRegisterViewConfig()
        /**
         * viewTag为自定义View的唯一标识符，CustomInterface中可根据此标识符去看是哪个自定义View发生了点击
         */
        mAlicomAuthHelper.addAuthRegistViewConfig("switch_acc_tv",
                AuthRegisterViewConfig.Builder().setView(othersTv).setRootViewId(0)
                        .setCustomInterface(SwitchAccountClickListener).build())
    }

    /**
     * These LoginView callbacks are empty, so loading, errors and bind results cause no UI change
     * here.
     */
    override fun hideLoading() {
    }

    override fun showLoading() {
    }

    override fun showAlertDialog() {
    }

    override fun loginSuccess() {
    }

    override fun loginFailed() {
    }

    override fun loggedIn(user: User) {
    }

    override fun bindSuccess() {
    }

    override fun bindFail() {
    }

    override fun updateCategory(data: AllCategory) {
    }

    override fun showError(e: Throwable) {
    }

    /**
     * With a complete profile, the main page becomes the only remaining activity. Otherwise the
     * completion screen gets checkInfo, which may be null, and all other activities are finished.
     */
    override fun onCheckUserProfileComplete(isComplete: Boolean, checkInfo: UserCompletionInfo?) {
        if (isComplete) {
            ActivityUtils.startActivity(MainPageActivity::class.java)
            ActivityUtils.finishOtherActivities(MainPageActivity::class.java)
            return
        }

        UserInfoCompleteActivity.showActivity(context, checkInfo)
        ActivityUtils.finishOtherActivities(UserInfoCompleteActivity::class.java)
    }
}
