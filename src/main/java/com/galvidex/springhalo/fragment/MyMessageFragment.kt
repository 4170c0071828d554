package com.galvidex.springhalo.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.adapter.MessageAdapter
import com.galvidex.springhalo.data.Message
import com.galvidex.springhalo.data.MessageInfo
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.eventlistener.RefreshType
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.presenter.MessageType
import com.galvidex.springhalo.presenter.MsgPresenter
import com.galvidex.springhalo.utils.ItemClickSupport
import com.galvidex.springhalo.view.MsgView
import kotlinx.android.synthetic.main.fragment_my_message.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 消息页面
 */
class MyMessageFragment : BaseFragment(), View.OnClickListener, MsgView {
    //消息列表
    private var messages: MutableList<Message> = ArrayList()
    private var messageAdapter: MessageAdapter = MessageAdapter(messages)
    private var presenter: MsgPresenter = MsgPresenter(this)

    //默认是false
    private var isLoadingMore = false

    override fun getLayoutId(): Int = R.layout.fragment_my_message

    //初始化控件
    override fun initView() {
        notification_entrance_tv.setOnClickListener(this)
        like_and_fav_entrance_tv.setOnClickListener(this)
        new_fans_entrance_tv.setOnClickListener(this)

        //设置RecycleView
        msg_rr.layoutManager = LinearLayoutManager(activity)
        msg_rr.adapter = messageAdapter
        swipe_refresh_layout.setColorSchemeResources(R.color.colorAccent)
        //下拉刷新
        swipe_refresh_layout.setOnRefreshListener {
            presenter.getMessageData()
        }
        //滚动监听,加载更多
        msg_rr.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //这里是在recyclerView中，而不是这个Fragment里的入口item中了。
                if (!recyclerView.canScrollVertically(1) && !isLoadingMore) {
                    isLoadingMore = true
                    presenter.loadMoreMessage()
                }
            }
        })

        //单击一项，跳转到对应的详情页面
        ItemClickSupport.addTo(msg_rr).setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, child: View) {
                val item = messages[position]
                val msgType = item.document.type
                when (msgType) {
                    //到视频页面
                    1 -> {
                        //已读
                        markAllRead()
                        val intent = Intent(context, VideoPlayerActivity::class.java)
                        intent.apply {
                            putExtra("id", item.document.id)
                        }
                        startActivity(intent)
                    }
                    //到RichText页面
                    2 -> {
                        markAllRead()
                        RichTextActivity.openActivity(requireContext(), item.document.id)
                    }
                }
            }
        })
    }

    override fun showLoading() {
    }

    //获取消息成功，更新
    override fun updateMsg(list: List<Message>) {
        hideLoading()
        messages.clear()
        messages.addAll(list)
        messageAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                val emptyView: View? = empty_view_rr
                if (emptyView != null) {
                    if (messages.size == 0) {
                        //模版处理一下
                        emptyView.visibility = View.VISIBLE
                        emptyView.findViewById<ImageView>(R.id.fab).setImageResource(R.drawable.no_data_sleepy)
                        emptyView.findViewById<TextView>(R.id.empty_cover_content_tv).text = "还没有小伙伴与你互动哦"
                    } else {
                        emptyView.visibility = View.GONE
                    }
                }
            }
        })
        messageAdapter.notifyDataSetChanged()
    }

    override fun showError(throwable: Throwable) {
        hideLoading()
        when (throwable) {
            is ApiException -> ToastUtils.showShort(throwable.displayMessage)
            is NetWorkException -> ToastUtils.showShort(throwable.displayMessage)
            else -> throwable.message?.let { ToastUtils.showShort(it) }
        }
    }

    //添加消息
    override fun addMoreMessage(list: List<Message>) {
        hideLoading()
        messages.addAll(list)
        messageAdapter.notifyDataSetChanged()
    }

    override fun onNetConnected() {

    }

    override fun onNetDisconnected() {

    }

    //取消加载动画
    override fun hideLoading() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
        isLoadingMore = false
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        //获取消息
        presenter.getMessageData()
        //获取未读消息
        presenter.getTotalUnReadMessage()
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.notification_entrance_tv -> {
                val bdWNotification = notification_badger_tv
                bdWNotification.markAsRead(true)
                presenter.markMessageHasRead(MessageType.MSG_SYSTEM) {
                    markAllRead()
                    WebViewActivity.showActivity(bdWNotification.context, "https://h5.app.example/src/views/systemNews.html?platform=2", getString(R.string.notification_str))
                }
            }

            R.id.like_and_fav_entrance_tv -> {
                val bdWLike = like_badger_tv
                bdWLike.markAsRead(true)

                presenter.markMessageHasRead(MessageType.MSG_NOTICE) {
                    markAllRead()
                    WebViewActivity.showActivity(bdWLike.context, "https://h5.app.example/src/views/zanAndcollect.html?platform=2", getString(R.string.like_and_fav_str))
                }
            }

            R.id.new_fans_entrance_tv -> {
                val bdWFans = fans_badger_tv
                bdWFans.markAsRead(true)
                presenter.markMessageHasRead(MessageType.MSG_FOLLOWERS) {
                    markAllRead()
                    WebViewActivity.showActivity(bdWFans.context, "https://h5.app.example/src/views/increaseFans.html?platform=2", getString(R.string.new_fans_str))
                }
            }
        }
    }

    //全部设为已读
    private fun markAllRead() {
        messageAdapter.markAllMessageRead(presenter)
    }

    /**
     * 更新消息个数红点
     */
    @Subscribe
    fun onMessageInfoReceived(data: MessageInfo) {
        notification_badger_tv.setBadge(data.system)
        like_badger_tv.setBadge(data.praiseAndCollect)
        fans_badger_tv.setBadge(data.followers)
    }

    //显示消息入口
    @Subscribe
    fun showRedDot(data: RedDot) {
        when (data.type) {
            "104" -> {
                notification_entrance_tv.visibility = View.VISIBLE
            }

            "103" -> {
                like_and_fav_entrance_tv.visibility = View.VISIBLE
            }

            "102" -> {
                new_fans_entrance_tv.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe
    fun refreshTab(data: RefreshEvent) {
        when (data.type) {
            RefreshType.ALL_TAB,
            RefreshType.MESSAGE_TAB -> {
                //模拟下拉刷新
                swipe_refresh_layout?.post {
                    swipe_refresh_layout.isRefreshing = true
                    presenter.getMessageData()
                }
                return
            }
        }
    }

    //刷新消息tab
    @Subscribe
    fun refreshMessageTab(data: RefreshMessageTab) {
        //模拟下拉刷新
        swipe_refresh_layout?.post {
            swipe_refresh_layout.isRefreshing = true
            presenter.getMessageData()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): MyMessageFragment {
            var fragment = MyMessageFragment()
            LogUtils.i("PUSH_TAG", "消息Fragment实例化")
            return fragment
        }
    }

    //隐藏到后台后，将添加的消息全部设为已读
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden && !this.isVisible) {
            markAllRead()
        }
    }

    override fun onStop() {
        super.onStop()
        markAllRead()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
