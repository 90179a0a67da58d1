/*
 * Supplies a pager with plain TextView pages built in code from a list of strings. instantiateItem
 * creates each page on demand, adds it to the container and returns the view itself as the page
 * key. That lets isViewFromObject match pages by identity and lets destroyItem remove the same
 * view.
 */
package com.fenvetia.androidrecruit.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;

import java.util.ArrayList;

public class TextPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> items;

    public TextPagerAdapter(Context context, ArrayList<String> items) {
        this.context=context;
        this.items=items;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // The page count is fixed at three whatever the list size, so items must hold at least
        // three strings or instantiateItem's get throws.
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView textView=new TextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.project_tag_detail_color));
        // Padding is in pixels, while setTextSize with a single argument is in sp.
        textView.setPadding(0,15,0,15);
        textView.setTextSize(12);
        textView.setText(items.get(position));
        container.addView(textView);
        return textView;
    }
}
