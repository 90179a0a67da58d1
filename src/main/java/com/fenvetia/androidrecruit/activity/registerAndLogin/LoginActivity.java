/*
 * Login screen offering password, SMS-code and WeChat sign-in. Every click first reads the phone
 * field. The password and SMS paths validate it locally with checkInput before calling SubjectApi,
 * and both results come back to onResult, which passes them to saveLogin to store the token and
 * close the screen. The get-code button requests an SMS and, on status 200, runs a 60-second
 * countdown: a Timer posts its ticks to the inherited handler. WeChat login only sends the auth
 * request from here; onResume closes the screen once a token exists after that request was sent.
 */
package com.fenvetia.androidrecruit.activity.registerAndLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BasePersonActivity;
import com.fenvetia.androidrecruit.application.RecruitApplication;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.entity.UserTokenEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BasePersonActivity implements View.OnClickListener, ResponseCallback {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    /**
     * Set from the return value of sendReq, so it is true only after a WeChat auth request was
     * actually handed to the WeChat app; onResume uses it to tell a return from WeChat apart from
     * other resumes.
     */
    private boolean wxRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initSystemBar();
        initViews();
    }

    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        ((TextView) titleView.findViewById(R.id.tv_midtitle)).setText(R.string.login_title);
    }

    private void initViews() {
        phoneEdit = findView(R.id.et_cell);
        passwordEdit = findView(R.id.et_password);
        codeEdit = findView(R.id.et_code);
        getCodeButton = findView(R.id.btn_get_code);
        // The activity is the one click listener for all five controls, and onClick tells them
        // apart by view id.
        getCodeButton.setOnClickListener(this);
        findView(R.id.btn_login).setOnClickListener(this);
        findView(R.id.btn_sms_login).setOnClickListener(this);
        findView(R.id.btn_wx_login).setOnClickListener(this);
        findView(R.id.tv_register).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from WeChat with the login done in WXEntryActivity: nothing left to do here
        if (wxRequested && userToken != null) {
            finish();
        }
    }

    /**
     * 手机号（password 不为 null 时还有密码）的本地校验，不通过时提示并返回 false
     */
    public static boolean checkInput(Context context, String phone, String password) {
        // 0 means no error, and the first failing check stores its message id, so only that one is
        // reported. Example: phone "13800" (5 chars) stops at null_cell and returns false; with
        // password null, an 11-digit valid phone passes and both password checks are skipped.
        // phone must not be null.
        int message = 0;
        if (phone.length() < 11) {
            message = R.string.null_cell;
        } else if (!CommonUtil.isValidPhone(phone)) {
            message = R.string.invalid_cell;
        } else if (password != null && password.length() < 6) {
            message = R.string.pwd_digit;
        } else if (password != null && !CommonUtil.isValidPassword(password)) {
            message = R.string.pwd_form;
        }
        if (message != 0) {
            new MessageDialog(context, R.string.prompt, message).show();
        }
        return message == 0;
    }

    @Override
    public void onClick(View v) {
        // Read for every click, including the register link, where it is not used.
        String phone = phoneEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_login:
                String password = passwordEdit.getText().toString().trim();
                if (checkInput(this, phone, password)) {
                    // The activity itself is the callback, so the result arrives in onResult
                    // below.
                    SubjectApi.getInstance().login(this, phone, password, this);
                }
                break;
            case R.id.btn_get_code:
                // A null password limits checkInput to the phone checks.
                if (checkInput(this, phone, null)) {
                    sendSmsCaptcha(phone);
                }
                break;
            case R.id.btn_sms_login:
                String code = codeEdit.getText().toString().trim();
                if (!checkInput(this, phone, null)) {
                    break;
                }
                // Six characters is the minimum; shorter codes are rejected before the format
                // check runs.
                if (code.length() < 6 || !CommonUtil.isValidCode(code)) {
                    new MessageDialog(this, R.string.prompt, R.string.fail_code).show();
                } else {
                    SubjectApi.getInstance().smsLogin(this, phone, code, this);
                }
                break;
            case R.id.btn_wx_login:
                IWXAPI wxApi = RecruitApplication.getInstance().getWxApi();
                if (!wxApi.isWXAppInstalled()) {
                    CommonUtil.showToast(this, getString(R.string.login_wx_not_installed));
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // sendReq returns false when the request cannot be handed over, which leaves
                    // wxRequested false so onResume will not close the screen.
                    wxRequested = wxApi.sendReq(req);
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                // Finishing here removes the login screen from the back stack while registration
                // is shown.
                finish();
                break;
            default:
                break;
        }
    }

    private void sendSmsCaptcha(String phone) {
        SubjectApi.getInstance().sendSmsCaptcha(this, phone, new ResponseCallback() {
            @Override
            public void onResult(String response, Boolean isSuccess, int statusCode) {
                // isSuccess false means no server response arrived, and nothing is shown in that
                // case.
                if (isSuccess) {
                    if (statusCode == 200) {
                        startCountdown();
                    } else {
                        // Non-200 answers carry an error text, which is parsed with the same
                        // UserTokenEntity used for login responses.
                        new MessageDialog(LoginActivity.this, "错误", UserTokenEntity.toObject(response).error, null, null, false).show();
                    }
                }
            }
        });
    }

    // 60 s countdown on the get-code button: what=2 every second, what=3 at the end
    private void startCountdown() {
        // Trace: counter starts at 60 and is shown at once. After 1 s the task drops it to 59 and
        // posts what=2, and so on. The 60th run brings it to 0, cancels the task and posts what=3,
        // about 60 s after the tap.
        counter = 60;
        // Disabled for the whole countdown so a second SMS cannot be requested; onTimerFinish
        // enables it again.
        getCodeButton.setEnabled(false);
        // Called directly so the button shows 60 right away instead of after the first one-second
        // delay.
        onTimerTick();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so the UI is touched only through the handler
                // messages.
                counter--;
                if (counter > 0) {
                    handler.sendEmptyMessage(2);
                } else {
                    cancel();
                    handler.sendEmptyMessage(3);
                }
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    protected void onTimerTick() {
        // code_countdown is a format string that takes the remaining seconds.
        getCodeButton.setText(getString(R.string.code_countdown, counter));
    }

    @Override
    protected void onTimerFinish() {
        getCodeButton.setText(R.string.get_code_text);
        getCodeButton.setEnabled(true);
    }

    /**
     * 登录结果：成功时保存用户令牌并关闭界面，否则提示服务器的错误
     */
    public static void saveLogin(Activity activity, String response, int statusCode) {
        // The response is parsed before the status check because both branches use it: the token
        // on 200, the error text otherwise.
        UserTokenEntity entity = UserTokenEntity.toObject(response);
        if (statusCode == 200) {
            // The token is stored through the application context, so storing it does not depend
            // on the activity that is being finished.
            SharedPreferencesHelper.saveUserToken(activity.getApplicationContext(), entity.userToken);
            activity.finish();
        } else {
            new MessageDialog(activity, "错误", entity.error, null, null, false).show();
        }
    }

    // Result of the password or SMS-code login
    @Override
    public void onResult(String response, Boolean isSuccess, int statusCode) {
        if (isSuccess) {
            // Password login and SMS login share this handling; a missing response (isSuccess
            // false) is ignored.
            saveLogin(this, response, statusCode);
        }
    }
}
