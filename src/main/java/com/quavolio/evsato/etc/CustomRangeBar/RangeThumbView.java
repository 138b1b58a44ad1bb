/*
 * Draws one thumb of a custom range slider: a filled circle at its x position and, above it,
 * either a tinted icon with a value label or, with no icon, a label inside the circle. setup must
 * run before drawing, since it creates the paints, loads the icon and fixes density, margins and
 * sizes. The owning bar moves the thumb with setX and setXValue, tests touches with isHit, and
 * marks presses with press and release. Label text goes through an optional formatter and is
 * scaled to fit.
 */
package com.quavolio.evsato.etc.CustomRangeBar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.appyvet.rangebar.IRangeBarFormatter;
import com.quavolio.unicor.R;

public class RangeThumbView extends View
{
    private static final float DEFAULT_RADIUS = 14f;
    private static final float DEFAULT_MAX_SIZE = 24f;

    private boolean pressed = false;
    private float thumbX;
    private float centerY;
    private float density;
    private float radius;
    private float touchRadius;

    private String xValue;

    private IRangeBarFormatter formatter;
    private float textOffset;
    private int iconRadius;
    private float topMargin;

    private Paint circlePaint;
    private Paint textPaint;
    private Drawable thumbIcon;


    private ColorFilter iconFilter;

    private Rect bounds = new Rect();

    private float minSize = 8f;
    private float maxSize = DEFAULT_MAX_SIZE;

    private Resources resources;
    private boolean labelOnPressOnly;
    private boolean labelForced = false;



    public RangeThumbView(Context context)
    {
        super(context);
    }


    /**
     * Measures the text at size 10, then scales linearly so it spans 80 percent of desireWidth,
     * clamped to minSize..maxSize in dp. Example: density 2, limits 8 and 24 dp, width 60 px, text
     * 30 px wide at size 10. That gives 8*60/30 = 16 px, and 16/2 = 8 dp is in range, so the final
     * size is 8*2 = 16 px.
     */
    private void fitTextSize(Paint paint, String text, float desireWidth)
    {
        paint.setTextSize(10f);
        float desireTextSize = 8f * desireWidth / paint.measureText(text);
        if (desireTextSize / density < minSize)
        {
            desireTextSize = minSize;
        }
        else if (desireTextSize / density > maxSize)
        {
            desireTextSize = maxSize;
        }
        else
        {
            desireTextSize /= density;
        }
        paint.setTextSize(desireTextSize * density);
    }


    public void setup(Context context, float centerY, float thumbSize, int color, int textColor, float radius, int R_Color, float minSize, float maxSize, boolean labelOnPressOnly)
    {
        resources = context.getResources();

        thumbIcon = ContextCompat.getDrawable(context, R.drawable.rotate);
        density = getResources().getDisplayMetrics().density;
        // Stored divided by density so fitTextSize can compare in dp; for example, 16 at density 2
        // becomes 8.
        this.minSize = minSize / density;
        this.maxSize = maxSize / density;
        this.labelOnPressOnly = labelOnPressOnly;

        // icon position offset
        topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                15,
                resources.getDisplayMetrics());

        // circle radius
        this.radius = radius;

        // text vertical offset
        textOffset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3.5f,
                resources.getDisplayMetrics());

        //  icon radius
        if (thumbSize == -1)
        {
            // A thumbSize of -1 selects the 14 dp default icon radius.
            iconRadius = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    DEFAULT_RADIUS,
                    resources.getDisplayMetrics());
        }
        else
        {
            iconRadius = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    thumbSize,
                    resources.getDisplayMetrics());
        }

        // text size
        int textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                15,
                resources.getDisplayMetrics());

        // text color
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        circlePaint = new Paint();
        circlePaint.setColor(R_Color);
        circlePaint.setAntiAlias(true);

        // count touch radius
        iconFilter = new LightingColorFilter(color,color);
        // The hit box half-width is the larger of 24 and iconRadius, passed through the dp
        // conversion.
        touchRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (int) Math.max(24, iconRadius),
                resources.getDisplayMetrics());

        // record center y
        this.centerY = centerY;
    }


    public boolean isHit(float x, float y)
    {
        // The vertical test is centred topMargin above centerY, where the icon sits, rather than
        // on the circle.
        return Math.abs(x - thumbX) <= touchRadius &&
                Math.abs(y - centerY + topMargin) <= touchRadius;
    }


    public void press()
    {
        pressed = true;
        // release clears only pressed, so after the first press the label shows even when
        // labelOnPressOnly is set.
        labelForced = true;
    }


    public void draw(Canvas canvas)
    {
        canvas.drawCircle(thumbX, centerY,radius, circlePaint);

        // The icon and label are drawn when an icon size is set and the label is either always on
        // or forced by a press.
        if (iconRadius > 0 && (labelForced || !labelOnPressOnly))
        {
            // The icon fills a square 2*iconRadius wide whose bottom edge sits topMargin above
            // centerY.
            bounds.set((int) thumbX - iconRadius, (int) centerY - iconRadius * 2 - (int) topMargin,
                    (int) thumbX + iconRadius, (int) centerY - (int) topMargin);
            thumbIcon.setBounds(bounds);

            String paintText = xValue;
            if (formatter != null) paintText = formatter.format(paintText);

            fitTextSize(textPaint, paintText,bounds.width());
            // getTextBounds overwrites bounds after the icon has taken its values, so one rect
            // serves both. The baseline lands at the icon's middle plus textOffset.
            textPaint.getTextBounds(paintText, 0, paintText.length(), bounds);

            textPaint.setTextAlign(Paint.Align.CENTER);
            thumbIcon.setColorFilter(iconFilter);
            thumbIcon.draw(canvas);
            canvas.drawText(paintText,
                    thumbX, (centerY - iconRadius - topMargin + textOffset), textPaint);
        }
        else if(iconRadius == 0 )
        {
            // text properties
            bounds.set((int) thumbX - (int)radius , (int) centerY - (int) radius,
                    (int) thumbX + (int)radius, (int) centerY - (int) radius);

            // With no icon, the label is fitted to the circle's 2*radius width and drawn a quarter
            // radius below the centre.
            String paintText = xValue;
            if (formatter != null) paintText = formatter.format(paintText);

            fitTextSize(textPaint, paintText,bounds.width());
            textPaint.getTextBounds(paintText, 0, paintText.length(), bounds);

            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(paintText,
                    thumbX, centerY + (int)(radius/4) , textPaint);
        }
        super.draw(canvas);
    }


    public void release()
    {
        pressed = false;
    }


    public void setThumbSize(float iconSize, float topMargin)
    {
        // Both values are taken as pixels and truncated, unlike setup, which converts them from
        // dp.
        this.topMargin = (int)topMargin;
        this.iconRadius = (int)iconSize;
        invalidate();
    }


    /**
     * Returns the thumb's own x rather than View's translated position; setX likewise only stores
     * thumbX.
     */
    public float getX()
    {
        return thumbX;
    }


    public boolean isPressed()
    {
        return pressed;
    }


    public void setFormatter(IRangeBarFormatter formatter)
    {
        this.formatter = formatter;
    }


    public void setX(float x)
    {
        thumbX = x;
    }


    public void setXValue(String xValue)
    {
        this.xValue = xValue;
    }

}
