/*
 * Callback that receives the clicked view and its adapter position, as used by ChooseCoverAdapter.
 */
package com.galvidex.springhalo.adapter

import android.view.View

interface CustomItemClickListener {//创建点击接口
    fun onItemClick(v: View, position: Int)
}
