package com.fenvetia.androidrecruit.activity.registerAndLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetia.androidrecruit.AppTest;
import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.MainActivity;
import com.fenvetia.androidrecruit.entity.UserTokenEntity;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;
import com.fenvetia.androidrecruit.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// log in by password, SMS code and WeChat (WeChat's answer to WXEntryActivity: bound, bind, unbound)
public class LoginTest extends AppTest {
    private static final String PHONE = "13800138000";
    private ActivityController<LoginActivity> opened;
    private LoginActivity login;

    @Before
    public void open() {
        opened = Robolectric.buildActivity(LoginActivity.class).setup();
        login = opened.get();
    }

    // ends the SMS countdown's timer
    @After
    public void close() {
        opened.pause().stop().destroy();
    }

    static String token() {
        UserTokenEntity.UserToken t = SharedPreferencesHelper.getUserToken(RuntimeEnvironment.getApplication());
        return t == null ? null : t.getAccess_token();
    }

    // WeChat's answer with an auth code (none: the user denied it), handed over as the WeChat app does
    static WXEntryActivity wx(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b);
        i.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        i.putExtra("_mmessage_appPackage", "com.tencent.mm");
        i.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
    }

    @Test
    public void passwordLoginFromMyTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        ((ViewGroup) main.findViewById(R.id.viewindicator)).getChildAt(3).performClick();
        await(() -> main.findViewById(R.id.tv_log_out) != null);
        click(main, R.id.tv_log_out);
        login = Robolectric.buildActivity(LoginActivity.class, awaitStarted(main, LoginActivity.class)).setup().get();
        assertEquals(R.anim.in_from_down, shadowOf(main).getPendingTransitionEnterAnimationResourceId());

        String[][] cases = {{"1380013800", "abc123", "null_cell"}, {"12800138000", "abc123", "invalid_cell"},
                {PHONE, "abc12", "pwd_digit"}, {PHONE, "abc_123", "pwd_form"}};
        for (String[] k : cases) {
            type(login, R.id.et_cell, k[0]);
            type(login, R.id.et_password, k[1]);
            click(login, R.id.btn_login);
            assertEquals(login.getString(login.getResources().getIdentifier(k[2], "string", login.getPackageName())), confirmMessage());
        }
        type(login, R.id.et_cell, PHONE);
        type(login, R.id.et_password, "abc124");
        click(login, R.id.btn_login);
        assertEquals("手机号或密码错误", confirmMessage());
        assertNull(token());
        type(login, R.id.et_password, "abc123");
        click(login, R.id.btn_login);
        await(login::isFinishing);
        assertEquals(TOKEN, token());
        c.pause().resume();
        assertEquals("测试用户", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(main.getString(R.string.log_out), ((TextView) main.findViewById(R.id.tv_log_out)).getText().toString());
    }

    @Test
    public void smsCodeLogin() {
        type(login, R.id.et_cell, PHONE);
        click(login, R.id.btn_get_code);
        await(() -> !login.findViewById(R.id.btn_get_code).isEnabled());
        assertEquals("60秒后重发", ((TextView) login.findViewById(R.id.btn_get_code)).getText().toString());
        type(login, R.id.et_code, "12345");
        click(login, R.id.btn_sms_login);
        assertEquals(login.getString(R.string.fail_code), confirmMessage());
        String code = server.lastSms(PHONE);
        type(login, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        click(login, R.id.btn_sms_login);
        assertEquals("验证码错误", confirmMessage());
        type(login, R.id.et_code, code);
        click(login, R.id.btn_sms_login);
        await(login::isFinishing);
        assertEquals(TOKEN, token());
    }

    @Test
    public void weChatNeedsItsAppAndItsConsent() {
        click(login, R.id.btn_wx_login);
        assertEquals(login.getString(R.string.login_wx_not_installed), awaitToast());
        assertFalse(login.isFinishing());
        Activity denied = wx(null);
        assertEquals(login.getString(R.string.wx_auth_failed), awaitToast());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void weChatAnswerLogsInABoundAccountAndBindsAnUnboundOne() {
        Activity bound = wx("tester");
        await(bound::isFinishing);
        assertEquals(TOKEN, token());
        SharedPreferencesHelper.clearUserToken(RuntimeEnvironment.getApplication());

        WXEntryActivity unbound = wx("newcomer");
        await(() -> unbound.findViewById(R.id.ll_wx_bind).getVisibility() == View.VISIBLE);
        type(unbound, R.id.et_cell, PHONE);
        type(unbound, R.id.et_password, "abc124");
        click(unbound, R.id.btn_wx_bind);
        assertEquals("手机号或密码错误", confirmMessage());
        type(unbound, R.id.et_password, "abc123");
        click(unbound, R.id.btn_wx_bind);
        await(unbound::isFinishing);
        assertEquals(TOKEN, token());
        SharedPreferencesHelper.clearUserToken(RuntimeEnvironment.getApplication());

        Activity again = wx("newcomer.2");
        await(again::isFinishing);
        assertEquals(TOKEN, token());
    }
}
