/*
 * Lets the signed-in user change their password. On submit, onClick trims the three fields and
 * runs a fixed chain of checks that stops at the first failure and shows a prompt dialog for it.
 * Only when every check passes does it send the current, new and confirmation passwords to
 * SubjectApi.changePassword, using the access token from the inherited userToken. The callback
 * treats status 200 or 204 as success, showing a toast and closing the screen. For other codes it
 * shows the server's error text, but only when isOK is true.
 */
package com.fenvetia.androidrecruit.activity.systemset.change;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.entity.UserTokenEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;

public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass_word);
        initSystemBar();
        initViews();
    }

    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        // The title lookup is guarded, so a layout without a title bar leaves the title unset
        // instead of crashing.
        if (titleView != null){
            TextView midTitle = (TextView) titleView.findViewById(R.id.tv_midtitle);
            midTitle.setText(R.string.change_password);
        }

    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btn_sumbit);
        submitButton.setOnClickListener(this);
        oldPasswordEdit = (EditText) findViewById(R.id.et_oldpwd);
        newPasswordEdit = (EditText) findView(R.id.et_newpwd);
        confirmPasswordEdit = (EditText) findView(R.id.et_newpwd_confirm);
    }

    /**
     * These lifecycle overrides only delegate to BaseActivity and add no behaviour of their own.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sumbit:
                // Trimming means surrounding spaces do not count. For example, "  abc12  " is
                // checked as "abc12", which has five characters and fails the length check.
                String currentPwd = oldPasswordEdit.getText().toString().trim();
                String newPwd = newPasswordEdit.getText().toString().trim();
                String confirmPwd = confirmPasswordEdit.getText().toString().trim();
                // Length is checked before format for each password, so a short input always gets
                // the length message. For example, "a1" triggers pwd_digit, never pwd_form. The
                // current password is validated in full before the new one.
                if (currentPwd.length() < 6) {
                    new MessageDialog(this, R.string.prompt, R.string.pwd_digit).show();
                } else if (!CommonUtil.isValidPassword(currentPwd)) {
                    new MessageDialog(this, R.string.prompt, R.string.pwd_form).show();
                } else if (newPwd.length() < 6) {
                    new MessageDialog(this, R.string.prompt, R.string.new_pwd_digit).show();
                } else if (!CommonUtil.isValidPassword(newPwd)) {
                    new MessageDialog(this, R.string.prompt, R.string.new_pwd_form).show();
                } else if (!newPwd.equals(confirmPwd)) {
                    new MessageDialog(this, R.string.prompt, R.string.pwd_new_verify).show();
                } else if (newPwd.equals(currentPwd)) {
                    new MessageDialog(this, R.string.prompt, R.string.pwd_old_new_verify).show();
                } else {
                    // confirmPwd is sent as well, and at this point it always equals newPwd.
                    SubjectApi.getInstance().changePassword(this, userToken.getAccess_token(),
                            currentPwd, newPwd, confirmPwd, new ResponseCallback() {
                                @Override
                                public void onResult(String result, Boolean isOK, int code) {
                                    // When isOK is false, the callback shows nothing and the
                                    // screen stays open.
                                    if (isOK) {
                                        // The response is parsed before the status check, but its
                                        // error field is read only in the final branch.
                                        UserTokenEntity userTokenEntity = UserTokenEntity.toObject(result);
                                        if (code == 200) {
                                            CommonUtil.showToast(ChangePassWordActivity.this, getResources().getString(R.string.change_ok));
                                            finish();
                                        }else if(code==204){
                                            CommonUtil.showToast(ChangePassWordActivity.this, getResources().getString(R.string.change_ok));
                                            finish();
                                        }else {
                                            new MessageDialog(ChangePassWordActivity.this, "错误", userTokenEntity.error, null, null, false).show();
                                        }
                                    }
                                }
                            });
                }
                break;
            default:
                break;
        }
    }
}
