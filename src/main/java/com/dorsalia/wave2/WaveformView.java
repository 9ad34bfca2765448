/*
 * Adapts the main editor's waveform listener to wave2's names: touch start, move and end become
 * scrub start, drag and touch end, and draw passes through.
 */
package com.dorsalia.wave2;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main editor's waveform under the wave2 editor's listener names; wave2 handles no fling and
 * zooms only with its buttons.
 */
public class WaveformView extends com.dorsalia.waveformseekbar.WaveformView {
    public interface WaveformListener {
        void onScrubStart(float x);

        void onWaveformDrag(float x);

        void onWaveformTouchEnd();

        void onWaveformDraw();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final WaveformListener listener) {
        setListener(new com.dorsalia.waveformseekbar.WaveformView.WaveformListener() {
            public void onWaveformTouchStart(float x) {
                listener.onScrubStart(x);
            }

            public void onWaveformTouchMove(float x) {
                listener.onWaveformDrag(x);
            }

            public void onWaveformTouchEnd() {
                listener.onWaveformTouchEnd();
            }

            // Fling and zoom callbacks are consumed here and never reach the wave2 listener.
            public void onWaveformFling(float x) {
            }

            public void onWaveformDraw() {
                listener.onWaveformDraw();
            }

            public void onWaveformZoomIn() {
            }

            public void onWaveformZoomOut() {
            }
        });
    }
}
