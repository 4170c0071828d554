// Stand-in for the Aliyun short-video SDK's native audio player (a sound device, not served): no sound is
// played; it keeps the sources (addSource returns the source's index, or -1 for a path that is not a file),
// their tempo and whether it is playing.
package com.duanqu.qupai.audio

import java.io.File

class NativeAudioPlayer {
    interface AudioCallback

    private val sources = ArrayList<String>()
    val tempos = HashMap<Int, Float>()
    var isPlaying = false
        private set
    private var callback: AudioCallback? = null

    fun addSource(path: String?, startTime: Long, endTime: Long, offsetTime: Long, loop: Boolean): Int {
        if (path == null || !File(path).isFile) return -1
        sources += path
        return sources.size - 1
    }

    fun init() = Unit

    fun setTempo(source: Int, tempo: Float) {
        tempos[source] = tempo
    }

    fun play() {
        isPlaying = true
    }

    fun pause() {
        isPlaying = false
    }

    fun setCallback(callback: AudioCallback?) {
        this.callback = callback
    }

    fun release() {
        isPlaying = false
        sources.clear()
    }

    fun dispose() {
        callback = null
        tempos.clear()
    }
}
