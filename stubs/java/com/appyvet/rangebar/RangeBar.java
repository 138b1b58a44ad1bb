/*
 * Stand-in for RangeBar of the material range bar library (com.appyvet.rangebar), which no registry
 * serves here: a horizontal bar of ticks with a left and a right pin. A touch moves the nearer pin
 * to the nearest tick and reports both pins to the listener. The ticks run from tickStart to
 * tickEnd in steps of tickInterval (layout attributes of those names in the app's namespace, else
 * 0, 10 and 1). Only the members the app calls.
 */
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private final float tickStart;
    private final float tickInterval;
    private final int tickCount;
    private int leftIndex;
    private int rightIndex;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float start = attrs == null ? 0f : attrs.getAttributeFloatValue(APP_NS, "tickStart", 0f);
        float end = attrs == null ? 10f : attrs.getAttributeFloatValue(APP_NS, "tickEnd", 10f);
        float interval = attrs == null ? 1f : attrs.getAttributeFloatValue(APP_NS, "tickInterval", 1f);
        tickStart = start;
        tickInterval = interval;
        tickCount = (int) ((end - start) / interval) + 1;
        rightIndex = tickCount - 1;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        if (leftPinIndex < 0 || rightPinIndex >= tickCount || leftPinIndex > rightPinIndex) {
            throw new IllegalArgumentException("Pin index out of range: " + leftPinIndex + ", " + rightPinIndex);
        }
        leftIndex = leftPinIndex;
        rightIndex = rightPinIndex;
        changed();
    }

    private String valueOf(int index) {
        float value = tickStart + index * tickInterval;
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueOf(leftIndex), valueOf(rightIndex));
        }
    }

    private float tickX(int index) {
        float pad = getHeight() / 2f;
        float span = getWidth() - 2 * pad;
        return pad + (tickCount == 1 ? 0 : span * index / (tickCount - 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return action == MotionEvent.ACTION_UP;
        }
        int nearest = 0;
        for (int i = 1; i < tickCount; i++) {
            if (Math.abs(tickX(i) - event.getX()) < Math.abs(tickX(nearest) - event.getX())) {
                nearest = i;
            }
        }
        // Outside the range the pin on that side follows; inside it, the nearer pin (ties: right).
        boolean moveLeft = nearest < leftIndex
                || (nearest <= rightIndex && nearest - leftIndex < rightIndex - nearest);
        if (moveLeft && nearest != leftIndex) {
            leftIndex = nearest;
            changed();
        } else if (!moveLeft && nearest != rightIndex) {
            rightIndex = nearest;
            changed();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(y / 4);
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, paint);
        for (int i = 0; i < tickCount; i++) {
            canvas.drawCircle(tickX(i), y, y / 6, paint);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, paint);
        canvas.drawCircle(tickX(leftIndex), y, y / 2, paint);
        canvas.drawCircle(tickX(rightIndex), y, y / 2, paint);
    }
}
