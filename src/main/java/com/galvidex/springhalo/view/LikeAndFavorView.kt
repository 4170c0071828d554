/*
 * Reports like and favor outcomes; failure callbacks exist only for like and favor, not for
 * undoing them.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.mvp.BaseView

interface LikeAndFavorView : BaseView {
    fun likeSuccess()
    fun likeFail()
    fun favorSuccess()
    fun favorFail()
    fun unFavorSuccess()
    fun unLikeSuccess()
}
