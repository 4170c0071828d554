/*
 * Screen that binds a phone number to the account: the user enters a number, requests an SMS code,
 * ticks the agreement box and submits the number and code to the LoginPresenter. The presenter
 * answers through the LoginView callbacks. Only bindSuccess, bindFail and showError act here, and
 * the rest are left empty. Requesting a code starts a 60-second countdown that disables the
 * request label. A send failure ends that countdown early through showSendSmsError. The same timer
 * is used by the request click, the error handler and onDestroy.
 */
package com.galvidex.springhalo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.telephony.TelephonyManager
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.LoginPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.view.LoginView

class BindCellPhoneActivity : BaseActivity<LoginView, LoginPresenter>(), LoginView
{
  // Error callback handed to sendSMS. It cancels the countdown and re-enables the request label at
  // once so the user can retry. It then toasts the display message for ApiException or
  // NetWorkException; any other throwable only resets the timer.
  private fun showSendSmsError(e: Throwable)
  {
    verifyCodeTimer.reset()

    when (e)
    {
      is ApiException ->
      {
        ToastUtils.showShort(e.displayMessage)
      }
      is NetWorkException ->
      {
        ToastUtils.showShort(e.displayMessage)
      }
    }
  }

  override fun createPresenter() = LoginPresenter(this)

  override fun createView(): Int = R.layout.activity_bind_cell_phone

  // Each agreement label opens WebViewActivity with a page address and a title, passed under the
  // k_display_url and k_title extras.
  override fun initData()
  {
    findViewById<TextView>(R.id.user_agreement_tv).setOnClickListener {
      val userAgreementIntent = Intent(this, WebViewActivity::class.java).apply {
        putExtra("k_display_url", "https://h5.app.example/src/views/userAgreement.html")
        putExtra("k_title", getString(R.string.user_agreement_name_str))
      }
      startActivity(userAgreementIntent)
    }

    findViewById<TextView>(R.id.privacy_agreement_tv).setOnClickListener {
      val userPrivacyIntent = Intent(this, WebViewActivity::class.java).apply {
        putExtra("k_display_url", "https://h5.app.example/src/views/userPrivacy.html")
        putExtra("k_title", getString(R.string.privacy_name_str))
      }
      startActivity(userPrivacyIntent)
    }
  }

  override fun initView()
  {
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle("绑定手机")
    supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    supportActionBar?.setHomeAsUpIndicator(resources.getDrawable(R.drawable.back_triangle, null))

    val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    try
    {
      // Reading line1Number needs READ_PHONE_STATE; without it the field stays empty. Any
      // exception from the read or the substring, such as a null number or one shorter than three
      // characters, is caught, so the screen still opens.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
      {
        // Prefill the SIM's number without its first three characters
        val line1Number: String = tm.line1Number
        val phoneNumberStr = line1Number.substring(3)
        findViewById<EditText>(R.id.phone_number_et).setText(phoneNumberStr, TextView.BufferType.EDITABLE)
      }
    }
    catch (e: Exception)
    {
    }

    // Submitting first requires the agreement box to be checked, then both trimmed fields to be
    // non-empty. Only then is bindCellPhone called, and its outcome arrives in bindSuccess,
    // bindFail or showError.
    findViewById<Button>(R.id.login_btn).setOnClickListener {
      val acceptAgreementCheckBox = findViewById<CheckBox>(R.id.accept_agreement_cb)
      if (acceptAgreementCheckBox.isChecked)
      {
        val phoneNumber = findViewById<EditText>(R.id.phone_number_et).text.toString().trim()
        val verifyCodeStr = findViewById<EditText>(R.id.verify_code_et).text.toString().trim()

        if (phoneNumber.isEmpty() || verifyCodeStr.isEmpty())
        {
          ToastUtils.showShort("手机号和动态密码不能为空")
        }
        else
        {
          presenter.bindCellPhone(phoneNumber, verifyCodeStr)
        }
      }
      else
      {
        ToastUtils.showShort("请先同意${getString(R.string.privacy_name_str)}")
      }
    }

    findViewById<TextView>(R.id.request_verify_code_tv).apply {

      setOnClickListener { _ ->
        val phoneNumber = this@BindCellPhoneActivity.findViewById<EditText>(R.id.phone_number_et).text.toString().trim()
        if (phoneNumber.isEmpty())
        {
          ToastUtils.showShort("手机号不能为空")
        }
        else
        {

          // The countdown starts and the label is disabled before the request goes out, so
          // repeated taps cannot send several SMS. The label is enabled again by onFinish after 60
          // s or by reset on error.
          verifyCodeTimer.start()
          this.isEnabled = false

          presenter.sendSMS(phoneNumber, onErrorCallback = ::showSendSmsError)
        }
      }
    }

  }

  override fun showLoading()
  {

  }

  override fun hideLoading()
  {

  }

  override fun showAlertDialog()
  {

  }

  override fun loginSuccess()
  {

  }

  override fun loginFailed()
  {

  }

  override fun updateCategory(data: AllCategory)
  {

  }

  // On success the screen closes; bindFail leaves it open for another attempt.
  override fun bindSuccess()
  {
    ToastUtils.showShort("绑定手机号成功")
    finish()
  }

  override fun bindFail()
  {
    ToastUtils.showShort("绑定手机号失败")
  }

  override fun onDisconnected()
  {

  }

  override fun loggedIn(user: User)
  {

  }

  // Unlike showSendSmsError, this also handles any other throwable by toasting its message when
  // that message is non-null.
  override fun showError(e: Throwable)
  {
    when (e)
    {
      is ApiException ->
      {
        ToastUtils.showShort(e.displayMessage)
      }
      is NetWorkException ->
      {
        ToastUtils.showShort(e.displayMessage)
      }
      else ->
      {
        e.message?.let { ToastUtils.showShort(it) }
      }
    }
  }

  override fun onConnected(networkType: NetworkUtils.NetworkType?)
  {

  }

  override fun onCheckUserProfileComplete(isComplete: Boolean, checkInfo: UserCompletionInfo?)
  {

  }

  // Counts down 60 000 ms in 1 000 ms steps and shows the whole seconds left on the request label.
  // For example, 42 750 ms left shows 42s, because integer division drops the remainder.
  private val verifyCodeTimer = object : CountDownTimer(60 * 1000, 1000)
  {
    override fun onFinish()
    {
      findViewById<TextView>(R.id.request_verify_code_tv).text = getString(R.string.request_verify_code_str)
      findViewById<TextView>(R.id.request_verify_code_tv).isEnabled = true
    }

    override fun onTick(millisUntilFinished: Long)
    {
      findViewById<TextView>(R.id.request_verify_code_tv).text = (millisUntilFinished / 1000).toString() + "s"
    }

    // Stops the countdown early and restores the label text and clickability that onFinish would
    // otherwise restore.
    fun reset()
    {
      cancel()
      findViewById<TextView>(R.id.request_verify_code_tv).text = getString(R.string.request_verify_code_str)
      findViewById<TextView>(R.id.request_verify_code_tv).isEnabled = true
    }
  }

  override fun setStatusBar()
  {
    super.setStatusBar()
    val decorView = window.decorView
    // Lets the layout extend behind the status bar, which is then made transparent so the screen's
    // background shows through.
    val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    decorView.systemUiVisibility = option

    window.statusBarColor = Color.TRANSPARENT
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean
  {
    // The up arrow finishes this screen, and super still runs for every item.
    when (item?.itemId)
    {
      android.R.id.home ->
      {
        finish()
      }
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onResume()
  {
    super.onResume()
    FireLog.onResume(this)
  }

  override fun onPause()
  {
    super.onPause()
    FireLog.onPause(this)
  }

  override fun onDestroy()
  {
    // Cancelled before teardown so that no pending tick or finish writes to the views of a
    // destroyed activity.
    verifyCodeTimer.cancel()
    super.onDestroy()
  }

}
