/*
 * Shows interest tags from two categories in two flow layouts and lets the user pick them before
 * sending the choice through the presenter. initView asks the presenter for categories and wires
 * the close and confirm buttons, while updateCategory takes an AllCategory and attaches one tag
 * adapter per layout. Every tag tap changes selectedCount and mSelectList together, and a label
 * shows progress toward three. The confirm button sends mSelectList only when at least three are
 * selected; loginSuccess moves on to MainPageActivity.
 */
package com.galvidex.springhalo

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.data.Tag
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.LoginPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.view.LoginView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import es.dmoral.toasty.Toasty
import org.greenrobot.eventbus.EventBus

class InterestSelectActivity : BaseActivity<LoginView, LoginPresenter>(), LoginView {
    /**
     * Count of selected tags across both layouts, raised by onSelected and lowered by unSelected;
     * the label and the confirm check both read it.
     */
    private var selectedCount = 0
    /**
     * Ids of the selected tags in tap order; this is the list the confirm button sends.
     */
    private var mSelectList : MutableList<String> = mutableListOf()

    /**
     * Above three it returns early, so the label freezes at its last text: going from 3 to 4
     * leaves "(3/3)" showing, and dropping back to 3 writes "(3/3)" again.
     */
    private fun updateSelectedCountText() {
        if (selectedCount > 3) {
            return
        }
        findViewById<TextView>(R.id.textView24).text = "至少关注3个兴趣($selectedCount/3)"
    }

    override fun initView() {

        // The tag adapters, and with them every selection callback, are attached only in
        // updateCategory.
        presenter.getCategoryByType(2)
        findViewById<ImageView>(R.id.imageView21).setOnClickListener {

            finish()
        }

        // Seeds the count from whatever both layouts already report as selected; mSelectList is
        // filled only by the tap callbacks, not here.
        selectedCount = findViewById<TagFlowLayout>(R.id.id_flowlayout).selectedList.size
        selectedCount += findViewById<TagFlowLayout>(R.id.id_flowlayout2).selectedList.size

        findViewById<TextView>(R.id.textView24).text = "至少关注3个兴趣($selectedCount/3)"

        // The minimum of three is checked against selectedCount; below it only a toast appears and
        // nothing is sent.
        findViewById<Button>(R.id.button7).setOnClickListener {
              if(selectedCount < 3){
                  Toasty.normal(this,"亲,至少关注3个分类哦").show()
              }else{
                  presenter.sendCategory(mSelectList)
              }
        }


    }

    /**
     * Lets the content draw under a transparent status bar while keeping stable insets.
     */
    override fun setStatusBar() {
        super.setStatusBar()
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * FireLog is told about pause and resume after the superclass handles each step.
     */
    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    override fun createView() = R.layout.activity_interest_select

    override fun initData() {

    }

    override fun createPresenter() = LoginPresenter(this)

    /**
     * Login, profile check, bind, loading, alert and network callbacks of LoginView do nothing on
     * this screen.
     */
    override fun loggedIn(user: User) {
    }

    override fun onCheckUserProfileComplete(
        isComplete: Boolean,
        checkInfo: UserCompletionInfo?,
    ) {
    }

    /**
     * Opens the main page, posts CloseLoginPage for any EventBus subscriber, and finishes so this
     * screen leaves the back stack.
     */
    override fun loginSuccess() {
        val intent = Intent(this, MainPageActivity::class.java)
        startActivity(intent)
        EventBus.getDefault().post(CloseLoginPage())
        finish()
    }

    override fun bindSuccess() {

    }

    override fun loginFailed() {
    }

    override fun bindFail() {
    }

    override fun showLoading() {
    }


    override fun hideLoading() {
    }

    /**
     * Toasts displayMessage for the two app exception types; any other throwable shows its message
     * only when that message is non-null.
     */
    override fun showError(e: Throwable) {
        when (e) {
            is ApiException -> ToastUtils.showShort(e.displayMessage)
            is NetWorkException -> ToastUtils.showShort(e.displayMessage)
            else -> e.message?.let { ToastUtils.showShort(it) }
        }
    }

    override fun showAlertDialog() {
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
    }

    override fun onDisconnected() {
    }

    /**
     * Both passes run identical adapter code; only the layout differs, id_flowlayout for index 0
     * and id_flowlayout2 for index 1.
     */
    override fun updateCategory(data: AllCategory) {

        // Only the first two categories are shown. categories needs at least two entries, each a
        // with its tags, or the index throws.
        for (i in 0..1) {
            if(i == 0){
                val category = data.categories[i]
                findViewById<TagFlowLayout>(R.id.id_flowlayout).adapter = object :
                    TagAdapter<Tag>(category.tags) {

                    // Here i is the tag position, shadowing the loop index, so category.tags[i] is the
                    // tapped tag.
                    override fun onSelected(i: Int, view: View?) {
                        super.onSelected(i, view)
                        // Restyles the TextView made by getView with the selected drawable and
                        // accent text color.
                        view?.background = getDrawable(R.drawable.selected_tag)
                        (view as TextView).setTextColor(getColor(R.color.colorAccent))

                        // Count and list move together: two taps in the first layout and one in
                        // the second give 3, and the confirm button then sends all three ids.
                        selectedCount += 1
                        updateSelectedCountText()

                        mSelectList.add(category.tags[i].id)

                    }

                    override fun unSelected(i: Int, view: View?) {
                        super.unSelected(i, view)
                        view?.background = getDrawable(R.drawable.unselected_tag)
                        (view as TextView).setTextColor(getColor(R.color.app_white))

                        selectedCount -= 1
                        updateSelectedCountText()

                        // remove drops the first equal id, undoing the add from onSelected.
                        mSelectList.remove(category.tags[i].id)
                    }

                    // Builds each chip in code: tag name as text, 14sp white text on bg_tag; a
                    // null tag leaves the text null.
                    override fun getView(flowLayout: FlowLayout?, i: Int, t: Tag?): View {

                        return (
                                TextView(this@InterestSelectActivity).apply {
                                    text = t?.name
                                    setTextColor(getColor(R.color.app_white))
                                    textSize = 14f

                                    background = getDrawable(R.drawable.bg_tag)

                                    // setPadding takes pixels, so chip padding does not scale with
                                    // screen density.
                                    setPadding(40, 10, 40, 10)
                                }
                                )
                    }
                }
            }else{
                // Callbacks here share selectedCount and mSelectList with the first layout, so the
                // minimum of three counts across both categories.
                val category = data.categories[i]
                findViewById<TagFlowLayout>(R.id.id_flowlayout2).adapter = object :
                    TagAdapter<Tag>(category.tags) {

                    override fun onSelected(i: Int, view: View?) {
                        super.onSelected(i, view)
                        view?.background = getDrawable(R.drawable.selected_tag)
                        (view as TextView).setTextColor(getColor(R.color.colorAccent))

                        selectedCount += 1
                        updateSelectedCountText()
                        mSelectList.add(category.tags[i].id)
                    }

                    override fun unSelected(i: Int, view: View?) {
                        super.unSelected(i, view)
                        view?.background = getDrawable(R.drawable.unselected_tag)
                        (view as TextView).setTextColor(getColor(R.color.app_white))

                        selectedCount -= 1
                        updateSelectedCountText()

                        mSelectList.remove(category.tags[i].id)
                    }

                    override fun getView(flowLayout: FlowLayout?, i: Int, t: Tag?): View {

                        return (
                                TextView(this@InterestSelectActivity).apply {
                                    text = t?.name
                                    setTextColor(getColor(R.color.app_white))
                                    textSize = 14f

                                    background = getDrawable(R.drawable.bg_tag)

                                    setPadding(40, 10, 40, 10)
                                }
                                )
                    }
                }
            }

        }

    }


}
