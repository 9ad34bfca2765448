/*
 * Checks each edit to a numeric field against an inclusive range before it is applied.
 */
package com.dorsalia.waveformseekbar;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a time field hold only a whole number from min to max, or nothing while it is retyped.
 */
public class TimeRangeFilter implements InputFilter {
    private final int min, max;

    public TimeRangeFilter(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would read after the edit and judges that. With a range of 0 to
        // 59, typing 6 after 5 gives 56, which is kept by returning null. Typing 0 after 6 gives
        // 60, which is refused by returning an empty replacement.
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        try {
            int value = Integer.parseInt(text);
            return value >= min && value <= max ? null : "";
        } catch (NumberFormatException e) {
            // Non-numbers, such as a lone minus sign, are refused; only emptying the field is
            // allowed.
            return text.isEmpty() ? null : "";
        }
    }
}
