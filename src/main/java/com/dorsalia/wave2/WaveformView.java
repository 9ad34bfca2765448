package com.dorsalia.wave2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.audio.SoundFileLoader;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class WaveformView extends View {
    public interface WaveformListener {
        void onScrubStart(float x);

        void onWaveformDrag(float x);

        void onWaveformTouchEnd();

        void onWaveformChanged();

        void onWaveformTap();

        void onWaveformScrollEnd();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(WaveformListener listener) {
    }

    public void setSoundFile(SoundFileLoader soundFile) {
    }

    public boolean hasSoundFile() {
        return false;
    }

    public boolean isInitialized() {
        return false;
    }

    public void applyDensity(float density) {
    }

    public int maxPos() {
        return 0;
    }

    public int secondsToPixels(double seconds) {
        return 0;
    }

    public double pixelsToSeconds(int pixels) {
        return 0;
    }

    public int millisecsToPixels(int msecs) {
        return 0;
    }

    public int pixelsToMillisecs(int pixels) {
        return 0;
    }

    public int secondsToFrames(double seconds) {
        return 0;
    }

    public void setParameters(int start, int end, int offset) {
    }

    public void setPlayback(int pos) {
    }

    public void zoomIn() {
    }

    public void zoomOut() {
    }

    public int getStart() {
        return 0;
    }

    public int getEnd() {
        return 0;
    }

    public int getOffset() {
        return 0;
    }
}
