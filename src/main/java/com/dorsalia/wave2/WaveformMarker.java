package com.dorsalia.wave2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class WaveformMarker extends ImageView {
    public interface MarkerListener {
        void onMarkerTouchStart(WaveformMarker marker, float pos);

        void onMarkerDrag(WaveformMarker marker, float pos);

        void onMarkerTouchEnd(WaveformMarker marker);

        void markerFocus(WaveformMarker marker);

        void onMarkerMovedLeft(WaveformMarker marker, int velocity);

        void onMarkerMovedRight(WaveformMarker marker, int velocity);

        void onMarkerTap(WaveformMarker marker);
    }

    public WaveformMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MarkerListener listener) {
    }
}
