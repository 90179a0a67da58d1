/*
 * Shows the launch screen for three seconds, then opens either the guide or the main screen. The
 * choice comes from comparing the version code saved through SharedPreferencesHelper with the
 * app's current one. The TimerTask decides on the timer's background thread and starts the next
 * activity on the UI thread. onDestroy cancels the timer, so leaving early stops the pending
 * navigation.
 */
package com.fenvetia.androidrecruit.activity.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.MainActivity;
import com.fenvetia.androidrecruit.util.AppInfoHelper;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 开场动画界面
 */
public class LaunchActivity extends Activity {
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Written on the timer thread and read inside the runOnUiThread runnable that the same task
     * posts.
     */
    private Intent nextIntent;
    private AppInfoHelper settings; // 封装的工具类实例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        getActionBar().hide();

        timer = new Timer();

        settings = AppInfoHelper.getInstance(this);

        // Runs once, off the UI thread, after the delay set in timer.schedule.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                int lastVersionCode = SharedPreferencesHelper
                        .getVersionCode(getApplicationContext());
                int appVersionCode = settings.getVersionCode();

                // 若本地存储的版本号小于当前应用的版本号, 说明为升级后第一次开启,则进入指导界面
                if (lastVersionCode < appVersionCode) {
                    nextIntent = new Intent(LaunchActivity.this, GuideActivity.class);
                } else {
                    nextIntent = new Intent(LaunchActivity.this, MainActivity.class);
                }
                // Starting an activity and finishing this one are UI operations, so they are
                // posted to the main thread instead of running on the timer thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(nextIntent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        finish();
                    }
                });
            }
        };

        timer.schedule(timerTask, 3000); // 三秒后执行timerTask任务
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            // Cancelling stops the task if it has not run yet, so closing the launch screen within
            // three seconds does not open the next screen.
            timer.cancel();
            timerTask.cancel();
            timerTask = null;
            timer = null;
        }

        if (settings != null) {
            settings.clearInstance();
        }
    }
}
