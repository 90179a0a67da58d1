package com.fenvetia.androidrecruit.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetia.androidrecruit.AppTest;
import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.MainActivity;
import com.fenvetia.androidrecruit.activity.organizationdetails.OrganizationDatailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;

// institutions list, pull to refresh, search; institution detail
public class InstitutionsTest extends AppTest {
    private static final String[] NAMES = {"北京协和医院", "上海瑞金医院", "广州中山大学附属第一医院"};
    private MainActivity main;
    private View tab;
    private ListView list;

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.viewindicator)).getChildAt(2).performClick();
        await(() -> true);
        List<Fragment> fs = main.getSupportFragmentManager().getFragments();
        tab = fs.get(fs.size() - 1).getView();
        list = ((PullToRefreshListView) tab.findViewById(R.id.lv_projects)).getRefreshableView();
        awaitRows(3);
    }

    private void awaitRows(int n) {
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n);
    }

    // taps the nth institution row; returns the id the started detail is given
    private int tap(int n) {
        int pos = list.getHeaderViewsCount() + n;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return awaitStarted(main, OrganizationDatailsActivity.class).getIntExtra("id", 0);
    }

    private String name(int n) {
        return text(list.getAdapter().getView(list.getHeaderViewsCount() + n, null, list), R.id.tv_hospitals_name);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsAllAndEachRowOpensItsOwnInstitution() {
        open();
        for (int i = 0; i < 3; i++) {
            assertEquals(NAMES[i], name(i));
            assertEquals(i + 1, tap(i));
        }
    }

    @Test
    public void searchAsTypedPullToRefreshAndSubmit() {
        open();
        EditText input = (EditText) tab.findViewById(R.id.et_search);
        input.setText("内分泌");
        awaitRows(2);
        assertEquals(NAMES[1], name(1));
        assertEquals(2, tap(1));
        PullToRefreshListView ptr = (PullToRefreshListView) tab.findViewById(R.id.lv_projects);
        pullOffline(ptr, () -> pull(ptr));
        pull(ptr);
        awaitRows(3);
        tab.findViewById(R.id.iv_search).performClick();
        awaitRows(2);
        input.setText("瑞金");
        awaitRows(1);
        assertEquals(2, tap(0));
    }

    private static void pull(View ptr) {
        for (int i = 0; i < 31; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : i < 30 ? 2 : 1, 50, i * 20, 0));
        }
    }

    private static Activity detail(int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrganizationDatailsActivity.class).putExtra("id", id);
        Activity a = Robolectric.buildActivity(OrganizationDatailsActivity.class, i).setup().get();
        await(() -> text(a.getWindow().getDecorView(), R.id.tv_hospitals_name).length() > 0);
        return a;
    }

    private static void assertStars(Activity a, float... marks) {
        int[] bars = {R.id.starbar_score, R.id.bar_nurse_manner, R.id.bar_environment, R.id.bar_integrity,
                R.id.bar_idoctor_manner, R.id.bar_good_faith_service};
        for (int i = 0; i < 6; i++) {
            assertEquals(marks[i], (float) ReflectionHelpers.getField(a.findViewById(bars[i]), "starMark"), 0);
        }
    }

    @Test
    public void detailShowsEveryFieldAndTheRatings() {
        Activity a = detail(1);
        View v = a.getWindow().getDecorView();
        int[] ids = {R.id.tv_hospitals_name, R.id.tv_hospitals_cell, R.id.tv_hospitals_fax, R.id.tv_hospitals_email,
                R.id.tv_hospitals_address, R.id.tv_date, R.id.tv_contacts_name, R.id.tv_gcp_ul, R.id.tv_certificate_number,
                R.id.tv_declaration_date, R.id.tv_launch_projects, R.id.tv_info_name, R.id.tv_email, R.id.tv_call,
                R.id.tv_fax, R.id.tv_receive_time, R.id.tv_office_address, R.id.tv_ethics, R.id.tv_introduction};
        String[] texts = {NAMES[0], "010-69150004", "010-69150003", "gcp@pumch.example", "北京市东城区帅府园1号", "周一至周五",
                "李主任", "心血管内科、内分泌科、肿瘤科", "GCP-BJ-0001", "2015-03-20", "降压药物I期临床试验", "王老师",
                "ec@pumch.example", "010-69150002", "010-69150001", "周一至周五", "北京市东城区帅府园1号伦理委员会办公室", "是",
                "集医疗、教学、科研于一体的大型三级甲等综合医院。"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(v, ids[i]));
        }
        assertEquals(a.getString(R.string.organization_datails), text(a.getActionBar().getCustomView(), R.id.tv_midtitle));
        assertStars(a, 4.8f, 4.7f, 4.2f, 4.8f, 4.9f, 4.6f);

        a = detail(3);
        assertEquals("否", text(a.getWindow().getDecorView(), R.id.tv_ethics));
        assertStars(a, 0, 0, 0, 0, 0, 0);
    }
}
