/*
 * Mirrors text typed in add_comment_input_tv into a SocialView as the user types. Mention taps go
 * to a listener with an empty body, and pause and resume are reported to FireLog.
 */
package com.galvidex.springhalo

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AppCompatActivity
import com.hendraanggrian.appcompat.widget.SocialView
import com.galvidex.springhalo.queue.FireLog
import kotlinx.android.synthetic.main.activity_text_view.*

class TextViewActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_text_view)
    
    social_tv.setOnMentionClickListener(MentionClickListener)
    
    add_comment_input_tv.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
      
      }
      
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      
      }
      
      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // Each change replaces the SocialView text with the whole current input, not just the
        // edited part.
        social_tv.text = p0
      }
    })
    
  }
  
  // A single shared listener; its empty body means mention taps have no effect.
  object MentionClickListener : SocialView.OnClickListener {
    override fun onClick(view: SocialView, text: CharSequence) {
    
    }
    
    
  }
  
  
  override fun onPause() {
    super.onPause()
    (FireLog::onPause)(this)
  }
  
  override fun onResume() {
    super.onResume()
    (FireLog::onResume)(this)
  }
}
