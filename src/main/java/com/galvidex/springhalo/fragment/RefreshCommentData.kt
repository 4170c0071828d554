package com.galvidex.springhalo.fragment

/**
 * 评论刷新
 */
class RefreshCommentData
