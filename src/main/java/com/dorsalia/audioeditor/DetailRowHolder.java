/*
 * Groups one row's title, artist, duration and thumbnail views with its position.
 */
package com.dorsalia.audioeditor;

import android.widget.ImageView;
import android.widget.TextView;

class DetailRowHolder {
    TextView titleText;
    TextView artistText;
    TextView durationText;
    ImageView thumbnail;
    int position;

}
