/*
 * Caches one song row's child views and its list position for reuse.
 */
package com.dorsalia.swipetab;

import android.widget.ImageView;
import android.widget.TextView;

class RowViewHolder {
    ImageView thumbnail;
    TextView nameText;
    TextView typeText;
    int position;
    ImageView upButton;
}
