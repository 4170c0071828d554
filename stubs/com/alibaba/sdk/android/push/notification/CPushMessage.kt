// Stand-in for the Aliyun push SDK's CPushMessage (see PushStandIn.kt): one pushed message.
package com.alibaba.sdk.android.push.notification

class CPushMessage(val messageId: String?, val title: String?, val content: String?)
