/*
 * Groups one row's icon, thumbnail, text views and position.
 */
package com.dorsalia.audioeditor;

import android.widget.ImageView;
import android.widget.TextView;

class ExtendedRowHolder {
    ImageView icon,thumbnail;
    TextView titleText;
    TextView artistText;
    TextView durationText;
    int position;
}
