/*
 * Wraps one LogData entry queued for batched upload; data must be set before use.
 */
package com.galvidex.springhalo.queue

import com.galvidex.springhalo.data.LogData

class FileTask {
    lateinit var data: LogData
}
