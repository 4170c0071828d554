/*
 * Shows the parallax effect layout with the action bar hidden, and reports pause and resume to
 * FireLog.
 */
package com.galvidex.springhalo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galvidex.springhalo.queue.FireLog

class ParallaxEffectActivity:AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parallax_effect)
        // This is null-safe, so nothing happens when the theme provides no support action bar.
        supportActionBar?.hide()
    }

    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }
}
