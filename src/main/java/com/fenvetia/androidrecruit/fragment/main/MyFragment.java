/*
 * Shows the personal tab: the user's name, a login/logout button, the app version, and rows that
 * open account screens. onResume reloads the stored user token each time the tab becomes visible,
 * so the labels reflect a login or logout done on another screen. Most rows open their screen only
 * when the token holds a non-empty access token; otherwise they go through logoutOrLogin. The
 * about row opens without that check. logoutOrLogin reads the button's current label to choose
 * between confirming a logout and opening LoginActivity.
 */
package com.fenvetia.androidrecruit.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.aboutus.AboutUsActvity;
import com.fenvetia.androidrecruit.activity.identification.MyIdentificationActivity;
import com.fenvetia.androidrecruit.activity.myapplyfor.MyApplyForActivity;
import com.fenvetia.androidrecruit.activity.myattention.MyAttentionActivity;
import com.fenvetia.androidrecruit.activity.myinfo.MyInfoActivity;
import com.fenvetia.androidrecruit.activity.mywashout.MyWashOutActivity;
import com.fenvetia.androidrecruit.activity.registerAndLogin.LoginActivity;
import com.fenvetia.androidrecruit.activity.systemset.SystemSetActivity;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.entity.UserTokenEntity;
import com.fenvetia.androidrecruit.util.AppInfoHelper;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;

public class MyFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView userNameText;
    private LinearLayout userInfoLayout;
    /**
     * Each of these layouts gets this fragment as its click listener in bindClickListeners.
     */
    private RelativeLayout applyLayout, settingLayout, aboutLayout, updateLayout,
            identificationLayout, attentionLayout, washoutLayout;
    private TextView logoutText;
    private TextView versionText;
    /**
     * Read from storage in onResume and set to null on a confirmed logout. Null means no stored
     * login.
     */
    private UserTokenEntity.UserToken userToken;

    private void bindClickListeners() {
        userInfoLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        identificationLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        washoutLayout.setOnClickListener(this);
    }

    private void logoutOrLogin() {
        // The button label doubles as the login state. It reads log_out only when onResume found a
        // token with a nickname, so a match means a logout is offered instead of the login screen.
        if (logoutText.getText().toString().equals(getResources().getString(R.string.log_out))) {
            new MessageDialog(getContext(), R.string.prompt, R.string.logout_hint, null, new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm(boolean isOk, Bundle bundle) {
                    if (isOk) {

                        // A confirmed logout clears the stored token and then drops the cached
                        // one, so later row clicks fail the access-token check and lead back here
                        // or to login.
                        SharedPreferencesHelper.clearUserToken(getContext());

                        userToken = null;

                        logoutText.setText(R.string.btn_login);
                        // Here the name shows login_name, whereas onResume uses user_name for the
                        // logged-out state.
                        userNameText.setText(R.string.login_name);
                    }
                }
            }, true).show();
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
        }
    }

    private void initViews() {
        userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);

        userInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_info);

        applyLayout = (RelativeLayout) rootView.findViewById(R.id.ll_my_apply);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.ll_system_setting);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.ll_about_us);
        identificationLayout = (RelativeLayout) rootView.findViewById(R.id.ll_my_identification);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.ll_check_for_updates);
        attentionLayout = (RelativeLayout) rootView.findViewById(R.id.ll_my_attention);

        logoutText = (TextView) rootView.findViewById(R.id.tv_log_out);

        //---------------设置显示当前版本号------------------
        versionText = (TextView) rootView.findViewById(R.id.tv_version_number);
        versionText.setText("当前版本  "
                + AppInfoHelper.getInstance(getActivity().getApplicationContext()).getVersionName());
        //-------------------------------------------------

        washoutLayout = (RelativeLayout) rootView.findViewById(R.id.ll_my_washout);

        // Must run after every findViewById above, because it calls setOnClickListener on each of
        // those fields.
        bindClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        userToken = SharedPreferencesHelper.getUserToken(getActivity());
        // The label depends on the nickname, while the row checks in onClick depend on the access
        // token. A token with a nickname but an empty access token shows log_out, and its
        // protected rows then lead to the logout dialog.
        if (userToken == null || TextUtils.isEmpty(userToken.getNickname())) {
            logoutText.setText(R.string.btn_login);
            userNameText.setText(R.string.user_name);
        } else {
            userNameText.setText(userToken.getNickname());
            logoutText.setText(R.string.log_out);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_user_info://进入个人信息界面
                // Same gate as the rows below. A stored token with a non-empty access token opens
                // the screen; anything else goes to logoutOrLogin, which offers a logout or opens
                // login depending on the label.
                if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
                    intent = new Intent(getActivity(), MyInfoActivity.class);
                    startActivity(intent);
                } else
                    logoutOrLogin();
                break;

            case R.id.ll_my_apply://进入我的申请界面
                if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
                    intent = new Intent(getActivity(), MyApplyForActivity.class);
                    startActivity(intent);
                } else
                    logoutOrLogin();
                break;

            case R.id.ll_my_attention://进入我的关注界面
                if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
                    intent = new Intent(getActivity(), MyAttentionActivity.class);
                    startActivity(intent);
                } else
                    logoutOrLogin();
                break;

            case R.id.ll_my_identification://进入我的鉴定界面
                if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
                    intent = new Intent(getActivity(), MyIdentificationActivity.class);
                    startActivity(intent);
                } else
                    logoutOrLogin();
                break;

            case R.id.ll_my_washout://进入淘汰界面
                if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
                    intent = new Intent(getActivity(), MyWashOutActivity.class);
                    startActivity(intent);
                } else
                    logoutOrLogin();
                break;

            case R.id.ll_system_setting://进入系统设置界面
                if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
                    intent = new Intent(getActivity(), SystemSetActivity.class);
                    startActivity(intent);
                } else
                    logoutOrLogin();
                break;

            case R.id.ll_about_us://进入关于我们界面
                // About us opens without any login check.
                intent = new Intent(getActivity(), AboutUsActvity.class);
                startActivity(intent);
                break;

            case R.id.tv_log_out://登出、登录
                logoutOrLogin();
                break;

            // Ids without a case here end up in this branch and do nothing.
            default:
                break;
        }
    }
}
