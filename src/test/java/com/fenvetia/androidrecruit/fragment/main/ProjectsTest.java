/*
 * Drives the home tab, the projects tab and ProjectDetailActivity under Robolectric, and checks
 * what they show and where taps lead. The tab and detail helpers build the activity, then wait
 * until the list adapter or the project name has arrived, since both are filled in after a request
 * returns. State the server keeps within a test, such as a follow or an application, is checked by
 * opening a fresh detail screen for the same project.
 */
package com.fenvetia.androidrecruit.fragment.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetia.androidrecruit.AppTest;
import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.MainActivity;
import com.fenvetia.androidrecruit.activity.projectDetail.ProjectDetailActivity;
import com.fenvetia.androidrecruit.activity.registerAndLogin.LoginActivity;
import com.fenvetia.androidrecruit.adapter.ProjectAdapter;
import com.fenvetia.androidrecruit.entity.ProjectsListEntity;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.bingoogolapple.bgabanner.BGABanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// home, projects tab, project detail, follow / unfollow, apply
public class ProjectsTest extends AppTest {
    private MainActivity main;

    /**
     * which is the indicator child index: 0 for home, 1 for projects. The list is taken from the
     * last fragment in the manager's list rather than from main.findViewById, which returns the
     * first view with that id anywhere in the activity.
     */
    private ListView tab(int which) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.viewindicator)).getChildAt(which).performClick();
        await(() -> true);
        List<Fragment> fs = main.getSupportFragmentManager().getFragments();
        ListView list = (ListView) fs.get(fs.size() - 1).getView().findViewById(R.id.lv_projects);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds a fresh row for position i, so the check does not depend on which rows the ListView
     * has laid out itself.
     */
    private static String name(ListView list, int i) {
        return text(list.getAdapter().getView(i, null, list), R.id.tv_project_name);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * With apply 0 the "Apply" extra is left out altogether rather than sent as 0. A non-empty
     * project name marks that the detail reply has reached the screen.
     */
    private static ProjectDetailActivity detail(int id, int apply) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class).putExtra("project_id", id);
        if (apply > 0) i.putExtra("Apply", apply);
        ProjectDetailActivity a = Robolectric.buildActivity(ProjectDetailActivity.class, i).setup().get();
        await(() -> text(a.getWindow().getDecorView(), R.id.tv_project_name).length() > 0);
        return a;
    }

    /**
     * The follow icon lives in the action bar's custom view, so a.findViewById cannot reach it.
     */
    private static TextView fav(ProjectDetailActivity a) {
        return (TextView) a.getActionBar().getCustomView().findViewById(R.id.iv_rightitle);
    }

    /**
     * Robolectric records which drawable resource a drawable was made from, and that tells
     * favorite_select from favorite_unselect.
     */
    private static int icon(TextView fav) {
        return shadowOf(fav.getBackground()).getCreatedFromResId();
    }

    private static Button apply(ProjectDetailActivity a) {
        return (Button) a.findViewById(R.id.btn_apply_for);
    }

    @Test
    public void homeShowsBannerAndProjectsAndTapOpensOne() {
        ListView list = tab(0);
        BGABanner banner = (BGABanner) main.findViewById(R.id.mainBanner);
        int[] images = {R.drawable.first, R.drawable.second, R.drawable.third};
        assertEquals(3, banner.getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(images[i], shadowOf(banner.getItemImageView(i).getDrawable()).getCreatedFromResId());
        }
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 opens project_id 3, so in this data the id is the position plus one.
        assertEquals("抗过敏药物生物等效性试验", name(list, 2));
        list.performItemClick(null, 2, 2);
        assertEquals(3, awaitStarted(main, ProjectDetailActivity.class).getIntExtra("project_id", 0));
    }

    @Test
    public void projectsTabListsAllAndTapOpensOne() {
        ListView list = tab(1);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2型糖尿病新药II期临床研究", name(list, 1));
        list.performItemClick(null, 1, 1);
        assertEquals(2, awaitStarted(main, ProjectDetailActivity.class).getIntExtra("project_id", 0));

        // a row recycled for a project without an application deadline shows none
        ProjectAdapter adapter = new ProjectAdapter(main, ProjectsListEntity.toObject("{\"projects\":["
                + "{\"name\":\"甲\",\"state\":\"recruiting\",\"application_ended_at\":\"2030-12-31T00:00:00.000+08:00\"},"
                + "{\"name\":\"乙\",\"state\":\"recruiting\",\"application_ended_at\":\"\"}]}").projectsList);
        // The first row's deadline is cut to its date part, giving "截止日期：2030-12-31". That same
        // row is then reused for the empty deadline, so any text left over from the first project
        // would fail the second assertion.
        View row = adapter.getView(0, null, list);
        assertEquals("截止日期：2030-12-31", text(row, R.id.tv_expiry_date));
        assertEquals("", text(adapter.getView(1, row, list), R.id.tv_expiry_date));
    }

    @Test
    public void detailShowsEveryFieldAndTheThreeTextTabs() {
        // The user is logged out here, so the payment field shows a placeholder instead of the
        // amount, and the apply button is visible.
        ProjectDetailActivity a = detail(1, 0);
        View v = a.getWindow().getDecorView();
        assertEquals("降压药物I期临床试验", text(v, R.id.tv_project_name));
        assertEquals("批号：CTR20170101", text(v, R.id.tv_project_number));
        assertEquals("健康人", text(v, R.id.tv_health_style));
        assertEquals("登录可见", text(v, R.id.tv_payment));
        assertEquals("2030-12-31", text(v, R.id.tv_deadLine));
        assertEquals("30人", text(v, R.id.tv_recruit_sum));
        assertEquals("原发性高血压", text(v, R.id.tv_indication));
        assertEquals("北京协和医院", text(v, R.id.tv_research_center));
        assertEquals("北京市东城区帅府园1号", text(v, R.id.tv_research_center_adderss));
        assertEquals("泰格医药", text(v, R.id.tv_cro_company));
        assertEquals("恒瑞医药", text(v, R.id.tv_first_party));
        assertEquals(View.VISIBLE, apply(a).getVisibility());

        ViewGroup titles = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.magic_indicator)).getChildAt(0)).getChildAt(0);
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        String[] tabs = {"项目详情", "入组标准", "试验流程"};
        String[] pages = {"本试验评价", "18至45岁", "筛选期7天"};
        assertEquals(3, titles.getChildCount());
        // Tabs are clicked from last to first because the pager starts on item 0. Clicking tab 0
        // first would pass the position check even if clicks did nothing.
        for (int i = 2; i >= 0; i--) {
            assertEquals(tabs[i], ((TextView) titles.getChildAt(i)).getText().toString());
            titles.getChildAt(i).performClick();
            await(() -> true);
            assertEquals(i, pager.getCurrentItem());
            // Each page is built into a throwaway FrameLayout to read its text, and only the start
            // of that text is compared.
            String page = ((TextView) pager.getAdapter().instantiateItem(new FrameLayout(a), i)).getText().toString();
            assertTrue(page, page.startsWith(pages[i]));
        }
    }

    @Test
    public void loggedInDetailShowsPaymentAndHidesApplyWhereItCannotBeUsed() {
        logIn();
        ProjectDetailActivity a = detail(1, 0);
        // With a session the amount appears. Project 1 shows already_apply_for and has no click
        // listener. Opened with Apply 1, the button is gone, and project 3 shows no button either.
        assertEquals("3000.0元", text(a.getWindow().getDecorView(), R.id.tv_payment));
        assertEquals(a.getString(R.string.already_apply_for), apply(a).getText().toString());
        assertFalse(apply(a).hasOnClickListeners());
        assertEquals(View.GONE, apply(detail(1, 1)).getVisibility());
        a = detail(3, 0);
        assertEquals("不限", text(a.getWindow().getDecorView(), R.id.tv_health_style));
        assertEquals(View.GONE, apply(a).getVisibility());
    }

    @Test
    public void followAndApplyAskToLogInFirst() {
        ProjectDetailActivity a = detail(2, 0);
        for (View v : new View[]{fav(a), apply(a)}) {
            v.performClick();
            assertEquals(a.getString(R.string.login_tip), awaitMessage());
            confirm(awaitDialog());
            awaitStarted(a, LoginActivity.class);
        }
    }

    @Test
    public void followThenUnfollow() {
        logIn();
        // tapped before the detail has loaded, or after its load failed, the icon does nothing
        server.setOffline(true);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class).putExtra("project_id", 2);
        // Built directly rather than with detail, which would wait for a project name that cannot
        // arrive while offline.
        ProjectDetailActivity early = Robolectric.buildActivity(ProjectDetailActivity.class, i).setup().get();
        fav(early).performClick();
        // Waiting for a dialog puts the second tap after the failed load rather than before it.
        await(() -> ShadowDialog.getLatestDialog() != null);
        fav(early).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        server.setOffline(false);

        ProjectDetailActivity a = detail(2, 0);
        TextView fav = fav(a);
        // After following, a newly opened detail for project 2 also shows favorite_select, so the
        // follow is stored on the server and not only in this screen.
        assertEquals(R.drawable.favorite_unselect, icon(fav));
        fav.performClick();
        assertEquals(a.getString(R.string.focus_on_success), awaitMessage());
        confirm(awaitDialog());
        assertEquals(R.drawable.favorite_select, icon(fav));
        assertEquals(R.drawable.favorite_select, icon(fav(detail(2, 0))));
        fav.performClick();
        assertEquals(a.getString(R.string.follow_alert), awaitMessage());
        confirm(awaitDialog());
        // Polled rather than asserted at once, because the icon need not have changed by the time
        // confirm returns.
        await(() -> icon(fav) == R.drawable.favorite_unselect);
        assertEquals(R.drawable.favorite_unselect, icon(fav(detail(2, 0))));
    }

    @Test
    public void applyIsRecordedAndTheServerRefusesASecond() {
        logIn();
        ProjectDetailActivity a = detail(2, 0);
        apply(a).performClick();
        assertEquals(a.getString(R.string.applied_tip), awaitMessage());
        confirm(awaitDialog());
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.already_apply_for), apply(detail(2, 0)).getText().toString());

        // With the token cleared, the next screen is built logged out, so its button still offers
        // to apply. Logging in only afterwards sends the tap to the server, which refuses a second
        // application.
        SharedPreferencesHelper.clearUserToken(a);
        a = detail(2, 0);
        logIn();
        apply(a).performClick();
        assertEquals("您已应征过该项目", awaitMessage());
    }
}
