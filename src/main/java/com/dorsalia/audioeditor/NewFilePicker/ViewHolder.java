/*
 * Holds the title, subtitle, image views and duration text of one cell, with its bound position.
 */
package com.dorsalia.audioeditor.NewFilePicker;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

    TextView title;
    TextView subtitle;
    ImageView thumbnail;
    ImageView icon;
    TextView duration;
    int position;
}
