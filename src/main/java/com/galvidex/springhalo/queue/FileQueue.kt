/*
 * A lock-free queue shared by the FireLog producers and the FileHandler consumer.
 */
package com.galvidex.springhalo.queue

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.Queue

object FileQueue {
    val queue: Queue<FileTask>
    init {
        queue = ConcurrentLinkedQueue()
    }
}
