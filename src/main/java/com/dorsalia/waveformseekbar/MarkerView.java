package com.dorsalia.waveformseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class MarkerView extends ImageView {
    public interface MarkerListener {
        void onMarkerTouchStart(MarkerView marker, float pos);

        void onMarkerTouchMove(MarkerView marker, float pos);

        void onMarkerTouchEnd(MarkerView marker);

        void onMarkerFocus(MarkerView marker);

        void onMarkerLeft(MarkerView marker, int velocity);

        void onMarkerRight(MarkerView marker, int velocity);

        void onMarkerEnter(MarkerView marker);

        void onMarkerKeyUp();

        void onMarkerDraw();
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MarkerListener listener) {
    }
}
