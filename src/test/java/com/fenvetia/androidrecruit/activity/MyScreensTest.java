/*
 * Robolectric tests for the screens reached from the fourth tab of MainActivity: personal info,
 * applications, favourites, identification pictures, settings, password change and phone change.
 * Most tests log in, click through the tab and an entry with open, and build the started activity
 * from the intent MainActivity recorded. They then check what the screen shows and the messages it
 * raises. Results are also checked on the test server through plain HTTP calls made by call, so a
 * saved edit or a refused change is confirmed server-side as well as on screen. Small helpers read
 * view text, press dialog buttons, pick dialog items, capture and dismiss messages, list adapter
 * ids and fake a pull-to-refresh drag.
 */
package com.fenvetia.androidrecruit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvetia.androidrecruit.AppTest;
import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.identification.MyIdentificationActivity;
import com.fenvetia.androidrecruit.activity.myapplyfor.MyApplyForActivity;
import com.fenvetia.androidrecruit.activity.myattention.MyAttentionActivity;
import com.fenvetia.androidrecruit.activity.myinfo.MyInfoActivity;
import com.fenvetia.androidrecruit.activity.projectDetail.ProjectDetailActivity;
import com.fenvetia.androidrecruit.activity.systemset.SystemSetActivity;
import com.fenvetia.androidrecruit.activity.systemset.change.ChangePassWordActivity;
import com.fenvetia.androidrecruit.activity.systemset.change.ChangePhoneActivity;
import com.fenvetia.androidrecruit.entity.ProjectsListEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// my info, applications, favourites, identification, settings, password, phone
public class MyScreensTest extends AppTest {

    /**
     * Logs in before MainActivity is built, then clicks child 3 of the indicator (the fourth tab)
     * and the given entry. It builds and sets up the target from the intent MainActivity started
     * for c. It returns the controller rather than the activity so callers such as the favourites
     * test can drive the lifecycle later.
     */
    private <T extends Activity> ActivityController<T> open(int entry, Class<T> c) {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.viewindicator)).getChildAt(3).performClick();
        await(() -> true);
        main.findViewById(entry).performClick();
        return Robolectric.buildActivity(c, awaitStarted(main, c)).setup();
    }

    /**
     * Casts to TextView, so it reads edit fields the same way as labels; a view of another type
     * fails with ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only for dialogs that are AlertDialogs; the cast fails for any other Dialog returned by
     * awaitDialog.
     */
    private static AlertDialog alert() {
        return (AlertDialog) awaitDialog();
    }

    /**
     * Presses the positive button, then awaits once so whatever the press triggers has a chance to
     * run before the caller's next step.
     */
    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    /**
     * Opens the field's choice dialog with a click, then selects the item at index item through
     * the dialog's shadow.
     */
    private static void pick(Activity a, int id, int item) {
        click(a, id);
        shadowOf(alert()).clickOnItem(item);
    }

    /**
     * Captures the message first, then confirms its dialog so the next case in a loop starts with
     * no dialog open.
     */
    private static String msgAfter(Activity a, int id) {
        click(a, id);
        String m = awaitMessage();
        confirm(awaitDialog());
        return m;
    }

    /**
     * A null json leaves the builder's default GET; otherwise the JSON goes as a POST body. The
     * call runs synchronously and returns the body text. IOException is rethrown unchecked so call
     * can be used inside the await lambdas.
     */
    private String call(String path, String json) {
        Request.Builder r = new Request.Builder().url(server.baseUrl() + path);
        if (json != null) {
            r.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try {
            return new OkHttpClient().newCall(r.build()).execute().body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Unwraps the HeaderViewListAdapter that the pull-to-refresh list puts around the real
     * adapter. It joins project ids with no separator, so ids 1 then 2 give "12". The list must
     * have that wrapper and hold ProjectsListEntity.Projects items, or the casts fail.
     */
    private static String names(ListView lv) {
        StringBuilder s = new StringBuilder();
        android.widget.Adapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            s.append(((ProjectsListEntity.Projects) ad.getItem(i)).getId());
        }
        return s.toString();
    }

    /**
     * Sends five touch events at x 10: index 0 maps to action 0 (ACTION_DOWN) at y 10, index 4 to
     * action 1 (ACTION_UP) at y 2000, and the rest to action 2 (ACTION_MOVE) at 60, 70 and 2000.
     * The result is a long downward drag that starts a pull-down refresh.
     */
    private static void pull(Activity a) {
        int[] ys = {10, 60, 70, 2000, 2000};
        for (int i = 0; i < ys.length; i++) {
            a.findViewById(R.id.lv_projects).dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : i == 4 ? 1 : 2, 10, ys[i], 0));
        }
    }

    /**
     * The inner ListView holds the adapter and receives item clicks, so names and performItemClick
     * work on it, not on the wrapper.
     */
    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lv_projects)).getRefreshableView();
    }

    /**
     * The asserts fix the dialog choices: sex item 1 is 女, identity item 1 患者, marital item 0 已婚,
     * education item 6 硕士, nationality item 1 蒙古族, join-test item 0 是.
     */
    @Test
    public void myInfoShowsEditsAndSaves() {
        MyInfoActivity a = open(R.id.ll_user_info, MyInfoActivity.class).get();
        await(() -> text(a, R.id.et_email).equals("tester@example.com"));
        assertEquals("男 1990-05-12 健康人 未婚 否 本科", text(a, R.id.tv_sex) + " " + text(a, R.id.tv_birthday) + " "
                + text(a, R.id.tv_id_style) + " " + text(a, R.id.tv_matrial_status) + " " + text(a, R.id.is_join_test)
                + " " + text(a, R.id.tv_education));
        // The last-test-date row stays hidden while join-test reads 否; picking item 0 (是) below
        // makes it visible.
        assertEquals(View.GONE, a.findViewById(R.id.last_linearlayout).getVisibility());
        click(a, R.id.rl_rightitle);
        assertEquals("保存", text(a, R.id.iv_rightitle));
        assertTrue(a.findViewById(R.id.et_email).isEnabled());
        int[] ids = {R.id.tv_sex, R.id.tv_id_style, R.id.tv_matrial_status, R.id.tv_education, R.id.tv_nationality, R.id.is_join_test};
        int[] items = {1, 1, 0, 6, 1, 0};
        for (int i = 0; i < ids.length; i++) {
            pick(a, ids[i], items[i]);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.last_linearlayout).getVisibility());
        click(a, R.id.last_test_date);
        // Confirms the date dialog unchanged; the reload later expects today's date, so the
        // dialog's starting value is today.
        ok(alert());
        click(a, R.id.tv_birthday);
        AlertDialog d = alert();
        ((NumberPicker) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setValue(1991);
        ok(d);
        assertEquals("女", text(a, R.id.tv_sex));
        type(a, R.id.et_email, "new@example.com");
        type(a, R.id.et_weight, "70.5");
        click(a, R.id.rl_rightitle);
        assertEquals("编辑", text(a, R.id.iv_rightitle));
        assertFalse(a.findViewById(R.id.et_email).isEnabled());
        // The save finishes asynchronously, so this polls the server's copy of the profile until
        // the new email appears.
        await(() -> call("user_entries/user_info.json?access_token=" + TOKEN, null).contains("new@example.com"));

        // A fresh instance with no intent, so every value below is what the server returned after
        // the save.
        MyInfoActivity b = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        await(() -> text(b, R.id.et_email).equals("new@example.com"));
        assertEquals("患者 已婚 硕士 蒙古族 是 70.5 " + LocalDate.now(), text(b, R.id.tv_id_style) + " "
                + text(b, R.id.tv_matrial_status) + " " + text(b, R.id.tv_education) + " " + text(b, R.id.tv_nationality)
                + " " + text(b, R.id.is_join_test) + " " + text(b, R.id.et_weight) + " " + text(b, R.id.last_test_date));
        assertTrue(text(b, R.id.tv_birthday), text(b, R.id.tv_birthday).startsWith("1991-"));
        assertEquals(View.VISIBLE, b.findViewById(R.id.last_linearlayout).getVisibility());
    }

    @Test
    public void myInfoChecksBeforeSaving() {
        MyInfoActivity a = open(R.id.ll_user_info, MyInfoActivity.class).get();
        await(() -> text(a, R.id.et_email).equals("tester@example.com"));
        click(a, R.id.rl_rightitle);
        // Each row is email, height, weight and the expected message; one field is wrong per row
        // and the others are valid. Rows follow the order in which the screen checks: email
        // missing, email format, height missing, weight missing, weight format.
        String[][] cases = {{"", "175", "68", "请输入邮箱"}, {"a@b", "175", "68", "邮箱格式不正确"},
                {"a@b.cn", "", "68", "请输入身高"}, {"a@b.cn", "175", "", "请输入体重"}, {"a@b.cn", "175", "6x", "体重格式不正确"}};
        for (String[] c : cases) {
            type(a, R.id.et_email, c[0]);
            type(a, R.id.et_height, c[1]);
            type(a, R.id.et_weight, c[2]);
            assertEquals(c[3], msgAfter(a, R.id.rl_rightitle));
            assertEquals("保存", text(a, R.id.iv_rightitle));
            assertTrue(a.findViewById(R.id.et_email).isEnabled());
        }
        // No refused save reached the server, so it still holds the original email.
        assertTrue(call("user_entries/user_info.json?access_token=" + TOKEN, null).contains("tester@example.com"));
    }

    @Test
    public void myApplicationsListRefreshAndOpen() {
        MyApplyForActivity a = open(R.id.ll_my_apply, MyApplyForActivity.class).get();
        ListView lv = list(a);
        // A header sits before the data rows; position 2 below is therefore the second project, id
        // 2 once the list reads "12".
        await(() -> lv.getAdapter() != null && names(lv).equals("1"));
        assertEquals("已入组", text(a, R.id.tv_user_status));
        // Applies to project 2 directly on the server, so only a refresh can make it show up in
        // the list.
        call("projects/apply_project.json", "{\"access_token\":\"" + TOKEN + "\",\"project_id\":2}");
        pull(a);
        await(() -> names(lv).equals("12"));
        assertEquals("已申请", text(a, R.id.tv_user_status));
        lv.performItemClick(null, 2, 0);
        Intent detail = awaitStarted(a, ProjectDetailActivity.class);
        assertEquals(2, detail.getIntExtra("project_id", 0));
        assertEquals(1, detail.getIntExtra("Apply", 0));
    }

    @Test
    public void myFavouritesListRefreshOpenAndUnfollow() {
        // The controller is kept so the list can be stopped while the detail is open and restarted
        // afterwards.
        ActivityController<MyAttentionActivity> c = open(R.id.ll_my_attention, MyAttentionActivity.class);
        MyAttentionActivity a = c.get();
        ListView lv = list(a);
        await(() -> lv.getAdapter() != null && names(lv).equals("3"));
        // Runs a pull through pullOffline before the server data changes; the list must still read
        // "3" for the next steps to hold.
        pullOffline((PullToRefreshListView) a.findViewById(R.id.lv_projects), () -> pull(a));
        call("favorite_projects/add_favorite.json", "{\"access_token\":\"" + TOKEN + "\",\"project_id\":1}");
        pull(a);
        await(() -> names(lv).equals("13"));
        // With ids "13", position 1 is project 1 and position 2 is project 3, which is the id the
        // intent must carry.
        lv.performItemClick(null, 2, 0);
        Intent i = awaitStarted(a, ProjectDetailActivity.class);
        assertEquals(3, i.getIntExtra("project_id", 0));
        c.pause().stop();
        ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, i).setup().get();
        await(() -> !text(detail, R.id.tv_project_name).isEmpty());
        // Unfollows project 3 from the detail's title button; after the restart the list reloads
        // and only project 1 is left.
        click(detail, R.id.iv_rightitle);
        confirm(awaitDialog());
        c.restart().start().resume();
        await(() -> names(lv).equals("1"));
    }

    @Test
    public void identificationUploadsThreePictures() {
        MyIdentificationActivity a = open(R.id.ll_my_identification, MyIdentificationActivity.class).get();
        // The second argument of answerPhoto differs for the reverse side only; all three pictures
        // are needed before the submit succeeds.
        answerPhoto(a, R.id.iv_idc_frontage, false);
        answerPhoto(a, R.id.iv_idc_reverseside, true);
        answerPhoto(a, R.id.iv_idc_hand, false);
        click(a, R.id.tv_submit);
        assertEquals("上传成功", awaitMessage());
        confirm(awaitDialog());
        assertTrue(a.isFinishing());
        assertTrue(call("user_ic_pics/user_ic_pics_url.json?access_token=" + TOKEN, null).contains("selfie.jpg"));

        // Once the server has all three pictures, a new screen hides submit and back closes it
        // with no unsaved-pictures prompt.
        MyIdentificationActivity b = Robolectric.buildActivity(MyIdentificationActivity.class).setup().get();
        await(() -> b.findViewById(R.id.tv_submit).getVisibility() == View.GONE);
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void identificationAsksForEachMissingPicture() {
        MyIdentificationActivity a = open(R.id.ll_my_identification, MyIdentificationActivity.class).get();
        // Missing pictures are reported one at a time, front, then reverse, then hand. Supplying
        // each one moves the message on to the next.
        assertEquals("请上传身份证正面照片", msgAfter(a, R.id.tv_submit));
        answerDocument(a, R.id.iv_idc_frontage);
        assertEquals("请上传身份证反面照片", msgAfter(a, R.id.tv_submit));
        answerPhoto(a, R.id.iv_idc_reverseside, true);
        assertEquals("请上传手持身份证照片", msgAfter(a, R.id.tv_submit));
        // Back with pictures not yet submitted asks first; the activity finishes only after the
        // confirm.
        a.onBackPressed();
        assertEquals("照片尚未提交，确定要退出吗？", awaitMessage());
        assertFalse(a.isFinishing());
        confirm(awaitDialog());
        assertTrue(a.isFinishing());
    }

    /**
     * Writes a file of the given number of zero bytes at recruit_image/v2/a.cnt under external
     * storage. mkdirs on v2 also creates recruit_image, and an existing file is overwritten. It
     * returns the recruit_image directory so a test can check its removal.
     */
    private static File cache(int bytes) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "recruit_image");
        new File(dir, "v2").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "v2/a.cnt"))) {
            out.write(new byte[bytes]);
        }
        return dir;
    }

    @Test
    public void settingsShowCacheSizeAndOpenChanges() throws IOException {
        cache(2048);
        SystemSetActivity a = open(R.id.ll_system_setting, SystemSetActivity.class).get();
        // 2048 bytes display as 2048 / 1024 = 2.00 with the KB unit.
        await(() -> text(a, R.id.tv_cache_number).equals("2.00KB"));
        click(a, R.id.tv_change_password);
        awaitStarted(a, ChangePassWordActivity.class);
        click(a, R.id.tv_change_phone);
        awaitStarted(a, ChangePhoneActivity.class);
    }

    @Test
    public void clearingTheCacheAsksFirst() throws IOException {
        File dir = cache(10);
        SystemSetActivity a = open(R.id.ll_system_setting, SystemSetActivity.class).get();
        // Sizes under 1 KB keep the byte unit, so 10 bytes display as "10.00B".
        await(() -> text(a, R.id.tv_cache_number).equals("10.00B"));
        click(a, R.id.ll_clean_cache);
        assertEquals("确定要清除缓存吗？", awaitMessage());
        // Cancel must leave both the directory and the displayed size as they were.
        awaitDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(dir.exists());
        assertEquals("10.00B", text(a, R.id.tv_cache_number));
        click(a, R.id.ll_clean_cache);
        confirm(awaitDialog());
        // The label drops to "0B" at once, while the directory is only gone later, hence the
        // await.
        assertEquals("0B", text(a, R.id.tv_cache_number));
        await(() -> !dir.exists());
    }

    private ChangePassWordActivity password() {
        SystemSetActivity s = open(R.id.ll_system_setting, SystemSetActivity.class).get();
        click(s, R.id.tv_change_password);
        return Robolectric.buildActivity(ChangePassWordActivity.class, awaitStarted(s, ChangePassWordActivity.class)).setup().get();
    }

    private static void passwords(Activity a, String old, String pw, String again) {
        type(a, R.id.et_oldpwd, old);
        type(a, R.id.et_newpwd, pw);
        type(a, R.id.et_newpwd_confirm, again);
    }

    @Test
    public void changePassword() {
        ChangePassWordActivity a = password();
        passwords(a, "abc123", "xyz789", "xyz789");
        click(a, R.id.btn_sumbit);
        assertEquals("修改成功", awaitToast());
        assertTrue(a.isFinishing());
        // Logging in with the new password returns the same token, so the change reached the
        // server.
        assertTrue(call("users/login.json", "{\"phone\":\"13800138000\",\"password\":\"xyz789\"}").contains(TOKEN));
    }

    @Test
    public void changePasswordChecks() {
        ChangePassWordActivity a = password();
        // Rows are old password, new, repeated new and the expected message. They run in check
        // order: old length, old characters, new length, new characters, mismatch, new equal to
        // old. The last row passes each format rule and differs only in the old password value.
        String[][] cases = {{"abc12", "xyz789", "xyz789", "密码不能少于6位"}, {"abc12!", "xyz789", "xyz789", "密码须为6-16位字母或数字"},
                {"abc123", "xyz78", "xyz78", "新密码不能少于6位"}, {"abc123", "xyz78!", "xyz78!", "新密码须为6-16位字母或数字"},
                {"abc123", "xyz789", "xyz788", "两次输入的新密码不一致"}, {"abc123", "abc123", "abc123", "新密码不能与原密码相同"},
                {"abc999", "xyz789", "xyz789", "原密码错误"}};
        for (String[] c : cases) {
            passwords(a, c[0], c[1], c[2]);
            assertEquals(c[3], msgAfter(a, R.id.btn_sumbit));
        }
        // No refused attempt may close the screen.
        assertFalse(a.isFinishing());
    }

    private ChangePhoneActivity phone() {
        SystemSetActivity s = open(R.id.ll_system_setting, SystemSetActivity.class).get();
        click(s, R.id.tv_change_phone);
        return Robolectric.buildActivity(ChangePhoneActivity.class, awaitStarted(s, ChangePhoneActivity.class)).setup().get();
    }

    @Test
    public void changePhone() {
        ChangePhoneActivity a = phone();
        type(a, R.id.et_oldphone, "13800138000");
        click(a, R.id.btn_get_code);
        // The server records the SMS code it sent, which the test types back in.
        await(() -> server.lastSms("13800138000") != null);
        type(a, R.id.et_code, server.lastSms("13800138000"));
        type(a, R.id.et_new_phone, "13900139000");
        click(a, R.id.btn_submit);
        assertEquals("修改成功", awaitToast());
        assertTrue(a.isFinishing());
        // Login with the new phone and the unchanged password returns the token, so the account
        // was rebound.
        assertTrue(call("users/login.json", "{\"phone\":\"13900139000\",\"password\":\"abc123\"}").contains(TOKEN));
    }

    @Test
    public void changePhoneChecks() {
        // Registers a second account with 13700137000 through the server's SMS and register calls,
        // so that number is already bound for the last check.
        call("sms/send_sms_captcha", "{\"phone\":\"13700137000\"}");
        call("users/register_user.json", "{\"nickname\":\"u2\",\"phone\":\"13700137000\",\"sms_captcha\":\""
                + server.lastSms("13700137000") + "\",\"password\":\"abc123\",\"password_confirmation\":\"abc123\","
                + "\"real_name\":\"李四\",\"resident_num\":\"110101199005121230\",\"sex\":\"male\",\"birthday\":\"1990-05-12\"}");
        ChangePhoneActivity a = phone();
        // Rows are old phone, code, new phone and message: a 10-digit old phone, a code with a
        // letter, a new phone starting with 12.
        String[][] cases = {{"1380013800", "123456", "13900139000", "请输入正确的原手机号"},
                {"13800138000", "12a", "13900139000", "验证码错误"}, {"13800138000", "123456", "12900139000", "请输入正确的新手机号"}};
        for (String[] c : cases) {
            type(a, R.id.et_oldphone, c[0]);
            type(a, R.id.et_code, c[1]);
            type(a, R.id.et_new_phone, c[2]);
            assertEquals(c[3], msgAfter(a, R.id.btn_submit));
        }
        type(a, R.id.et_oldphone, "13800138000");
        click(a, R.id.btn_get_code);
        await(() -> server.lastSms("13800138000") != null);
        type(a, R.id.et_code, server.lastSms("13800138000"));
        type(a, R.id.et_new_phone, "13700137000");
        // With every field valid, moving to the second account's number is refused and the screen
        // stays open.
        assertEquals("绑定失败，新手机号已被绑定", msgAfter(a, R.id.btn_submit));
        assertFalse(a.isFinishing());
    }
}
