/*
 * Receives WeChat's reply to an auth request, both at creation and when a new intent reaches the
 * running activity, and exchanges the auth code for a login through SubjectApi. Every HTTP answer
 * to the login or to a binding goes to LoginActivity.saveLogin together with its status code. If
 * the login answer has a non-200 status and names a unionid, the binding form appears instead.
 * From there the user can bind an existing phone and password, or register through
 * RegisterActivity, whose RESULT_OK closes this screen. A failed or non-auth reply shows a toast
 * and finishes.
 */
package com.fenvetia.androidrecruit.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.activity.registerAndLogin.LoginActivity;
import com.fenvetia.androidrecruit.activity.registerAndLogin.RegisterActivity;
import com.fenvetia.androidrecruit.application.RecruitApplication;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat answers the login request here (the SDK's wxapi.WXEntryActivity convention): the auth code logs
 * in through the server; a WeChat account bound to no user is bound to an existing one or registered anew.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener, ResponseCallback {
    private static final int REQUEST_REGISTER = 1;

    private View bindLayout;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private String unionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);
        initSystemBar();
        bindLayout = findView(R.id.ll_wx_bind);
        phoneEdit = findView(R.id.et_cell);
        passwordEdit = findView(R.id.et_password);
        findView(R.id.btn_wx_bind).setOnClickListener(this);
        findView(R.id.btn_wx_register).setOnClickListener(this);
        // handleIntent passes the WeChat reply carried by the intent to onReq or onResp of this
        // activity.
        RecruitApplication.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        ((TextView) titleView.findViewById(R.id.tv_midtitle)).setText(R.string.wx_bind_title);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one and is handled the same way as in onCreate.
        setIntent(intent);
        RecruitApplication.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or denied authorisation fails this check as well and ends the screen with a
        // toast.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SubjectApi.getInstance().wxLogin(this, ((SendAuth.Resp) resp).code, new ResponseCallback() {
                @Override
                public void onResult(String response, Boolean isSuccess, int statusCode) {
                    // Only a non-200 HTTP answer whose body names a unionid stops here; everything
                    // else, network failures included, goes on to onResult.
                    if (isSuccess && statusCode != 200 && showBinding(response)) {
                        return;
                    }
                    WXEntryActivity.this.onResult(response, isSuccess, statusCode);
                }
            });
        } else {
            CommonUtil.showToast(this, getString(R.string.wx_auth_failed));
            finish();
        }
    }

    // A WeChat account bound to no user: the server's error names its unionid; binding or registering is offered
    private boolean showBinding(String response) {
        try {
            // Reads errors[0].unionid; optString gives an empty string when the key is absent, and
            // the check below treats that as no binding case.
            unionId = new JSONObject(response).getJSONArray("errors").getJSONObject(0).optString("unionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(unionId)) {
            return false;
        }
        bindLayout.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wx_bind:
                String phone = phoneEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // The trimmed input must pass LoginActivity.checkInput before the bind request
                // goes out; its answer comes back to onResult.
                if (LoginActivity.checkInput(this, phone, password)) {
                    SubjectApi.getInstance().wxBind(this, phone, password, unionId, this);
                }
                break;
            case R.id.btn_wx_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                // The unionid from the server's answer is passed on under the key "unionid".
                intent.putExtra("unionid", unionId);
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
            default:
                break;
        }
    }

    // RegisterActivity answers RESULT_OK once the new user, bound to this WeChat account, is logged in
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the screen open, so binding can still be tried.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            finish();
        }
    }

    // Result of the WeChat login (200) or of binding an existing account
    @Override
    public void onResult(String response, Boolean isSuccess, int statusCode) {
        if (isSuccess) {
            // Network failures are ignored here, and the screen stays open after saving.
            LoginActivity.saveLogin(this, response, statusCode);
        }
    }
}
