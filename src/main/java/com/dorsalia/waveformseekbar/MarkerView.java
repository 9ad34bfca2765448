/*
 * Turns touches, focus and key presses on a marker image into MarkerListener callbacks; the editor
 * moves the marker itself. setListener must run before the marker gets touch or key input, because
 * those handlers call the listener unchecked. The focus and draw callbacks check for a listener
 * and are skipped while it is unset.
 */
package com.dorsalia.waveformseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A start or end marker on the waveform. It can be dragged (positions are screen x, since the
 * marker itself moves), focused, and moved with the D-pad, a pixel more for each repeat of the key.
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

    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If the marker can take focus, requestFocus reports onMarkerFocus before
                // onMarkerTouchStart is sent.
                requestFocus();
                // Raw screen x is used because the marker moves under the finger, so an x relative
                // to the view would shift with it.
                listener.onMarkerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerTouchEnd(this);
                break;
        }
        // Returning true for every action keeps the gesture here, so the move and up events that
        // follow are delivered.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null) {
            listener.onMarkerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press moves 1 pixel, while a held key's third repeat moves 4, so holding the
        // key speeds the marker up.
        int pixels = 1 + event.getRepeatCount();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                listener.onMarkerLeft(this, pixels);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                listener.onMarkerRight(this, pixels);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                listener.onMarkerEnter(this);
                return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Sent for every key released, not only for the D-pad keys handled above.
        listener.onMarkerKeyUp();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onMarkerDraw();
        }
    }
}
