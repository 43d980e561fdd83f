/*
 * Stand-in for UltraViewPager (com.tmall.ultraviewpager.UltraViewPager), which is not served.
 * A RelativeLayout around a support ViewPager, with a row of dots (normal / focus colour) that follows the current
 * page once initIndicator()...build() has been called.
 */
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Wraps a ViewPager built in code and, after initIndicator()...build(), lays a row of dots over
 * it. The dot count comes from the adapter, and the row repaints on each page change; 4 dots of
 * radius 8 with padding 8 measure 4*16+3*8 = 88 pixels wide. There is no looping, auto-scroll or
 * page transformer here, unlike the real library.
 */
public class UltraViewPager extends RelativeLayout {
    private final ViewPager viewPager;
    private IndicatorView indicator;

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) indicator.invalidate();
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (indicator != null) indicator.requestLayout();
    }

    public PagerAdapter getAdapter() {
        return viewPager.getAdapter();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public IUltraIndicatorBuilder initIndicator() {
        // A second call drops the earlier dots, and the new ones appear only after build().
        if (indicator != null) removeView(indicator);
        indicator = new IndicatorView(getContext());
        return indicator;
    }

    private final class IndicatorView extends View implements IUltraIndicatorBuilder {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int focusColor = 0xffffffff;
        private int normalColor = 0x88ffffff;
        private int radius = 8;
        private int padding = 8;
        private int marginLeft, marginTop, marginRight, marginBottom;
        private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        IndicatorView(Context context) {
            super(context);
        }

        @Override
        public IUltraIndicatorBuilder setFocusColor(int focusColor) {
            this.focusColor = focusColor;
            return this;
        }

        @Override
        public IUltraIndicatorBuilder setNormalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        @Override
        public IUltraIndicatorBuilder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        @Override
        public IUltraIndicatorBuilder setIndicatorPadding(int indicatorPadding) {
            this.padding = indicatorPadding;
            return this;
        }

        @Override
        public IUltraIndicatorBuilder setMargin(int left, int top, int right, int bottom) {
            marginLeft = left;
            marginTop = top;
            marginRight = right;
            marginBottom = bottom;
            return this;
        }

        @Override
        public IUltraIndicatorBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        @Override
        public void build() {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            lp.addRule(vertical == Gravity.TOP ? ALIGN_PARENT_TOP : vertical == Gravity.CENTER_VERTICAL ? CENTER_VERTICAL : ALIGN_PARENT_BOTTOM);
            lp.addRule(horizontal == Gravity.LEFT ? ALIGN_PARENT_LEFT : horizontal == Gravity.RIGHT ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
            lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            addView(this, lp);
        }

        private int count() {
            PagerAdapter adapter = viewPager.getAdapter();
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int n = count();
            int width = n == 0 ? 0 : n * 2 * radius + (n - 1) * padding;
            setMeasuredDimension(width, 2 * radius);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int n = count();
            int current = viewPager.getCurrentItem();
            for (int i = 0; i < n; i++) {
                paint.setColor(i == current ? focusColor : normalColor);
                canvas.drawCircle(radius + i * (2 * radius + padding), radius, radius, paint);
            }
        }
    }
}
