// Stand-in for socialview (not served): a TextView whose @mentions are coloured and can be tapped.
package com.hendraanggrian.appcompat.widget

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Only mention taps are reported here; the library also has hashtag and hyperlink click listeners.
 */
open class SocialTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr), SocialView {
    private var mentionListener: SocialView.OnClickListener? = null

    init {
        addTextChangedListener(SocialSpans(this) { mentionListener?.onClick(this, it) })
        text = text
    }

    override fun setOnMentionClickListener(listener: SocialView.OnClickListener?) {
        mentionListener = listener
        movementMethod = LinkMovementMethod.getInstance()
    }
}
