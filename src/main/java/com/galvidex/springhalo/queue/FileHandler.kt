/*
 * Drains FileQueue on a looper thread and uploads log entries in batches. Each message polls at
 * most one queued task into the shared batch. The batch is posted synchronously once it holds 10
 * entries, or sooner when a message whose arg1 is not 1 arrives while entries are held. Because
 * the request uses execute(), the network call blocks the handler's looper thread and not the
 * thread that sent the message.
 */
package com.galvidex.springhalo.queue

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.blankj.utilcode.util.LogUtils
import com.galvidex.springhalo.FIRE_LOG_TAG
import com.galvidex.springhalo.data.LogDataMap
import com.galvidex.springhalo.net.NetworkManager
import retrofit2.Response

class FileHandler(loop: Looper) : Handler(loop) {


    /**
     * Entries stay here after a failed post and are sent again with the next flush, so the list
     * can grow past 10.
     */
    var batch: MutableList<HashMap<String, Any>> = ArrayList()

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        try {
            val fileTask = FileQueue.queue.poll()
            if (fileTask != null) {
                batch.add((fileTask.data as LogDataMap).data)
            }
            // arg1 1 adds the polled payload to the batch. arg1 2 posts what is held, and a batch
            // of 10 items is posted at once.
            if (batch.size >= 10 || (msg.arg1 != 1 && batch.isNotEmpty())) {
                val request = NetworkManager.request
                val response: Response<com.galvidex.springhalo.net.response.Response<Any>> =
                        request.postLogArrayAsync(batch).execute()
                if (response.isSuccessful) {
                    batch.clear()
                } else {
                    LogUtils.e(FIRE_LOG_TAG, response)
                }
            }
        } catch (e: Exception) {
            LogUtils.e(FIRE_LOG_TAG, e)
        }
    }
}
