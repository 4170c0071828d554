/*
 * Shows a fixed list of quests as RecyclerView rows, each with a name, a description, points, an
 * optional type label and an action button. onCreateViewHolder inflates item_quest_info, and
 * onBindViewHolder fills the row from the QuestInfo at that position and gives the button a new
 * QuestItemClickListener for that quest. Tapping the button maps the quest id through
 * QuestId.creator. The result either opens a WebViewActivity page or posts a PostContent or
 * IndexExpSwitch event on the default EventBus, for whichever screen subscribes to it.
 */
package com.galvidex.springhalo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.galvidex.springhalo.IndexTabId
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.data.QuestInfo
import com.galvidex.springhalo.eventlistener.IndexExpSwitch
import com.galvidex.springhalo.eventlistener.PostContent
import org.greenrobot.eventbus.EventBus

class QuestListAdapter(
	private val data: List<QuestInfo>
) : RecyclerView.Adapter<QuestListAdapter.QuestItemVH>() {
	override fun getItemCount(): Int {
		return data.size
	}

	override fun onBindViewHolder(holder: QuestItemVH, position: Int) {
		val questInfo = data[position]
		holder.itemView.findViewById<TextView>(R.id.quest_title_tv).apply {
			this.text = questInfo.name
		}
		holder.itemView.findViewById<TextView>(R.id.quest_sub_title_tv).apply {
			this.text = questInfo.description
		}
		holder.itemView.findViewById<TextView>(R.id.quest_points_tv).apply {
			// Points are shown with a leading plus sign, so 10 becomes "+10".
			this.text = "+${questInfo.points}"
		}

		holder.itemView.findViewById<TextView>(R.id.quest_label_tv).apply {
			// Types 1 and 4 each get their own text, color and background. Every other type hides
			// the label with GONE, which also clears a label left on a recycled row.
			when (questInfo.type) {
				1 -> {
					this.visibility = View.VISIBLE
					this.text = "新人专享"
					this.setTextColor(ColorUtils.getColor(R.color.accent_2))
					this.setBackgroundResource(R.drawable.quest_label_new_bee_bg)
				}

				4 -> {
					this.visibility = View.VISIBLE
					this.text = "挑战任务"
					this.setTextColor(ColorUtils.getColor(R.color.btn_color_5))
					this.setBackgroundResource(R.drawable.quest_label_challenge_bg)
				}

				else -> {
					this.visibility = View.GONE
				}
			}
		}

		holder.itemView.findViewById<TextView>(R.id.go_to_quest_tv).apply {
			// Only hasDone equal to 0 counts as unfinished. Any other value shows the done text
			// and disables the button, and a disabled view delivers no clicks, so the listener
			// acts only for unfinished quests.
			if (questInfo.hasDone == 0) {
				this.text = "去完成"
				this.isEnabled = true
			}else{
				this.text = "已完成"
				this.isEnabled = false
			}
			// A new listener is set on each bind, so a recycled row always acts on the quest it
			// now shows.
			this.setOnClickListener(QuestItemClickListener(questInfo, holder))
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestItemVH {
		LayoutInflater.from(parent.context).inflate(R.layout.item_quest_info,parent, false).apply {
			return QuestItemVH(this)
		}
	}

	class QuestItemVH(itemView: View) : RecyclerView.ViewHolder(itemView)

	class QuestItemClickListener(
		private val info: QuestInfo,
		private val holder: QuestItemVH
	): View.OnClickListener {

		/**
		 * Several ids share one action. FIRST_PUBLISH and PUBLISH_RICH_TEXT_POST both post
		 * PostContent(false), and the view, comment, share, like and favorite quests all switch to
		 * the RECOMMEND tab.
		 */
		override fun onClick(view: View) {
			// 每一个任务都对应了不同的动作，这里根据任务id来决定进行怎么样的跳转操作
			when(QuestId.creator(info.id)) {
				QuestId.FIRST_COMPLETE_INFO -> {
					// Opens the profile page in WebViewActivity with the update_user_info title
					// and changeUserInfo set.
					WebViewActivity.showActivity(
						holder.itemView.context,
						"https://h5.app.example/src/views/updatePerson.html",
						StringUtils.getString(R.string.update_user_info),
						changeUserInfo = true
					)
				}
				(QuestId.FIRST_PUBLISH) -> {
					EventBus.getDefault().post(PostContent(false))
				}

				(QuestId.FOLLOW_USER) -> {
					EventBus.getDefault().post(IndexExpSwitch(IndexTabId.FOLLOW))
				}

				(QuestId.VIEW_POST_CONTENT) -> {
					EventBus.getDefault().post(IndexExpSwitch(IndexTabId.RECOMMEND))
				}

				(QuestId.PUBLISH_VIDEO_POST) -> {
					EventBus.getDefault().post(PostContent(true))
				}

				(QuestId.PUBLISH_RICH_TEXT_POST) -> {
					EventBus.getDefault().post(PostContent(false))
				}

				(QuestId.PUBLISH_ROUTINE_POST) -> {
					EventBus.getDefault().post(PostContent(isRoutine = true))
				}

				(QuestId.ADD_COMMENT) -> {
					EventBus.getDefault().post(IndexExpSwitch(IndexTabId.RECOMMEND))
				}

				(QuestId.SHARE_CONTENT) -> {
					EventBus.getDefault().post(IndexExpSwitch(IndexTabId.RECOMMEND))
				}

				(QuestId.LIKE_CONTENT) -> {
					EventBus.getDefault().post(IndexExpSwitch(IndexTabId.RECOMMEND))
				}

				(QuestId.FAV_CONTENT) -> {
					EventBus.getDefault().post(IndexExpSwitch(IndexTabId.RECOMMEND))
				}

				(QuestId.UNKNOWN_ID) -> {
					// An unrecognized id is only logged, and nothing is opened.
					LogUtils.e("未知任务类型，本地不做处理")
				}

				else -> {
				}
			}
		}
	}

}
