/*
 * On success the sensitive-content check passes isVideo, and on failure it passes a hint string.
 * Video and article publishing each report success or failure.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.mvp.BaseView

interface PublishInfoView: BaseView {
    fun onCheckSensitiveSuccess(isVideo: Boolean)
    fun onCheckSensitiveFailed(hint: String)
    fun publishVideoSuccess()
    fun publishVideoFailed()
    fun publishArticleSuccess()
    fun publishArticleFailed()
}
