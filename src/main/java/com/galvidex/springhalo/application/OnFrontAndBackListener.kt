package com.galvidex.springhalo.application

/**
 * app是否返回前台
 *
 */
interface OnFrontAndBackListener {
    /**
     * 监听应用是否在前台或后台
     * @param isFront true 前台 false 后台
     */
    fun onFrontAndBackListener(isFront: Boolean)
}
