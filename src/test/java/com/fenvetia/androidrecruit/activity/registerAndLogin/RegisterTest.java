package com.fenvetia.androidrecruit.activity.registerAndLogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.fenvetia.androidrecruit.AppTest;
import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.fragment.register.BaseInfoFragment;
import com.fenvetia.androidrecruit.fragment.register.CertificationFragment;
import com.fenvetia.androidrecruit.fragment.register.DetailedInfoFragment;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;
import com.fenvetia.androidrecruit.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// register step by step (declaration, base info, detailed info, certification); the new user ends logged in
public class RegisterTest extends AppTest {
    private static final String PHONE = "13912345678";
    private RegisterActivity reg;

    private void step(Class<?> fragment) {
        await(() -> fragment.isInstance(reg.getSupportFragmentManager().findFragmentById(R.id.fl_register)));
    }

    private void choose(int item) {
        AlertDialog dialog = (AlertDialog) awaitDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void declareAndBaseInfo(String confirm) {
        click(reg, R.id.btn_agree);
        step(BaseInfoFragment.class);
        type(reg, R.id.et_username, "新用户");
        type(reg, R.id.et_cell, PHONE);
        click(reg, R.id.btn_get_code);
        await(() -> server.lastSms(PHONE) != null);
        type(reg, R.id.et_code, server.lastSms(PHONE));
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_password_confirm, confirm);
        type(reg, R.id.et_email, "new@example.com");
        click(reg, R.id.btn_next);
    }

    private void detailedInfo() {
        step(DetailedInfoFragment.class);
        type(reg, R.id.et_real_name, "李四");
        type(reg, R.id.et_id_card, "110105199203151233");
        type(reg, R.id.et_height, "170");
        type(reg, R.id.et_weight, "60.5");
        click(reg, R.id.tv_birthday);
        AlertDialog date = (AlertDialog) awaitDialog();
        ViewGroup wheels = (ViewGroup) ((ShadowAlertDialog) shadowOf(date)).getView();
        int[] ymd = {1992, 3, 15};
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(ymd[i]);
        }
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(reg, R.id.tv_nationality);
        choose(0);
    }

    @Test
    public void eachStepChecksItsInputAndTheNewUserEndsLoggedIn() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        reg = Robolectric.buildActivity(RegisterActivity.class, awaitStarted(login, RegisterActivity.class)).setup().get();
        assertTrue(login.isFinishing());
        declareAndBaseInfo("abc124");
        assertEquals(reg.getString(R.string.pwd_verify), confirmMessage());
        type(reg, R.id.et_username, "测试用户");
        type(reg, R.id.et_password_confirm, "abc123");
        click(reg, R.id.btn_next);
        assertEquals("该昵称已被使用", confirmMessage());
        type(reg, R.id.et_username, "新用户");
        click(reg, R.id.btn_next);

        detailedInfo();
        RadioGroup sex = (RadioGroup) reg.findViewById(R.id.rg_sex);
        sex.getChildAt(1).performClick();
        click(reg, R.id.btn_next);
        assertEquals(reg.getString(R.string.sex_and_resident_sum), confirmMessage());
        sex.getChildAt(0).performClick();
        type(reg, R.id.et_weight, "60.555");
        click(reg, R.id.btn_next);
        assertEquals(reg.getString(R.string.format_weight), confirmMessage());
        type(reg, R.id.et_weight, "60.5");
        click(reg, R.id.btn_next);

        step(CertificationFragment.class);
        click(reg, R.id.btn_register_submit);
        assertEquals(reg.getString(R.string.not_null_identification), confirmMessage());
        click(reg, R.id.btn_jump_register);
        await(reg::isFinishing);
        assertEquals("新用户", SharedPreferencesHelper.getUserToken(reg).getNickname());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reg).getResultCode());
    }

    // WeChat account bound to no user, registered anew with the three photos: the WeChat screen closes logged in
    @Test
    public void weChatRegistrationWithPhotos() throws IOException {
        WXEntryActivity wx = LoginTest.wx("stranger");
        await(() -> wx.findViewById(R.id.ll_wx_bind).getVisibility() == View.VISIBLE);
        click(wx, R.id.btn_wx_register);
        ShadowActivity.IntentForResult started = shadowOf(wx).getNextStartedActivityForResult();
        assertEquals("wx-stranger", started.intent.getStringExtra("unionid"));
        reg = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        declareAndBaseInfo("abc123");
        detailedInfo();
        click(reg, R.id.btn_next);
        step(CertificationFragment.class);

        answerPhoto(reg, R.id.rl_pros, true);
        answerPhoto(reg, R.id.rl_corn, false);
        answerDocument(reg, R.id.rl_camera);
        assertEquals(View.GONE, reg.findViewById(R.id.tv_carema_tip).getVisibility());
        click(reg, R.id.btn_register_submit);
        await(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        shadowOf(wx).receiveResult(started.intent, shadowOf(reg).getResultCode(), null);
        assertTrue(wx.isFinishing());

        String token = LoginTest.token();
        String pics = new Scanner(new URL(server.baseUrl() + "user_ic_pics/user_ic_pics_url.json?access_token=" + token)
                .openStream(), "UTF-8").useDelimiter("\\A").next();
        assertFalse(pics, pics.contains("\"\""));
        SharedPreferencesHelper.clearUserToken(reg);
        Activity again = LoginTest.wx("stranger");
        await(again::isFinishing);
        assertEquals(token, LoginTest.token());
        assertNotEquals(TOKEN, token);
    }
}
