/*
 * The same range filter as waveformseekbar.TimeRangeFilter, reachable from the wave2 package.
 */
package com.dorsalia.wave2;

/**
 * The main editor's filter under the wave2 package.
 */
public class TimeRangeFilter extends com.dorsalia.waveformseekbar.TimeRangeFilter {
    public TimeRangeFilter(String min, String max) {
        super(min, max);
    }
}
