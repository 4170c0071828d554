package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.data.Draft

/**
 * description: 更新草稿状态
 */
class RefreshDraftEvent(var draft: Draft)
