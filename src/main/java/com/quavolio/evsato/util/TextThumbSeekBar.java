/*
 * SeekBar that paints a bold, centered number on its thumb showing progress plus one, so a bar
 * with max 9 labels positions 1 to 10. The paint is set up once in the three-argument constructor,
 * which the other two reach by chaining; onDraw lets the base class draw track and thumb first,
 * then places the label over the thumb.
 */
package com.quavolio.evsato.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.quavolio.unicor.R;

public class TextThumbSeekBar extends AppCompatSeekBar {
    private TextPaint textPaint;

    private int thumbSize = getResources().getDimensionPixelSize(R.dimen.thumb_size);

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initialize text paint
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.color_thumb_text));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = String.valueOf(getProgress() + 1);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int paddingLeft = getPaddingStart() - getThumbOffset();
        int paddingRight = getPaddingEnd() - getThumbOffset();
        int w = getWidth() - paddingLeft - paddingRight;
        // With w 200, thumbSize 40, paddingLeft 10 and max 10: progress 0 gives 0+20+10=30,
        // progress 5 gives 100+0+10=110, progress 10 gives 200-20+10=190, so the label follows a
        // thumb that stays inside the track.
        float x = ((float) getProgress() / (float) getMax()) * w;
        x += (thumbSize * (0.5f - ((float) getProgress() / getMax()))); // keep the text centered on the thumb across the track
        x += (paddingLeft);
        float y = getHeight() / 2f + bounds.height() / 2f;
        canvas.drawText(text, x, y, textPaint); // DRAW NUMBER

        Paint thumbPaint = new Paint();
        thumbPaint.setColor(Color.parseColor("#00999999"));
        canvas.drawCircle(paddingLeft, y, 4f, thumbPaint);
    }
}
