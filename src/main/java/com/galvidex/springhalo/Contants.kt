/*
 * Named compile-time constants for the whole package: string keys and tags, a few numeric codes,
 * and three base URLs assembled from schema and env by string templates. All are top-level, so any
 * file in the package reads them without a qualifier. Every value is const and is inlined into its
 * callers, except the two debug flags at the end, which are mutable vars. Two video action keys
 * repeat the strings of the sync action keys, so values from either set compare equal.
 */
package com.galvidex.springhalo

@NativeEnv
const val env = ""

/**
 * schema fills the part before :// of every base URL built below.
 */
@NativeEnv
const val schema = "https"
/**
 * A const Boolean, so every check of RELEASE sees a value fixed when the caller is compiled;
 * changing it takes effect only after callers are rebuilt.
 */
const val RELEASE = true
const val SP_AGREEMENT_MARKED = "sp_agreement_marked"//是否点击了同意协议
const val DOC_ID = "id" //页面id

/**
 * Keys are matched by their string values, not by the constant names, so editing a value here
 * changes what every user of that constant reads and writes.
 */
const val KEY_TITLE = "title"
const val KEY_DES = "des"
const val KEY_COVER = "cover"
const val KEY_DATA_ID = "key_data_id"
const val KEY_COMPLETION_INFO = "key_completion_info"
const val COMMENT_DRAFT = "comment_draft"
const val TAG_USER_AGREEMENT = "user_agreement"
const val TAG_SHOW_COMMENT = "tag_show_comment"
const val WX_USER_NAME = "gh_placeholder"
const val COMMENT_DRAFT_ID = "comment_draft_id"
const val KEY_VIDEO_LIST = "k_list"
const val TAG_DELETE_MAIN_COMMENT = "delete_main_comment"
const val TAG_DELETE_SUB_COMMENT = "delete_sub_comment"
const val TAG_UN_LIKE = "un_like"
const val TAG_BABY_INFO = "baby_info"
const val KEY_VIDEO_REPEAT_PLAY_NEXT = "key_video_repeat_play_next"

const val CHOOSE_TAB = 12
const val TAG_QUEST_DIALOG = "tag_quest_dialog"
const val TAG_NEW_STAGE = "tag_new_stage"
const val TAG_REPLY_FIRST_COMMENT = "reply_first_comment" //第一次评论回复的tag
const val KEY_URL = "k_url" //跳转的链接地址
const val KEY_LIST = "list"
const val KEY_USERID_MAN = "k_user_id_man"
const val TAG_RICH_TEXT_REPLY = "rich_text_reply"
const val KEY_DOC_ID = "k_doc_id" //用户列表集合对应的DOCId
const val KEY_FRAG_TYPE = "k_frag_type" //判断在哪个frag中使用用户列表的集合
const val KEY_ACTION = "k_action" //判断刷新还是加载更多
const val KEY_TAB = "k_tab" //tab
const val KEY_VIDEO = "video"//新视频地址
const val KEY_NEED_SHOW_ROUTINE_PUBLISH = "key_need_show_routine_publish"
const val KEY_FOLLOWERS_FLAG = "key_followers_flag"
const val KEY_TEST = "test"
const val TEST_PHONE_TOKEN = ""
const val TAG_SEND_COMMENT = "send_comment"
const val VIDEO_FILE_OUTPUT = "video_file_path"
const val VIDEO_PATH = "video_path"

const val KEY_USER_ID = "user_id"
const val KEY_UPDATE_VERSION = "k_update_version"
const val KEY_UPDATE_TIME = "k_update_time"
const val KEY_USER_ACTIVITY = "key_user_activity"

const val SHARE_JS_OBJECT = "share_js_object" //分享getShareInfo
const val TAG_SHARE_AND_BLOCK_DIALOG = "tag_share_and_block_dialog"
const val SHARE_ITEM_CHANNEL = "item_channel_share"
const val SHARE_ITEM_TYPE = "itemType_share"
const val SHARE_ITEM_ID = "itemId_share"
const val TAG_SHARE_DIALOG = "tag_share_dialog"
const val TAG_SHARE_AND_REPORT_DIALOG = "tag_share_and_report_dialog"
const val TAG_SHARE_WEB_VIEW_DIALOG = "tag_share_web_view_dialog"
const val TAG_SHARE_REPORT_USER = "share_report_user"
const val SHARE_TRACKER = "share_tracker"
const val SHARE_TEXT = "text"
const val SHARE_URL = "shareurl"
const val SHARE_MINI_PROGRAM_PATH = "miniprogrampath"
const val SHARE_IMG_URL = "imgurl"
const val SHARE_CONTENT = "share_content"
const val SHARE_TYPE = "share_type"
const val LIST_DATA = "list_feeds_data"
const val LIST_CATEGORY = "list_category"
const val STAGE_STR = "stage_str"
const val KEY_EXP_TYPE = "exp_type"
const val TAG_PUBLISH_DIALOG = "tag_publish"
/**
 * Same strings as SYN_ACTION_REFRESH and SYN_ACTION_LOAD_MORE, so "refresh" or "loadmore" from
 * either group matches the other; INITIAL has no sync counterpart.
 */
const val VIDEO_ACTION_REFRESH = "refresh"
const val VIDEO_ACTION_LOAD_MORE = "loadmore"
const val VIDEO_ACTION_INITIAL = "initial"
/**
 * A const string template is allowed only because schema and env are const too; each base URL ends
 * with a slash, so paths appended to it need no leading one.
 */
const val HOST = "${schema}://${env}gaia.app.example/"
const val HOST_UPLOAD = "${schema}://${env}public-api.app.example/" //上传域名

const val H5 = "${schema}://${env}h5.app.example/"
const val ARTICLE_IMAGE_TEXT = "article_image_text"

/**
 * 图文相关
 * */
const val QUEST_DIALOG_TYPE = "quest_dialog_type"
const val KEY_VIDEO_WATCH_SCORE_GUIDE = "KEY_VIDEO_WATCH_SCORE_GUIDE"
const val KEY_VIDEO_FOLLOW_GUIDE = "KEY_VIDEO_FOLLOW_GUIDE"
const val KEY_RICH_TEXT_COMMENT_GUIDE = "key_rich_text_comment_guide"
const val KEY_RICH_TEXT_FOLLOW_GUIDE = "key_rich_text_follow_guide"
const val KEY_RICH_TEXT_QUEST_VIEW_MORE = "key_rich_text_quest_view_more"
const val KEY_RICH_TEXT_FIRST_SHOWN = "key_rich_text_first_shown"
const val KEY_FIRST_ADD_COMMENT_SHOWN = "key_first_add_comment_shown"
const val KEY_LAST_READ_ITEM_ID = "key_last_read_item_id"
const val KEY_TAB_FEEDS_CACHE = "key_tab_feeds_cache"
const val KEY_USER_EXCHANGE_GOODS = "key_user_exchange_goods"
const val KEY_USER_SCORE_EXCHANGE = "key_user_score_exchange"
const val KEY_NEW_REGISTER_GOODS = "key_new_register_goods"
const val TAB_ID = "tab_id"
/**
 * Tab ids are Strings, so a tab id must be compared in its text form, "1" rather than 1.
 */
const val TAB_ID_NEWEST = "1"
const val TAB_ID_BEST = "2"
const val COVER_URL = "cover_url"
const val KEY_PUBLISH_GUIDE = "key_publish_guide"
const val TAG_PUBLISH_GUIDE_DIALOG = "tag_publish_guide_dialog"
const val KEY_USER_EXP_TYPE = "user_exp_type"
const val IS_DIPLOMA = "is_diploma" //剩余免费发帖次数
const val KEY_MESSAGE_INFO_CACHE = "key_message_info_cache" // 消息系列 MessageInfoCache

/**
 * debug 相关
 * */
const val FIRE_LOG_TAG = "FIRE_LOG_TAG"
const val ONE_PRESS_TAG = "ONE_PRESS_TAG"
const val REFRESH_TAG = "REFRESH_TAG"
const val TAG_NOTIFY_DIALOG = "action_notify_dialog"
const val PUSH_TAG = "PUSH_TAG"
const val DRAFT = "rich_text_draft"
const val DRAFT_KEY = "article_cover"

/**
 * 作答 routine 相关
 * */
const val ROUTINE_REQUIREMENT = "routine_requirement"
const val ROUTINE_RULE = "routine_rule"
const val ROUTINE_ENTITY = "routine_entity"
const val ROUTINE_INTRO = "routine_intro"
const val ROUTINE_FLAG = "routine_flag"
const val ROUTINE_ID = "routine_id"
const val ROUTINE_PHASE_ID = "routine_phase_id"
const val ROUTINE_TITLE = "routine_title"
const val KEY_PENDING_SPLASH = "key_pending_splash"
const val FLOAT_WIDGET_X = "float_widget_x"
const val FLOAT_WIDGET_Y = "float_widget_y"

const val STICKY_SNACK_HAS_SHOWN = "sticky_snack_has_shown" // 悬浮气泡是否展示过

const val ROUTINE_TAB_ENABLE ="routine_tab_enable"
const val ROUTINE_SUB_TAB_TYPE ="routine_sub_tab_type"
const val ROUTINE_SUB_POSITION ="routine_sub_position"

/*****接口用参数******/
const val SYN_ACTION_REFRESH = "refresh"
const val SYN_ACTION_LOAD_MORE = "loadmore"
const val PLATFORM_NAME = "Android"
/**
 * PLATFORM_CODE and MINI_PROGRAM_TYPE are Int values, unlike the String keys around them.
 */
const val PLATFORM_CODE = 2
const val MINI_PROGRAM_TYPE = 0
/**
 * Not const: these two start false and can be reassigned at run time from anywhere, and every
 * reader sees the current value rather than an inlined copy.
 */
var MESSAGE_READ_FUNC_DEBUG = false
var SINGLE_FUNC_DEBUG = false
