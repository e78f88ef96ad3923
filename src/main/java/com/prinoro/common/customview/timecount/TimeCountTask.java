package com.prinoro.common.customview.timecount;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

/**
 * Counts a verification-code button down second by second: disabled and showing the seconds left
 * while it runs, back to its own text and enabled at the end or on breakTask. The count runs on
 * the main thread, so the task does not hold up the app's other AsyncTasks for its whole length.
 */
public class TimeCountTask extends AsyncTask<String, Integer, Void> {
    private final Button mButton;
    private final CharSequence mText;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (--mLeft <= 0) {
                restore();
                return;
            }
            mButton.setText(mLeft + "秒");
            mHandler.postDelayed(this, 1000);
        }
    };

    public TimeCountTask(Context context, Button button, int seconds) {
        mButton = button;
        mLeft = seconds;
        mText = button.getText();
    }

    @Override
    protected void onPreExecute() {
        mButton.setEnabled(false);
        mButton.setText(mLeft + "秒");
        mHandler.postDelayed(mTick, 1000);
    }

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }

    public void breakTask() {
        cancel(true);
        restore();
    }

    private void restore() {
        mHandler.removeCallbacks(mTick);
        mButton.setText(mText);
        mButton.setEnabled(true);
    }
}
