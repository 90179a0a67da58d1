/*
 * Builds one equally wide TextView for each entry of TAB_TITLES, tags each with its index, and
 * marks the first as selected. A tap reads the index from the tag, colours that tab light blue and
 * all others in the font colour, and then tells the listener which tab was chosen. Selection
 * changes only through taps, because select is private and is otherwise called only by the
 * constructor.
 */
package com.fenvetia.androidrecruit.customUI;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;

/**
 * 主界面底部的标签栏：首页、项目、机构、我的
 */
public class ViewIndicator extends LinearLayout implements View.OnClickListener {
    private static final int[] TAB_TITLES = {R.string.tab_item_home, R.string.tab_item_project,
            R.string.tab_item_institutions, R.string.tab_item_profiles};

    private TextView[] tabs = new TextView[TAB_TITLES.length];
    private OnIndicateListener listener;

    public interface OnIndicateListener {
        void onIndicate(View v, int which);
    }

    public ViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TAB_TITLES[i]);
            tab.setTextSize(14);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs[i] = tab;
        }
        // Tab 0 starts selected without any listener call, since no listener can be set yet at
        // this point.
        select(0);
    }

    public void setOnIndicateListener(OnIndicateListener listener) {
        this.listener = listener;
    }

    private void select(int which) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == which);
            tabs[i].setTextColor(ContextCompat.getColor(getContext(),
                    i == which ? R.color.light_blue_color : R.color.font_color));
        }
    }

    @Override
    public void onClick(View v) {
        int which = (Integer) v.getTag();
        select(which);
        if (listener != null) {
            listener.onIndicate(v, which);
        }
    }
}
