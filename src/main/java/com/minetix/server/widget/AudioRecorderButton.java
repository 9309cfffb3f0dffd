/*
 * Records from the microphone while the button is held down: a press starts a MediaRecorder
 * writing AMR-NB to a new file, and lifting or cancelling the touch stops it. On a clean stop it
 * measures the length with elapsedRealtime, reads the whole file, and passes the seconds, the path
 * and a base64 copy to the listener. mRecorder stays null after a failed start, which turns the
 * following stop into a no-op.
 */
package com.minetix.server.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.Button;

import com.minetix.server.utils.LogUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Records AMR while held; on release hands the length, the file and its base64 to the listener.
 */
public class AudioRecorderButton extends Button {

    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setText("松开 结束");
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setText("按住 说话");
                stopRecording();
                break;
        }
        // Passing the event on keeps the button's pressed look and click handling.
        return super.onTouchEvent(event);
    }

    private void startRecording() {
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then encoder, then output file
        // before prepare and start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            // A new file in the app's files dir, kept for playing the message later
            mFile = File.createTempFile("voice", ".amr", getContext().getFilesDir());
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // Taken after start so that setup time is not counted in the length.
            mStartTime = SystemClock.elapsedRealtime();
        } catch (IOException e) {
            LogUtils.i("录音失败：" + e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        // Measured before stop: holding for 2500 ms gives 2.5 seconds.
        float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Released too soon: nothing was recorded
            mRecorder.release();
            mRecorder = null;
            // The file is removed so that a failed press leaves nothing behind.
            mFile.delete();
            return;
        }
        mRecorder.release();
        mRecorder = null;
        // Sized from the file length so readFully reads the whole recording in one go.
        byte[] bytes = new byte[(int) mFile.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(mFile));
            in.readFully(bytes);
            in.close();
        } catch (IOException e) {
            LogUtils.i("读取录音失败：" + e);
            // On a read failure the listener is not called and the file stays on disk.
            return;
        }
        if (mListener != null) {
            // NO_WRAP keeps the base64 on one line with no line breaks.
            mListener.onFinish(seconds, mFile.getAbsolutePath(), Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
    }

    /**
     * Receives the length in seconds, the recording's path and its bytes as base64.
     */
    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath, String base64);
    }
}
