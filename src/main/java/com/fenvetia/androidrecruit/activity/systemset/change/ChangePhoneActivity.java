/*
 * Lets the user rebind the account to a new phone number by entering the current number, a
 * verification code and the new number. Every edit of the current-number field passes its trimmed
 * text to the GetCodeButton. On submit, onClick validates the old number, then the code, then the
 * new number, and returns at the first failure with a prompt dialog. If all three pass,
 * submitPhoneChange calls SubjectApi.changePhone with the inherited userToken's access token.
 * Status 200 or 204 shows a toast and closes the screen. Status 500 shows a fixed error dialog,
 * and any other status shows the server's error text.
 */
package com.fenvetia.androidrecruit.activity.systemset.change;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.callback.SimpleTextWatcher;
import com.fenvetia.androidrecruit.customUI.GetCodeButton;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.entity.UserTokenEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPhoneEdit;
    private EditText codeEdit;
    private GetCodeButton codeButton;
    private EditText newPhoneEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initSystemBar();
        initViews();
    }

    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        TextView midTitle = (TextView) titleView.findViewById(R.id.tv_midtitle);
        midTitle.setText(getResources().getString(R.string.change_phone));
    }

    private void initViews() {
        oldPhoneEdit = (EditText) findView(R.id.et_oldphone);
        codeEdit = (EditText) findView(R.id.et_code);
        codeButton = (GetCodeButton) findView(R.id.btn_get_code);
        // The watcher fires after every change, so codeButton always holds the current trimmed
        // contents of the old-phone field, including an empty string once the field is cleared.
        oldPhoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                codeButton.setPhone(s.toString().trim());
            }
        });
        newPhoneEdit = (EditText) findView(R.id.et_new_phone);
        submitButton = (Button) findView(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                String oldPhone = oldPhoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                String newPhone = newPhoneEdit.getText().toString().trim();
                // The length test runs before isValidPhone. A 10-digit entry such as "1380013800"
                // fails on length alone, and an 11-character entry must still pass isValidPhone.
                if (oldPhone.length() < 11 || !CommonUtil.isValidPhone(oldPhone)) {
                    new MessageDialog(this, R.string.prompt, R.string.invalid_cell_null).show();
                    return;
                }
                // The code must be at least four characters long before isValidCode is consulted.
                if (code.length() < 4 || !CommonUtil.isValidCode(code)) {
                    new MessageDialog(this, R.string.prompt, R.string.fail_code).show();
                    return;
                }
                if (newPhone.length() < 11 || !CommonUtil.isValidPhone(newPhone)) {
                    new MessageDialog(this, R.string.prompt, R.string.iinvalid_new_cell).show();
                    return;
                }
                // This line is reached only when all three checks pass, because each failure
                // returns early.
                submitPhoneChange(oldPhone, code, newPhone);
                break;
            default:
                break;
        }
    }

    private void submitPhoneChange(String oldPhone, String code, String newPhone) {
        // changePhone takes newPhone before code, which differs from this method's own parameter
        // order, so the arguments must not be reordered to match it.
        SubjectApi.getInstance().changePhone(this, userToken.getAccess_token(),
                oldPhone, newPhone, code, new ResponseCallback() {
                    @Override
                    public void onResult(String result, Boolean isOK, int statusCode) {
                        // The response is parsed for every status, but its error field is read
                        // only in the last branch.
                        UserTokenEntity userTokenEntity = UserTokenEntity.toObject(result);
                        if (statusCode == 200) {
                            CommonUtil.showToast(ChangePhoneActivity.this, getResources().getString(R.string.change_ok));
                            ChangePhoneActivity.this.finish();
                        } else if (statusCode == 204) {
                            CommonUtil.showToast(ChangePhoneActivity.this, getResources().getString(R.string.change_ok));
                            ChangePhoneActivity.this.finish();
                        } else if (statusCode == 500) {
                            new MessageDialog(ChangePhoneActivity.this, "错误", "绑定失败，新手机号已被绑定", null, null, false).show();
                        } else {
                            new MessageDialog(ChangePhoneActivity.this, "错误", userTokenEntity.error, null, null, false).show();
                        }
                    }
                });
    }
}
