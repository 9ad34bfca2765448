/*
 * Puts the same gap on the left and right of every RecyclerView item; the top and bottom offsets
 * stay at the zero RecyclerView resets them to.
 */
package com.dorsalia.audioeditor.gallery.j;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public HorizontalSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own gap, so spacing 8 gives 16 pixels between two
        // items and 8 at the outer edges.
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
