package com.fenvetia.androidrecruit.customUI;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信验证码按钮：发送成功后倒计时60秒才能再次发送
 */
public class GetCodeButton extends Button implements View.OnClickListener, ResponseCallback {
    private static final long COUNT_DOWN_MILLIS = 60 * 1000;

    private String phone = "";

    private CountDownTimer countDownTimer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            setText(getContext().getString(R.string.code_countdown, (millisUntilFinished + 999) / 1000));
        }

        @Override
        public void onFinish() {
            setText(R.string.get_code_text);
            setEnabled(true);
        }
    };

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
        if (!isSuccess) {
            return;
        }
        if (statusCode >= 200 && statusCode < 300) {
            setEnabled(false);
            countDownTimer.start();
        } else if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("errors")) {
                    String errMsg = jsonObject.getJSONArray("errors").getJSONObject(0).getString("err_msg");
                    new MessageDialog(getContext(), "错误", errMsg, null, null, false).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
