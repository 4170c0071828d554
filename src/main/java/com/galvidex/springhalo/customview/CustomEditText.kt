package com.galvidex.springhalo.customview

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.rengwuxian.materialedittext.MaterialEditText

class CustomEditText : MaterialEditText {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * 回车事件，拦截回车键，不做处理
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming the Enter key-down stops MaterialEditText from handling it, so no line break
        // is inserted; other keys pass through.
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
