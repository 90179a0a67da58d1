package com.fenvetia.androidrecruit.fragment.main;

import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetia.androidrecruit.AppTest;
import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.MainActivity;
import com.fenvetia.androidrecruit.activity.aboutus.AboutUsActvity;
import com.fenvetia.androidrecruit.activity.identification.MyIdentificationActivity;
import com.fenvetia.androidrecruit.activity.myapplyfor.MyApplyForActivity;
import com.fenvetia.androidrecruit.activity.myattention.MyAttentionActivity;
import com.fenvetia.androidrecruit.activity.myinfo.MyInfoActivity;
import com.fenvetia.androidrecruit.activity.mywashout.MyWashOutActivity;
import com.fenvetia.androidrecruit.activity.registerAndLogin.LoginActivity;
import com.fenvetia.androidrecruit.activity.systemset.SystemSetActivity;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

// the My tab
public class MyFragmentTest extends AppTest {
    private static final int[] ENTRIES = {R.id.ll_user_info, R.id.ll_my_apply, R.id.ll_my_attention,
            R.id.ll_my_identification, R.id.ll_my_washout, R.id.ll_system_setting};
    private static final Class<?>[] SCREENS = {MyInfoActivity.class, MyApplyForActivity.class, MyAttentionActivity.class,
            MyIdentificationActivity.class, MyWashOutActivity.class, SystemSetActivity.class};

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void entriesNameAndLogout() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        ((ViewGroup) main.findViewById(R.id.viewindicator)).getChildAt(3).performClick();
        await(() -> main.findViewById(R.id.tv_log_out) != null);
        assertEquals("当前版本  1.0", text(main, R.id.tv_version_number));
        assertEquals(main.getString(R.string.btn_login), text(main, R.id.tv_log_out));
        for (int id : ENTRIES) {
            click(main, id);
            awaitStarted(main, LoginActivity.class);
        }
        click(main, R.id.ll_about_us);
        awaitStarted(main, AboutUsActvity.class);

        logIn();
        c.pause().resume();
        assertEquals("测试用户", text(main, R.id.tv_user_name));
        for (int i = 0; i < ENTRIES.length; i++) {
            click(main, ENTRIES[i]);
            awaitStarted(main, SCREENS[i]);
        }
        click(main, R.id.tv_log_out);
        assertEquals(main.getString(R.string.logout_hint), awaitMessage());
        awaitDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        assertNotNull(SharedPreferencesHelper.getUserToken(main));
        click(main, R.id.tv_log_out);
        confirm(awaitDialog());
        assertNull(SharedPreferencesHelper.getUserToken(main));
        assertEquals(main.getString(R.string.login_name), text(main, R.id.tv_user_name));
        assertEquals(main.getString(R.string.btn_login), text(main, R.id.tv_log_out));
        click(main, R.id.ll_my_apply);
        awaitStarted(main, LoginActivity.class);
    }
}
