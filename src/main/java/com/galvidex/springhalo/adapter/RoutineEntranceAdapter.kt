/*
 * Shows routine entrance cards in a RecyclerView, each with a title, up to four participant
 * avatars, a rounded cover image and a participant count. The cover size is computed from the
 * screen width once per created holder, while onBindViewHolder fills the content for each
 * position. Tapping a card, and each attachment of a card to the window, records a FireLog event
 * tagged with the tracker set through setTrackerValue. A tap then opens RoutineDetailActivity for
 * that routine.
 */
package com.galvidex.springhalo.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.galvidex.springhalo.GlideApp
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RoutineDetailActivity
import com.galvidex.springhalo.data.RoutineEntrance
import com.galvidex.springhalo.data.RoutineUser
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.Utils
import de.hdodenhof.circleimageview.CircleImageView

class RoutineEntranceAdapter(
	val data: List<RoutineEntrance>
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Tracker passed to every log event. It is null until setTrackerValue is called, and an empty
	 * string is logged in its place.
	 */
	private var mTracker: String? = null
	/**
	 * Card width is half the screen minus 16dp and minus half of another 16dp. On a 1080px screen
	 * at density 3 that is 540 - 48 - 24 = 468px.
	 */
	private val itemWidth = ScreenUtils.getScreenWidth()/2 - ConvertUtils.dp2px(16F)  - ConvertUtils.dp2px(16F)/2

	/**
	 * Cover height to width ratio of 80dp to 175dp. At density 3 that is 240/525, about 0.457, so
	 * a 468px card gets a cover 213px high.
	 */
	private val aspectRatio = ConvertUtils.dp2px(80F).toFloat() / ConvertUtils.dp2px(175F)

	override fun getItemCount(): Int {
		return data.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val entrance = data[position]

		(holder as RoutineEntranceItemView).itemView.findViewById<TextView>(R.id.routine_title_tv).apply {
			this.text = entrance.title
		}

		// With no recorders the avatar row becomes INVISIBLE rather than GONE, so it keeps its
		// space in the layout.
		if (entrance.recorders.isEmpty()) {
			holder.itemView.findViewById<RelativeLayout>(R.id.image_holder_rl).apply {
				this.visibility = View.INVISIBLE
			}
		} else {
			// At most four avatars are shown, so six recorders bind only the first four.
			if (entrance.recorders.size > 4) {
				bindRecorderAvatars(holder, entrance.recorders.subList(0,4), holder)
			} else {
				bindRecorderAvatars(holder, entrance.recorders, holder)
			}
		}

		// 封面图片显示
		GlideApp.with(holder.itemView.context)
			.load(entrance.background?.url)
			.transforms(CenterCrop(), RoundedCorners(ConvertUtils.dp2px(8F)))
			.transition(
				GenericTransitionOptions.with(R.anim.alpha)
			).into(
			holder.itemView.findViewById<ImageView>(R.id.cover_image_iv)
		)

		// 参与人数
		holder.itemView.findViewById<TextView>(R.id.user_number_tv).apply {
			// A count of 0 shows a join prompt. Any other count is formatted by
			// Utils.numberFormatterConverter, with a suffix appended.
			this.text =
				if (entrance.routineUserNum == 0) {
					"立即参与"
				} else {
					Utils.numberFormatterConverter(entrance.routineUserNum) + "参与"
				}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val holder = LayoutInflater.from(parent.context).inflate(R.layout.routine_entrance_item, parent, false)
			.let {
				RoutineEntranceItemView(it)
			}
		// 动态设置封面图片的大小，来达到自适应
		val itemLayoutParams = RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		)
		// Every card gets the same width and height, so the sizing is done once per created holder
		// instead of on each bind.
		itemLayoutParams.width = itemWidth
		itemLayoutParams.height = (itemLayoutParams.width * aspectRatio).toInt()
		holder.itemView.findViewById<ImageView>(R.id.cover_image_iv).apply {
			this.layoutParams = itemLayoutParams
		}

		// The listener is set once per holder and reads adapterPosition at tap time, so it follows
		// whatever item the holder has been rebound to.
		holder.itemView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				val entranceInfo = data[holder.adapterPosition]

				// 日志打点
				FireLog.recordEvent(
					entranceInfo.id,
					ItemType.ROUTINE.value,
					LogChannel.INDEX.value,
					mTracker ?: "",
					action = LogAction.CLK
				)

				// 跳转到日常打卡详情页
				val intent = Intent(holder.itemView.context, RoutineDetailActivity::class.java)
				intent.putExtra("routine_id", entranceInfo.id)
				ActivityUtils.startActivity(intent)
			}
		})
		return holder
	}

	/**
	 * An impression is logged each time a card is attached, so a card scrolled out and back in is
	 * logged again.
	 */
	override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
		super.onViewAttachedToWindow(holder)

		val entranceInfo = data[holder.adapterPosition]

		// 日志打点
		FireLog.recordEvent(
			entranceInfo.id,
			ItemType.ROUTINE.value,
			LogChannel.INDEX.value,
			mTracker ?: "",
			action = LogAction.IMP
		)
	}

	/**
	 * Hides all four avatars first, so a recycled card never keeps avatars from an earlier item,
	 * then shows and loads one avatar per list entry with a placeholder. Children of
	 * image_holder_rl are taken by index and cast to CircleImageView, so its first children must
	 * be the avatar views. With two entries, only the first two children become visible.
	 */
	private fun bindRecorderAvatars(view: RoutineEntranceItemView, list: List<RoutineUser>, holder: RecyclerView.ViewHolder) {
		view.itemView.findViewById<RelativeLayout>(R.id.image_holder_rl).apply {
			this.visibility = View.VISIBLE
		}

		view.itemView.findViewById<CircleImageView>(R.id.avatar1).apply {
			this.visibility = View.INVISIBLE
		}
		view.itemView.findViewById<CircleImageView>(R.id.avatar2).apply {
			this.visibility = View.INVISIBLE
		}
		view.itemView.findViewById<CircleImageView>(R.id.avatar3).apply {
			this.visibility = View.INVISIBLE
		}
		view.itemView.findViewById<CircleImageView>(R.id.avatar4).apply {
			this.visibility = View.INVISIBLE
		}


		val size = list.size
		for (index in 0 until size) {
			(view.itemView.findViewById<RelativeLayout>(R.id.image_holder_rl).getChildAt(index) as CircleImageView).apply {
				this.visibility = View.VISIBLE
				Glide.with(holder.itemView.context)
					.load(list[index].avatar)
					.apply(
						RequestOptions().placeholder(R.drawable.tou_xiang_zhan_wei)
					)
					.into(this)
			}
		}
	}

	/**
	 * Events logged before this call carry an empty tracker.
	 */
	fun setTrackerValue(tracker: String) {
		mTracker = tracker
	}
}
