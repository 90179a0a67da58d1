// The start command of the app in its host (README), run as a Robolectric test; see the class comment.
package com.fenvetia.androidrecruit.host;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.MainActivity;
import com.fenvetia.androidrecruit.activity.launch.GuideActivity;
import com.fenvetia.androidrecruit.activity.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

/**
 * The start of the app in its host: Robolectric runs LaunchActivity (the launcher) with the stand-in Subject API
 * server of stubs/ running, follows it to the screen it reaches (on a first run the guide, paged to its end, then
 * MainActivity) and prints what each screen shows. Started by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void start() throws Exception {
        System.out.println("Subject API stand-in: " + SubjectApiServer.shared().baseUrl());
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        System.out.println("LaunchActivity: splash");
        Intent next = nextStarted(screen);
        if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
            System.out.println("GuideActivity: " + pager.getAdapter().getCount() + " pages");
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            guide.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
            guide.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            next = nextStarted(guide);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.viewindicator);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("MainActivity tab " + i + ": " + ((TextView) main.findViewById(R.id.tv_midtitle)).getText());
        }
        tabs.getChildAt(0).performClick();
        ListView projects = (ListView) main.findViewById(R.id.lv_projects);
        for (int i = 0; i < 100 && (projects.getAdapter() == null || projects.getAdapter().isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; projects.getAdapter() != null && i < projects.getAdapter().getCount(); i++) {
            System.out.println("  home project: " + ((TextView) projects.getAdapter().getView(i, null, projects)
                    .findViewById(R.id.tv_project_name)).getText());
        }
    }

    // LaunchActivity moves on after 3 s on its own timer
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no next screen");
    }
}
