/*
 * Shows the guide images in a swipeable pager, one prebuilt ImageView per drawable in guideImages.
 * Swiping on past the last page saves the current version code through SharedPreferencesHelper and
 * opens MainActivity. onPageScrollStateChanged and the settled flag detect that swipe from the
 * order of scroll states. Pressing Back closes the guide without saving the version code.
 */
package com.fenvetia.androidrecruit.activity.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.MainActivity;
import com.fenvetia.androidrecruit.util.AppInfoHelper;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Obtained in onCreate and cleared in onDestroy; onPageScrollStateChanged reads the app
     * version code from it.
     */
    private AppInfoHelper settings; // 封装的工具类实例

    private ViewPager viewPager; // 多页控件

    /**
     * Set false by a drag and true by a settle or an idle state. When it is still false at idle,
     * the drag ended without the pager animating to any page.
     */
    private boolean settled; // 是否滑动结束

    /**
     * Page order follows this array, and its last index (2 here) is the page from which a further
     * swipe leaves the guide.
     */
    private int[] guideImages = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3}; // 图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        getActionBar().hide();

        settings = AppInfoHelper.getInstance(getApplicationContext());

        viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        // The activity itself is the listener, so scroll-state changes reach
        // onPageScrollStateChanged.
        viewPager.setOnPageChangeListener(this);

        List<ImageView> images = new ArrayList<ImageView>();

        for (int imageResId : guideImages) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(imageResId);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            images.add(imageView);
        }

        viewPager.setAdapter(new GuidePagerAdapter(images));
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (settings != null) {
            settings.clearInstance();
        }
    }

    /**
     * Back is consumed (returns true) and only finishes the guide; the version code is not saved
     * here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * 适配器
     *
     */
    private class GuidePagerAdapter extends PagerAdapter {
        List<ImageView> views;

        /**
         * Keeps the caller's list of ImageViews; each page reuses the same view instead of
         * building a new one.
         */
        GuidePagerAdapter(List<ImageView> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added for this position.
            container.removeView(views.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned key is the view itself, which is why isViewFromObject can compare by
            // identity.
            ImageView imageView = views.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no pager state of its own.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                settled = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                settled = true;
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                // Example: on page 2 of 3, a drag toward a 4th page cannot move the pager. It goes
                // DRAGGING then IDLE with no SETTLING, so settled stays false and the guide exits.
                // A drag that lands on page 2 passes through SETTLING, so it does not exit.
                if (viewPager.getCurrentItem() == guideImages.length - 1 && !settled) {
                    int appVersionCode = settings.getVersionCode(); // 获取当前 versionCode
                    SharedPreferencesHelper.saveVersionCode(getApplicationContext(),
                            appVersionCode); // 存储当前versionCode

                    Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    finish();
                }

                // Resets the flag after every idle, so only a new drag can arm the exit again.
                settled = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
