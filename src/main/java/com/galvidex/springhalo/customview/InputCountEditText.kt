/*
 * Wraps an EditText from input_count_edit_layout together with a counter TextView. After every
 * edit, the counter shows the current length over a limit, and the change is passed to an optional
 * listener. The limit defaults to 200 and can be overridden from XML. It is only read when the
 * counter text is built.
 */
package com.galvidex.springhalo.customview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvidex.springhalo.R

/**
 * 可显示字数的EditText
 */
class InputCountEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // 限制字数，默认200
    private var inputLimit = 200

    init {
        LayoutInflater.from(context).inflate(R.layout.input_count_edit_layout, this)
        // The watcher is bound before the attributes load. This works because inputLimit is read
        // inside afterTextChanged when the text changes, not when the watcher is bound.
        bindInputWatcher()
        loadAttributes(context, attrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.InputCountEditText)
            // This reads index 0 of the InputCountEditText styleable. If the attribute is absent,
            // the value stays 200.
            inputLimit = array.getInt(0, 200)
            array.recycle()
        }
    }

    private fun bindInputWatcher() {
        val inputEt = findViewById<View>(R.id.input_et) as EditText
        inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                val countTv = findViewById<TextView>(R.id.count_tv)
                // For example, 12 characters with the default limit shows "12 /200".
                countTv.text = "${s?.length} /$inputLimit"
                // The listener is called after the counter has been updated.
                onTextInputListener?.afterTextChanged(s)
            }
        })
    }

    interface OnTextInputListener {
        fun afterTextChanged(s: Editable?)
    }

    var onTextInputListener: OnTextInputListener? = null
}
