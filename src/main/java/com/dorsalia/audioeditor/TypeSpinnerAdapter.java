package com.dorsalia.audioeditor;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class TypeSpinnerAdapter extends ArrayAdapter<String> {
    public TypeSpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}
