/*
 * Declares the app's HTTP API as a Retrofit service interface, one method per endpoint, which
 * Retrofit implements at runtime from the verb, @Path, @Query, @Body and @Part annotations. Every
 * method wraps its payload in the shared Response type and hands it back either as an RxJava
 * Observable or as a Retrofit Call that the caller must execute or enqueue. The methods hold no
 * state of their own. Several endpoints are declared twice, once per return style, so both
 * declarations must keep the same path and parameters.
 */
package com.galvidex.springhalo.net.request

import com.galvidex.springhalo.data.ActList
import com.galvidex.springhalo.data.ActivityData
import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.data.Calendar
import com.galvidex.springhalo.data.Category
import com.galvidex.springhalo.data.CheckPostCreditResult
import com.galvidex.springhalo.data.CreditGuideInfo
import com.galvidex.springhalo.data.Feeds
import com.galvidex.springhalo.data.FirstLevelComment
import com.galvidex.springhalo.data.HasFollow
import com.galvidex.springhalo.data.Image
import com.galvidex.springhalo.data.LoginUser
import com.galvidex.springhalo.data.MessageInfo
import com.galvidex.springhalo.data.MsgData
import com.galvidex.springhalo.data.PostResult
import com.galvidex.springhalo.data.QuestResultData
import com.galvidex.springhalo.data.RecFollowUsr
import com.galvidex.springhalo.data.RefreshData
import com.galvidex.springhalo.data.RichText
import com.galvidex.springhalo.data.RoutineDetailInfo
import com.galvidex.springhalo.data.RoutineFeeds
import com.galvidex.springhalo.data.Routines
import com.galvidex.springhalo.data.SearchTrendingResult
import com.galvidex.springhalo.data.SensitiveContent
import com.galvidex.springhalo.data.ShareCard
import com.galvidex.springhalo.data.SignInStatus
import com.galvidex.springhalo.data.SocialActionResult
import com.galvidex.springhalo.data.SplashData
import com.galvidex.springhalo.data.StageInfo
import com.galvidex.springhalo.data.UpdateResult
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.data.UserPointsResult
import com.galvidex.springhalo.data.UserRoutine
import com.galvidex.springhalo.data.UserScoreGoodsListResult
import com.galvidex.springhalo.data.UserSignInResult
import com.galvidex.springhalo.data.UserSubActivityFeeds
import com.galvidex.springhalo.data.UserSubContentFeeds
import com.galvidex.springhalo.data.UserSubFeeds
import com.galvidex.springhalo.data.UserSubRoutineGroup
import com.galvidex.springhalo.data.UserViewReportResult
import com.galvidex.springhalo.data.Videos
import com.galvidex.springhalo.net.response.Response

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface Request {
    /**
     * Sends a batch of log entries as the JSON body, one map per entry. postLogArrayAsync posts to
     * the same path, so a path change must be made in both.
     */
    @POST("v1/logtracker/frontend")
    fun postLogArray(@Body params: MutableList<HashMap<String, Any>>): Observable<Response<Any>>

    /**
     * Same request as postLogArray but as a Call: nothing is sent until the caller executes or
     * enqueues it, and a Call runs only once, so a retry needs clone().
     */
    @POST("v1/logtracker/frontend")
    fun postLogArrayAsync(@Body params: MutableList<HashMap<String, Any>>): Call<Response<Any>>

    /**
     * Posts one log entry as a single JSON object rather than an array, to its own path.
     */
    @POST("v1/logtracker/frontend_single")
    fun postLogSingle(@Body params: java.util.HashMap<String, Any>): Observable<Response<Any>>

    @Multipart
    @POST("v1/logtracker/frontend_file")
    fun logging(@Part file: MultipartBody.Part): Call<Response<Any>>

    /**
     * Retrofit drops only null query values, so the empty-string defaults are still sent. A call
     * that sets only action produces tab=&offset=0&size=20&documentId=&action=<value>. Because
     * action has no default and comes last, a Kotlin caller that relies on the earlier defaults
     * must pass action by name.
     */
    @GET("v1/content/document/")
    fun getFeeds(
        @Query("tab") tabName: String = "",
        @Query("offset") curIndex: Int = 0,
        @Query("size") pageSize: Int = 20,
        @Query("documentId") docId: String = "",
        @Query("action") action: String
    ): Observable<Response<Feeds>>

    @GET("v1/account/tab/")
    fun getCategory(): Observable<Response<Category>>

    @GET("v1/account/allcategories")
    fun allCategory(): Observable<Response<AllCategory>>

    @GET("v1/account/category/unselected")
    fun getUnSelected(): Observable<Response<AllCategory>>

    /**
     * type goes in as an integer query, so getCategoryByType(2) requests
     * v1/account/category/all?type=2.
     */
    @GET("v1/account/category/all")
    fun getCategoryByType(@Query("type") type: Int): Observable<Response<AllCategory>>

    /**
     * The map becomes the JSON body. Kotlin's HashMap here and java.util.HashMap elsewhere in this
     * interface are the same type.
     */
    @POST("v1/account/category/")
    fun sendCategory(@Body data: HashMap<String, Any>): Observable<Response<Any>>

    /**
     * The device id travels URL-encoded in the query string; the POST body is empty.
     */
    @POST("v1/account/device_id")
    fun postDeviceId(@Query("device_id") deviceId: String): Observable<Response<Any>>

    /**
     * A null location omits the query parameter, so the POST carries no location at all. The
     * no-argument overload further down posts to the same path with no parameter either.
     */
    @POST("v1/account/location")
    fun sendLocation(@Query("location") location: String?): Observable<Response<Any>>

    /**
     * upLoadImage below uses the same PUT path with a Call instead of an Observable, so the two
     * must change together.
     */
    @PUT("file/upload_one")
    @Multipart
    fun upLoadImageOb(@Part file: MultipartBody.Part): Observable<Response<Image>>

    @PUT("file/upload_one")
    @Multipart
    fun upLoadImage(@Part file: MultipartBody.Part): Call<Response<Image>>

    /**
     * The title goes in the query string and the video in the multipart part, so a title with
     * spaces or non-ASCII characters is percent-encoded into the URL.
     */
    @PUT("file/upload_video")
    @Multipart
    fun uploadVideo(@Query("title") title: String, @Part file: MultipartBody.Part): Call<Response<Any>>

    //發文
    @POST("v1/content/document")
    fun sendRichTextExpUpload(@Body data: HashMap<String, Any>): Call<Response<PostResult>>

    //發影片文
    @POST("v1/content/video")
    fun postVideoExp(@Body data: HashMap<String, Any>): Call<Response<PostResult>>

    /**
     * guestLoginApp below hits the same body-less POST but returns a Call.
     */
    @POST("v1/account/activate")
    fun guestLogin(): Observable<Response<LoginUser>>

    @POST("v1/account/activate")
    fun guestLoginApp(): Call<Response<LoginUser>>

    /**
     * The refresh token is sent as a query parameter, so it appears in the request URL. Returning
     * a Call lets the caller execute it synchronously, which blocks the calling thread until the
     * reply arrives.
     */
    @POST("v1/account/refresh_token")
    fun refreshAccessToken(@Query("refresh_token") refreshToken: String): Call<Response<RefreshData>>

    @POST("v1/account/wechat_login")
    fun loginByWeChat(@Body data: HashMap<String, Any>): Observable<Response<LoginUser>>

    @POST("v1/account/one_press_login")
    fun loginByOnePress(@Body data: HashMap<String, Any>): Observable<Response<LoginUser>>

    @GET("v1/account/logout")
    fun logOut(): Observable<Response<Any>>

    @GET("v1/account/vcode")
    fun sendSMS(@Query("phone") phone: String): Observable<Response<Any>>

    @POST("v1/account/login")
    fun loginByPhone(@Body data: HashMap<String, Any>): Observable<Response<LoginUser>>

    /**
     * Both phone and code are query parameters on a POST with no body.
     */
    @POST("v1/account/bind")
    fun bindCellPhone(@Query("phone") phone: String, @Query("code") code: String): Observable<Response<Any>>

    @GET("v1/account/category")
    fun getCategorySelect(): Observable<Response<Category>>

    /**
     * The 1_1 segment is a literal part of this path, separate from the 1_1 segments in the
     * comment paths; changing one leaves the others alone.
     */
    @GET("v1/account/1_1/splash")
    fun splashData(): Observable<Response<SplashData>>

    @POST("v1/account/user")
    fun changeUserInfo(@Body data: HashMap<String, Any>): Observable<Response<Any>>

    @GET("v1/account/user/{id}")
    fun getUserInfo(@Path("id") id: String): Observable<Response<LoginUser>>

    /**
     * Although it records a share, this is a GET that returns SocialActionResult like the other
     * social actions.
     */
    @GET("v1/content/document/share/{document_id}")
    fun reportContentShared(@Path("document_id") documentId: String): Observable<Response<SocialActionResult>>

    /**
     * Successor to sendCommentOld: it takes the same body map and returns a typed
     * SocialActionResult.
     */
    @POST("v1/discussion/1_1/comment")
    fun sendComment(@Body data: HashMap<String, Any>): Observable<Response<SocialActionResult>>

    /**
     * 发布评论旧接口，无积分返回
     */
    @POST("v1/discussion/comment")
    @Deprecated(message = "发布评论旧接口，无积分返回")
    fun sendCommentOld(@Body data: HashMap<String, Any>): Observable<Response<Any>>

    /**
     * 发布评论旧接口，无积分返回
     */
    @POST("v1/discussion/subcomment")
    @Deprecated(message = "发布评论旧接口，无积分返回")
    fun sendSubCommentOld(@Body data: HashMap<String, Any>): Observable<Response<Any>>

    /**
     * Successor to sendSubCommentOld: it takes the same body map and returns a typed
     * SocialActionResult.
     */
    @POST("v1/discussion/1_1/subcomment")
    fun sendSubComment(@Body data: HashMap<String, Any>): Observable<Response<SocialActionResult>>

    /**
     * With the defaults, one call asks for size=100 from offset=0; later pages need a larger
     * offset.
     */
    @GET("v1/discussion/comment/{documentId}")
    fun getFirstLevelComment(
        @Path("documentId") docId: String,
        @Query("offset") offset: Int = 0,
        @Query("size") size: Int = 100
    ): Observable<Response<FirstLevelComment>>

//    发现用户可能感兴趣的人
    @GET("v1/content/rec_user")
    fun getRecommendFollowUser(
        @Query("action") useCase: String,
        @Query("size") pageSize: Int = 10,
        @Query("offset") curIndex: Int = 0
    ): Observable<Response<RecFollowUsr>>

    /**
     * The Kotlin parameter count maps to the query key size. getUserBookMark and getUserLikeFeed
     * follow the same shape and defaults, and each asks for 20 items starting at offset 0.
     */
    @GET("v1/content/document/user/{userId}")
    fun getUserExp(
        @Path("userId") userId: String,
        @Query("offset") offset: Int = 0,
        @Query("size") count: Int = 20
    ): Observable<Response<Feeds>>

    @GET("v1/relation/bookmark/{userid}")
    fun getUserBookMark(
        @Path("userid") userId: String,
        @Query("offset") offset: Int = 0,
        @Query("size") count: Int = 20
    ): Observable<Response<Feeds>>

    @GET("v1/relation/enjoy/{userid}")
    fun getUserLikeFeed(
        @Path("userid") userId: String,
        @Query("offset") offset: Int = 0,
        @Query("size") count: Int = 20
    ): Observable<Response<Feeds>>

    /**
     * enable is an Int sent as-is in the query; no Boolean conversion takes place.
     */
    @POST("v1/account/enable_sign_tip")
    fun uploadSignInAlertEnable(@Query("enable") enable: Int): Observable<Response<Any>>

    @GET("v1/account/get_user_sign_info")
    fun getSignInStatus(): Observable<Response<SignInStatus>>

    @POST("v1/account/sign")
    fun userSignIn(): Observable<Response<UserSignInResult>>

    /**
     * Pages by the timestamp cursor ts rather than by offset. ts follows size and has no default,
     * so a positional call must also pass size, while getSubComment(id, timeStamp = t) keeps
     * size=20.
     */
    @GET("v1/discussion/subcomment/{commentId}")
    fun getSubComment(
        @Path("commentId") id: String,
        @Query("size") size: Int = 20,
        @Query("ts") timeStamp: Long
    ): Observable<Response<FirstLevelComment>>

    @GET("v1/search/freq")
    fun getUserSearchTrendingKeyWord(): Observable<Response<SearchTrendingResult>>

    // 社交事件
    @POST("v1/relation/bookmark")
    fun favor(@Body data: HashMap<String, Any>): Observable<Response<SocialActionResult>>

    /**
     * favor creates a bookmark from a JSON body, while this method removes one by the id in the
     * path, so the two use different inputs.
     */
    @DELETE("v1/relation/bookmark/{id}")
    fun unFavor(@Path("id") favorId: String): Observable<Response<SocialActionResult>>

    @POST("v1/relation/enjoy")
    fun like(@Body data: HashMap<String, Any>): Observable<Response<SocialActionResult>>

    @DELETE("v1/relation/enjoy/{id}")
    fun unlike(@Path("id") id: String): Observable<Response<SocialActionResult>>

    @POST("v1/relation/comment/enjoy")
    fun likeComment(@Body data: HashMap<String, Any>): Observable<Response<SocialActionResult>>

    @DELETE("v1/relation/comment/enjoy/{id}")
    fun unLikeComment(@Path("id") favorId: String): Observable<Response<SocialActionResult>>

    @POST("v1/relation/following")
    fun followThisPerson(@Body data: HashMap<String, Any>): Observable<Response<SocialActionResult>>

    /**
     * Unlike followThisPerson, this returns an untyped payload, so no SocialActionResult can be
     * read after an unfollow.
     */
    @DELETE("v1/relation/following/{id}")
    fun unFollowThisPerson(@Path("id") id: String): Observable<Response<Any>>

    @POST("v1/relation/forbid")
    fun blockUser(@Body data: HashMap<String, Any>): Observable<Response<Any>>

    @POST("v1/relation/participate")
    fun gotoAct(@Body data: HashMap<String, Any>): Observable<Response<Any>>

    // 影片頁
    @GET("v1/content/video/{id}")
    fun getVideoExpList(
        @Path("id") userId: String,
        @Query("offset") curIndex: Int = 0,
        @Query("size") count: Int = 50,
        @Query("action") exp_id: String,
        @Query("userId") documentId: String,
        @Query("list") tab: Int,
        @Query("routineId") routineId: String,
        @QueryMap params: Map<String, String>? = null
    ): Observable<Response<Videos>>

     /**
      * A DELETE keyed only by the id path segment; deleteComment below has the same form.
      */
     @DELETE("v1/content/document/{id}")
     fun deleteDoc(@Path("id") docId: String): Observable<Response<Any>>

     @DELETE("v1/discussion/comment/{id}")
     fun deleteComment(@Path("id") docId: String): Observable<Response<Any>>

     @GET("v1/content/is_follow")
     fun getHasFollower(@Query("action") useCase: String): Observable<Response<HasFollow>>


    @GET("v1/discussion/routine_entrance")
    fun getRoutineEntrance(): Observable<Response<Routines>>  //討論串文章

    @GET("v1/discussion/routine_detail/{id}")
    fun getRoutineDetail(@Path("id") Id:String):Observable<Response<RoutineDetailInfo>>

    /**
     * getRoutineNewest, getRoutineHottest and getRoutineUserAchievementInfoList share one
     * signature and the RoutineFeeds result and differ only in path. By default each asks for 20
     * items from offset 0.
     */
    @GET("v1/content/document/routine_new/{routine_id}")
    fun getRoutineNewest(@Path("routine_id") Id: String, @Query("offset") offset: Int = 0, @Query("size") count: Int = 20): Observable<Response<RoutineFeeds>> //最新

    @GET("v1/content/document/routine_best/{routine_id}")
    fun getRoutineHottest(@Path("routine_id") Id: String, @Query("offset") offset: Int = 0, @Query("size") count: Int = 20): Observable<Response<RoutineFeeds>>  //精選

    @GET("v1/content/document/routine_achievement/{routine_id}")
    fun getRoutineUserAchievementInfoList(@Path("routine_id") Id: String, @Query("offset") offset: Int = 0, @Query("size") count: Int = 20): Observable<Response<RoutineFeeds>> //成就


    /**
     * Returns UserRoutine for the whole routine, while getRoutineCalendar narrows the request by
     * date and returns Calendar.
     */
    @GET("v1/discussion/routine_result/{routine_id}")
    fun getRoutineResultCalendar(@Path("routine_id") id:String):Observable<Response<UserRoutine>> //個人日曆

    @GET("v1/notification/interaction")
    fun getMyMessage(@Query("offset") offset: Int = 0, @Query("size") count: Int = 20): Observable<Response<MsgData>>  //得到站內訊息

    /**
     * date is sent as a raw string with no format check here, so its format is whatever the caller
     * builds.
     */
    @GET("v1/discussion/routine_calendar/{routine_id}")
    fun getRoutineCalendar(@Path("routine_id") id:String,@Query("date") date:String):Observable<Response<Calendar>> //拿到簽到日期

    @GET("v1/content/stages")
    fun getStageContent(): Observable<Response<StageInfo>>

    /**
     * stage is posted as an integer query with an empty body.
     */
    @POST("v1/account/stage")
    fun saveStage(@Query("stage") stage: Int): Observable<Response<Any>>

    @GET("v1/notification/total_unread")
    fun getTotalUnReadCount(): Observable<Response<MessageInfo>>// 站內訊息數量


    /**
     * The leading slash makes Retrofit resolve this against the host root and drop any path in the
     * base URL, while every other path here is relative and keeps it. For a base URL ending in
     * api/, this request goes to /app/version, but getCategory goes to /api/v1/account/tab/.
     */
    @GET("/app/version")
    fun getAppVersion(): Observable<Response<UpdateResult>>


    @POST("v1/content/not_interest")
    fun notInterested(@Body data: java.util.HashMap<String, Any>) : Observable<Response<Any>>

    @POST("v1/account/location")
    fun sendLocation() : Observable<Response<Any>>

    /**
     * Unlike most POSTs here, which return untyped payloads, this returns MessageInfo, the same
     * type as getTotalUnReadCount.
     */
    @POST("v1/notification/read_report")
    fun notificationReport(@Body data: java.util.HashMap<String, Any>): Observable<Response<MessageInfo>>

    /**
     * checkIfPostCanBringCredit, userViewOver30SecReport and userViewFinishReport share one form:
     * a GET whose only input is the document id in the path.
     */
    @GET("v1/content/document/enter/{document_id}")
    fun checkIfPostCanBringCredit(@Path("document_id") docId: String): Observable<Response<CheckPostCreditResult>>

    @GET("v1/content/document/watching/{document_id}")
    fun userViewOver30SecReport(@Path("document_id") docId: String): Observable<Response<UserViewReportResult>>

    @GET("v1/content/document/watching_done/{document_id}")
    fun userViewFinishReport(@Path("document_id") docId: String): Observable<Response<UserViewReportResult>>

    @POST("v1/content/sensitive")
    fun checkSensitiveContent(@Body data: java.util.HashMap<String, Any>): Observable<Response<SensitiveContent>>

    /**
     * routineId is an Int path segment that defaults to -1, so a call without it requests
     * mine_bookmark/-1. curTopDocId has no default and is sent as document_id. The defaults ask
     * for 100 items from offset 0.
     */
    @GET("v1/content/document/mine_bookmark/{routine_id}")
    fun getUserSubBookmarkedFeeds(
        @Path("routine_id") routineId: Int = -1,
        @Query("document_id") curTopDocId: String,
        @Query("offset") curIndex: Int = 0,
        @Query("size") count: Int = 100
    ): Observable<Response<UserSubFeeds>>

    /**
     * Same parameters and defaults as getUserSubBookmarkedFeeds, with only the path segment
     * different.
     */
    @GET("v1/content/document/mine_best/{routine_id}")
    fun getUserSubTopSelectedFeeds(
        @Path("routine_id") routineId: Int = -1,
        @Query("document_id") curTopDocId: String,
        @Query("offset") curIndex: Int = 0,
        @Query("size") count: Int = 100
    ): Observable<Response<UserSubFeeds>>

    @GET("v1/content/document/mine_enjoy/{routine_id}")
    fun getUserSubBookLikedFeeds(
        @Path("routine_id") routineId: Int = -1,
        @Query("document_id") curTopDocId: String,
        @Query("offset") curIndex: Int = 0,
        @Query("size") count: Int = 100
    ): Observable<Response<UserSubFeeds>>

    /**
     * The type path segment defaults to 1, giving mine_document/1, and the result is
     * UserSubContentFeeds, not UserSubFeeds.
     */
    @GET("v1/content/document/mine_document/{type}")
    fun getUserSubExpFeeds(
        @Path("type") expType: Int = 1,
        @Query("document_id") curTopDocId: String,
        @Query("offset") curIndex: Int = 0,
        @Query("size") count: Int = 100
    ): Observable<Response<UserSubContentFeeds>>

    /**
     * Unlike the other mine_* feeds, routineId defaults to 0 here, which gives mine_routine/0.
     */
    @GET("v1/content/document/mine_routine/{routine_id}")
    fun getUserSubRoutine(
        @Path("routine_id") routineId: Int = 0,
        @Query("document_id") curTopDocId: String,
        @Query("offset") curIndex: Int = 0,
        @Query("size") count: Int = 100
    ): Observable<Response<UserSubRoutineGroup>>

    @GET("v1/content/richtext/{documentId}")
    fun getRichTextExp(
        @Path("documentId") docId: String
    ): Observable<Response<RichText>>

    /**
     * Has no path segment but uses the same document_id, offset and size queries as the mine_*
     * calls.
     */
    @GET("v1/content/document/mine_activity")
    fun getUserSubActivity(
        @Query("document_id") curTopDocId: String,
        @Query("offset") curIndex: Int = 0,
        @Query("size") count: Int = 100
    ): Observable<Response<UserSubActivityFeeds>>

    @GET("v1/content/activity")
    fun getActivity(@Query("offset") offset: Int = 0, @Query("size") count: Int = 20): Observable<Response<ActList>>

    /**
     * Returns the same ActList type and offset/size paging as getActivity, but reads from an
     * account path.
     */
    @GET("v1/account/participate")
    fun getUserAct(@Query("offset") offset: Int = 0, @Query("size") count: Int = 20): Observable<Response<ActList>>

    @GET("v1/content/activity_base_info/{id}")
    fun getSingleAct(@Path("id") actId: String): Observable<Response<ActivityData>>

    @GET("v1/account/is_profile_complete/{id}")
    fun isProfileComplete(@Path("id") id: String): Observable<Response<UserCompletionInfo>>

    /**
     * The body is a UserCompletionInfo object, the same type that isProfileComplete returns, so a
     * fetched value can be edited and posted back.
     */
    @POST("v1/account/complete_profile")
    fun sendUserInfoCompletionData(@Body data: UserCompletionInfo): Observable<Response<Any>>

    @GET("v1/account/get_user_grow_up")
    fun getQuestListData(): Observable<Response<QuestResultData>>

    @GET("v1/content/card/{id}")
    fun getShareUserCardImage(@Path("id") id: String): Observable<Response<ShareCard>>

    @GET("v2/5d1db1be300000a13fd720df")
    fun getUrlTest(): Observable<Response<Any>>

    /**
     * ids is a single string query, so the caller must join any list into one string before the
     * call.
     */
    @GET("v1/account/get_user_credits_guide")
    fun getCreditGuideContent(@Query("ids") ids: String): Observable<Response<CreditGuideInfo>>

    @GET("v1/account/get_user_points")
    fun getUserPoints(): Observable<Response<UserPointsResult>>

    @GET("v1/account/get_user_allow_goods")
    fun getUserScoreGoodsList(): Observable<Response<UserScoreGoodsListResult>>
}
