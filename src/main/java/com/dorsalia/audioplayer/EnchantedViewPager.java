package com.dorsalia.audioplayer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class EnchantedViewPager extends ViewPager {
    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
