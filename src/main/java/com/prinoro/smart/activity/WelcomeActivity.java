/*
 * Splash screen that shows the welcome image and, after a short background timer, opens the login
 * screen and finishes. An AsyncTask sleeps 500 ms four times and publishes steps 0 to 3 to the UI
 * thread. Step 0 sets the image, and step 3, about 1.5 s after start, navigates. Tapping the image
 * cancels the timer and navigates at once.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.main.AppChannel;
import com.prinoro.smart.main.BaseActivity;

public class WelcomeActivity extends BaseActivity {

    ImageView ivWelcome;
    WelcomeAsync welcomeFlash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableBaseTint();
        super.onCreate(savedInstanceState);
        AppChannel.getInstance().configVersion(this);

        setContentView(R.layout.activity_welcome);
        // The translucent status bar lets the welcome image draw behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ivWelcome = (ImageView) findViewById(R.id.ivWelcome);


        AppChannel.getInstance().configVersion(this);
        welcomeFlash = new WelcomeAsync();
        welcomeFlash.execute();

        ivWelcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the task is cancelled, publishProgress delivers nothing, so step 3 cannot
                // call goLogin a second time after the tap.
                welcomeFlash.cancel(true);
                goEnter();
            }
        });

    }


    @Override
    protected void onDestroy() {
        // Leaving the splash early also stops its timer, so it opens no login screen afterwards.
        welcomeFlash.cancel(true);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d("activity","welcome onStart");
    }

    private void goEnter() {
        if (TextUtils.isEmpty(SharePreferenceManager.getInstance()
                .getUserInf(this).userName)) {
            goLogin();
        } else {
            goLogin();
        }
    }

    private void goLogin() {
        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
        finish();
    }

    class WelcomeAsync extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            // Timeline: step 0 at 0 ms, step 1 at 500, step 2 at 1000 and step 3 at 1500. The
            // background work ends at 2000 ms.
            for (int i = 0; i < 4; i++) {
                publishProgress(i);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // values[0] is the loop index published by doInBackground; steps 1 and 2 do nothing.
            switch (values[0]) {
                case 0:
                    //图片显示
                    ivWelcome.setBackgroundResource(R.drawable.anno_welcome);

                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    goLogin();
                    break;
            }
        }

    }


}
