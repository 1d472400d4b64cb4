package com.elvivio.zjt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 不能滑动切换的 ViewPager，只由底部导航切换
 */
public class NoScrollViewPager extends ViewPager {
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pager never intercepts or consumes touches, so swipes never change the page. Only
     * setCurrentItem does.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Also returning false here means a drag that reaches the pager itself cannot page either.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
