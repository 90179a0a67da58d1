// Stand-in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator): a row of titles plus the indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends FrameLayout {
    private final LinearLayout titleRow;
    private IPagerIndicator indicator;
    private boolean adjustMode;
    private int position;
    private float offset;

    public CommonNavigator(Context context) {
        super(context);
        titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
    }

    /** true: the titles share the width equally; false: each title is as wide as its text. */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /**
     * Adjust mode is read only when the adapter is set, so setAdjustMode has to come before
     * setAdapter to take effect.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        removeAllViews();
        titleRow.removeAllViews();
        // The row never scrolls; the library puts it in a HorizontalScrollView unless adjust mode
        // is on, so titles past the edge are cut off here.
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            titleRow.addView(title, adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        onPageSelected(Math.min(position, Math.max(adapter.getCount() - 1, 0)));
    }

    public void onPageSelected(int position) {
        this.position = position;
        this.offset = 0;
        int count = titleRow.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleRow.getChildAt(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        moveIndicator();
    }

    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.offset = positionOffset;
        moveIndicator();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveIndicator();
    }

    // The line sits under the current title, sliding toward the next one while the pager scrolls.
    private void moveIndicator() {
        if (indicator == null || position >= titleRow.getChildCount()) {
            return;
        }
        View from = titleRow.getChildAt(position);
        View to = position + 1 < titleRow.getChildCount() ? titleRow.getChildAt(position + 1) : from;
        indicator.onTargetChanged(position,
                from.getLeft() + (to.getLeft() - from.getLeft()) * offset,
                from.getRight() + (to.getRight() - from.getRight()) * offset);
    }
}
