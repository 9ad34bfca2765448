package com.dorsalia.waveformseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import media.sound.codec.SoundFile;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class WaveformView extends View {
    public interface WaveformListener {
        void onWaveformTouchStart(float x);

        void onWaveformTouchMove(float x);

        void onWaveformTouchEnd();

        void onWaveformFling(float x);

        void onWaveformDraw();

        void onWaveformZoomIn();

        void onWaveformZoomOut();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(WaveformListener listener) {
    }

    public void setSoundFile(SoundFile soundFile) {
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
