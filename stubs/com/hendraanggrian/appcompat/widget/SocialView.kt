// Stand-in for socialview (not served): a text view that colours #hashtags and @mentions.
package com.hendraanggrian.appcompat.widget

import android.text.Editable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import java.util.regex.Pattern

/**
 * Only the mention listener is declared here; the library's SocialView also has hashtag and
 * hyperlink listeners and settings for their colours and enabling.
 */
interface SocialView {
    fun setOnMentionClickListener(listener: OnClickListener?)

    fun interface OnClickListener {
        fun onClick(view: SocialView, text: CharSequence)
    }
}

private val HASHTAG = Pattern.compile("#(\\w+)")
private val MENTION = Pattern.compile("@(\\w+)")

/** Keeps the hashtags and mentions of [view]'s text coloured; a tapped mention goes to [onMention]. */
internal class SocialSpans(private val view: TextView, private val onMention: (CharSequence) -> Unit) : TextWatcher {
    private class MentionSpan(private val color: Int, val mention: String, val onMention: (CharSequence) -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) = onMention(mention)
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
        }
    }

    private class TagSpan(color: Int) : ForegroundColorSpan(color)

    override fun afterTextChanged(s: Editable) {
        s.getSpans(0, s.length, CharacterStyle::class.java).filter { it is TagSpan || it is MentionSpan }.forEach { s.removeSpan(it) }
        val color = view.linkTextColors?.defaultColor ?: view.currentTextColor
        HASHTAG.matcher(s).let { while (it.find()) s.setSpan(TagSpan(color), it.start(), it.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        MENTION.matcher(s).let {
            while (it.find()) s.setSpan(MentionSpan(color, it.group(1)!!, onMention), it.start(), it.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
