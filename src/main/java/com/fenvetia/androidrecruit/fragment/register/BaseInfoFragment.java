/*
 * Collects and checks the basic registration fields, then asks the server to check them before the
 * next step. On each Next click the form values are copied into fields and checked locally in a
 * fixed order, and only the first failure is shown as a dialog. When every check passes,
 * SubjectApi.checkBasicInfo is called with this fragment as callback. A 200 reply tells the
 * inherited listener that the "baseInfo" step is done and saves a RegisterEntity built from the
 * same fields, which CertificationFragment later loads. Other replies show the server's first
 * error message.
 */
package com.fenvetia.androidrecruit.fragment.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.callback.SimpleTextWatcher;
import com.fenvetia.androidrecruit.customUI.GetCodeButton;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;
import com.fenvetia.androidrecruit.entity.RegisterEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfoFragment extends RegisterBaseFragment implements ResponseCallback{

    /**
     * Comes from the "unionid" argument and stays null when that key is absent.
     */
    private String unionId;
    /**
     * These fields are overwritten on each Next click and read again in buildRegisterEntity when
     * the reply arrives, so they hold the values of the last attempt sent.
     */
    private String nickname;
    private String phone;
    private String smsCode;
    private String password;
    private String passwordConfirm;
    private String email;
    private String agentCode;

    private GetCodeButton getCodeButton;

    private EditText cellInput;

    /**
     * Copies the values of the last attempt into a new entity; unionid is set only when non-empty,
     * so it stays unset for registrations without one.
     */
    private RegisterEntity buildRegisterEntity() {
        RegisterEntity registerEntity = new RegisterEntity();
        if (!TextUtils.isEmpty(unionId)) {
            registerEntity.setUnionid(unionId);
        }
        registerEntity.setNickname(nickname);
        registerEntity.setPhone(phone);
        registerEntity.setSms_captcha(smsCode);
        registerEntity.setPassword(password);
        registerEntity.setPassword_confirmation(passwordConfirm);
        registerEntity.setEmail(email);
        registerEntity.setAgent_code(agentCode);

        return registerEntity;
    }

    private void initViews() {
        Button nextButton = (Button)rootView.findViewById(R.id.btn_next);
        final EditText usernameInput = (EditText)rootView.findViewById(R.id.et_username);
        final EditText inviteCodeInput = (EditText)rootView.findViewById(R.id.et_invite_code);
        cellInput = (EditText)rootView.findViewById(R.id.et_cell);
        getCodeButton = (GetCodeButton)rootView.findViewById(R.id.btn_get_code);
        getCodeButton.setBackgroundResource(R.drawable.register_selected_bg);
        // Sends the trimmed number to the code button after every edit, so a code request uses the
        // current input, e.g. " 13800000000 " becomes "13800000000".
        cellInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                getCodeButton.setPhone(s.toString().trim());
            }
        });
        final EditText codeInput = (EditText)rootView.findViewById(R.id.et_code);
        final EditText passwordInput = (EditText)rootView.findViewById(R.id.et_password);
        final EditText passwordConfirmInput = (EditText)rootView.findViewById(R.id.et_password_confirm);
        final EditText emailInput = (EditText)rootView.findViewById(R.id.et_email);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only agentCode is trimmed, so spaces count here: a nickname of two spaces is not
                // empty to TextUtils.isEmpty and passes the first check.
                nickname = usernameInput.getText().toString();
                phone = cellInput.getText().toString();
                smsCode = codeInput.getText().toString();
                email = emailInput.getText().toString();
                password = passwordInput.getText().toString();
                passwordConfirm = passwordConfirmInput.getText().toString();
                agentCode = inviteCodeInput.getText().toString().trim();

                // Each branch shows one dialog and sends nothing, so the user sees only the first
                // failing rule in this order.
                if (TextUtils.isEmpty(nickname)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.null_username).show();
                } else if (phone.length() < 11) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.null_cell).show();
                } else if (!CommonUtil.isValidPhone(phone)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.invalid_cell).show();
                } else if (smsCode.length() < 6 || !CommonUtil.isValidCode(smsCode)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.fail_code).show();
                } else if (password.length() < 6){
                    new MessageDialog(getContext(), R.string.prompt, R.string.pwd_digit).show();
                } else if (!CommonUtil.isValidPassword(password)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.pwd_form).show();
                } else if (!password.equals(passwordConfirm)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.pwd_verify).show();
                } else if (TextUtils.isEmpty(email)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.null_email).show();
                } else if (!CommonUtil.isValidEmail(email)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.email_verify).show();
                } else {
                    // The reply comes back through onResult, so this fragment must stay alive for
                    // the step to complete.
                    SubjectApi.getInstance().checkBasicInfo(getContext(), nickname, phone, email, smsCode, password, passwordConfirm, agentCode, BaseInfoFragment.this);
                }
            }
        });
    }

    /**
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base_info, container, false);
        // getArguments() must return a bundle here; if the "unionid" key is missing, unionId stays
        // null.
        unionId = getArguments().getString("unionid");

        initViews();

        return rootView;
    }

    @Override
    public void onResult(String response, Boolean isSuccess, int statusCode) {
        // When isSuccess is false nothing is shown or saved.
        if (isSuccess) {
            if (statusCode == 200) {
                listener.onStepFinished("baseInfo");
                // The snapshot saved here is what the certification step reads back with
                // getRegisterInfo.
                SharedPreferencesHelper.saveRegisterInfo(getContext().getApplicationContext(), buildRegisterEntity());
            } else {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("errors")) {
                            // Expects a body such as {"errors":[{"err_msg":"..."}]} and shows only
                            // the first entry; a body without "errors" shows nothing, and one that
                            // is not valid JSON is only logged.
                            String errMsg = jsonObject.getJSONArray("errors").getJSONObject(0).getString("err_msg");
                            new MessageDialog(getContext(), "错误", errMsg, null, null, false).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only calls the superclass; no state is held here that needs releasing.
        super.onDestroy();
    }
}
