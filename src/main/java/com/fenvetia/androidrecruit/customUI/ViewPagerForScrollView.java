/*
 * Makes a ViewPager as tall as its current page, for use inside a ScrollView where the height it
 * is offered may be unbounded. Every page change requests a new layout, so the height follows the
 * selected page. Measuring first runs the normal ViewPager pass, then measures the current page at
 * the pager's inner width with unlimited height, and measures the pager again at that height plus
 * padding.
 */
package com.fenvetia.androidrecruit.customUI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 放在ScrollView中的ViewPager，高度取当前页的高度
 */
public class ViewPagerForScrollView extends ViewPager {
    public int widthMeasureSpec;
    public int heightMeasureSpec;

    public ViewPagerForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        // 先让ViewPager生成页面，再按当前页的内容高度重新测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View page = currentPage();
        if (page != null) {
            int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            page.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = page.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 已布局的页面按位置找当前页；当前页刚被创建（尚未布局）时，
     * 它是本次新建页面中最先加入的一个
     */
    private View currentPage() {
        // Each slot is the inner width plus the page margin; for item 2 in a 300 px pager with no
        // padding or margin, the current page sits at left 600.
        int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
        int currentLeft = getPaddingLeft() + getCurrentItem() * pageWidth;
        View firstNew = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            if (child.getWidth() == 0) {
                if (firstNew == null) {
                    firstNew = child;
                }
            } else if (Math.abs(child.getLeft() - currentLeft) < pageWidth / 2) {
                return child;
            }
        }
        return firstNew;
    }
}
