/*
 * Keeps one ProgressDialog per instance, created on the first show and reused afterwards, and
 * forwards toasts to ToastUtils with the same context.
 */
package com.prinoro.common.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A modal progress dialog and a toast for one screen; cancelProgressDialog may be called from any
 * thread.
 */
public class ProgressUtil {
    private final Context mContext;
    private ProgressDialog mDialog;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ProgressUtil(Context context) {
        mContext = context;
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true);
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
        }
        mDialog.setMessage(msg);
        mDialog.setCancelable(cancelable);
        // Touches outside never close it; cancelable only decides whether the back key does.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public void cancelProgressDialog() {
        // Posting to the main looper lets background threads call this. The dismiss runs after
        // work already queued on the main thread, and does nothing if the dialog was never made or
        // is not showing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    public void showToast(String msg) {
        ToastUtils.showShortToast(mContext, msg);
    }
}
