package com.dorsalia.seekbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.videotomp3.converter.mp3converter.R;

import java.math.BigDecimal;

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range.
 * The range value types can be one of Long, Double, Integer, Float, Short, Byte or BigDecimal.<br />
 * <br />
 * Use {@link com.dorsalia.seekbar.RangeSeekBar.OnRangeSeekBarChangeListener}
 * to listen for value changed event.<br />
 * <br />
 */
public class RangeSeekBar<T extends Number> extends ImageView {

	private final T absoluteMinValue, absoluteMaxValue;

	private final NumberType numberType;
	private final double absoluteMinDouble;
	private final double absoluteMaxDouble;

	private static final int INVALID_POINTER_ID = 255;

	private final float padding;
	private float     lastTouchX;

	public final    int     leftTrackColor;
	public final    int     rightTrackColor;
	public final    int     middleTrackColor;

	public             int   highlightColor;
	public static final int TRACK_COLOR = Color.parseColor( "#323232" );

	private final float halfBarHeight;
	float halfThumbWidth;
	float halfThumbHeight;
	float thumbWidth; // thumb width
	Bitmap thumbLeftBitmap,thumbLeftPressedBitmap,thumbRightBitmap,thumbRightPressedBitmap;

	private final Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );

	private       Thumb                          pressedThumb               = null;
	private       boolean                        notifyWhileDragging        = true;
	private       OnRangeSeekBarChangeListener<T> listener;
	public final boolean useBitmapThumbs;
	//For tracking finger touch movements
	private int touchSlop; // Minimum distance of finger touch to start a drag
	private boolean isDragging;

	private int activePointerId = INVALID_POINTER_ID;

	private             double normalizedMaxValue         = 1d;
	private             double normalizedMinValue         = 0d;


	public RangeSeekBar( T absoluteMinValue, T absoluteMaxValue, Context context ) {
		super( context );
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		absoluteMinDouble = absoluteMinValue.doubleValue();
		absoluteMaxDouble = absoluteMaxValue.doubleValue();
		// The type is taken from the min value only, and every selected value is returned as that
		// type, so both bounds should be of the same class.
		numberType = NumberType.fromNumber( absoluteMinValue );
		useBitmapThumbs = false;
		highlightColor = Color.parseColor( "#8ac1ff" );
		leftTrackColor = 0;
		middleTrackColor = 0x0;
		rightTrackColor = 0x0;
		highlightColor = Color.parseColor( "#8ac1ff" );
		thumbLeftBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.seekleft );
		thumbLeftPressedBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.seekleft );
		thumbRightBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.seekright );
		thumbRightPressedBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.seekright );
		// All thumb geometry comes from the left bitmap, so both thumb images are assumed to share
		// its size.
		thumbWidth = thumbLeftBitmap.getWidth();
		halfThumbWidth = 0.5f * thumbWidth;
		halfThumbHeight = 0.5f * thumbLeftBitmap.getHeight();
		// The bitmap-mode track is a quarter of the thumb height.
		halfBarHeight = 0.5f * halfThumbHeight;
		// A half-thumb inset on each side keeps a thumb at 0 or 1 fully inside the view.
		padding = halfThumbWidth;
		setFocusable( true );
		setFocusableInTouchMode( true );
		initTouchSlop();
	}

	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Adding 0.5 rounds to the nearest pixel: 30dp at density 2.75 is 82.5 + 0.5, giving 83.
		int px = (int)(dp * displayMetrics.density + 0.5f);
		return px;
	}

	private final void trackTouchEvent( MotionEvent event ) {

		final int pointerIndex = event.findPointerIndex( activePointerId );
		final float x = event.getX( pointerIndex );

		if ( Thumb.MIN.equals( pressedThumb ) ) {
			setNormalizedMinValue( pixelToNormalized( x ) );
		}
		else if ( Thumb.MAX.equals( pressedThumb ) ) {
			setNormalizedMaxValue( pixelToNormalized( x ) );
		}
	}

	private void attemptClaimDrag() {
		if ( getParent() != null ) {
			// Stops a scrolling parent from taking over the gesture while a thumb is dragged.
			getParent().requestDisallowInterceptTouchEvent( true );
		}
	}

	private final void initTouchSlop() {
		touchSlop = ViewConfiguration.get( getContext() ).getScaledTouchSlop();
	}

	@Override
	public void onRestoreInstanceState( Parcelable state ) {
		// Assumes the state is the Bundle built by onSaveInstanceState below. The "SUPER", "MIN"
		// and "MAX" keys must match on both sides.
		final Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState( bundle.getParcelable( "SUPER" ) );
		normalizedMinValue = bundle.getDouble( "MIN" );
		normalizedMaxValue = bundle.getDouble( "MAX" );
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable( "SUPER", super.onSaveInstanceState() );
		bundle.putDouble( "MIN", normalizedMinValue );
		bundle.putDouble( "MAX", normalizedMaxValue );
		return bundle;
	}

	/**
	 * Returns the absolute maximum value of the range that has been set at construction time.
	 */
	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	/**
	 * Returns the absolute minimum value of the range that has been set at construction time.
	 */
	public T getAbsoluteMinValue() {
		return absoluteMinValue;
	}

	/**
	 * Returns the currently selected max value.
	 */
	public T getSelectedMaxValue() {
		return normalizedToValue( normalizedMaxValue );
	}

	/**
	 * Returns the currently selected min value.
	 */
	public T getSelectedMinValue() {
		return normalizedToValue( normalizedMinValue );
	}

	/**
	 * Handles touch events. A touch selects the thumb under the finger.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		if ( !isEnabled() ) {
			return false;
		}

		switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
			case MotionEvent.ACTION_DOWN:
				// track the primary pointer index, and x-position
				final int index = event.getPointerCount() - 1;
				activePointerId = event.getPointerId( index );
				lastTouchX = event.getX( event.findPointerIndex( activePointerId ) );

				pressedThumb = pressedThumbAt( lastTouchX );

				// Only handle thumb presses.
				if ( pressedThumb == null ) {
					return super.onTouchEvent( event );
				}

				setPressed( true );
				invalidate();
				beginDrag();
				// Moves the pressed thumb straight to the finger's x position on touch down.
				trackTouchEvent( event );
				attemptClaimDrag();
				break;

			case MotionEvent.ACTION_MOVE:
				if ( pressedThumb != null ) {

					if ( isDragging ) {
						trackTouchEvent( event );
					}
					else {
						// Scroll to follow the motion event
						final int pointerIndex = event.findPointerIndex( activePointerId );
						final float x = event.getX( pointerIndex );

						// Until the finger moves more than touchSlop from the down position, the
						// thumb stays where touch down placed it.
						if ( Math.abs( x - lastTouchX ) > touchSlop ) {
							setPressed( true );
							invalidate();
							beginDrag();
							trackTouchEvent( event );
							attemptClaimDrag();
						}
					}

					// This also fires for moves still inside the slop, with isLastEvent false.
					if ( notifyWhileDragging && listener != null ) {
						listener.onRangeSeekBarValuesChanged( this, getSelectedMinValue(), getSelectedMaxValue(), false );
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:

				if ( isDragging ) {
					endDrag();
					setPressed( false );
				}
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
				if ( isDragging ) {
					trackTouchEvent( event );
					endDrag();
					setPressed( false );
				}
				else {
					// A tap without a drag still moves the pressed thumb to the release position.
					// If no thumb was pressed, trackTouchEvent changes nothing.
					beginDrag();
					trackTouchEvent( event );
					endDrag();
				}

				pressedThumb = null;
				invalidate();
				// Fires on every ACTION_UP, even when no thumb was pressed, with isLastEvent true.
				if ( listener != null ) {
					listener.onRangeSeekBarValuesChanged( this, getSelectedMinValue(), getSelectedMaxValue(), true );
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// The newest finger becomes the active pointer, so later moves follow it.
				final int newestIndex = event.getPointerCount() - 1;
				lastTouchX = event.getX( newestIndex );
				activePointerId = event.getPointerId( newestIndex );
				invalidate();
				break;

			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp( event );
				invalidate();
				break;
		}

		return true;
	}

	public void setNormalizedMaxValue( double value ) {
		// Clamps the max thumb into [normalizedMinValue, 1], so it can never pass the min thumb.
		// With min at 0.3, a request of 0.1 stores 0.3 and a request of 1.4 stores 1.0.
		normalizedMaxValue = Math.max( 0d, Math.min( 1d, Math.max( value, normalizedMinValue ) ) );
		invalidate();
	}

	public void setNormalizedMinValue( double value ) {
		// Mirror of the max setter: clamps into [0, normalizedMaxValue]. With max at 0.6, a
		// request of 0.9 stores 0.6.
		normalizedMinValue = Math.max( 0d, Math.min( 1d, Math.min( value, normalizedMaxValue ) ) );
		invalidate();
	}

	/**
	 * Should the widget notify the listener callback while the user is still dragging a thumb? Default is true.
	 */
	public void setNotifyWhileDragging( boolean flag ) {
		notifyWhileDragging = flag;
	}

	/**
	 * Registers given listener callback to notify about changed selected values.
	 */
	public void setOnRangeSeekBarChangeListener( OnRangeSeekBarChangeListener<T> listener ) {
		this.listener = listener;
	}

	/**
	 * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
	 */
	public void setSelectedMaxValue( T value ) {
		// in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
		if ( 0 == (absoluteMaxDouble - absoluteMinDouble) ) {
			setNormalizedMaxValue( 1d );
		}
		else {
			setNormalizedMaxValue( valueToNormalized( value ) );
		}
	}

	/**
	 * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
	 */
	public void setSelectedMinValue( T value ) {
		// in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
		if ( 0 == (absoluteMaxDouble - absoluteMinDouble) ) {
			setNormalizedMinValue( 0d );
		}
		else {
			setNormalizedMinValue( valueToNormalized( value ) );
		}
	}

	@Override
	public synchronized void onDraw( Canvas canvas ) {
		super.onDraw( canvas );
		paint.setStyle( Paint.Style.FILL );
		paint.setAntiAlias( true );

		// Draw seek bar background
		if ( !useBitmapThumbs ) {
			// The background track is 30dp tall, centred vertically and inset by padding at both
			// ends.
			RectF rect = new RectF( padding, 0.5f * (getHeight() - dpToPx( 30 )),
					getWidth() - padding, 0.5f * (getHeight() + dpToPx( 30 )) );

			paint.setColor( TRACK_COLOR );
			canvas.drawRect( rect, paint );

			// Draw seek bar active range
			rect.left = normalizedToPixel( normalizedMinValue );
			rect.right = normalizedToPixel( normalizedMaxValue );
			paint.setColor( highlightColor );
			canvas.drawRect( rect, paint );
		}
		else {
			// Draw seek bar background
			RectF left = new RectF( padding, 0.5f * (getHeight() - halfBarHeight), normalizedToPixel( normalizedMinValue ),
					0.5f * (getHeight() + halfBarHeight) );
			paint.setColor( leftTrackColor );
			canvas.drawRect( left, paint );

			RectF background = new RectF( padding, 0.5f * (getHeight() - halfBarHeight), getWidth() - padding, 0.5f * (getHeight() + halfBarHeight) );
			background.left = normalizedToPixel( normalizedMinValue );
			background.right = normalizedToPixel( normalizedMaxValue );
			paint.setColor( middleTrackColor );
			canvas.drawRect( background, paint );

			RectF right = new RectF( normalizedToPixel( normalizedMaxValue ), 0.5f * (getHeight() - halfBarHeight), getWidth() - padding, 0.5f * (getHeight() + halfBarHeight) );
			paint.setColor( rightTrackColor );
			canvas.drawRect( right, paint );
		}

		drawMinThumb( normalizedToPixel( normalizedMinValue ), Thumb.MIN.equals( pressedThumb ), canvas );
		drawMaxThumb( normalizedToPixel( normalizedMaxValue ), Thumb.MAX.equals( pressedThumb ), canvas );
	}

	@Override
	public synchronized void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		int width = 200;

		// Width defaults to 200 px when the parent sets no width constraint.
		if ( MeasureSpec.UNSPECIFIED != MeasureSpec.getMode( widthMeasureSpec ) ) {
			width = MeasureSpec.getSize( widthMeasureSpec );
		}

		int height = thumbLeftBitmap.getHeight();

		if ( MeasureSpec.UNSPECIFIED != MeasureSpec.getMode( heightMeasureSpec ) ) {
			// Height never exceeds the thumb bitmap's height, even if the parent offers more.
			height = Math.min( height, MeasureSpec.getSize( heightMeasureSpec ) );
		}

		setMeasuredDimension( width, height );
	}

	/**
	 * Draws the "normal" resp. "pressed" thumb image on specified x-coordinate.
	 *
	 * @param screenCoord The x-coordinate in screen space where to draw the image.
	 * @param pressed     Is the thumb currently in "pressed" state?
	 */
	private void drawMinThumb( float screenCoord, boolean pressed, Canvas canvas ) {
		Bitmap buttonToDraw;

		if ( pressed ) {
			buttonToDraw = thumbLeftPressedBitmap;
		}
		else {
			buttonToDraw = thumbLeftBitmap;
		}

		float left = screenCoord - halfThumbWidth;
		float top = 0.5f * getHeight() - halfThumbHeight;
		canvas.drawBitmap( buttonToDraw, left, top, null );
	}

	/**
	 * Draws the "normal" resp. "pressed" thumb image on specified x-coordinate.
	 *
	 * @param screenCoord The x-coordinate in screen space where to draw the image.
	 * @param pressed     Is the thumb currently in "pressed" state?
	 */
	private void drawMaxThumb( float screenCoord, boolean pressed, Canvas canvas ) {
		Bitmap buttonToDraw;

		if ( pressed ) {
			buttonToDraw = thumbRightPressedBitmap;
		}
		else {
			buttonToDraw = thumbRightBitmap;
		}

		float left = screenCoord - halfThumbWidth;
		float top = 0.5f * getHeight() - halfThumbHeight;
		canvas.drawBitmap( buttonToDraw, left, top, null );
	}

	/**
	 * Returns true if the x-coordinate is within the horizontal bounds of the given thumb.
	 */
	private boolean isInThumbRange( float touchX, double normalizedThumbValue ) {
		// A touch counts as on a thumb within half the thumb width of its centre on either side.
		return (Math.abs( touchX - normalizedToPixel( normalizedThumbValue ) ) <= halfThumbWidth);
	}

	/**
	 * Decides which thumb is closest to the x-coordinate.
	 * If both thumbs are "pressed" (i.e. x-coordinate is between the buttons'
	 * x-coordinates), decide which to return based on where in the middle the x-coordinate is.
	 */
	private Thumb pressedThumbAt( float touchX ) {

		final boolean minPressed = isInThumbRange( touchX, normalizedMinValue );
		final boolean maxPressed = isInThumbRange( touchX, normalizedMaxValue );

		if ( minPressed && maxPressed ) {

			// Both thumbs are pressed (overlap), choose one.
			boolean leftThumbIsCloser = touchX / (float) (getWidth()) > 0.5f;
			return (leftThumbIsCloser ? Thumb.MIN : Thumb.MAX);
		}
		else if ( minPressed ) {
			return Thumb.MIN;
		}
		else if ( maxPressed ) {
			return Thumb.MAX;
		}

		return null;
	}

	private final void onSecondaryPointerUp( MotionEvent ev ) {
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId( pointerIndex );

		if ( pointerId == activePointerId ) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
			lastTouchX = ev.getX( newPointerIndex );
			activePointerId = ev.getPointerId( newPointerIndex );
		}
	}

	/**
	 * Converts a pixel position to a normalized (within our float range) value.
	 *
	 * @return normalized value in the range [0..1].
	 */
	private double pixelToNormalized( float screenCoord ) {

		float width = getWidth();

		if ( width <= 2f * padding ) {
			// prevent division by zero, simply return 0.
			return 0d;
		}
		else {
			// Inverse of normalizedToPixel. With width 500 and padding 20, x = 250 gives (250 -
			// 20) / 460 = 0.5. Touches inside the padding clamp to 0 or 1.
			final double result = (screenCoord - padding) / (width - 2f * padding);
			return Math.min( 1d, Math.max( 0d, result ) );
		}
	}

	public void beginDrag() {
		isDragging = true;
	}

	public void endDrag() {
		isDragging = false;
	}

	/**
	 * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
	 */
	@SuppressWarnings("unchecked")
	private T normalizedToValue( double normalized ) {

		// Linear map back into the absolute range. With 10..110, 0.25 gives 35.0; the result is
		// then narrowed by numberType.
		double v = absoluteMinDouble + normalized * (absoluteMaxDouble - absoluteMinDouble);
		return (T) numberType.toNumber( v );
	}

	/**
	 * Converts the given Number value to a normalized double.
	 *
	 * @param value the Number value to normalize
	 * @return the normalized double
	 */
	private double valueToNormalized( T value ) {
		if ( 0 == absoluteMaxDouble - absoluteMinDouble ) {
			// prevent division by zero, simply return 0.
			return 0d;
		}
		// With range 10..110, value 60 gives 0.5. Values outside the range give results below 0 or
		// above 1, which the normalized setters clamp.
		return (value.doubleValue() - absoluteMinDouble) / (absoluteMaxDouble - absoluteMinDouble);
	}

	/**
	 * Converts a normalized value into screen space.
	 *
	 * @param normalized The normalized value.
	 * @return The converted value in screen space.
	 */
	private float normalizedToPixel( double normalized ) {
		double leftPadding = padding;
		// The usable track length. With width 500 and padding 20, 0.5
		// maps to 20 + 460 * 0.5 = 250.
		double trackLength = getWidth() - (2d * padding);
		double addValue = trackLength * normalized;

		double result = leftPadding + addValue;
		return (float) result;
	}

	/**
	 * Thumb constants (min and max).
	 */
	private static enum Thumb {
		MIN, MAX
	}

	/**
	 * Utility enumeration used to convert between Numbers and doubles.
	 */
	private static enum NumberType {
		LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

		public static <E extends Number> NumberType fromNumber( E value ) {
			if ( value instanceof Long ) {
				return LONG;
			}
			if ( value instanceof Double ) {
				return DOUBLE;
			}
			if ( value instanceof Integer ) {
				return INTEGER;
			}
			if ( value instanceof Float ) {
				return FLOAT;
			}
			if ( value instanceof Short ) {
				return SHORT;
			}
			if ( value instanceof Byte ) {
				return BYTE;
			}
			if ( value instanceof BigDecimal ) {
				return BIG_DECIMAL;
			}
			throw new IllegalArgumentException( "Number class '" + value.getClass().getName() + "' is not supported" );
		}

		public Number toNumber( double value ) {
			switch ( this ) {
				case LONG:
					// Narrowing casts truncate toward zero: 43.9 becomes 43. Byte and short also
					// wrap, so (byte) 200.0 is -56.
					return new Long( (long) value );
				case DOUBLE:
					return value;
				case INTEGER:
					return new Integer( (int) value );
				case FLOAT:
					return new Float( value );
				case SHORT:
					return new Short( (short) value );
				case BYTE:
					return new Byte( (byte) value );
				case BIG_DECIMAL:
					return new BigDecimal( value );
			}
			// Only reachable if a constant is added to NumberType without a matching case above.
			throw new InstantiationError( "can't convert " + this + " to a Number object" );
		}
	}

	static {
		// The parsed color is not stored.
		Color.parseColor( "#4fa2f2" );
	}

	public static int dpToPxStatic( float value )
	{
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Uses the system display metrics rather than this view's resources; 10 at 480 dpi gives
		// 10 * 3.0 = 30.
		return Math.round( value * ( dm.densityDpi / 160.f ) );
	}

	/**
	 * A callback listener for range seekbar changes.
	 */
	public static interface OnRangeSeekBarChangeListener<T> {

		/**
		 * Called once min and max values change.
		 *
		 * @param bar             The SeekBar object.
		 * @param selectedMinValue The new min value.
		 * @param selectedMaxValue The new max value.
		 * @param isLastEvent No more updates will occur for the user's currently selected configuration,
		 *                 if false, then the user is in the middle of a drag event.
		 */
		public void onRangeSeekBarValuesChanged( RangeSeekBar<?> bar, T selectedMinValue, T selectedMaxValue, boolean isLastEvent );
	}
}
