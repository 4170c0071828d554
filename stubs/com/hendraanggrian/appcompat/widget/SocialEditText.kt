// Stand-in for socialview (not served): an EditText whose #hashtags and @mentions are coloured as typed.
package com.hendraanggrian.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class SocialEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    init {
        addTextChangedListener(SocialSpans(this) {})
    }
}
