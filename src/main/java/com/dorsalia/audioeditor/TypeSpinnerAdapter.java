/*
 * Spinner adapter that puts each item's text into spinner_text of the given row layout and adds an
 * icon by position to each drop-down row.
 */
package com.dorsalia.audioeditor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.videotomp3.converter.mp3converter.R;

import java.util.List;

/**
 * The editors' save types (music, default ringtone, alarm, notification), each drop-down row with
 * its type's icon.
 */
public class TypeSpinnerAdapter extends ArrayAdapter<String> {
    static final int[] ICONS = {R.drawable.list_song, R.drawable.list_ringtone, R.drawable.list_alarm,
            R.drawable.list_notification};

    public TypeSpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, R.id.spinner_text, items);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(ICONS[position % ICONS.length]);
        return view;
    }
}
