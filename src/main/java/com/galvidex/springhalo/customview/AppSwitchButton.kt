/*
 * Switch button that can change its checked state without notifying its listener. It keeps the
 * last non-null listener passed in, so silentSetChecked can detach it, set the state and attach
 * the same listener again.
 */
package com.galvidex.springhalo.customview

import android.content.Context
import android.util.AttributeSet
import com.suke.widget.SwitchButton
import kotlin.jvm.JvmOverloads

class AppSwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SwitchButton(context, attrs, defStyleAttr) {

    private var checkedChangeListener: SwitchButton.OnCheckedChangeListener? = null

    /**
     * 控制是否能触发监听回调
     *
     * @param enabled  生效时调用
     */
    private fun setCheckListenerEnabled(enabled: Boolean) {
        if (enabled) {
            setEnableEffect(true)
            this.setOnCheckedChangeListener(checkedChangeListener)
        } else {
            setEnableEffect(false)
            // Calls super directly because the override would re-register the stored listener
            // instead of clearing it.
            super.setOnCheckedChangeListener(null)
        }
    }


    /**
     * 设置监听器并能根据用户回调更新状态
     *
     * @param l
     */
    override fun setOnCheckedChangeListener(l: SwitchButton.OnCheckedChangeListener?) {
        // A null argument keeps the stored listener, so passing null re-registers the previous one
        // rather than removing it.
        if (l != null) {
            checkedChangeListener = l
        }
        super.setOnCheckedChangeListener(checkedChangeListener)
    }


    /**
     * 开关状态设置 但无回调
     *
     * @param isChecked
     */
    fun silentSetChecked(isChecked: Boolean) {
        // Detach, set, reattach must stay in this order or the state change reaches the listener.
        setCheckListenerEnabled(false)
        this.isChecked = isChecked
        setCheckListenerEnabled(true)
    }
}
