/*
 * Screen for composing an image post: a title, a description, up to 30 pictures from the gallery
 * or camera, and an optional linked activity. initView wires the list adapter, listeners and
 * restore logic, and next_btn is enabled only while the title is non-blank and images exist.
 * proceedToCover builds a Draft and opens ChooseMainPhotoActivity. onBackPressed either exits or
 * offers to save a draft through ContentHelper. EventBus is registered in onStart and unregistered
 * in onDestroy, so a FinishEditActivity event can close this screen from elsewhere.
 */
package com.galvidex.springhalo

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.esafirm.imagepicker.features.ImagePicker
import com.galvidex.springhalo.adapter.EditViewAdapter
import com.galvidex.springhalo.data.ActivityEvent
import com.galvidex.springhalo.data.Draft
import com.galvidex.springhalo.data.ImageTextItem
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.mvp.BaseView
import com.galvidex.springhalo.presenter.TextEditPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.view.ActivityView
import com.maple.msdialog.AlertDialog
import java.util.UUID
import kotlinx.android.synthetic.main.activity_text_edit.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also acts as the ActivityView that TextEditPresenter reports a fetched activity to, through
 * updateActivity.
 */
class TextEditActivity : BaseActivity<BaseView, TextEditPresenter>(), ActivityView {
  
  
  
  /**
   * Cached by the adapter observer and read by the title watcher, so both paths enable next_btn
   * from the same image state.
   */
  private var hasImages: Boolean = false
  /**
   * Set only through updateActivity; when non-null, its id is forwarded to the cover screen and it
   * is stored in saved drafts.
   */
  private var activityEvent: ActivityEvent? = null
  /**
   * Handed to EditViewAdapter, and every change here is followed by notifyDataSetChanged so the
   * list and the observer see it.
   */
  private var imageItems = mutableListOf<ImageTextItem>()
  /**
   * Cap on total images; the pickers compare imageItems.size against it before opening.
   */
  private val maxImages = 30
  
  
  private lateinit var layoutManager: RecyclerView.LayoutManager
  private lateinit var adapter: EditViewAdapter
  
  override fun createPresenter(): TextEditPresenter {
    return TextEditPresenter(this)
  }
  
  
  override fun initView() {
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    
    val supportActionBar = supportActionBar
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true)
      supportActionBar.title = "发布内容"
      
      supportActionBar.setBackgroundDrawable(ColorDrawable(Color.WHITE))
      supportActionBar.setHomeAsUpIndicator(resources.getDrawable(R.drawable.back_cancel, null))
    }
    
    layoutManager = LinearLayoutManager(this)
    adapter = EditViewAdapter(imageItems, this)
    
    ultimate_recycler_view.layoutManager = layoutManager
    ultimate_recycler_view.adapter = adapter
    
    // onChanged fires only for notifyDataSetChanged, not for range notifications, so hasImages
    // refreshes only when that full-refresh call is made.
    adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
      override fun onChanged() {
        super.onChanged()
        hasImages = imageItems.size != 0
        next_btn.isEnabled = hasImages && !TextUtils.isEmpty(article_title_et.text?.trim())
        no_pic_text.visibility = if (hasImages) View.GONE else View.VISIBLE
      }
    })
    
    
    article_title_et.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }
      
      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }
      
      override fun afterTextChanged(editable: Editable?) {
        // hasImages is not recomputed here; it holds the value from the last observer callback.
        if (editable != null) next_btn.isEnabled = hasImages && editable.trim().isNotEmpty()
      }
      
    })
    
    chose_album_btn.setOnClickListener {
      // The picker limit is the remaining room, e.g. with 12 images chosen it allows at most 18
      // more.
      if (imageItems.size < maxImages)
        ImagePicker.create(
          this
        )
          .showCamera(false) // show camera or not
          .limit(
            maxImages - imageItems.size
          ) // max images can be selected
          .includeVideo(false) // Show video on image picker
          .start()
      else ToastUtils.showShort("已选择" + maxImages + "张,请先删除至少一张图片")
      
    }
    chose_camera_btn.setOnClickListener {
      // The camera path has no per-pick limit; only this count check keeps the total below the
      // cap.
      if (imageItems.size < maxImages)
        ImagePicker.cameraOnly()
          .start(this)
      else ToastUtils.showShort("已选择" + maxImages + "张,请先删除至少一张图片")
      
    }
    
    // Any non-zero IS_FROM_DRAFT value restores the saved draft; otherwise an ACTIVITY_ID extra,
    // if present, triggers a fetch through the presenter.
    if (intent.getIntExtra(IS_FROM_DRAFT, 0) != 0)
      ContentHelper.getDraft()?.run {
        article_title_et.setText(this.title, TextView.BufferType.EDITABLE)
        artical_des.setText(this.des, TextView.BufferType.EDITABLE)
        // Runs inside the draft's scope, restoring its linked activity, if there is one, through
        // updateActivity.
        activityEvent?.run {
          updateActivity(this)
        }
        this@TextEditActivity.imageItems.clear()
        this@TextEditActivity.imageItems.addAll(this.imageItemList)
        // With an empty restored list no notify happens, so the observer does not run and next_btn
        // keeps its starting state.
        if (imageItems.isNotEmpty()) {
          adapter.notifyDataSetChanged()
        }
      }
    else
      intent.getStringExtra(ACTIVITY_ID)?.run {
        presenter.fetchActivity(this)
      }
    
    next_btn.setOnClickListener {
      proceedToCover()
    }
    
    ViewCompat.setNestedScrollingEnabled(ultimate_recycler_view, false)
  }
  
  private fun isAllFilled(editTexts: Array<out EditText>): Boolean {
    for (editText: EditText in editTexts) {
      if (editText.text.toString().isEmpty())
        return false
    }
    return true
  }
  
  private fun proceedToCover() {
    
    // Both checks mirror the next_btn rule, so a stray click cannot forward an incomplete post.
    if (article_title_et.text!!.trim().isNotEmpty() && imageItems.isNotEmpty()) {
      
      // Texts are trimmed here and the first image becomes the provisional cover.
      val draft =
        Draft(
          UUID.randomUUID().toString(),
          article_title_et.text.toString().trim(),
          artical_des.text.toString().trim(),
          imageItems,
          coverUri = imageItems.first().url,
          type = 2
        )
      
      
      val intent = Intent(this, ChooseMainPhotoActivity::class.java)
      intent.putExtra("article_cover", draft)
      intent.putExtra("is_video_choose", false)
      
      activityEvent?.run {
        intent.putExtra(ACTIVITY_ID, id)
      }
      
      startActivity(intent)
      
    } else {
      // Title is checked first, so with both missing only the title prompt is shown.
      when {
        article_title_et.text!!.trim().isEmpty() -> ToastUtils.showShort("请填写标题")
        imageItems.size < 1 -> ToastUtils.showShort("请插入一张图片")
      }
    }
  }
  
  override fun addMoreData(actList: List<ActivityEvent>) {
  
  }
  
  override fun updateUI(actList: List<ActivityEvent>) {
  
  }
  
  /**
   * A null argument is ignored and leaves any earlier activity in place.
   */
  override fun updateActivity(act: ActivityEvent?) {
    act?.run {
      activityEvent = act
      this@TextEditActivity.act_tv.visibility = View.VISIBLE
      this@TextEditActivity.act_tv.text =
        "发布至#活动: ${act.title}"
    }
  }
  
  override fun initData() {}
  
  override fun showLoading() {}
  
  override fun hideLoading() {}
  
  
  override fun createView(): Int {
    return R.layout.activity_text_edit
  }
  
  /**
   * ApiException and NetWorkException show their display message; other errors toast their message
   * only when it is non-null.
   */
  override fun showError(e: Throwable) {
    when (e) {
      is ApiException -> {
        ToastUtils.showShort(e.displayMessage)
      }
      is NetWorkException -> {
        ToastUtils.showShort(e.displayMessage)
      }
      else -> e.message?.let { ToastUtils.showShort(it) }
    }
  }
  
  
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
      // New images are appended after existing ones, never replacing them.
      for (image in ImagePicker.getImages(data)) {
        val item = ImageTextItem()
        item.url = image.path
        imageItems.add(item)
      }
      if (imageItems.isNotEmpty())
        // Marks the first item in the whole list, which may be an older image rather than a new
        // one.
        imageItems.first().selectedAsCover = true
      
      adapter.notifyDataSetChanged()
    }
    super.onActivityResult(requestCode, resultCode, data)
  }
  
  /**
   * Exits at once only when the title is empty, the description is empty and no images are chosen;
   * any content brings up the save dialog.
   */
  override fun onBackPressed() {
    if (!isAllFilled(arrayOf(article_title_et)) &&
      !isAllFilled(arrayOf(artical_des)) &&
      imageItems.size == 0
    )
      finish()
    else {
      AlertDialog(this)
        .setTitle("保存草稿?")
        .setLeftButton(
          "不保存",
          getColor(R.color.grey_cancel),
          Gravity.CENTER,
          false
        ) {
          
          // Declining also clears any stored draft.
          ContentHelper.clearDraft()
          finish()
        }
        .setRightButton(
          "保存",
          getColor(R.color.colorAccent),
          Gravity.CENTER,
          true
        ) {
          // Unlike proceedToCover, texts are saved untrimmed and an empty list gives an empty
          // coverUri.
          ContentHelper.saveDraft(
            Draft(
              localId = UUID.randomUUID().toString(),
              title = article_title_et.text.toString(),
              des = artical_des.text.toString(),
              imageItemList = imageItems,
              coverUri = imageItems.firstOrNull()?.url ?: "",
              activityEvent = activityEvent,
              type = 2,
              isValid = true
            )
          )
          finish()
        }
        .show()
      
      
    }
    
  }
  
  
  
  override fun onConnected(networkType: NetworkUtils.NetworkType?) {
  }
  
  override fun onDisconnected() {
  }
  
  
  override fun onDestroy() {
    super.onDestroy()
    if (EventBus.getDefault().isRegistered(this))
      EventBus.getDefault().unregister(this)
  }
  
  /**
   * Delivered on the main thread while registered, from onStart until onDestroy.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(msg: FinishEditActivity) {
    finish()
  }
  
  
  override fun onOptionsItemSelected(menu: MenuItem?): Boolean {
    // The toolbar back arrow goes through onBackPressed so the draft dialog applies; every item
    // returns true.
    if (menu != null && menu.itemId == android.R.id.home)
      onBackPressed()
    return true
  }
  
  override fun onPause() {
    super.onPause()
    (FireLog::onPause)(this)
  }
  
  override fun onResume() {
    super.onResume()
    (FireLog::onResume)(this)
  }
  
  override fun onStart() {
    super.onStart()
    if (!EventBus.getDefault().isRegistered(this))
      EventBus.getDefault().register(this)
  }
}
