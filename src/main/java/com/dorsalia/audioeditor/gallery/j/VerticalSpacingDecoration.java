/*
 * Puts the same gap above and below every RecyclerView item, leaving the left and right offsets at
 * zero.
 */
package com.dorsalia.audioeditor.gallery.j;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public VerticalSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Stacked items each add their own gap, so spacing 8 gives 16 pixels between rows and 8 at
        // the top and bottom.
        outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
