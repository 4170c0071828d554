package com.galvidex.springhalo.customview

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.R

const val INPUT_TAG = "INPUT_TAG"

class CustomInputEditText : AppCompatEditText {
    /**
     * Set just before the truncating setText so the callback it triggers is skipped once and then
     * cleared.
     */
    private var suppressChange: Boolean = false
    private var cursorPos: Int = 0 //新输入之前光标位置
    private var inputAfterText: String? = null //改变之前的文本
    /**
     * Counted in UTF-16 chars; longer input is cut back to this length.
     */
    var inputLengthLimit: Int =
        10 //最大输入长度

    /**
     * Each constructor registers the same watcher, so any view has exactly one.
     */
    constructor(context: Context?) : super(context) {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Called for every change, including the text left after truncation.
                textListener?.afterTextChanged(s)
                LogUtils.i(INPUT_TAG, "Final:$s")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                LogUtils.i(
                    INPUT_TAG,
                    "String:$s" + "---start:" + start + "---before:" + after + "---count:" + count + "---selectionEnd:" + selectionEnd
                )
                if (s != null && !suppressChange) {
                    // Snapshot of cursor and text taken before each user edit, but not during the
                    // truncating setText.
                    cursorPos = selectionEnd
                    inputAfterText = s.toString()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                LogUtils.i(INPUT_TAG, "String:$s" + "---start:" + start + "---before:" + before + "---count:" + count)
                if (s == null) {
                    return
                }
                if (!suppressChange) {
                    // s.length is the length of the whole new text. With limit 10, pasting 5
                    // chars into 8 gives 13, so the last 3 inserted chars are dropped and the
                    // text before and after the insertion is kept.
                    if (s.length > inputLengthLimit) {
                        ToastUtils.showShort(StringUtils.getString(R.string.max_input_limit_toast))
                        val kept = start + count - (s.length - inputLengthLimit)
                        // Must be set before setText, which calls this watcher again before
                        // returning.
                        suppressChange = true
                        setText(s.subSequence(0, kept).toString() + s.subSequence(start + count, s.length))
                        (text as? Spannable)?.let {
                            // Puts the cursor after the kept part of the insertion.
                            Selection.setSelection(it, kept);
                        }
                    }
                } else {
                    // Consumes the one callback caused by the truncating setText.
                    suppressChange = false
                }
            }
        })
    }

    /**
     * 回车事件，拦截回车键，不做处理
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 判断某个字符是否为有效字符
     */
    private fun isValidChar(char: Char): Boolean {
        // Rejects NUL, tab, line breaks and any char inside the listed ranges; a Kotlin Char is a
        // single UTF-16 unit.
        return char != '\u0000' && char != '\t' && char != '\n' && char != '\r' && (' ' > char || ')' < char) && ('*' > char || ':' < char) && ('@' > char || '\u00a8' < char) && ('\u00af' > char || '\u203b' < char) && ('\u203d' > char || '\u2048' < char) && ('\u2050' > char || '\u20e2' < char) && ('\u20e4' > char || '\u2100' < char) && ('\u21af' > char || '\u2300' < char) && ('\u23ff' > char || '\u24c1' < char) && ('\u24c3' > char || '\u2500' < char) && ('\u2800' > char || '\u2933' < char) && ('\u2936' > char || '\u2aff' < char) && ('\u2c00' > char || '\u3029' < char) && ('\u3031' > char || '\u303c' < char) && ('\u303e' > char || '\u3296' < char) && ('\u32a0' > char || '\ud7ff' < char) && ('\ue000' > char || '\ufe0e' < char) && ('\ufe10' > char || '\ufffd' < char) && (65536 > char.toInt() || 1114111 < char.toInt())
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                textListener?.afterTextChanged(s)
                LogUtils.i(INPUT_TAG, "Final:$s")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                LogUtils.i(
                    INPUT_TAG,
                    "String:$s" + "---start:" + start + "---before:" + after + "---count:" + count + "---selectionEnd:" + selectionEnd
                )
                if (s != null && !suppressChange) {
                    cursorPos = selectionEnd
                    inputAfterText = s.toString()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                LogUtils.i(INPUT_TAG, "String:$s" + "---start:" + start + "---before:" + before + "---count:" + count)
                if (s == null) {
                    return
                }
                if (!suppressChange) {
                    if (s.length > inputLengthLimit) {
                        ToastUtils.showShort(StringUtils.getString(R.string.max_input_limit_toast))
                        val kept = start + count - (s.length - inputLengthLimit)
                        suppressChange = true
                        setText(s.subSequence(0, kept).toString() + s.subSequence(start + count, s.length))
                        (text as? Spannable)?.let {
                            Selection.setSelection(it, kept);
                        }
                    }
                } else {
                    suppressChange = false
                }
            }
        })
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                textListener?.afterTextChanged(s)
                LogUtils.i(INPUT_TAG, "Final:$s")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                LogUtils.i(
                    INPUT_TAG,
                    "String:$s" + "---start:" + start + "---before:" + after + "---count:" + count + "---selectionEnd:" + selectionEnd
                )
                if (s != null && !suppressChange) {
                    cursorPos = selectionEnd
                    inputAfterText = s.toString()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                LogUtils.i(INPUT_TAG, "String:$s" + "---start:" + start + "---before:" + before + "---count:" + count)
                if (s == null) {
                    return
                }
                if (!suppressChange) {
                    if (s.length > inputLengthLimit) {
                        ToastUtils.showShort(StringUtils.getString(R.string.max_input_limit_toast))
                        val kept = start + count - (s.length - inputLengthLimit)
                        suppressChange = true
                        setText(s.subSequence(0, kept).toString() + s.subSequence(start + count, s.length))
                        (text as? Spannable)?.let {
                            Selection.setSelection(it, kept);
                        }
                    }
                } else {
                    suppressChange = false
                }
            }
        })
    }

    /**
     * 判断一个字符串是否含有无效字符，如果有，就返回true
     */
    private fun hasInvalidChar(str: String): Boolean {
        // Stops at the first invalid char; an empty string returns false.
        for (char in str) {
            if (!isValidChar(char)) {
                return true
            }
        }
        return false
    }

    private var textListener: OnTextChangeListener? = null

    interface OnTextChangeListener {
        fun afterTextChanged(s: Editable?)
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    fun setOnTextChangeListener(textListener: OnTextChangeListener) {
        this.textListener = textListener
    }

}
