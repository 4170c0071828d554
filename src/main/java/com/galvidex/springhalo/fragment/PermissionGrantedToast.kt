/*
 * Callback object that shows a short success toast each time it is invoked.
 */
package com.galvidex.springhalo.fragment

import com.blankj.utilcode.util.ToastUtils

object PermissionGrantedToast:()->Unit {
    override fun invoke() {
        ToastUtils.showShort("授权成功")
    }

}
