/*
 * Stand-in for UltraViewPager (com.tmall.ultraviewpager.IUltraIndicatorBuilder), which is not served.
 * Sets up the dot indicator of an UltraViewPager; build() shows it.
 */
package com.tmall.ultraviewpager;

public interface IUltraIndicatorBuilder {
    IUltraIndicatorBuilder setFocusColor(int focusColor);

    IUltraIndicatorBuilder setNormalColor(int normalColor);

    IUltraIndicatorBuilder setRadius(int radius);

    IUltraIndicatorBuilder setIndicatorPadding(int indicatorPadding);

    IUltraIndicatorBuilder setMargin(int left, int top, int right, int bottom);

    IUltraIndicatorBuilder setGravity(int gravity);

    void build();
}
