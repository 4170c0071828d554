// Stand-in for the Aliyun short-video SDK's native transcoder (a native codec, not served): nothing is
// re-encoded. start() copies the input file to the output path on a worker thread, then reports progress 100
// and onExit (or onError when the copy fails); it returns -1 when there is no readable input or no output path.
// The encoder settings are kept but have no effect.
package com.duanqu.transcode

import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

class NativeTranscode(val mode: Int) {
    interface TranscodeCallback {
        fun onError(ret: Int)
        fun onExit(pts: Long)
        fun onProgress(progress: Int)
        fun onPartComplete(i: Int)
        fun onRender()
    }

    val extraParams = HashMap<Int, Int>()
    private var inputPath: String? = null
    private var endUs = 0L
    private var outputPath: String? = null
    private var callback: TranscodeCallback? = null

    fun setExtraParam(key: Int, value: Int) {
        extraParams[key] = value
    }

    /** The input and its time range in microseconds; the trailing values are encoder settings. */
    fun setElementParam(path: String?, startUs: Long, endUs: Long, vararg encoderSettings: Int) {
        inputPath = path
        this.endUs = endUs
    }

    /** The output path; the other values are encoder settings. */
    fun init(a: Int, b: Int, c: Int, d: Int, outputPath: String?, tempDirectory: String?, e: Int) {
        this.outputPath = outputPath
    }

    fun setCallback(callback: TranscodeCallback?) {
        this.callback = callback
    }

    fun start(): Int {
        val input = inputPath?.let(::File)?.takeIf { it.isFile } ?: return -1
        val output = outputPath?.let(::File) ?: return -1
        val cb = callback
        thread(name = "NativeTranscode") {
            try {
                input.copyTo(output, overwrite = true)
                cb?.onProgress(100)
                cb?.onExit(endUs)
            } catch (e: IOException) {
                cb?.onError(-1)
            }
        }
        return 0
    }

    fun release() {
        callback = null
    }

    fun dispose() {
        inputPath = null
        outputPath = null
    }
}
