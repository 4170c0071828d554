/*
 * Binds a list of messages to rows showing a verify icon, an unread dot, the avatar, the post
 * cover, the nickname, the creation time and content text chosen by message type. Tapping the
 * avatar opens the sender's profile. markAllMessageRead tells the presenter to mark interaction
 * messages read and posts an unread-count reset built from the cached message info. It then sets
 * every local message to read and redraws all rows.
 */
package com.galvidex.springhalo.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.galvidex.springhalo.R
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.data.Message
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.ResetTotalUnReadCount
import com.galvidex.springhalo.presenter.MessageType
import com.galvidex.springhalo.presenter.MsgPresenter
import com.galvidex.springhalo.utils.MessageInfoUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.item_msg_main.view.*

import org.greenrobot.eventbus.EventBus

class MessageAdapter(private val messages: List<Message>) :
    RecyclerView.Adapter<MessageAdapter.MessageVH>() {
    override fun getItemCount(): Int {
        return messages.size
    }

    fun markAllMessageRead(presenter: MsgPresenter? = null) {
        LogUtils.i("PUSH_TAG","本地消除消息列表红点")
        presenter?.markMessageHasRead(MessageType.MSG_INTERACTION)
        // The reset event is posted only when cached message info exists, and it carries that
        // cache's followRecommend value.
        MessageInfoUtils.getMessageInfoCache()?.let {
            EventBus.getDefault().post(
                ResetTotalUnReadCount(
                    it.followRecommend
                )
            )
        }
        messages.forEach {
            it.isRead = true
        }
        // A full refresh is used because every row's unread dot may change.
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: MessageVH, position: Int) {
        val item = messages[position]
        UserManager.setUserVerifyIcon(item.user.type, holder.itemView.vip)
        // The dot shows only while the message is unread.
        holder.itemView.status_badger_tv.showDot(!item.isRead)
        Glide.with(holder.itemView).load(item.user.avatar).into(holder.itemView.circleImageView)

        Glide.with(holder.itemView).load(item.document.cover?.url).into(holder.itemView.post_cover_iv)

        holder.itemView.status_msg_user_name_tv.text = item.user.nickName
        // createTime is in seconds and is scaled to milliseconds for Date, so 60 becomes 60000 ms.
        holder.itemView.status_msg_date_tv.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(item.createTime * 1000))

        // Only types 4, 5 and 6 set the content text; other types clear it.
        when (item.messageType) {
            5 -> {
                //评论回复
                holder.itemView.status_msg_content_tv.text = "回复了你: ${item.comment}"
            }
            4 -> {
                //评论
                holder.itemView.status_msg_content_tv.text = "评论了你: ${item.comment}"
            }
            6 -> {
                //@
                holder.itemView.status_msg_content_tv.text = "在评论中@了你: ${item.comment}"
            }
            else -> {
                holder.itemView.status_msg_content_tv.text = ""
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageVH {
        val holder = MessageVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_msg_main, parent, false)
        )


        // The listener is set once per holder and reads adapterPosition at click time, so a
        // recycled holder opens the message it currently shows.
        holder.itemView.circleImageView.setOnClickListener {
            // NO_POSITION is -1, and using it as a list index would throw, for example while the
            // row is being removed.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val context = holder.itemView.context
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("user_id", messages[holder.adapterPosition].user.id)
            holder.itemView.context.startActivity(intent)

        }


        return holder
    }

    class MessageVH(itemView: View) : RecyclerView.ViewHolder(itemView)

}
