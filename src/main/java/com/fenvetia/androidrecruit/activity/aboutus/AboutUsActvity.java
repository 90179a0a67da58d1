/*
 * Shows the about-us screen. onCreate sets the layout first so that initSystemBar can find the
 * title inside titleView and put the about-us text in it.
 */
package com.fenvetia.androidrecruit.activity.aboutus;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;

public class AboutUsActvity extends BaseActivity {

    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        ((TextView) titleView.findViewById(R.id.tv_midtitle)).setText(getString(R.string.about_us));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_actvity);
        initSystemBar();
    }
}
