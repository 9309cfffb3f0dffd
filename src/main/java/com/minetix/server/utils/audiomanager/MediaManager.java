/*
 * Plays sound files through a single static MediaPlayer, so starting a new file stops the one
 * before. mFilePath is set and cleared together with the player, which lets isPlaying tell which
 * file is sounding.
 */
package com.minetix.server.utils.audiomanager;

import android.media.MediaPlayer;

import com.minetix.server.utils.LogUtils;

import java.io.IOException;

/**
 * Plays one sound file at a time.
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;
    private static String mFilePath;

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        // The previous player is released first so that only one plays at a time.
        release();
        mMediaPlayer = new MediaPlayer();
        mFilePath = filePath;
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        try {
            mMediaPlayer.setDataSource(filePath);
            // prepare blocks until the file is ready to play.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            LogUtils.i("播放失败：" + e);
            // Releasing on failure leaves no player, so isPlaying reports false.
            release();
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Clearing both lets pause and isPlaying treat a released player as absent.
            mFilePath = null;
        }
    }

    /**
     * True only while filePath is the file being played.
     */
    public static boolean isPlaying(String filePath) {
        return mMediaPlayer != null && mMediaPlayer.isPlaying() && mFilePath.equals(filePath);
    }
}
