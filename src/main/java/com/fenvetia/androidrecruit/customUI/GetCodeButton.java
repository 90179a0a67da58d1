/*
 * Button that requests an SMS code for the phone number set on it, then locks itself for 60
 * seconds. A click validates the number locally and calls SubjectApi with the button as callback.
 * Any 2xx answer disables the button and starts a CountDownTimer, which relabels it each second
 * and restores it at the end.
 */
package com.fenvetia.androidrecruit.customUI;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.entity.UserTokenEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;

/**
 * 获取短信验证码按钮：发送成功后倒计时60秒才能再次发送
 */
public class GetCodeButton extends Button implements View.OnClickListener, ResponseCallback {
    private static final long COUNT_DOWN_MILLIS = 60 * 1000;

    /**
     * Starts empty until setPhone supplies the number that the next click checks.
     */
    private String phone = "";

    private CountDownTimer countDownTimer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds up to whole seconds: 59,980 ms left shows 60, and 1,200 ms shows 2.
            setText(getContext().getString(R.string.code_countdown, (millisUntilFinished + 999) / 1000));
        }

        @Override
        public void onFinish() {
            setText(R.string.get_code_text);
            setEnabled(true);
        }
    };

    /**
     * The two-argument constructor is the one used when the button is inflated from an XML layout.
     */
    public GetCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.get_code_text);
        setOnClickListener(this);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtil.isValidPhone(phone)) {
            new MessageDialog(getContext(), R.string.prompt, R.string.invalid_cell).show();
            return;
        }
        SubjectApi.getInstance().sendSmsCaptcha(getContext(), phone, this);
    }

    @Override
    public void onResult(String response, Boolean isSuccess, int statusCode) {
        // No server response arrived, so the button stays enabled.
        if (!isSuccess) {
            return;
        }
        if (statusCode >= 200 && statusCode < 300) {
            setEnabled(false);
            countDownTimer.start();
        } else {
            new MessageDialog(getContext(), "错误", UserTokenEntity.toObject(response).error, null, null, false).show();
        }
    }
}
