/*
 * Draws five stars in a row. Each star is painted once in the empty colour and then again in the
 * full colour, clipped to its filled share, so a mark of 3.5 fills three stars and half of the
 * fourth. setStarMark only stores the mark and invalidates. onDraw derives the star size from the
 * current bounds and rebuilds the shared Path on every draw. A mark of 0 or less leaves all stars
 * empty, and a mark above 5 fills all five.
 */
package com.fenvetia.androidrecruit.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fenvetia.androidrecruit.R;

/**
 * 五星评分条，按分数（0-5）填充星星，不足一颗的部分按比例填充
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;

    private float starMark;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path star = new Path();
    private int emptyColor;
    private int fullColor;

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyColor = ContextCompat.getColor(context, R.color.hint_color);
        fullColor = ContextCompat.getColor(context, R.color.yellow_color);
    }

    public void setStarMark(float mark) {
        starMark = mark;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = (int) (16 * getResources().getDisplayMetrics().density);
        // The preferred width leaves a quarter star of gap per star: at density 2, starSize is 32
        // px, so the width is 5*32*5/4 = 200 px.
        int width = resolveSize(STAR_COUNT * starSize * 5 / 4, widthMeasureSpec);
        int height = resolveSize(starSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is limited by the height and by width/6.25, so five stars plus their gaps fit;
        // a 200 by 32 view gives 32 from both.
        float size = Math.min(getHeight(), getWidth() * 4f / (STAR_COUNT * 5));
        float step = size * 5 / 4;
        buildStar(size);
        for (int i = 0; i < STAR_COUNT; i++) {
            canvas.save();
            canvas.translate(i * step, (getHeight() - size) / 2);
            paint.setColor(emptyColor);
            canvas.drawPath(star, paint);
            // With a mark of 3.5, stars 0 to 2 get 1, star 3 gets 0.5, and star 4 gets -0.5 and
            // stays empty.
            float filled = Math.min(1, starMark - i);
            if (filled > 0) {
                // restore below removes this clip, so it does not carry over to the next star.
                canvas.clipRect(0, 0, size * filled, size);
                paint.setColor(fullColor);
                canvas.drawPath(star, paint);
            }
            canvas.restore();
        }
    }

    /**
     * 以size为边长的方框内的五角星
     */
    private void buildStar(float size) {
        star.reset();
        float r = size / 2;
        // Ten points 36 degrees apart, starting straight up, alternate between the outer radius r
        // and the inner radius 0.4r.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : r * 0.4f;
            float x = r + (float) (radius * Math.cos(angle));
            float y = r + (float) (radius * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
