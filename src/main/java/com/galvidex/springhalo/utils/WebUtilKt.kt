/*
 * Holds compile-time string constants used across the app: relative paths of H5 pages under
 * src/views, a fixed query string that sets platform=2 and share=1, and string codes for deeplink
 * actions and deeplink types. @file:JvmName names the Java facade class WebUtilKt, so Java callers
 * read these values as static fields such as WebUtilKt.FANS. The values carry no behavior of their
 * own. Code that compares a deeplink code must compare it as text, for example "202" rather than
 * the number 202.
 */
@file:JvmName("WebUtilKt")

package com.galvidex.springhalo.utils

/**
 * h5页面的路径
 */
//认领申诉
const val REQUEST_RELEASE = "/src/views/untieApply.html"
// 用户隐私政策
const val PRIVACY_AGREMENT = "src/views/userPrivacy.html"
// 用户协议
const val USER_AGREEMENT = "src/views/userAgreement.html"
// 获取赞和收藏
const val LIKE_COLLECT = "src/views/zanAndcollect.html"
// 获取@和评论
const val COMMENT_AT = "src/views/commentAnd@.html"
// 获取粉丝
const val FANS = "src/views/fans.html"
// 关注列表
const val GUAN_ZHU = "src/views/guanzhu.html"
// 消息中心
const val SYSTEM_NEW = "src/views/systemNews.html"
// 搜索页
const val SEARCH_PAGE = "src/views/searchPages.html"
// 富文本分享
const val RICH_TEXT_SHARE = "src/views/richTextShare.html"
// 分享视频
const val VIDEO_SHARE = "src/views/videoShare.html"
//排行榜
const val ROUTINE_RANKING_BOARD = "src/views/clockinRank.html"
//打卡首页
const val ROUTINE_HOME = "src/views/clockinTeachVideos.html"
// 用户分享
const val USER_SHARE = "src/views/userShare.html"
// 提交举报用户页面
const val CONTENT_REPORT_USER = "src/views/contentReport-user.html"
// 提交举报帖子
const val CONTENT_REPORT = "src/views/contentReport.html"
// 黑名单
const val BLACK_LIST = "src/views/blacklist.html"
// 意见反馈
const val SUGGUEST = "src/views/suggestion.html"
// 提交举报理由
const val CONTENT_REPORT_REASON = "src/views/contentReport-reason.html"
// 入驻-待面试列表
const val TALENT_INTERVIEW_LIST = "src/views/talentInterviewList.html"
// 达人列表
const val TALENT_LIST = "src/views/talentList.html"
// 参加活动
const val ACT = "src/views/activity.html"
// 涨粉
const val INCREASE_FAN = "src/views/increaseFans.html"
// 入驻视频广场
const val TALENT_VIDEO_LIST = "src/views/talentVideo.html"
// 视频广场
const val ROUTE_VIDEO_PLAY = "src/views/videoPage.html"
// 加入官方群
const val JOIN_OFFICIAL_GROUP = "src/views/joinOfficialGroup.html"
// 跳转积分明细
const val SCORE_DETIAL = "src/views/coinsDetail.html"
// 申请同学列表 申请新人入驻列表 ： 同学申请列表
const val TALENT_APPLY_LIST = "src/views/talentApply.html"
//更新个人信息
const val UPDATE_PERSON = "src/views/updatePerson.html"
// 社区规约
const val COM_RULES_AGREMENT = "src/views/communityRules.html"
// 投诉评论页面
const val REPORT_COMMENT = "src/views/contentReport-comment.html"
//活动网页
const val ACTIVITY_LIZI="https://h5-dev.example/src/views/activityLizi_2.html"


/* H5页面参数配置
--------------------------------------------------------------------------*/
const val H5_FIXED_QUERY = "platform=2&share=1"

/* intent传递参数和跳转页面匹配的编码，通常用于deeplink中的动作
--------------------------------------------------------------------------*/
// deeplink 事件编码
const val NEW_WEB_PAGE = "201"
const val WEB_TITLE_UPDATE = "202"
/**
 * "900" stands apart from the 2xx codes around it; every code in this block is distinct, and a new
 * code must stay distinct from all of them.
 */
const val ENABLE_PAGE_SLIDE_BACK = "900"
const val NAVI_TO_ROUTINE_DETAIL = "210"
const val NAVI_TO_USER_ROUTINE = "211"
const val SHOW_SHARE = "213"

//跳转排行榜页面
const val NAVI_TO_RANKING_PAGE = "212"

//deeplink对应的打卡
const val DEEPLINK_TYPE_ROUTINE ="4"

//deeplink对应的活动
const val DEEPLINK_TYPE_ACTIVITY ="101"
