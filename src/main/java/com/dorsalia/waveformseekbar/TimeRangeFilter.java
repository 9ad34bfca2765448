package com.dorsalia.waveformseekbar;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class TimeRangeFilter implements InputFilter {
    public TimeRangeFilter(String min, String max) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return null;
    }
}
