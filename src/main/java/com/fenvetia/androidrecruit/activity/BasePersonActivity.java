/*
 * Base for activities driven by a timer: a Handler made with the instance turns message code 2
 * into onTimerTick and code 3 into onTimerFinish, which subclasses implement. The timer and its
 * task are cancelled and nulled in onDestroy when set.
 */
package com.fenvetia.androidrecruit.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePersonActivity extends BaseActivity {
    public int counter = 0;
    protected Timer timer;
    protected TimerTask timerTask;

    protected Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // The normal dispatch runs first. Codes other than 2 and 3 get nothing more here.
            switch (msg.what) {
                case 2:
                    onTimerTick();
                    break;

                case 3:
                    onTimerFinish();
                    break;
            }
        }

    };

    protected abstract void onTimerFinish();

    protected abstract void onTimerTick();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
