/*
 * Renders a scrollable, zoomable waveform and turns touches into listener calls. setSoundFile
 * smooths and normalises the frame gains once. After that, every position (selection bounds,
 * offset, play head) is a pixel at the current zoom level, and the conversion methods map pixels
 * to seconds, milliseconds and frames through the file's sample rate. The owner pushes state in
 * with setParameters and setPlayback, while zoomIn and zoomOut rescale that state in place, so
 * getStart, getEnd and getOffset must be read back after a zoom. onDraw paints the selection band,
 * the wave, the grid and the play head in that order.
 */
package com.dorsalia.waveformseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import media.sound.codec.SoundFile;

/**
 * Draws the decoded file's frame gains around the middle line, the selection between start and
 * end, the play head and a time grid, scrolled by an offset. Positions are pixels at the current
 * zoom level, which sets how many pixels a decoder frame takes. Touches, flings and pinches go to
 * the listener; the editor moves the offset and calls zoomIn/zoomOut itself.
 */
public class WaveformView extends View {
    /**
     * The x values are raw view coordinates from the event, with the scroll offset not added.
     */
    public interface WaveformListener {
        void onWaveformTouchStart(float x);

        void onWaveformTouchMove(float x);

        void onWaveformTouchEnd();

        void onWaveformFling(float x);

        void onWaveformDraw();

        void onWaveformZoomIn();

        void onWaveformZoomOut();
    }

    /**
     * Pixels per frame of each zoom level; a new file starts at one pixel a frame.
     */
    static final double[] ZOOM_LEVELS = {0.25, 0.5, 1, 2, 4};

    private WaveformListener listener;
    private SoundFile soundFile;
    private double[] heights;
    /**
     * Index into ZOOM_LEVELS; 2 is one pixel per frame.
     */
    private int zoomLevel = 2;
    /**
     * All three are pixels at the current zoom level; offset is the waveform pixel drawn at the
     * left edge.
     */
    private int selectionStart, selectionEnd, offset;
    private int playbackPos = -1;
    private float density = 1;
    /**
     * Horizontal pinch span at the last zoom step, the baseline that onScale measures against.
     */
    private float zoomSpan;
    private final Paint wavePaint = new Paint(), selectedPaint = new Paint(), backgroundPaint = new Paint(),
            gridPaint = new Paint(), playbackPaint = new Paint(), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.rgb(160, 160, 170));
        selectedPaint.setColor(Color.rgb(63, 81, 181));
        backgroundPaint.setColor(Color.rgb(225, 228, 245));
        gridPaint.setColor(Color.rgb(200, 200, 200));
        playbackPaint.setColor(Color.RED);
        textPaint.setColor(Color.DKGRAY);
        applyDensity(1);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Reached only once a listener is set, because onTouchEvent feeds the detectors
                // only then.
                listener.onWaveformFling(velocityX);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Only the horizontal span counts, so a vertical pinch never zooms.
                zoomSpan = Math.abs(detector.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float span = Math.abs(detector.getCurrentSpanX());
                // Each 40 dp of spread or squeeze past the baseline is one zoom step, and the
                // baseline then moves to the current span, so one long pinch can step several
                // levels: at density 2, widening from 100 to 200 px crosses 80 px once and zooms
                // in one level.
                if (span - zoomSpan > 40 * density) {
                    listener.onWaveformZoomIn();
                    zoomSpan = span;
                } else if (zoomSpan - span > 40 * density) {
                    listener.onWaveformZoomOut();
                    zoomSpan = span;
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Heights are the gains averaged with their neighbours, scaled to the loudest frame.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        // Assumes gains holds at least getNumFrames entries; with zero frames both loops are
        // skipped and heights is empty.
        int[] gains = soundFile.getFrameGains();
        int frames = soundFile.getNumFrames();
        heights = new double[frames];
        // Starting at 1 keeps silence from dividing by zero and leaves every height in 0..1.
        double max = 1;
        for (int i = 0; i < frames; i++) {
            // Weights 1-2-1 over the frame and its neighbours, repeating the edge frame at each
            // end: gains 0, 4, 8 give (0+8+8)/4 = 4 for the middle frame and (0+0+4)/4 = 1 for the
            // first.
            heights[i] = (gains[Math.max(i - 1, 0)] + 2.0 * gains[i] + gains[Math.min(i + 1, frames - 1)]) / 4;
            max = Math.max(max, heights[i]);
        }
        for (int i = 0; i < frames; i++) {
            heights[i] /= max;
        }
        // A new file always opens at one pixel per frame, whatever zoom the previous file had.
        zoomLevel = 2;
        invalidate();
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public boolean isInitialized() {
        return heights != null;
    }

    public void applyDensity(float density) {
        this.density = density;
        textPaint.setTextSize(12 * density);
        playbackPaint.setStrokeWidth(2 * density);
    }

    /**
     * Width of the whole waveform.
     */
    public int maxPos() {
        // For example 1000 frames at level 0 (0.25) give 250 pixels.
        return heights == null ? 0 : (int) (heights.length * ZOOM_LEVELS[zoomLevel]);
    }

    private double pixelsPerSecond() {
        // Frames per second times pixels per frame: 44100 Hz gives 44100 / 1024 ≈ 43.07 px/s at
        // level 2.
        return (double) soundFile.getSampleRate() / SoundFile.SAMPLES_PER_FRAME * ZOOM_LEVELS[zoomLevel];
    }

    public int secondsToPixels(double seconds) {
        return heights == null ? 0 : (int) Math.round(seconds * pixelsPerSecond());
    }

    public double pixelsToSeconds(int pixels) {
        return heights == null ? 0 : pixels / pixelsPerSecond();
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) Math.round(pixelsToSeconds(pixels) * 1000);
    }

    public int secondsToFrames(double seconds) {
        // Independent of zoom: 2 s at 44100 Hz is round(86.13) = 86 frames.
        return heights == null ? 0 : (int) Math.round(seconds * soundFile.getSampleRate() / SoundFile.SAMPLES_PER_FRAME);
    }

    /**
     * Does not call invalidate, so the new values appear on the next draw.
     */
    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /**
     * The play head's pixel; -1 hides it.
     */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public void zoomIn() {
        if (heights != null && zoomLevel < ZOOM_LEVELS.length - 1) {
            rescale(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (heights != null && zoomLevel > 0) {
            rescale(zoomLevel - 1);
        }
    }

    /**
     * Keeps the selection on the same times and the same time in the middle of the view.
     */
    private void rescale(int level) {
        // The factor and half width are taken before the level changes. Zooming from level 2 to 3
        // in a 400 px wide view with offset 100 moves the centre pixel 300 to 600, giving offset
        // 400; an offset below 0 is clamped to 0.
        double factor = ZOOM_LEVELS[level] / ZOOM_LEVELS[zoomLevel];
        int half = getMeasuredWidth() / 2;
        zoomLevel = level;
        selectionStart = (int) (selectionStart * factor);
        selectionEnd = (int) (selectionEnd * factor);
        offset = Math.max(0, (int) Math.round((offset + half) * factor) - half);
        invalidate();
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the events are consumed but never given to the detectors.
        if (listener == null) {
            return true;
        }
        // The scale detector sees every event first; while a pinch is in progress, drags and
        // flings are withheld from the listener.
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress()) {
            return true;
        }
        // Runs before the switch, so on ACTION_UP a fling is reported before onWaveformTouchEnd.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onWaveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heights != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int middle = height / 2;
            // The selection band is painted first so the wave lines lie on top of it.
            canvas.drawRect(selectionStart - offset, 0, selectionEnd - offset, height, backgroundPaint);
            // Stops at the view edge or at the end of the waveform, whichever comes first.
            int end = Math.min(width, maxPos() - offset);
            for (int x = 0; x < end; x++) {
                int pos = offset + x;
                // Zoomed out, a pixel shows the loudest of its frames.
                int frame = (int) (pos / ZOOM_LEVELS[zoomLevel]);
                // At level 0, pixel 3 covers frames 12 to 15; at level 4, pixels 6 and 7 both map
                // to frame 1, since last is at least frame + 1.
                int last = Math.min(heights.length, Math.max(frame + 1, (int) ((pos + 1) / ZOOM_LEVELS[zoomLevel])));
                double h = 0;
                for (int f = frame; f < last; f++) {
                    // Amplitude stops a text height short of the middle, leaving the top strip for
                    // the time labels.
                    h = Math.max(h, heights[f] * (middle - textPaint.getTextSize()));
                }
                // Columns whose waveform pixel lies in [selectionStart, selectionEnd) take the
                // selected colour.
                canvas.drawLine(x, (float) (middle - h), x, (float) (middle + 1 + h),
                        pos >= selectionStart && pos < selectionEnd ? selectedPaint : wavePaint);
            }
            // A grid line with its time at least every 60 dp.
            int step = 1;
            // Doubles the spacing until it reaches 60 dp: at 43.07 px/s and density 1, 1 s is too
            // narrow, so 2 s (86 px) is used.
            while (step * pixelsPerSecond() < 60 * density) {
                step *= 2;
            }
            // Starts at the last multiple of step at or before the left edge, so the first line
            // may fall left of the view, and stops at the first line past the right edge.
            for (int second = (int) pixelsToSeconds(offset) / step * step; ; second += step) {
                int x = secondsToPixels(second) - offset;
                if (x > width) {
                    break;
                }
                canvas.drawLine(x, 0, x, height, gridPaint);
                // Labels read minutes:seconds, for example 75 s as 1:15, placed 2 dp right of the
                // line at the top.
                canvas.drawText(second / 60 + ":" + String.format("%02d", second % 60), x + 2 * density,
                        textPaint.getTextSize(), textPaint);
            }
            // The play head is drawn last, over wave and grid, and only for a position of 0 or
            // more.
            if (playbackPos >= 0) {
                canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, height, playbackPaint);
            }
        }
        if (listener != null) {
            // Called on every draw, even before a file is set.
            listener.onWaveformDraw();
        }
    }
}
