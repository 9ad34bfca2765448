/*
 * Lets wave2 code listen to a MarkerView through its own interface. setListener wraps the given
 * listener in a MarkerView.MarkerListener that renames each callback and passes this marker
 * instead of a MarkerView.
 */
package com.dorsalia.wave2;

import android.content.Context;
import android.util.AttributeSet;

import com.dorsalia.waveformseekbar.MarkerView;

/**
 * The main editor's marker under the wave2 editor's listener names.
 */
public class WaveformMarker extends MarkerView {
    public interface MarkerListener {
        void onMarkerTouchStart(WaveformMarker marker, float pos);

        void onMarkerDrag(WaveformMarker marker, float pos);

        void onMarkerTouchEnd(WaveformMarker marker);

        void markerFocus(WaveformMarker marker);

        void onMarkerMovedLeft(WaveformMarker marker, int velocity);

        void onMarkerMovedRight(WaveformMarker marker, int velocity);

        void onMarkerTap(WaveformMarker marker);

        void onMarkerKeyUp();

        void onMarkerDraw();
    }

    public WaveformMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * MarkerView keeps a single listener, so calling this again replaces the previous wrapper. The
     * inner setListener call resolves to MarkerView's overload through its argument type.
     */
    public void setListener(final MarkerListener listener) {
        // Captured so that callbacks hand listeners the WaveformMarker type they declare.
        final WaveformMarker marker = this;
        setListener(new MarkerView.MarkerListener() {
            public void onMarkerTouchStart(MarkerView view, float pos) {
                listener.onMarkerTouchStart(marker, pos);
            }

            // Touch moves become drags, and D-pad left and right become moved-left and moved-right
            // with the same pixel count. The centre key arrives as a tap.
            public void onMarkerTouchMove(MarkerView view, float pos) {
                listener.onMarkerDrag(marker, pos);
            }

            public void onMarkerTouchEnd(MarkerView view) {
                listener.onMarkerTouchEnd(marker);
            }

            public void onMarkerFocus(MarkerView view) {
                listener.markerFocus(marker);
            }

            public void onMarkerLeft(MarkerView view, int velocity) {
                listener.onMarkerMovedLeft(marker, velocity);
            }

            public void onMarkerRight(MarkerView view, int velocity) {
                listener.onMarkerMovedRight(marker, velocity);
            }

            public void onMarkerEnter(MarkerView view) {
                listener.onMarkerTap(marker);
            }

            public void onMarkerKeyUp() {
                listener.onMarkerKeyUp();
            }

            public void onMarkerDraw() {
                listener.onMarkerDraw();
            }
        });
    }
}
