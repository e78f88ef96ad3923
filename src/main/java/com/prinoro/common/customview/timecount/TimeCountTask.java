package com.prinoro.common.customview.timecount;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

/**
 * Counts a verification-code button down second by second: disabled and showing the seconds left
 * while it runs, back to its own text and enabled at the end or on breakTask.
 */
public class TimeCountTask extends AsyncTask<String, Integer, Void> {
    private final Button mButton;
    private final int mSeconds;
    private final CharSequence mText;

    public TimeCountTask(Context context, Button button, int seconds) {
        mButton = button;
        mSeconds = seconds;
        mText = button.getText();
    }

    @Override
    protected void onPreExecute() {
        mButton.setEnabled(false);
        mButton.setText(mSeconds + "秒");
    }

    @Override
    protected Void doInBackground(String... params) {
        for (int left = mSeconds - 1; left >= 0 && !isCancelled(); left--) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return null;
            }
            publishProgress(left);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mButton.setText(values[0] + "秒");
    }

    @Override
    protected void onPostExecute(Void result) {
        restore();
    }

    public void breakTask() {
        cancel(true);
        restore();
    }

    private void restore() {
        mButton.setText(mText);
        mButton.setEnabled(true);
    }
}
