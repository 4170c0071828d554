/*
 * Singleton acting as the view for two presenters: the sign-in status request starts the first
 * time the object is accessed, and the result is cached in signInStatus when the presenter calls
 * back. Guide fetches hand a fixed code string and the caller's callback straight to the credit
 * guide presenter, so results go to the caller rather than to this object. Share reporting posts a
 * ShareContentEvent on the EventBus when the request succeeds. The toast helpers show the points
 * earned, or a string resource when there are none.
 */
package com.galvidex.springhalo.utils

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.GuideInfo
import com.galvidex.springhalo.data.SignInStatus
import com.galvidex.springhalo.data.SocialActionResult
import com.galvidex.springhalo.data.UserSignInResult
import com.galvidex.springhalo.eventlistener.ShareContentEvent
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.presenter.CreditGuidePresenter
import com.galvidex.springhalo.presenter.SignInStatusPresenter
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.CreditGuideView
import com.galvidex.springhalo.view.SignInStatusView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

object ScoreManager : SignInStatusView, CreditGuideView {

    /**
     * Property initializers run before the init block, in declaration order, so this presenter
     * already exists when init calls it.
     */
    private val signInStatusPresenter: SignInStatusPresenter = SignInStatusPresenter(this)
    private val creditGuidePresenter: CreditGuidePresenter = CreditGuidePresenter(this)

    /**
     * Stays null until the sign-in sync calls back. It also stays null if that request fails,
     * because showError does nothing.
     */
    var signInStatus: SignInStatus? = null

    init {
        signInStatusPresenter.getSignInStatusInfoFromServer()
    }

    /**
     * Each fetch differs only in the code string it sends; the callback is passed through
     * unchanged.
     */
    fun fetchCompleteInfoGuide(action: (GuideInfo?) -> Unit) {
        creditGuidePresenter.getCreditGuideInfoFromServer("3", action)
    }

    fun fetchSignInGuide(action: (GuideInfo?) -> Unit) {
        // Sends two codes, separated by a comma, in one request.
        creditGuidePresenter.getCreditGuideInfoFromServer("6,7", action)
    }

    fun fetchFirstPostGuide(action: (GuideInfo?) -> Unit) {
        creditGuidePresenter.getCreditGuideInfoFromServer("2", action)
    }

    fun fetchPostViewMoreGuide(action: (GuideInfo?) -> Unit) {
        creditGuidePresenter.getCreditGuideInfoFromServer("100", action)
    }

    fun fetchAddCommentInfoGuide(action: (GuideInfo?) -> Unit) {
        creditGuidePresenter.getCreditGuideInfoFromServer("12", action)
    }

    /**
     * Each sync replaces the cached status with the latest one.
     */
    override fun onSyncSignInStatus(t: SignInStatus) {
        this.signInStatus = t
    }

    override fun onSignInSuccess(t: UserSignInResult) {

    }

    override fun onChangeSignInNotificationSuccess(isEnable: Boolean) {

    }

    override fun onSyncGuidesSuccess() {

    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    /**
     * Errors are dropped here, so a failed sync leaves signInStatus at its previous value.
     */
    override fun showError(e: Throwable) {

    }

    /**
     * These are fixed local values; the toast helpers below show the server's result.points
     * instead.
     */
    val signInTodayScore: Int = 5 // 今日签到分数
    val signInTomorrowScore: Int = 10 // 明日签到分数
    val completionScore: Int = 100 // 完善信息
    val shareScore: Int = 5 // 分享
    val recommendScore: Int = 200 // 推荐
    val postScore: Int = 50 // 发布动态
    val addCommentScore: Int = 3 // 评论
    val favScore: Int = 3 // 收藏
    val articleViewScore: Int = 45 // 查看文章
    val videoViewScore: Int = 40 // 视频观看

    /**
     * 报告内容分享事件
     */
    fun reportShareEvent(docId: String) {
        NetworkManager
            .request
            .reportContentShared(docId)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<SocialActionResult> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: SocialActionResult) {
                    // This only runs on success. onError is empty, so a failed report posts no
                    // event and shows no message.
                    EventBus.getDefault().post(ShareContentEvent(docId, true, t))
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {

                }
            })
    }

    fun showShareScoreToast(result: SocialActionResult) {
        // Example: points 5 shows "+5"; zero or any negative value falls back to the plain success
        // string.
        if (result.points > 0) {
            ToastUtils.showShort("分享成功 +${result.points}成长币")
        } else {
            ToastUtils.showShort(StringUtils.getString(R.string.share_success))
        }
    }

    fun showAddCommentScoreToast(result: SocialActionResult) {
        if (result.points > 0) {
            ToastUtils.showShort("评论成功 +${result.points}成长币")
        } else {
            ToastUtils.showShort(StringUtils.getString(R.string.add_comment_success))
        }
    }

    fun showFavScoreToast(result: SocialActionResult) {
        if (result.points > 0) {
            ToastUtils.showShort("收藏成功 +${result.points}成长币")
        } else {
            ToastUtils.showShort(StringUtils.getString(R.string.bookmarked_success))
        }
    }
}
