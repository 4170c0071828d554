/*
 * Plays one configured music clip through a native audio player, building a new player on every
 * start. setSource stores the path, trim times, tempo and looping, and marks the object prepared.
 * start and stop, or messages 1 and 2 posted to handler, create or tear down the native player.
 * start and stop serialize on lock, while the handler path calls the same private methods on the
 * handler's thread.
 */
package com.aliyun.recorder.music;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.audio.NativeAudioPlayer;

public class MusicPlayer {

    public String path;
    public long startTime, endTime, offsetTime;
    public boolean loop;
    public boolean prepared;
    public Handler handler;
    public float tempo = 1.0f;
    public NativeAudioPlayer player;

    public Object lock = new Object();


    public MusicPlayer() {
        Handler.Callback cb = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        handleStart(MusicPlayer.this);
                        break;
                    case 2:
                        handleStop(MusicPlayer.this);
                        break;
                }
                return false;
            }
        };
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // that thread must have one.
        handler = new Handler(cb);
    }

    public static void handleStart(MusicPlayer musicPlayer) {
        musicPlayer.startPlayback();
    }

    public static void handleStop(MusicPlayer musicPlayer) {
        musicPlayer.stopPlayback();
    }

    public void start() {
        synchronized (lock) {
            startPlayback();
        }
    }

    public void setAudioCallback(final NativeAudioPlayer.AudioCallback callback) {
        // Reaches only the player held now; the new player that the next start builds does not get
        // it.
        if (player != null) {
            player.setCallback(callback);
        }
    }

    private void startPlayback() {
        if (!prepared)return;
        // Stopping first means a restart replaces the current player instead of running a second
        // one.
        stopPlayback();
        player = new NativeAudioPlayer();

        final int fd = player.addSource(path, startTime, endTime, offsetTime, loop);
        if (fd < 0) {
            Log.e("AliYunLog", "Add source[path:" + path + "] failed, so play empty music! return " + fd);
        }

        player.init();
        // Tempo is inverted, so a tempo of 2.0 passes 0.5, and this runs even when fd is negative.
        player.setTempo(fd, 1.0f / tempo);
        player.play();
    }

    private void stopPlayback() {
        if (player != null) {
            player.pause();
            player.release();
            player.dispose();
            player = null;
        }
    }

    public void setSource(String path, long startTime, long endTime, long offsetTime, float tempo, boolean loop) {
        this.path = path;
        this.startTime = startTime;
        this.endTime = endTime;
        this.offsetTime = offsetTime;
        this.tempo = tempo;
        this.loop = loop;
        prepared = true;
    }

    public void stop() {
        synchronized (lock) {
            stopPlayback();
        }
    }
}
