/*
 * Shows one baby entry (gender and birth date) in a ConstraintLayout inflated from
 * completion_baby_info_item, and keeps the raw values it was given. Callers set the values through
 * updateGender and updateBirthDate. They read them back through the getters, getBabyInfo or
 * isInfoFilled. Clicks on the delete icon and on the rest of the item go to one optional listener.
 */
package com.galvidex.springhalo.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.aliyun.svideo.base.UIConfigManager
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.BabyInfo

/**
 * 动态内容：[宝宝信息]的可编辑/展示
 */
class InfoBabyDataView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, canDelete: Boolean = true
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * These are assigned in init from the inflated layout, so they can be used once construction
     * has finished.
     */
    lateinit var babyGenderTv: TextView
    lateinit var babyBirthdayTv: TextView
    lateinit var infoDeleteIv: ImageView
    lateinit var infoMoreTv: TextView

    /**
     * -1-未填写； 1-男宝宝； 其他-女宝宝
     */
    private var babyGender = -1

    /**
     * 宝宝生日，-1为未填写
     */
    private var babyBirthDate = -1

    init {
        // Inflating with this view as root attaches the layout to it and returns this view, so the
        // listener set below covers the whole item.
        val rootView = LayoutInflater.from(context).inflate(R.layout.completion_baby_info_item, this)
        babyGenderTv = rootView.findViewById(R.id.baby_gender_tv)
        babyBirthdayTv = rootView.findViewById(R.id.baby_birthday_tv)
        infoDeleteIv = rootView.findViewById(R.id.info_delete_iv)
        infoMoreTv = rootView.findViewById(R.id.info_more_tv)
        rootView.setOnClickListener(this)
        infoDeleteIv.setOnClickListener(this)
        // canDelete only sets the starting icon visibility. When inflated from XML through the
        // two-argument overload, it stays true.
        showDelete(canDelete)
    }

    interface OnBabyDataViewListener {
        /**
         * 关闭本宝宝信息
         */
        fun onDelete(v: View)

        /**
         * item on click
         */
        fun onItemClick()
    }

    var onBabyDataViewListener: OnBabyDataViewListener? = null

    /**
     * The delete icon passes this whole item, not the icon, so the listener can remove the entry.
     * Any other id, including this view's own, goes to onItemClick.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.info_delete_iv -> onBabyDataViewListener?.onDelete(this)
            else -> onBabyDataViewListener?.onItemClick()
        }
    }

    fun showDelete(isShow: Boolean = true) {
        // INVISIBLE keeps the icon's space, so hiding it does not shift the layout.
        infoDeleteIv.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Any value other than 1, including -1, is labelled 女宝宝. The raw value is stored unchanged.
     */
    fun updateGender(gender: Int) {
        babyGender = gender
        if (gender == 1) {
            babyGenderTv.text = "男宝宝"
        } else {
            babyGenderTv.text = "女宝宝"
        }

        UIConfigManager.setImageResourceConfig(babyGenderTv, 0, 0, R.drawable.icon_baby_info_small)
        // This shows the delete icon even if the view was built with canDelete false.
        showDelete(true)
        infoMoreTv.visibility = View.INVISIBLE
    }

    /**
     * birthDate is stored as given, while dateStr is only displayed. The two are not checked
     * against each other.
     */
    fun updateBirthDate(birthDate: Int, dateStr: String) {
        babyBirthDate = birthDate
        babyBirthdayTv.text = dateStr
        UIConfigManager.setImageResourceConfig(babyBirthdayTv, 0, 0, 0)
        infoMoreTv.visibility = View.INVISIBLE
    }

    fun getBabyGender() = babyGender

    fun getBabyBirthDate() = babyBirthDate

    /**
     * 获取已填的宝宝信息
     */
    fun getBabyInfo() = BabyInfo(babyGender, "", babyBirthDate)

    /**
     * 宝宝性别和宝宝生日是否填写完整
     */
    fun isInfoFilled() = babyGender > 0 && babyBirthDate > 0
}
