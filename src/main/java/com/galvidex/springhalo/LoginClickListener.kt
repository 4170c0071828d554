/*
 * Singleton click listener that starts one-press login, which relies on the presenter that
 * AppGuidanceActivity.initView stores.
 */
package com.galvidex.springhalo

import android.view.View

import com.galvidex.springhalo.utils.OnePressLoginUtil

class LoginClickListener private constructor(): View.OnClickListener{

    companion object{
        val instance = LoginClickListener()
    }

    override fun onClick(v: View?) {
        OnePressLoginUtil.showOnePressLoginActivity()
    }
}
