/*
 * Groups one row's icon, thumbnail and title views in one object.
 */
package com.dorsalia.audioeditor;

import android.widget.ImageView;
import android.widget.TextView;

class RowViewHolder {
    ImageView icon,thumbnail;
    TextView titleText;
}
