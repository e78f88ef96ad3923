/*
 * Shows a reminder screen that appears over the lock screen, turns the screen on and keeps it on.
 * It displays the text passed in the "notifyMedcineMsg" intent extra and plays a notification
 * sound through a SoundPool. The pool is stored in a field so that onDestroy can release it.
 */
package com.prinoro.smart.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prinoro.smart.R;

import java.util.HashMap;
import java.util.Map;

public class NotifiyMedcineActivity extends Activity{
    private SoundPool mSoundPool;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // 锁屏时也显示并点亮屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
        setContentView(R.layout.activity_notify_medcine);

        //弹窗显示
        TextView tvNotifyMsg = (TextView) findViewById(R.id.tvNotifyMsg);
        // If the extra is absent, getStringExtra returns null and the TextView shows empty text.
        tvNotifyMsg.setText(getIntent().getStringExtra("notifyMedcineMsg"));

        //声音提醒
        playSound();
    }

    /**
     * 声音播放
     */
    public void playSound() {

        SoundPool sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);//5就是同时可以播放的音频数量//第二个参数就是控制播放的资源是音乐
        // Stored so that onDestroy can release the pool's native resources.
        mSoundPool = sp;
        Map<Integer, Integer> suondMap = new HashMap<Integer, Integer>();
        // Loading is asynchronous, so playback cannot start here; it waits for the load-complete
        // listener.
        suondMap.put(1, sp.load(this, R.raw.notification_sound, 1));//第一个参数是上下文;第二个参数是资源地址;第三个参数:音频的优先级
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // Plays sample id 1 once (loop 0) at normal speed (rate 1).
                sp.play(1, 50, 50, 50, 0, 1);//就是开始播放的意思
            }
        });
    }

    private void initData() {
        String notifyMedcineMsg = getIntent().getStringExtra("notifyMedcineMsg");
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where playSound never ran, and nulling the field prevents
        // a second release.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        super.onDestroy();
    }

}
