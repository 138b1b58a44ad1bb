/*
 * Holds the two pins as tick indexes, with leftIndex never above rightIndex, and turns them into x
 * positions and labels only when drawing or reporting. Every change goes through changed(), which
 * redraws and sends both indexes and labels to the listener. onSizeChanged sizes the thumbs from
 * the view height, and onDraw places them on the bar. Touches and drawing are skipped while the
 * width is still 0.
 */
package com.quavolio.evsato.etc.CustomRangeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range bar drawn with two RangeThumbView pins over a row of ticks. The ticks run from tickStart
 * to tickEnd in steps of tickInterval (layout attributes in the app namespace, else 0, 10 and 1).
 * A touch moves the nearer pin to the nearest tick and reports both pins to the listener.
 */
public class CustomRangeBar extends View
{
	private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

	public interface OnRangeChangeListener
	{
		void onRangeChanged(CustomRangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
	}

	private final float tickStart;
	private final float tickInterval;
	private final int tickCount;
	private int leftIndex;
	private int rightIndex;
	private OnRangeChangeListener listener;
	private final RangeThumbView leftThumb;
	private final RangeThumbView rightThumb;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomRangeBar(Context context)
	{
		this(context, null);
	}

	public CustomRangeBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float start = attrs == null ? 0f : attrs.getAttributeFloatValue(APP_NS, "tickStart", 0f);
		float end = attrs == null ? 10f : attrs.getAttributeFloatValue(APP_NS, "tickEnd", 10f);
		float interval = attrs == null ? 1f : attrs.getAttributeFloatValue(APP_NS, "tickInterval", 1f);
		tickStart = start;
		tickInterval = interval;
		// Truncated, so a range the step does not divide drops its end. Start 0, end 10 and step 3
		// give 3.33, cut to 3, plus 1: four ticks at 0, 3, 6 and 9.
		tickCount = (int) ((end - start) / interval) + 1;
		rightIndex = tickCount - 1;
		leftThumb = new RangeThumbView(context);
		rightThumb = new RangeThumbView(context);
		barPaint.setColor(Color.LTGRAY);
		rangePaint.setColor(0xFF2281E3);
	}

	public void setOnRangeBarChangeListener(OnRangeChangeListener listener)
	{
		this.listener = listener;
	}

	/** rightPinIndex may be null, which keeps the right pin where it is. */
	public void setRangeIndex(int leftPinIndex, Integer rightPinIndex)
	{
		int right = rightPinIndex == null ? rightIndex : rightPinIndex;
		// Checked before assigning, so a bad call throws and leaves both pins as they were.
		if (leftPinIndex < 0 || right >= tickCount || leftPinIndex > right)
		{
			throw new IllegalArgumentException("Pin index out of range: " + leftPinIndex + ", " + right);
		}
		leftIndex = leftPinIndex;
		rightIndex = right;
		changed();
	}

	private String valueOf(int index)
	{
		float value = tickStart + index * tickInterval;
		// Whole values lose the decimal. With step 0.5, index 2 gives "1" and index 3 gives "1.5".
		return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
	}

	private void changed()
	{
		invalidate();
		if (listener != null)
		{
			listener.onRangeChanged(this, leftIndex, rightIndex, valueOf(leftIndex), valueOf(rightIndex));
		}
	}

	private float tickX(int index)
	{
		float pad = getHeight() / 4f;
		float span = getWidth() - 2 * pad;
		// Width 400 and height 80 give pad 20 and span 360. With 11 ticks, index 5 lands at 20 +
		// 180 = 200. A single tick sits at pad, which avoids dividing by zero.
		return pad + (tickCount == 1 ? 0 : span * index / (tickCount - 1));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		float centerY = h * 3 / 4f;
		int thumbColor = 0xFF2281E3;
		// Thumb size follows the height, so both thumbs are set up again on each size change.
		leftThumb.setup(getContext(), centerY, -1, thumbColor, Color.WHITE, h / 8f, thumbColor, 8f, 24f, false);
		rightThumb.setup(getContext(), centerY, -1, thumbColor, Color.WHITE, h / 8f, thumbColor, 8f, 24f, false);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (getWidth() == 0) return;
		float centerY = getHeight() * 3 / 4f;
		barPaint.setStrokeWidth(getHeight() / 20f);
		rangePaint.setStrokeWidth(getHeight() / 20f);
		canvas.drawLine(tickX(0), centerY, tickX(tickCount - 1), centerY, barPaint);
		canvas.drawLine(tickX(leftIndex), centerY, tickX(rightIndex), centerY, rangePaint);
		for (int i = 0; i < tickCount; i++)
		{
			canvas.drawCircle(tickX(i), centerY, getHeight() / 24f, barPaint);
		}
		// Positions and labels come from the indexes on each draw, so changed() only has to
		// invalidate.
		leftThumb.setX(tickX(leftIndex));
		leftThumb.setXValue(valueOf(leftIndex));
		leftThumb.draw(canvas);
		rightThumb.setX(tickX(rightIndex));
		rightThumb.setXValue(valueOf(rightIndex));
		rightThumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled() || getWidth() == 0) return false;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
		{
			int nearest = 0;
			for (int i = 1; i < tickCount; i++)
			{
				// Strictly less keeps the lower tick on a tie. A touch midway between ticks 3 and
				// 4 picks 3.
				if (Math.abs(tickX(i) - event.getX()) < Math.abs(tickX(nearest) - event.getX())) nearest = i;
			}
			// Ties go to the right pin: with pins at 2 and 6 and nearest tick 4, the right pin
			// moves to 4. A tick left of the left pin always moves the left pin, so the pins never
			// cross.
			boolean moveLeft = Math.abs(nearest - leftIndex) < Math.abs(nearest - rightIndex)
					|| (nearest < leftIndex);
			int newLeft = moveLeft ? nearest : leftIndex;
			int newRight = moveLeft ? rightIndex : nearest;
			if (newLeft != leftIndex || newRight != rightIndex)
			{
				leftIndex = newLeft;
				rightIndex = newRight;
				changed();
			}
			// Consuming ACTION_DOWN keeps the rest of the gesture coming here, and moves within
			// one tick report nothing.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
