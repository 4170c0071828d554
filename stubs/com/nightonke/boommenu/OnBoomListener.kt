// Stand-in for BoomMenu (not served): what happens to a BoomMenuButton's menu.
package com.nightonke.boommenu

import com.nightonke.boommenu.BoomButtons.BoomButton

interface OnBoomListener {
    fun onClicked(index: Int, boomButton: BoomButton?)
    fun onBackgroundClick()
    fun onBoomWillHide()
    fun onBoomDidHide()
    fun onBoomWillShow()
    fun onBoomDidShow()
}
