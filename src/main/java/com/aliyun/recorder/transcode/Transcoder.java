/*
 * Transcodes a time range of one media file to an output file with hardware AAC audio, blocking
 * the caller until the native run ends. Each transcode call arms a fresh one-count latch and
 * clears the failure flag, then configures and starts the native transcoder and waits. The
 * callback's onError or onExit releases the native side and counts the latch down, and onError
 * also sets the flag. release disposes the native transcoder when it is no longer needed.
 */
package com.aliyun.recorder.transcode;

import com.aliyun.common.utils.FileUtils;
import com.duanqu.transcode.NativeTranscode;
import com.alvotec.CodecSettings.AudioEncoderType;
import com.alvotec.CodecSettings.ConfigKey;

import java.util.concurrent.CountDownLatch;

public class Transcoder {

    public NativeTranscode nativeTranscoder = new NativeTranscode(0);
    public CountDownLatch completionLatch;
    public String tempDirectory = FileUtils.getTempDirectoryPath();
    /**
     * Volatile because the callback thread writes it and the waiting thread reads it after await.
     */
    private volatile boolean transcodeFailed;

    public static NativeTranscode getNativeTranscoder(Transcoder transcoder) {
        return transcoder.nativeTranscoder;
    }

    public static CountDownLatch getCompletionLatch(Transcoder transcoder) {
        return transcoder.completionLatch;
    }

    public void release() {
        nativeTranscoder.dispose();
    }

    public boolean transcode(String inputFile, String outputFile, long startTime,  long duration) {
        completionLatch = new CountDownLatch(1);
        transcodeFailed = false;
        nativeTranscoder.setExtraParam(ConfigKey.AudioCodecIdKey.getIndex(), AudioEncoderType.HardwareAAC.getType());

        // The end is start plus duration, and both are scaled by 1000: startTime 2 and duration 3
        // give 2000 and 5000.
        nativeTranscoder.setElementParam(inputFile, startTime * 1000, (duration+startTime) * 1000, 0, 0, 0, 0, 0, 0);
        nativeTranscoder.init(0, 1, 0,  0, outputFile, tempDirectory, 0);
        nativeTranscoder.setCallback(new NativeTranscode.TranscodeCallback() {
            @Override
            public void onError(int ret) {
                transcodeFailed = true;
                getNativeTranscoder(Transcoder.this).release();
                getCompletionLatch(Transcoder.this).countDown();
            }

            @Override
            public void onExit(long pts) {
                getNativeTranscoder(Transcoder.this).release();
                getCompletionLatch(Transcoder.this).countDown();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onPartComplete(int i) {

            }

            @Override
            public void onRender() {

            }
        });
        // A negative start result returns at once, before any callback could count the latch down.
        if (nativeTranscoder.start() < 0) {
            return false;
        }
        try {
            completionLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return false;
        }
        // True only means the run ended through onExit without a reported error.
        return !transcodeFailed;
    }
}
