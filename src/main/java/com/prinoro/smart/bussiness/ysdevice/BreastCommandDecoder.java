package com.prinoro.smart.bussiness.ysdevice;

import android.os.Handler;
import android.os.Looper;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;
import com.prinoro.smart.bussiness.ysdevice.interfaces.OnDecodeListener;

import java.nio.charset.StandardCharsets;

/**
 * Turns the YS device's text into commands. Frames end with '$' and may be split over reads or
 * joined in one. A measurement's values come in several frames, so one command collects them
 * until resetCommand; each recognised frame is handed on, as a copy of that command, on the main
 * thread.
 */
public class BreastCommandDecoder {
    private static final String TAG = "BreastCommandDecoder";
    private static BreastCommandDecoder instance;

    private final StringBuilder mBuffer = new StringBuilder();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private YsCommand mCommand = new YsCommand();
    private OnDecodeListener mOnDecodeListener;

    public static synchronized BreastCommandDecoder getInstance() {
        if (instance == null) {
            instance = new BreastCommandDecoder();
        }
        return instance;
    }

    public void setOnDecodeListener(OnDecodeListener listener) {
        mOnDecodeListener = listener;
    }

    /** Starts a new measurement: the values collected so far are dropped. */
    public synchronized void resetCommand() {
        mCommand = new YsCommand();
    }

    public void importData(byte[] data) {
        synchronized (this) {
            mBuffer.append(new String(data, StandardCharsets.US_ASCII));
        }
        while (true) {
            final YsCommand decoded;
            synchronized (this) {
                int end = mBuffer.indexOf("$");
                if (end < 0) {
                    return;
                }
                String frame = mBuffer.substring(0, end).trim();
                mBuffer.delete(0, end + 1);
                if (!mCommand.parseData(frame)) {
                    LogUtils.d(TAG, "not a command: " + frame);
                    continue;
                }
                try {
                    decoded = (YsCommand) mCommand.clone();
                } catch (CloneNotSupportedException e) {
                    throw new IllegalStateException(e);
                }
            }
            deliver(decoded);
        }
    }

    private void deliver(final YsCommand cmd) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (mOnDecodeListener != null) {
                mOnDecodeListener.onDecode(cmd);
            }
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnDecodeListener != null) {
                    mOnDecodeListener.onDecode(cmd);
                }
            }
        });
    }
}
