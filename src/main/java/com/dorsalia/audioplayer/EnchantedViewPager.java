/*
 * Styles the album-art cards around the current page as the pager moves. Each card, found by its
 * position tag, is scaled and faded between the neighbour look and the full look in proportion to
 * a share from 0 to 1. Both scroll callbacks and every added child re-run the styling, so cards
 * created later start with the right look.
 */
package com.dorsalia.audioplayer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pager of album-art cards: the current card shows full size and opaque, its neighbours smaller
 * and faded, and while a page is dragged the two cards trade looks with the offset. Cards are
 * found by the tag AlbumArtPagerAdapter gives them, POSITION_TAG + position.
 */
public class EnchantedViewPager extends ViewPager {
    public static final String POSITION_TAG = "ENCHANTED_VIEWPAGER_POSITION";
    private static final float NEIGHBOUR_SCALE = 0.9f;
    private static final float NEIGHBOUR_ALPHA = 0.5f;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                showCards(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * A card added by the adapter takes its look at once, whichever page is current.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCards(getCurrentItem(), 0f);
    }

    private void showCards(int position, float offset) {
        showCard(position - 1, 0f);
        // Dragging toward the next page with offset 0.25 gives the current card share 0.75 (scale
        // 0.975, alpha 0.875) and the next card share 0.25 (scale 0.925, alpha 0.625).
        showCard(position, 1f - offset);
        showCard(position + 1, offset);
    }

    /**
     * share 1 is the current card's look, 0 a neighbour's.
     */
    private void showCard(int position, float share) {
        View card = findViewWithTag(POSITION_TAG + position);
        // A position with no card carrying its tag is skipped.
        if (card != null) {
            float scale = NEIGHBOUR_SCALE + (1f - NEIGHBOUR_SCALE) * share;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setAlpha(NEIGHBOUR_ALPHA + (1f - NEIGHBOUR_ALPHA) * share);
        }
    }
}
