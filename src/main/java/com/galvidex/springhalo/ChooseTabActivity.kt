/*
 * Lets the user arrange the tabs they have chosen and add more from a list of categories. The
 * chosen tabs come from getCategorySelect into tabs and show in a three-column grid. All
 * categories arrive through presenter.getAllCategory and updateCategory into unselectedCategories,
 * which flowTagAdapter shows. Tapping a tag appends a Tab, and removing a tab hands a Tag back to
 * its category. The edit button turns dragging and each tab's isEnable on or off, and going back
 * sends the tab ids to the presenter and returns the list as the result.
 */
package com.galvidex.springhalo

import android.content.Intent
import android.view.MenuItem
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.adapter.ChooseTabAdapter
import com.galvidex.springhalo.adapter.FlowTagAdapter
import com.galvidex.springhalo.adapter.OnItemRemovedListener
import com.galvidex.springhalo.adapter.TagPressedListner
import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.data.Cate
import com.galvidex.springhalo.data.Category
import com.galvidex.springhalo.data.Tab
import com.galvidex.springhalo.data.Tag
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.presenter.ChooseTabPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.ChooseTabView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_choose_tab.*
import java.util.Collections

/**
 * Key names for passing tab data in intents; CATE_TAB_DATA carries the tab list in onBackPressed.
 */
const val CATE_TAB = "category_tab"
const val CATE_TAB_DATA = "tab_list_data"

class ChooseTabActivity : BaseActivity<ChooseTabView, ChooseTabPresenter>(),
    ChooseTabView {

    private var isEditMode = false

    /**
     * Assigned in initView; the button8 click handler uses it, so it must be set before the first
     * click.
     */
    private lateinit var itemTouchHelper :ItemTouchHelper


    /**
     * Each change is made in place and then followed by a notify call on chooseTabAdapter, so the
     * code relies on the adapter reading this same list object.
     */
    private var tabs:MutableList<Tab> = mutableListOf()

    private var chooseTabAdapter = ChooseTabAdapter(tabs)


    /**
     * Only updateCategory and onItemRemoved change this list, in place, so flowTagAdapter keeps
     * showing the same object.
     */
    private var unselectedCategories :MutableList<Cate> = mutableListOf()

    private var flowTagAdapter = FlowTagAdapter(unselectedCategories)



    override fun createPresenter(): ChooseTabPresenter {
        return ChooseTabPresenter(this)
    }

    override fun createView(): Int {
        return R.layout.activity_choose_tab
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {}

    override fun onDisconnected() {}

    override fun initData() {
        // Toggles edit mode. Attaching itemTouchHelper enables dragging, and attaching null
        // removes it. The isEnable flag on every tab is flipped to match, and the whole grid is
        // redrawn.
        button8.setOnClickListener {
            if (!isEditMode) {
                itemTouchHelper.attachToRecyclerView(tab_rr)

                tabs.forEach {
                    it.isEnable = true
                }
                chooseTabAdapter.notifyDataSetChanged()
                isEditMode = true
                button8.text ="完成"
            }else {
                itemTouchHelper.attachToRecyclerView(null)

                tabs.forEach {
                    it.isEnable = false
                }
                chooseTabAdapter.notifyDataSetChanged()
                isEditMode = false
                button8.text ="编辑"
            }
        }

        // Results arrive later through updateCategory.
        presenter.getAllCategory()
    }



    override fun initView() {
        val actionBar = supportActionBar
        title = "分类选择"
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        actionBar?.let {
            it.setDisplayShowTitleEnabled(true)
        }

        /**
         * 获取已选的列表
         */
        NetworkManager.request
            .getCategorySelect()
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe (object : Observer<Category> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                // Replaces the whole selection with the server's tabList instead of merging it, so
                // a repeated emission does not duplicate tabs.
                override fun onNext(t: Category) {
                    tabs.clear()

                    tabs.addAll(t.tabList)
                    chooseTabAdapter.notifyDataSetChanged()

                }

                override fun onError(e: Throwable) {
                    showError(e)
                }
            })



        tab_rr.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        tab_rr.adapter = chooseTabAdapter

        // Gives a removed tab back to the first category whose name equals its tagName. If no
        // category matches, the tag is not added anywhere.
        chooseTabAdapter.deleteListener = (object:OnItemRemovedListener{
            override fun onItemRemoved(data: Tab) {
                for (cate in unselectedCategories) {
                    if (cate.name == data.tagName) {
                        val tag = Tag(data.id, data.name, data.tagName)
                        cate.tags.add(tag)
                        flowTagAdapter.notifyDataSetChanged()
                        break
                    }
                }

            }
        })

        tab_unselected_rr.layoutManager = LinearLayoutManager(this)
        tab_unselected_rr.adapter = flowTagAdapter

        itemTouchHelper = ItemTouchHelper(object: ItemTouchHelper.Callback(){

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Only drag directions are set and no swipe flags, so onSwiped is never triggered.
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END

                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags)
            }


            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Swapping the backing list together with notifyItemMoved keeps the list order the
                // same as the screen order, and onBackPressed builds its result from that order.
                Collections.swap(tabs, viewHolder.adapterPosition, target.adapterPosition)
                chooseTabAdapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)


                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }


        })

        flowTagAdapter.setOnTagPressedListner(object : TagPressedListner{
            override fun onTagPressed(tag: Tag) {
                // The new tab copies the current isEditMode so that it looks like its neighbours.
                // The !! throws if the tag has no cateName.
                val tab = Tab(tag.id, tag.name, isEnable = isEditMode, tagName = tag.cateName!!)
                tabs.add(tab)
                chooseTabAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun updateCategory(allCategory: AllCategory) {
        // Appends without clearing first, so every call adds its categories after the ones already
        // listed.
        unselectedCategories.addAll(allCategory.categories)
        flowTagAdapter.notifyDataSetChanged()
    }

    override fun sendSuccess(isSuccess: Boolean) {

    }



    override fun onBackPressed() {
        val intent = Intent()
        // Copied into an ArrayList because putParcelableArrayListExtra needs one. This local name
        // hides the field.
        val tabs = ArrayList<Tab>()
        tabs.addAll(this.tabs)


        // The ids are sent in the current grid order, which may have been rearranged by dragging.
        val tabIds = tabs.map {
            it.id
        }

        presenter.sendCategory(tabIds)
        intent.putParcelableArrayListExtra(CATE_TAB_DATA, tabs)
        setResult(RESULT_OK, intent)
        finish()
        super.onBackPressed()

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == android.R.id.home) {
                onBackPressed()
            }
        }
        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true
    }


    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    override fun showError(e: Throwable) {
        // Both custom exception types show their displayMessage. Any other error shows its
        // message, or nothing at all when the message is null.
        if (e is ApiException) {
            ToastUtils.showShort(e.displayMessage)
        }else if(e is NetWorkException) {
            ToastUtils.showShort(e.displayMessage)
        }else {
            e.message?:return
            ToastUtils.showShort(e.message)
        }
    }


    override fun showLoading() {

    }

    override fun hideLoading() {

    }

}
