/*
 * Robolectric tests for the app's start path and main shell. A launch with no saved version code
 * goes through the three-page guide to MainActivity and stores the version code. A launch with the
 * code already saved goes straight to MainActivity. Each of the four tabs shows only its own
 * fragment and its title, the about screen shows its title, and a low available-memory value
 * raises a dialog with no cancel.
 */
package com.fenvetia.androidrecruit.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetia.androidrecruit.AppTest;
import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.aboutus.AboutUsActvity;
import com.fenvetia.androidrecruit.activity.launch.GuideActivity;
import com.fenvetia.androidrecruit.activity.launch.LaunchActivity;
import com.fenvetia.androidrecruit.fragment.main.HomeFragment;
import com.fenvetia.androidrecruit.fragment.main.InstitutionFragment;
import com.fenvetia.androidrecruit.fragment.main.MyFragment;
import com.fenvetia.androidrecruit.fragment.main.ProjectFragment;
import com.fenvetia.androidrecruit.host.HostApplication;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// the start, the guide, the tabs, about
public class StartTest extends AppTest {

    @Test
    public void firstRunGoesThroughTheGuideToMain() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent guideIntent = awaitStarted(launch, GuideActivity.class);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Reaching the last page and then a drag followed by idle is what makes the guide start
        // MainActivity. The scroll states are delivered by direct calls, not a swipe.
        pager.setCurrentItem(2);
        guide.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        guide.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        awaitStarted(guide, MainActivity.class);
        // Finishing the guide saves version code 1, which the next test uses to skip the guide.
        assertEquals(1, SharedPreferencesHelper.getVersionCode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void savedVersionCodeGoesStraightToMain() {
        SharedPreferencesHelper.saveVersionCode(RuntimeEnvironment.getApplication(), 1);
        awaitStarted(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void eachTabShowsItsFragmentAndTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.viewindicator);
        TextView title = (TextView) main.findViewById(R.id.tv_midtitle);
        Class<?>[] fragments = {HomeFragment.class, ProjectFragment.class, InstitutionFragment.class, MyFragment.class};
        // Titles are string resource names resolved with getIdentifier, so each matches the
        // resource value in the app's current locale.
        String[] titles = {"app_name_cn", "tab_item_project", "tab_item_institutions", "tab_item_profiles"};
        assertEquals(4, tabs.getChildCount());
        // Tabs are clicked from last to first. After each click every fragment in the manager is
        // checked: only the one of that tab's class may be visible.
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            await(() -> true);
            assertEquals(main.getString(main.getResources().getIdentifier(titles[i], "string", main.getPackageName())), title.getText());
            for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                assertEquals(fragments[i].isInstance(fragment), !fragment.isHidden());
            }
        }
    }

    @Test
    public void aboutShowsItsTitle() {
        Activity about = Robolectric.buildActivity(AboutUsActvity.class).setup().get();
        assertEquals(about.getString(R.string.about_us), ((TextView) about.findViewById(R.id.tv_midtitle)).getText());
    }

    @Test
    public void lowMemoryShowsTheDialog() {
        // Reports 100 MB available, which is enough for an ordinary activity start to show the
        // low-memory dialog.
        HostApplication.setAvailableMemoryMb(RuntimeEnvironment.getApplication(), 100);
        Robolectric.buildActivity(AboutUsActvity.class).setup();
        assertEquals("设备处于低内存运行，请清理后重试", awaitMessage());
        // The cancel button is not visible, so confirming is the only way out of the dialog.
        assertTrue(awaitDialog().findViewById(R.id.btn_dialog_cancel).getVisibility() != View.VISIBLE);
    }
}
