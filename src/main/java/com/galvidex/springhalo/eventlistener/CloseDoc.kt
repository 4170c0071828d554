package com.galvidex.springhalo.eventlistener

/**
 * description: 关闭文章详情页
 */
class CloseDoc
