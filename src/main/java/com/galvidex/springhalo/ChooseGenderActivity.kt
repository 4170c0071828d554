/*
 * Screen where the user picks one of two options, each sent as a gender value through
 * ChangeUserInfoPresenter. On success the returned user is flagged as an app user and saved
 * through UserManager, and the interest selection screen is opened. This screen stays open until a
 * CloseLoginPage event arrives on the EventBus. It registers in initView and unregisters in
 * onDestroy, so it receives events from setup until destruction.
 */
package com.galvidex.springhalo

import android.content.Intent
import android.view.MenuItem
import android.widget.TextView

import androidx.core.app.NavUtils

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.ChangeUserInfoPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.view.ChangeUserInfoView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChooseGenderActivity : BaseActivity<ChangeUserInfoView, ChangeUserInfoPresenter>(), ChangeUserInfoView
{
  override fun createView(): Int = R.layout.activity_choose_gender

  override fun createPresenter() = ChangeUserInfoPresenter(this)

  override fun initView()
  {
    supportActionBar?.let {
      it.setTitle("选择身份")
      it.setDisplayHomeAsUpEnabled(true)
    }

    EventBus.getDefault().register(this)

    // Both click handlers share one map. Each tap overwrites its gender key (2 for textView31, 1
    // for textView32) and sends the same map, so the map only ever holds the last choice.
    val nowMap = HashMap<String, Any>()

    findViewById<TextView>(R.id.textView31).setOnClickListener {
      nowMap["gender"] = 2
      presenter.changeUserInfo(nowMap)
    }

    findViewById<TextView>(R.id.textView32).setOnClickListener {
      nowMap["gender"] = 1
      presenter.changeUserInfo(nowMap)
    }

  }

  override fun initData()
  {

  }

  override fun showLoading()
  {

  }

  override fun hideLoading()
  {

  }

  override fun changeUserFailed()
  {
    ToastUtils.showShort("服务器异常，用户资料更新失败")
  }

  override fun onDisconnected()
  {

  }

  // This does not finish the screen; closing is left to closePage.
  override fun changeUserSuccess(user: User)
  {
    user.isAppUser = true
    UserManager.saveUser(user)
    val interestIntent = Intent(this, InterestSelectActivity::class.java)
    startActivity(interestIntent)
  }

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

  // Delivered on the main thread whatever thread posts the event, so finish is called from the UI
  // thread.
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun closePage(close: CloseLoginPage)
  {
    finish()
  }

  override fun onDestroy()
  {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean
  {
    when (item?.itemId)
    {
      android.R.id.home ->
      {
        // Up navigates to the parent activity declared for this one instead of only finishing.
        NavUtils.navigateUpFromSameTask(this)
      }
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onPause()
  {
    super.onPause()
    FireLog.onPause(this)
  }

  override fun onResume()
  {
    super.onResume()
    FireLog.onResume(this)
  }
}
